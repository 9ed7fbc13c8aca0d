/*
 * Shows four level buttons. Tapping one opens VideoLevel3Activity with a "key" extra of "1" to
 * "4", which that activity maps to one of four phase videos. onCreate sets the layout, looks up
 * the buttons, then attaches one listener to each. The listeners differ only in the key string
 * they send.
 */
package hk.org.ha.telerehab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class VideoLevel2Activity extends MainActivity{

	private Button beginBtn;
	private Button interBtn;
	private Button highBtn;
	private Button advBtn;



	@Override
    protected void onCreate(Bundle savedInstanceState) { 	        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_level2);
        // Each button gets a content description of a single space, which accessibility services
        // read in place of the button text.
        beginBtn = (Button)findViewById(R.id.begin_video_btn);
        beginBtn.setContentDescription(" ");
        interBtn = (Button)findViewById(R.id.inter_video_btn);
        interBtn.setContentDescription(" ");
        highBtn = (Button)findViewById(R.id.high_video_Btn);
        highBtn.setContentDescription(" ");
        advBtn = (Button)findViewById(R.id.adv_video_Btn);
        advBtn.setContentDescription(" ");
        // The extra is read with getString("key") on the receiving side, so it must stay a String;
        // an int put under the same key would come back from getString as null.
        beginBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        Intent i = new Intent(VideoLevel2Activity.this, VideoLevel3Activity.class);
        Bundle bundle = new Bundle();
		bundle.putString("key", "1");
		i.putExtras(bundle);
		startActivity(i);
        }
		});
        interBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        Intent i = new Intent(VideoLevel2Activity.this, VideoLevel3Activity.class);
        Bundle bundle = new Bundle();
		bundle.putString("key", "2");
		i.putExtras(bundle);
		startActivity(i);
        }
		});
        highBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        Intent i = new Intent(VideoLevel2Activity.this, VideoLevel3Activity.class);
        Bundle bundle = new Bundle();
		bundle.putString("key", "3");
		i.putExtras(bundle);
		startActivity(i);
        }
		});
        advBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        Intent i = new Intent(VideoLevel2Activity.this, VideoLevel3Activity.class);
        Bundle bundle = new Bundle();
		bundle.putString("key", "4");
		i.putExtras(bundle);
		startActivity(i);
        }
		});

	}

}
