/*
 * Lists up to four exercise video levels and starts VideoLevel3Activity for the chosen one,
 * passing the level number as the string extra "key". setContent decides which buttons show: the
 * highest plan on record, or the rehabplan of an ongoing reminder, reveals that level and every
 * lower one. playVideo first checks whether the plan's record is marked complete, then checks
 * connectivity, warning when there is no network and asking before playback over mobile data. When
 * the screen is opened from a notification, it starts the requested plan's video at once.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Video extends Activity {

	private TextView titleView;
	private TextView alertView;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;

	float orgtitletextsize;
	float orgcontenttextsize;

	ViewGroup viewgroup;
	ScrollView vscroll;
	String[] buttonsPassValues;

	private float mx, my;
	private float curX, curY;

	float factor = 1f;
	private ScaleGestureDetector scaleGestureDetector;
	boolean isScaling;
	ArrayList<String[]> stringArray;
	boolean gotOriginalSize = false;

	int screenWidth;
	String pl = "";
	String plHardcode = "";

	@SuppressWarnings({ "deprecation", "ConstantConditions" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hip_video);
		Intent intentFromNote = getIntent();
		Bundle extrasFromNote = intentFromNote.getExtras();

		boolean fromNoti = false;
		// -999 stays the plan only when the screen was not opened from a notification, and in that
		// case it is never passed to playVideo.
		int planToStart = -999;

		// Only an intent carrying a non-null "StartFromNotification" string triggers autoplay; the
		// plan then comes from the int extra "RehabPlan".
		if(extrasFromNote.getString("StartFromNotification") !=null){
			planToStart = extrasFromNote.getInt("RehabPlan");
			fromNoti = true;
		}

		titleView = (TextView) findViewById(R.id.hipvideolevel2title);
		button1 = (Button) findViewById(R.id.hipvideolevel2button1);
		button2 = (Button) findViewById(R.id.hipvideolevel2button2);
		button3 = (Button) findViewById(R.id.hipvideolevel2button3);
		button4 = (Button) findViewById(R.id.hipvideolevel2button4);
		alertView = (TextView) findViewById(R.id.hipvideolevel2alert);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		configureBtn();
		// The video check runs before setContent, so a notification launch starts playback before
		// the buttons are filled in.
		if(fromNoti)
			playVideo(planToStart);
		setContent("");

	}
	private void setContent(String value){
		titleView.setText("復康運動");
		button1.setText("初階");
		button2.setText("中階");
		button3.setText("高階");
		button4.setText("進階");
		alertView.setText(R.string.str_wifi_alert);
		// checkMaxPlanInDB supplies a plan code string; the loop below replaces it with the
		// rehabplan of any reminder whose expiry is "ongoing", and the last such reminder wins if
		// there are several.
		String maxPlanDB = DatabaseHelper.checkMaxPlanInDB();
		List<Reminder> reminderList = DatabaseHelper.loadReminders();
		// an ongoing plan overrides the highest plan on record
		for(Reminder r : reminderList){
			if(r.expiry.equals("ongoing")){
				maxPlanDB = r.rehabplan;
			}
		}
        // Each level shows its own button and all lower ones; for example, "3" shows buttons one
        // to three and hides four. A code outside 1 to 4 changes no visibility.
        if(maxPlanDB.equals("1")){
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.INVISIBLE);
            button3.setVisibility(View.INVISIBLE);
            button4.setVisibility(View.INVISIBLE);
        }else if(maxPlanDB.equals("2")){
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.INVISIBLE);
            button4.setVisibility(View.INVISIBLE);
        }else if(maxPlanDB.equals("3")){
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.INVISIBLE);
        }else if(maxPlanDB.equals("4")){
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.VISIBLE);
        }
		viewgroup = (ViewGroup) findViewById(R.id.layoutgenericlevel3);
		vscroll = (ScrollView) findViewById(R.id.scrollgenericlevel3);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		configureBtn();
	}
	/**
	 * Button n plays plan n, so the button order must match the plan codes checked in setContent.
	 */
	private void configureBtn(){
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playVideo(1);
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playVideo(2);
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playVideo(3);
			}
		});
		button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playVideo(4);
			}
		});
	}

	private void playVideo(int plan){
		// The plan goes on as its decimal string, so 2 becomes "2", the same code format the
		// reminders store.
		String planKey = Integer.toString(plan);
		// A plan already marked complete only gets a congratulation dialog and no video; its
		// cancel button does nothing beyond closing the dialog.
		if(DatabaseHelper.checkRecordExists(plan).equals("complete")) {
			AlertDialog.Builder renewAlert;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				// Do something for lollipop and above versions
				renewAlert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
			} else{
				// do something for phones running an SDK before lollipop
				renewAlert = new AlertDialog.Builder(this);
			}
			renewAlert.setTitle("復康訓練紀錄");
			renewAlert.setMessage("恭喜您，今日已完成所需的訓練次數，適當的休息對您的復康同樣重要，請好好補充能量，之後繼續努力吧!");
			renewAlert.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			renewAlert.setIcon(android.R.drawable.ic_dialog_alert).show();
		}else{
			// With no connection only a warning shows; the user has to tap again after connecting
			// to start playback.
			if (!Connectivity.isConnected(this)) {
				// Display alert message when no connectivity
				AlertDialog.Builder wifiAlert;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					// Do something for lollipop and above versions
					wifiAlert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
				} else{
					// do something for phones running an SDK before lollipop
					wifiAlert = new AlertDialog.Builder(this);
				}
				wifiAlert.setTitle("注意");
				wifiAlert
						.setMessage("你的裝置現在並沒有連接互聯網網絡")
						.setNegativeButton("\u7893\u5b9a", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			} else {

				// On mobile data the video opens only from the dialog's positive button; any other
				// connection opens it directly.
				if(Connectivity.isConnectedMobile(this)) {
					// Display alert message when using Mobile data network
					AlertDialog.Builder cellularAlert;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// Do something for lollipop and above versions
						cellularAlert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
					} else {
						// do something for phones running an SDK before lollipop
						cellularAlert = new AlertDialog.Builder(this);
					}
					cellularAlert.setTitle("注意");
					cellularAlert.setMessage("你的裝置現在正使用數據網絡服務，繼續觀看可能會造成大量的數據傳輸而產生數據傳輸費用，如要繼續觀看，可按「使用數據網絡觀看」。如要停止觀看以連接免費無線網絡，請按「取消」。")
							.setPositiveButton("使用數據網絡觀看", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Same launch as the direct path below; both must send the
									// plan under "key" for VideoLevel3Activity.
									Intent startLevel3 = new Intent(Video.this, VideoLevel3Activity.class);
									Bundle extras2 = new Bundle();
									extras2.putString("key", planKey);
									startLevel3.putExtras(extras2);
									Video.this.startActivity(startLevel3);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert).show();

				}else{
					Intent startLevel3 = new Intent(Video.this, VideoLevel3Activity.class);
					Bundle extras2 = new Bundle();
					extras2.putString("key", planKey);
					startLevel3.putExtras(extras2);
					Video.this.startActivity(startLevel3);
				}
			}
		}
	}


}
