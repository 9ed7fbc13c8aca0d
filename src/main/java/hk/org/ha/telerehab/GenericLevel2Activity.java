/*
 * Shows a portrait-locked menu page with a title and up to seven buttons, six of which open a
 * detail page. onCreate inflates the layout and looks up the views. setContent then fills in the
 * labels and the array of topic keys, and configureBtn attaches the click listeners. Each listener
 * reads the key at its button's index from buttonsPassValues when clicked. It then starts
 * DailyCareDetail with that key under the extra name "key", so the key array and the button order
 * must stay in step.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class defined the Generic level 2 activities.
 * You need to press a button to display generic level 2 activity content
 */

public class GenericLevel2Activity extends Activity {

    /**
     * Held as fields so that setContent and configureBtn, which run after onCreate looks them up,
     * reach the same view objects.
     */
    private Button button1,button2,button3,button4,button5,button6,button7; // Declaring buttons you need to press
    ArrayList<String[]> stringArray;

    private TextView titleView;

    //define scaling variable
    private ScaleGestureDetector scaleGestureDetector;
    boolean isScaling;
    ViewGroup viewgroup;
    ScrollView vscroll;
    int screenWidth;
    float factor = 1.0f;
    float orgcontenttextsize, orgtitletextsize;

    private float mx, my, curX, curY;
    boolean gotOriginalSize = false;
    //string array for questions id
    String[] buttonsPassValues;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base call must come before setContentView and the view lookups, which need the
        // activity to be set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activeiy_generic_level2);

        // title and button initialize

        titleView = (TextView)findViewById(R.id.genericlevel2title);
        // Each lookup must follow setContentView; an id absent from that layout would give null,
        // and the later setText would throw.
        button1 = (Button) findViewById(R.id.genericlevel2button1);
        button2 = (Button) findViewById(R.id.genericlevel2button2);
        button3 = (Button) findViewById(R.id.genericlevel2button3);
        button4 = (Button) findViewById(R.id.genericlevel2button4);
        button5 = (Button) findViewById(R.id.genericlevel2button5);
        button6 = (Button) findViewById(R.id.genericlevel2button6);
        button7 = (Button) findViewById(R.id.genericlevel2button7);

        // Keeps the page in portrait however the device is held.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setContent creates buttonsPassValues, which the listeners index into. The listeners read
        // the array only when clicked, so it only has to exist before the first click, not before
        // configureBtn runs.
        setContent();
        configureBtn();



    }

    //Set each button text and title and transfer which button has been pressed
    private void setContent(){
        // The key at index i goes with button i+1; for example, button4 sends "know_hip_care".
        // There are only six keys, so a listener reading index 6 would throw
        // ArrayIndexOutOfBoundsException.
        buttonsPassValues = new String[]{"know_hip_what", "know_hip_reason", "know_hip_cat","know_hip_care","know_hip_attend","know_hip_prevent"};
        titleView.setText("認識髖關節骨折");
        button1.setText("甚麼是髖關節骨折");
        button2.setText("如何導致髖關節骨折");
        button3.setText("髖關節骨折手術分類");
        button4.setText("髖關節骨折手術後有什麼復康治療");
        button5.setText("半人工髖關節置換手術後注意事項");
        button6.setText("怎樣預防髖關節骨折");
        // INVISIBLE hides the seventh button but keeps its space in the layout, unlike GONE.
        button7.setVisibility(View.INVISIBLE);

    }

    // press button and open the detail page for its key
    private void configureBtn() {
        // A new Intent and Bundle are built on every click, so each detail page opened carries
        // only this button's key.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(GenericLevel2Activity.this, DailyCareDetail.class);
                Bundle b = new Bundle();
                b.putString("key", buttonsPassValues[0]);
                myIntent.putExtras(b);
                GenericLevel2Activity.this.startActivity(myIntent);

            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(GenericLevel2Activity.this, DailyCareDetail.class);
                Bundle b = new Bundle();
                b.putString("key", buttonsPassValues[1]);
                myIntent.putExtras(b);
                GenericLevel2Activity.this.startActivity(myIntent);

            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(GenericLevel2Activity.this, DailyCareDetail.class);
                Bundle b = new Bundle();
                b.putString("key", buttonsPassValues[2]);
                myIntent.putExtras(b);
                GenericLevel2Activity.this.startActivity(myIntent);

            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(GenericLevel2Activity.this, DailyCareDetail.class);
                Bundle b = new Bundle();
                b.putString("key", buttonsPassValues[3]);
                myIntent.putExtras(b);
                GenericLevel2Activity.this.startActivity(myIntent);

            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(GenericLevel2Activity.this, DailyCareDetail.class);
                Bundle b = new Bundle();
                b.putString("key", buttonsPassValues[4]);
                myIntent.putExtras(b);
                GenericLevel2Activity.this.startActivity(myIntent);

            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(GenericLevel2Activity.this, DailyCareDetail.class);
                Bundle b = new Bundle();
                b.putString("key", buttonsPassValues[5]);
                myIntent.putExtras(b);
                GenericLevel2Activity.this.startActivity(myIntent);

            }
        });

        // Has no action, so the hidden seventh button does nothing even if it gets a click.
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }
}
