/*
 * Shows one hip-fracture information page chosen by the "key" string extra, lets the user pinch to
 * enlarge it and drag to scroll it, and reads its text aloud. onCreate hides all three text and
 * image pairs, then shows, fills and sizes only those the key's branch needs; getSpeech returns
 * the spoken text for the same keys. A TextToSpeech engine is created at start, and its
 * asynchronous init decides whether the speaker button plays and stops speech or opens a dialog
 * that leads to the system speech settings. dispatchTouchEvent feeds every touch to a
 * ScaleGestureDetector whose listener shares the zoom factor and captured base sizes with the
 * activity, and it scrolls by hand only while isScaling is false.
 */
package hk.org.ha.telerehab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

/**
 * The page content is fixed by the intent key read once in onCreate, and the same key later
 * selects the spoken text.
 */
public class DailyCareDetail extends Activity {


    /**
     * Sized in onCreate to the screen width less 10 px; the same view is found again later as
     * hscroll.
     */
    HorizontalScrollView horizontalScrollView;

    /**
     * Compared with equals in onCreate and getSpeech, so it must be non-null; an unknown key
     * leaves every content view hidden and the speech empty.
     */
    String selectiondetail;

    TextView txtdailydetailtitle;

    TextView txtdailydetailcontent1;
    ImageView imagedailydetail1;

    TextView txtdailydetailcontent2;
    ImageView imagedailydetail2;

    TextView txtdailydetailcontent3;
    ImageView imagedailydetail3;

    ImageButton imgbtnSpeak;

    /**
     * Zoom factor shared with the scale listener; it carries over from one pinch to the next and
     * is kept between 1 and 3, so a new pinch continues from the last zoom.
     */
    float factor=1;
    /**
     * Set by the first pinch, after which the base sizes are never read again; later pinches all
     * scale from those first values.
     */
    boolean gotOriginalSize=false;

    /**
     * Created in onCreate and shut down in onDestroy; its init callback decides how the speaker
     * button behaves.
     */
    TextToSpeech tts;
    boolean isFinishedWindowFocusChange=false;
    boolean isFinishedTTSInit=false;
    /**
     * True while the button is in its stop state; set on a tap, cleared by a second tap or by the
     * utterance-completed callback.
     */
    boolean isSpeaking=false;

    // for scaling
    boolean isScaling;
    /**
     * Sees every touch first in dispatchTouchEvent; its listener sets isScaling, which turns off
     * the drag scrolling.
     */
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Base sizes in pixels, filled from the live views by onScaleBegin on the first pinch; onScale
     * always multiplies these, not the current sizes, so truncation does not build up from step to
     * step.
     */
    float orgcontenttextsize1;
    float orgcontenttextH1;
    float orgcontenttextW1;

    float orgcontenttextsize2;
    float orgcontenttextH2;
    float orgcontenttextW2;

    float orgcontenttextsize3;
    float orgcontenttextH3;
    float orgcontenttextW3;

    float orgtitletextsize;
    float orgtitletextH;
    float orgtitletextW;


    /**
     * Some onCreate branches write these, but onScaleBegin overwrites them from the current layout
     * params, which by then already hold the onCreate enlargement.
     */
    float orgimageH1;
    float orgimageW1;

    float orgimageH2;
    float orgimageW2;

    float orgimageH3;
    float orgimageW3;

    /**
     * Base size of the speaker button, so the button grows with the text.
     */
    float orgbtnimageH;
    float orgbtnimageW;

    HorizontalScrollView hscroll;
    ScrollView vscroll;

    // for scaling and scrolling
    private float mx,my;
    /**
     * Last touch point of a drag; each move scrolls by its distance from the previous point and
     * then stores the new one.
     */
    private float curX,curY;
    ViewGroup viewgroupdailydetail;

    Boolean isFinishSetOrgHeight=false;

    /**
     * Builds the page in a fixed order: read the key, hide every content view, start speech init,
     * size the scroller and chain the text boxes, fill the branch for the key, and only then build
     * the scale detector from the finished views. The intent must carry extras with a "key"
     * string, because a missing bundle or key throws here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dailycaredetail);

        Bundle bundle = this.getIntent().getExtras();

        // Extract the data key from the extras
        selectiondetail = bundle.getString("key");

        // initialize widgets and setup properly size!!
        txtdailydetailtitle=(TextView)findViewById(R.id.txtdailydetailtitle);

        txtdailydetailcontent1=(TextView)findViewById(R.id.txtdailydetailcontent1);
        imagedailydetail1=(ImageView)findViewById(R.id.imgdailydetail1);

        txtdailydetailcontent2=(TextView)findViewById(R.id.txtdailydetailcontent2);
        imagedailydetail2=(ImageView)findViewById(R.id.imgdailydetail2);

        txtdailydetailcontent3=(TextView)findViewById(R.id.txtdailydetailcontent3);
        imagedailydetail3=(ImageView)findViewById(R.id.imgdailydetail3);

        // Every branch below re-shows only what its page uses. INVISIBLE rather than GONE keeps
        // hidden views in the layout with their size, so the positions chained to them and the
        // sizes read at pinch time stay defined.
        txtdailydetailcontent1.setVisibility(View.INVISIBLE);
        imagedailydetail1.setVisibility(View.INVISIBLE);
        txtdailydetailcontent2.setVisibility(View.INVISIBLE);
        imagedailydetail2.setVisibility(View.INVISIBLE);
        txtdailydetailcontent3.setVisibility(View.INVISIBLE);
        imagedailydetail3.setVisibility(View.INVISIBLE);

        imgbtnSpeak = (ImageButton) findViewById(R.id.imageButtonSpeak);

        imgbtnSpeak.setVisibility(View.VISIBLE);

        // Init finishes asynchronously, so the button's click handler is attached later from
        // onInit, not here.
        createLanguageTTS();

        imgbtnSpeak.setContentDescription("語音播放");


        //make the screen scrollable horizontally
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int widthPixels = displayMetrics.widthPixels;

        Point p = new Point();
        // Usable display width in pixels; the scroller and each text box are made 10 px narrower,
        // e.g. 1080 gives 1070.
        getWindowManager().getDefaultDisplay().getSize(p);
        int width=p.x;

        FrameLayout.LayoutParams paramsHScroll = new FrameLayout.LayoutParams(width - 10, LinearLayout.LayoutParams.MATCH_PARENT);
        horizontalScrollView=(HorizontalScrollView) findViewById(R.id.hscrolldailydetail);
        horizontalScrollView.setLayoutParams(paramsHScroll);


        //setup is done!!

        //setup layout of each text
        RelativeLayout.LayoutParams title=new RelativeLayout.LayoutParams(width - 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Title goes under the speaker button and content 1 under the title; contents 2 and 3 go
        // under images 1 and 2, so the text runs between the pictures.
        title.addRule(RelativeLayout.BELOW, imgbtnSpeak.getId());
        txtdailydetailtitle.setLayoutParams(title);

        RelativeLayout.LayoutParams content1=new RelativeLayout.LayoutParams(width - 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        content1.addRule(RelativeLayout.ALIGN_LEFT,txtdailydetailtitle.getId());
        content1.addRule(RelativeLayout.BELOW,txtdailydetailtitle.getId());
        content1.addRule(RelativeLayout.ALIGN_START,txtdailydetailtitle.getId());
        txtdailydetailcontent1.setLayoutParams(content1);


        // Content 2 is anchored to image 1, not to content 1, so an invisible image 1 still takes
        // up its height above it.
        RelativeLayout.LayoutParams content2=new RelativeLayout.LayoutParams(width - 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        content2.addRule(RelativeLayout.ALIGN_LEFT,txtdailydetailtitle.getId());
        content2.addRule(RelativeLayout.BELOW,imagedailydetail1.getId());
        content2.addRule(RelativeLayout.ALIGN_START,txtdailydetailtitle.getId());
        txtdailydetailcontent2.setLayoutParams(content2);

        RelativeLayout.LayoutParams content3=new RelativeLayout.LayoutParams(width - 10,  ViewGroup.LayoutParams.WRAP_CONTENT);
        content3.addRule(RelativeLayout.ALIGN_LEFT,txtdailydetailtitle.getId());
        content3.addRule(RelativeLayout.BELOW,imagedailydetail2.getId());
        content3.addRule(RelativeLayout.ALIGN_START,txtdailydetailtitle.getId());
        txtdailydetailcontent3.setLayoutParams(content3);



        // Each branch sets the visibility of all six content views, then the title, texts and
        // images, and may resize images; keys must match exactly.
        if (selectiondetail.equals("know_hip_what"))
        {
            txtdailydetailcontent1.setVisibility(View.VISIBLE);

            imagedailydetail1.setVisibility(View.VISIBLE);

            txtdailydetailcontent2.setVisibility(View.VISIBLE);

            imagedailydetail2.setVisibility(View.INVISIBLE);

            txtdailydetailcontent3.setVisibility(View.INVISIBLE);

            imagedailydetail3.setVisibility(View.INVISIBLE);

            txtdailydetailtitle.setText(R.string.str_hip_intro_title);

            txtdailydetailcontent1.setText(R.string.str_hip_intro_content_1);
            imagedailydetail1.setImageResource(R.drawable.know_what_3);
            imagedailydetail1.setContentDescription("髖關節圖片");

            txtdailydetailcontent2.setText(R.string.str_hip_intro_content_2);


            // Image 1 grows to 1.4 times its layout size, so a 200-pixel side becomes roughly 280
            // after the int cast. The stored base keeps the smaller size until the first pinch
            // replaces it with the enlarged one.
            ViewGroup.LayoutParams params1 = imagedailydetail1.getLayoutParams();
            orgimageH1 = params1.height;
            orgimageW1 = params1.width;

            ViewGroup.LayoutParams pic1= imagedailydetail1.getLayoutParams();
            pic1.height=(int)(orgimageH1*1.4);
            pic1.width=(int)(orgimageW1*1.4);
            imagedailydetail1.setLayoutParams(pic1);

        }
        else if  (selectiondetail.equals("know_hip_reason"))
        {
            // Text-only page: content 1 is the only visible body, so no image is sized.
            txtdailydetailcontent1.setVisibility(View.VISIBLE);

            imagedailydetail1.setVisibility(View.INVISIBLE);

            txtdailydetailcontent2.setVisibility(View.INVISIBLE);

            imagedailydetail2.setVisibility(View.INVISIBLE);

            txtdailydetailcontent3.setVisibility(View.INVISIBLE);

            imagedailydetail3.setVisibility(View.INVISIBLE);

            txtdailydetailtitle.setText(R.string.str_hip_reason_title);

            txtdailydetailcontent1.setText(R.string.str_hip_reason_content_1);
        }
        else if (selectiondetail.equals("know_hip_cat")) {
            txtdailydetailcontent1.setVisibility(View.VISIBLE);

            imagedailydetail1.setVisibility(View.VISIBLE);

            txtdailydetailcontent2.setVisibility(View.INVISIBLE);

            imagedailydetail2.setVisibility(View.VISIBLE);

            txtdailydetailcontent3.setVisibility(View.INVISIBLE);

            imagedailydetail3.setVisibility(View.INVISIBLE);

            txtdailydetailtitle.setText(R.string.str_hip_cat_title);

            txtdailydetailcontent1.setText(R.string.str_hip_cat_content_1);


            imagedailydetail1.setImageResource(R.drawable.operationtype_1);
            imagedailydetail1.setContentDescription("髓內固定圖片");

            imagedailydetail2.setImageResource(R.drawable.operationtype_2);
            imagedailydetail2.setContentDescription("半人工關節置換術圖片");


            // Only the height is read; the width is derived from it in the ratio 299 to 189, so a
            // height of 189 gives 299 and replaces the layout width.
            orgimageH1=imagedailydetail1.getLayoutParams().height;

            orgimageW1=orgimageH1*299/189;
            ViewGroup.LayoutParams pic1= imagedailydetail1.getLayoutParams();
            pic1.height=(int)(orgimageH1*1.0);
            pic1.width=(int)(orgimageW1*1.0);
            imagedailydetail1.setLayoutParams(pic1);

            // Same ratio, then enlarged 1.2 times: a height of 189 becomes 226 by 358 after the
            // int casts.
            orgimageH2=imagedailydetail2.getLayoutParams().height;
            orgimageW2=orgimageH2*299/189;
            ViewGroup.LayoutParams pic2= imagedailydetail2.getLayoutParams();
            pic2.height=(int)(orgimageH2*1.2);
            pic2.width=(int)(orgimageW2*1.2);
            imagedailydetail2.setLayoutParams(pic2);
        }
        else if  (selectiondetail.equals("know_hip_care"))
        {
            txtdailydetailcontent1.setVisibility(View.VISIBLE);

            imagedailydetail1.setVisibility(View.VISIBLE);

            txtdailydetailcontent2.setVisibility(View.INVISIBLE);

            imagedailydetail2.setVisibility(View.INVISIBLE);

            txtdailydetailcontent3.setVisibility(View.INVISIBLE);

            imagedailydetail3.setVisibility(View.INVISIBLE);

            txtdailydetailtitle.setText(R.string.str_hip_care_title);

            txtdailydetailcontent1.setText(R.string.str_hip_care_content_1);

            imagedailydetail1.setImageResource(R.drawable.operationafter_1);
            imagedailydetail1.setContentDescription("髓內固定圖片");

            txtdailydetailcontent2.setText(R.string.str_hip_care_content_2);

            // Here the 1.8 enlargement goes into the stored base itself, so a height of 100 and
            // width of 200 are stored and set as 180 and 360.
            ViewGroup.LayoutParams params1 = imagedailydetail1.getLayoutParams();
            orgimageH1=params1.height*1.8f;

            orgimageW1=params1.width*1.8f;
            ViewGroup.LayoutParams pic1= imagedailydetail1.getLayoutParams();
            pic1.height=(int)orgimageH1;
            pic1.width=(int)orgimageW1;
            imagedailydetail1.setLayoutParams(pic1);
        }
        else if  (selectiondetail.equals("know_hip_attend"))
        {
            // Image-only page: all three images show while every text view stays hidden; content 1
            // still gets text that is not displayed.
            txtdailydetailcontent1.setVisibility(View.INVISIBLE);

            txtdailydetailcontent1.setText(R.string.str_hip_care_content_2);

            imagedailydetail1.setVisibility(View.VISIBLE);

            txtdailydetailcontent2.setVisibility(View.INVISIBLE);

            imagedailydetail2.setVisibility(View.VISIBLE);

            txtdailydetailcontent3.setVisibility(View.INVISIBLE);

            imagedailydetail3.setVisibility(View.VISIBLE);

            txtdailydetailtitle.setText(R.string.str_hip_attend_title);

            imagedailydetail1.setImageResource(R.drawable.operationafter_half_1a);
            imagedailydetail1.setContentDescription("三大避忌圖片");

            imagedailydetail2.setImageResource(R.drawable.operationafter_half_2a);
            imagedailydetail2.setContentDescription("日常生活細節圖片");

            imagedailydetail3.setImageResource(R.drawable.operationafter_half_7);
            imagedailydetail3.setContentDescription("家居腫脹護理圖片");

            //for image 1
            orgimageW1=imagedailydetail1.getLayoutParams().width;

            // Height is derived from the width in the ratio 2534 to 500, then both are doubled: a
            // width of 100 gives a height of 506.8 and layout params of 200 by 1013.
            orgimageH1=orgimageW1*2534/500;
            ViewGroup.LayoutParams pic1= imagedailydetail1.getLayoutParams();
            pic1.height=(int)(orgimageH1*2.0);
            pic1.width=(int)(orgimageW1*2.0);
            imagedailydetail1.setLayoutParams(pic1);

            //for image 2
            orgimageW2=imagedailydetail2.getLayoutParams().width;
            // Same pattern with the ratio 1325 to 500: a width of 100 gives 265, set as 200 by
            // 530.
            orgimageH2=orgimageW2*1325/500;
            ViewGroup.LayoutParams pic2= imagedailydetail2.getLayoutParams();
            pic2.height=(int)(orgimageH2*2.0);
            pic2.width=(int)(orgimageW2*2.0);
            imagedailydetail2.setLayoutParams(pic2);

            //for image 3
            orgimageH3=imagedailydetail3.getLayoutParams().height;
            // Image 3 derives its width from its height, 500 to 394, then grows 1.3 times: a
            // height of 394 gives 512 by 650.
            orgimageW3=orgimageH3*500/394;
            ViewGroup.LayoutParams pic3= imagedailydetail3.getLayoutParams();
            pic3.height=(int)(orgimageH3*1.3);
            pic3.width=(int)(orgimageW3*1.3);
            imagedailydetail3.setLayoutParams(pic3);
        }
        else if  (selectiondetail.equals("know_hip_prevent"))
        {
            txtdailydetailcontent1.setVisibility(View.VISIBLE);

            imagedailydetail1.setVisibility(View.INVISIBLE);

            txtdailydetailcontent2.setVisibility(View.INVISIBLE);

            imagedailydetail2.setVisibility(View.INVISIBLE);

            txtdailydetailcontent3.setVisibility(View.INVISIBLE);

            imagedailydetail3.setVisibility(View.INVISIBLE);

            txtdailydetailtitle.setText(R.string.str_hip_prevent_title);

            txtdailydetailcontent1.setText(R.string.str_hip_prevent_content_1);
        }

        viewgroupdailydetail=(ViewGroup)findViewById(R.id.layoutdailydetail);
        vscroll=(ScrollView) findViewById(R.id.scrolldailydetail);
        hscroll=(HorizontalScrollView)findViewById(R.id.hscrolldailydetail);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The listener gets the title, the button and all six content views, hidden ones included,
        // so a pinch resizes every slot whatever the page.
        scaleGestureDetector = new ScaleGestureDetector(this, new MySimpleOnScaleGestureListener(txtdailydetailtitle,imgbtnSpeak,txtdailydetailcontent1,imagedailydetail1,txtdailydetailcontent2,imagedailydetail2,txtdailydetailcontent3,imagedailydetail3));

    }

    /**
     * Every event reaches the scale detector first, so onScaleBegin can set isScaling on the very
     * event that starts a pinch, and the drag code skips that event. While no pinch is running,
     * the activity scrolls both scrollers itself from finger movement.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action=event.getAction();
        scaleGestureDetector.onTouchEvent(event);
        if(!isScaling){
            switch (action) {
                // Down only records the anchor point; nothing scrolls yet.
                case MotionEvent.ACTION_DOWN:
                    mx = event.getX();
                    my = event.getY();
                    Log.d("move", "down");
                    break;

                case MotionEvent.ACTION_MOVE:
                    curX=event.getX();
                    curY=event.getY();
                    // The amount is the previous point minus the current one, so the page follows
                    // the finger: moving from y 500 to y 460 scrolls down by 40. Both scrollers
                    // get the same x and y amounts.
                    vscroll.scrollBy((int)(mx-curX),(int)(my-curY));
                    hscroll.scrollBy((int)(mx-curX),(int)(my-curY));
                    // Each move is measured from the previous move, not from the down point, so
                    // the scroll does not speed up during a long drag.
                    mx= curX;
                    my= curY;
                    Log.d("move", "move");
                    // The drag is this activity's: the children get a cancel in place of the move,
                    // so the scroll views don't move the content by it a second time and a pressed
                    // button lets go, as when a scroll view takes over a drag.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    break;
                default:
                    break;
            }
            Log.d("move","mx:   "+mx+"   my:   "+my);
            Log.d("move","curX: "+curX +"   cury: "+ curY);

            // These positions are read only for logging.
            float cx=viewgroupdailydetail.getX();
            float cy=viewgroupdailydetail.getY();
            float sy=vscroll.getY();
            float ssy=vscroll.getScrollY();
            Log.d("move","content cx: "+ cx+" cy: " +cy);
            Log.d("move","scrollview sy: "+sy+" ssy: " +ssy);
        }

        // Returns the normal dispatch result, so child views still receive every touch, a drag's
        // moves as a cancel, and the ones used for pinching.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine when the page is destroyed; this also ends any speech still
        // playing.
        if (tts!=null)
        {
            tts.shutdown();
        }
        super.onDestroy();

    }

    /**
     * Speak path for platforms before Lollipop. The utterance id in the params map lets the engine
     * report completion, and QUEUE_FLUSH drops anything still queued, so a new tap starts the text
     * again.
     */
    private void ttsUnder20(String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);

    }

    /**
     * Speak path for Lollipop and later, with the id passed directly; the id is this activity's
     * hash code as a string, and the completion listener does not look at it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void ttsGreater21(String text) {
        String utteranceId = this.hashCode() + "";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);

    }
    /**
     * Creates the engine once; a call while tts already exists does nothing. The init callback
     * picks the play or the alert click handler and sets pitch and rate.
     */
    private void createLanguageTTS()
    {
        if(tts==null)
        {
            tts = new TextToSpeech(DailyCareDetail.this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    // On any failed init the alert handler is attached, so a tap explains how to
                    // install the voice instead of speaking.
                    if (i == TextToSpeech.SUCCESS) {
                        Log.d("tts", "init success");
                        LinearLayout layoutGenericLevel3 = (LinearLayout) findViewById(R.id.layoutgenericlevel3);
                        Locale loc = new Locale("yue", "HK");
                        // Only an exact language-and-country match counts; any other availability
                        // result, including a language-only match, sends the button to the alert
                        // handler.
                        if (tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            tts.setLanguage(loc);
                            setSpeakerBtnPlay();
                        } else {
                            setSpeakerBtnAlert();
                        }

                        // Pitch 1.3 and rate 0.7 are applied on every successful init, whichever
                        // handler was chosen.
                        tts.setPitch(1.3f);
                        tts.setSpeechRate(0.7f);
                        isFinishedTTSInit = true;
                        checkScreenReady();
                    } else
                    {
                        setSpeakerBtnAlert();
                    }
                }

            });

            // Completion resets isSpeaking and the button icon on the UI thread, so after speech
            // ends naturally the next tap plays again.
            final TextToSpeech.OnUtteranceCompletedListener completedListener = new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {
                    Log.i("TTS", "completed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSpeaking=false;
                            imgbtnSpeak.setBackgroundResource(R.drawable.play);
                            imgbtnSpeak.setContentDescription("語音播放");
                        }
                    });
                }
            };
            // Registered right after construction, before init finishes; it fires only for
            // utterances sent with an id, which both speak paths supply.
            tts.setOnUtteranceCompletedListener(completedListener);
        }
    }

    /**
     * Used when Cantonese speech is not available: each tap builds a new dialog whose cancel
     * button only closes it and whose positive button opens the system text-to-speech settings.
     */
    public void setSpeakerBtnAlert() {
        imgbtnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DailyCareDetail.this);
                dialogBuilder.setTitle("注意");
                dialogBuilder.setMessage("如需要語音播放，請在Google文字轉語音設定中下載及安裝\"粵語(香港)\"的語音資料，然後重新啟動程式。");
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                dialogBuilder.setPositiveButton("文字轉語音設定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The settings screen is started by its action string in a new task.
                        Intent intent = new Intent();
                        intent.setAction("com.android.settings.TTS_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                });

                dialogBuilder.show();


            }
        });
    }
    /**
     * Toggles speech: while isSpeaking is set, a tap stops the engine and restores the play icon;
     * otherwise it shows the pause icon and speaks getSpeech's text for the current key.
     */
    private void setSpeakerBtnPlay() {
        imgbtnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The engine is stopped only if it still reports speaking, but the flag and icon
                // are reset either way.
                if (isSpeaking==true)
                {
                    if (tts!=null)
                    {
                        if(tts.isSpeaking())
                            tts.stop();
                    }

                    isSpeaking=false;
                    imgbtnSpeak.setBackgroundResource(R.drawable.play);
                    imgbtnSpeak.setContentDescription("語音播放");

                }
                else
                {

                    // Flag and icon change before speak is called, so the completion callback,
                    // which runs later on the UI thread, is what resets them once the text ends.
                    isSpeaking=true;
                    imgbtnSpeak.setBackgroundResource(R.drawable.pause2);
                    imgbtnSpeak.setContentDescription("語音停止");

                    // Picks the speak overload by platform level; both flush the queue.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ttsGreater21(getSpeech());
                    } else {
                        ttsUnder20(getSpeech());
                    }

                }
                // Logs the text on every tap, whether it started or stopped speech.
                Log.d("tts clicked speaker",getSpeech());
            }
        });
    }

    /**
     * Sets the Cantonese voice if it is available, and otherwise removes the speaker button from
     * its parent layout; tts must already exist.
     */
    public void checkPresentSpeakerBtn() {
        LinearLayout layoutGenericLevel3=(LinearLayout)findViewById(R.id.layoutgenericlevel3);
        Locale loc = new Locale("yue", "HK");
        if(tts.isLanguageAvailable(loc)==TextToSpeech.LANG_COUNTRY_AVAILABLE)
        {
            tts.setLanguage(loc);
        }
        else
        {
            //remove the speaker button if the Cantonese voice is not available
            layoutGenericLevel3.removeView(imgbtnSpeak);
        }

    }
    /**
     * Spoken text for each page key, using the same keys as onCreate; an unknown key falls through
     * to the empty string, which is still passed to speak.
     */
    public String getSpeech()
    {
        if (selectiondetail.equals("know_hip_what"))
        {
            return "什麼是髖關節骨折，髖關節是股骨和骨盤所形成的關節，包括一個球形的股骨頭和一個窩狀的髖臼(如圖一)。髖關節骨折一般指大腿骨上端骨折，主要發生在６5歲以上的老年人，為老年人最常見的創傷之一。髖關節骨折主要分為以下三類:  股骨頸骨折、股骨轉子間骨折和股骨轉子骨下骨折。";
        }
        else if  (selectiondetail.equals("know_hip_reason"))
        {
            return "如何導致髖關節骨折，跌倒是導致大部份老年人髖關節骨折的主要原因。急性中風、高血壓、視力欠佳、藥物副作用及環境因素亦有可能導致老年人跌倒。而患有骨質疏鬆症的病人出現髖關節骨折的機會亦較高。此外，腫瘤或其他骨骼疾病也有可能令骨骼變得脆弱，導致髖關節病理性骨折。如患者曾出現髖關節骨折，另一邊髖關節骨折的機會亦會較高。年紀較輕的病人則通常是因衝擊性大的受傷(例如車禍)而引致髖關節骨折。";
        }
        else if (selectiondetail.equals("know_hip_cat")) {
            return "髖關節骨折手術分類，醫生評估病人後，會制定合適的治療方式。而手術的方法，也取決於骨折的類型及移位程度。手術治療以髓內釘固定術(圖二)或半人工關節置換術(圖三)為主。";
        }
        else if  (selectiondetail.equals("know_hip_care"))
        {
            return "髖關節骨折手術後有什麼復康治療，病人於手術後開始復康訓練，患肢可負載的重量視乎骨折癒合和手術的方法。在一般情況下，患肢於手術後可倚靠體內的植入物承載全身的體重。物理治療師會協助病人鍛鍊腿部肌力，練習轉移和步行運動等，務求幫助病人恢復至入院前的行動狀況。";
        }
        else if  (selectiondetail.equals("know_hip_attend"))
        {
            return "半人工髖關節置換手術後注意事項，半人工髖關節置換手術後三大避忌圖片，半人工髖關節置換手術後坐的避忌圖片，半人工髖關節置換手術後臥姿的圖片，半人工髖關節置換手術後企姿圖片，半人工髖關節置換手術後日常生活圖片，半人工髖關節置換手術後上落汽車圖片，半人工髖關節置換手術後家居腫痛護理圖片";
        }
        else if  (selectiondetail.equals("know_hip_prevent"))
        {
            return "怎麼預防髖關節骨折，預防及治療骨質疏鬆症，保持視力及聽力正常，如患有高血壓，應保持血壓穩定，防止暈眩，腿部受傷、膝蓋痛或須支持身體平衡時，應使用適當的步行輔助工具；雨傘及傢俱並不可靠，經常進行練習肢體的活動或平衡訓練，小心及減少家居陷阱，例如水漬、雜物或小地毯；前往洗手間的通道應避免放置雜物，並有充足的照明，尤其是晚上，高危人士可考慮穿上髖關節保護器";
        }
        return "";
    }
    private void checkScreenReady() {

    }


    /**
     * Pinch listener that resizes the title, the speaker button and all three text and image pairs
     * from one shared factor. Besides the views passed to its constructor, it reads and writes the
     * activity's fields directly, including the image views and the button.
     */
    private class MySimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        ImageButton imgSpeak;

        TextView tvTitle;
        TextView tvContent1;
        ImageView ivDigest1;

        TextView tvContent2;
        ImageView ivDigest2;

        TextView tvContent3;
        ImageView ivDigest3;



        /**
         * Takes the views in the order title, button, then text and image for slots 1 to 3.
         */
        public MySimpleOnScaleGestureListener( TextView tvt, ImageButton imgs,TextView tv1,ImageView iv1,TextView tv2,ImageView iv2,TextView tv3,ImageView iv3){
            super();
            this.tvContent1=tv1;
            this.ivDigest1=iv1;

            this.tvContent2=tv2;
            this.ivDigest2=iv2;

            this.tvContent3=tv3;
            this.ivDigest3=iv3;

            this.tvTitle=tvt;
            this.imgSpeak=imgs;

        }

        /**
         * Sets isScaling for the activity's drag code and, on the first pinch only, captures the
         * base sizes that every later onScale multiplies. Returning true lets the detector go on
         * to report the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector){
            isScaling=true;

            if (gotOriginalSize == false) {

                // Text sizes and view heights and widths come from the live views, so they reflect
                // the layout as measured at the first pinch.
                orgcontenttextsize1=tvContent1.getTextSize();
                orgcontenttextH1 = tvContent1.getHeight();
                orgcontenttextW1 = tvContent1.getWidth();

                orgcontenttextsize2=tvContent2.getTextSize();
                orgcontenttextH2 = tvContent2.getHeight();
                orgcontenttextW2 = tvContent2.getWidth();

                orgcontenttextsize3=tvContent3.getTextSize();
                orgcontenttextH3 = tvContent3.getHeight();
                orgcontenttextW3 = tvContent3.getWidth();

                orgtitletextsize=tvTitle.getTextSize();
                orgtitletextH = tvTitle.getHeight();
                orgtitletextW = tvTitle.getWidth();

                // Image and button sizes come from layout params instead, which already include
                // any enlargement applied in onCreate.
                ViewGroup.LayoutParams params1 = imagedailydetail1.getLayoutParams();
                orgimageH1 = params1.height;
                orgimageW1 = params1.width;

                ViewGroup.LayoutParams params2 = imagedailydetail2.getLayoutParams();
                orgimageH2 = params2.height;
                orgimageW2 = params2.width;

                ViewGroup.LayoutParams params3 = imagedailydetail3.getLayoutParams();
                orgimageH3 = params3.height;
                orgimageW3 = params3.width;

                ViewGroup.LayoutParams btnparams = imgbtnSpeak.getLayoutParams();
                orgbtnimageH = btnparams.height;
                orgbtnimageW = btnparams.width;

                gotOriginalSize = true;

                Log.d("scale", "got original size");
                Log.d("scale", "orgcontenttextH1: "+orgcontenttextH1+" orgcontenttextW1: "+orgcontenttextW1+" orgimageH1: "+orgimageH1+" orgimageW1: "+orgimageW1+" orgbtnimageH: "+orgbtnimageH+" orgbtnimageW: "+orgbtnimageW);
            }//end if store original size

            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            // Adds each step's change to the running factor instead of multiplying by it, e.g.
            // factor 1.5 and a detector step of 1.1 give about 1.6, and a step of 0.9 gives about
            // 1.4.
            float factor_change = detector.getScaleFactor()-1;
            factor += factor_change;

            //setting up maximum and min scaling factor
            if (factor < 1.0f)
                factor = 1.0f;
            // Kept between 1 and 3, so the page never shrinks below its captured size; pinching in
            // at factor 1 has no effect.
            if (factor > 3.0f)
                factor = 3.0f;
            Log.d("scale", "factor:" + factor);

            // All three content texts use content 1's captured font size, so they stay the same
            // size whatever sizes they started with.
            float scaledcontenttextsize1=orgcontenttextsize1 * factor;

            //scale the font size of the contents
            tvContent1.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledcontenttextsize1);
            ViewGroup.LayoutParams paramstextcontent1 = tvContent1.getLayoutParams();

            tvContent2.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledcontenttextsize1);
            ViewGroup.LayoutParams paramstextcontent2 = tvContent2.getLayoutParams();

            tvContent3.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledcontenttextsize1);
            ViewGroup.LayoutParams paramstextcontent3 = tvContent3.getLayoutParams();

            ViewGroup.LayoutParams paramstexttitle = tvTitle.getLayoutParams();

            //Scale up Content1
            paramstextcontent1.height=(int)(orgcontenttextH1 * factor);
            // Box sizes scale from the captured base, not the current size: a 1000 px wide box at
            // factor 2.5 is set to 2500, and the horizontal scroller lets the user reach the
            // overflow.
            paramstextcontent1.width=(int)(orgcontenttextW1 * factor);

            //Scale up Content2
            paramstextcontent2.height=(int)(orgcontenttextH2 * factor);
            paramstextcontent2.width=(int)(orgcontenttextW2 * factor);

            //Scale up Content3
            paramstextcontent3.height=(int)(orgcontenttextH3 * factor);
            paramstextcontent3.width=(int)(orgcontenttextW3 * factor);

            //Scale up title textview
            float scaledtitletextsize=orgtitletextsize * factor;
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaledtitletextsize);
            paramstexttitle.height=(int)(orgtitletextH * factor);
            paramstexttitle.width=(int)(orgtitletextW * factor);

            //Scale up Image 1 size
            ViewGroup.LayoutParams paramsimage1 =imagedailydetail1.getLayoutParams();
            // Images also scale from their captured base: a base of 280 at factor 2 gives 560.
            paramsimage1.height=(int)(orgimageH1*factor);
            paramsimage1.width=(int)(orgimageW1*factor);
            imagedailydetail1.setLayoutParams(paramsimage1);
            Log.d("scale","H:"+paramsimage1.height+" W:"+paramsimage1.width+" OH:"+orgimageH1+" OW:"+orgimageW1+" f:"+factor);

            //Scale up Image 2 size
            ViewGroup.LayoutParams paramsimage2 =imagedailydetail2.getLayoutParams();
            paramsimage2.height=(int)(orgimageH2*factor);
            paramsimage2.width=(int)(orgimageW2*factor);
            imagedailydetail2.setLayoutParams(paramsimage2);

            //Scale up Image 3 size
            ViewGroup.LayoutParams paramsimage3 =imagedailydetail3.getLayoutParams();
            paramsimage3.height=(int)(orgimageH3*factor);
            paramsimage3.width=(int)(orgimageW3*factor);
            imagedailydetail3.setLayoutParams(paramsimage3);

            //Scale up content views
            tvContent1.setLayoutParams(paramstextcontent1);
            // The text boxes receive their new params only after every size has been computed.
            tvContent2.setLayoutParams(paramstextcontent2);
            tvContent3.setLayoutParams(paramstextcontent3);

            //Scale up title textview
            tvTitle.setLayoutParams(paramstexttitle);

            //Scale up speaker button
            ViewGroup.LayoutParams paramsimagebtn =imgbtnSpeak.getLayoutParams();
            // The button scales with the same factor, so the whole page zooms together.
            paramsimagebtn.height=(int)(orgbtnimageH*factor);
            paramsimagebtn.width=(int)(orgbtnimageW*factor);
            imgbtnSpeak.setLayoutParams(paramsimagebtn);
            Log.d("scale","H:"+paramsimagebtn.height+" W:"+paramsimagebtn.width+" OIH:"+orgbtnimageH+" OIW:"+orgbtnimageW+" f:"+factor);

            Log.d("scale","scaledcontenttextsize: "+scaledcontenttextsize1 +" orgcontenttextsize1:" + orgcontenttextsize1);
            return true;
        } //end of onScale
        /**
         * Converts by the density ratio to the 160 dpi baseline in integer arithmetic, e.g. 10 at
         * 240 dpi gives 15; any fraction is truncated.
         */
        public int getDPI ( int pixel, DisplayMetrics displayMetrics){
            return pixel * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        }
        /**
         * Display width in pixels, found the same way onCreate finds it.
         */
        public int getDeviceWidth (Activity act){
            Point p = new Point();
            act.getWindowManager().getDefaultDisplay().getSize(p);
            return p.x;
        }

        /**
         * Clears isScaling so that later moves scroll again; factor is kept for the next pinch.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector){
            isScaling=false;
            Log.d("scale","end");
        }

    }//end of MySimpleOnScaleGestureListener


}
