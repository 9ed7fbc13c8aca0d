/*
 * Shows one level of a nested menu of rehabilitation care topics, chosen by the "key" string extra
 * of the launching intent. onCreate binds the title, five buttons and an alert view, then
 * setContent fills their texts for that key and stores one child key per shown button in
 * buttonsPassValues. configureBtn gives each button a listener that reads its own index of that
 * array: sub-menu keys start another Care with that key as its extra, and the other listed keys
 * open a video address with an ACTION_VIEW intent. Buttons beyond a menu's entries are made
 * invisible, so the array only needs as many entries as the menu shows.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class Care extends Activity{
	private float mx, my, curX, curY;
	
	private ScaleGestureDetector scaleGestureDetector;
    float factor = 1.0f;
    boolean gotOriginalSize = false;
    float orgtitletextsize, orgcontenttextsize;
    int screenWidth;
    
    boolean  isScaling;
	
	private TextView titleView,alertView;
	private Button button1, button2,button3,button4,button5;
	
	/**
	 * One child key per shown button of the current menu, button1 at index 0 to button5 at index
	 * 4; setContent fills it and each click listener reads only its own index.
	 */
	String [] buttonsPassValues;
	ArrayList<String[]> stringArray;
	ViewGroup viewgroup;
	ScrollView vscroll;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout must be inflated before the findViewById calls below, and the view fields
		// must be bound before setContent writes to them.
		setContentView(R.layout.hip_care);
		
		Bundle bundleHipCare = getIntent().getExtras();	
		// The launching intent must carry a "key" string extra; it selects which menu level this
		// screen shows, and every Care started by configureBtn passes one.
		String strKey = bundleHipCare.getString("key");
		
        titleView = (TextView)findViewById(R.id.hipcarelevel2title);
        button1= (Button) findViewById(R.id.hipcarelevel2button1);
        button2= (Button) findViewById(R.id.hipcarelevel2button2);
        button3= (Button) findViewById(R.id.hipcarelevel2button3);
        button4= (Button) findViewById(R.id.hipcarelevel2button4);
        button5= (Button) findViewById(R.id.hipcarelevel2button5);
        alertView= (TextView)findViewById(R.id.hipcarelevel2alert);
        
        // Locks this screen to portrait; setContent requests the same orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// setContent ends by calling configureBtn, so the call after it attaches fresh listeners
		// that replace the first ones; each button still ends with a single listener.
		setContent(strKey);
	
		configureBtn();
		
	}

/**
 * Picks the menu for defaultKey by comparing it with eight keys; each branch sets the title and
 * labels, hides buttons past the menu's entries, and stores child keys in button order. Example:
 * for "operation_2" buttons 1 to 4 get labels, button5 is hidden, and buttonsPassValues holds four
 * keys, so button3 maps to "operation_2_move".
 */
private void setContent(String defaultKey){
	
		if(defaultKey.equals("care"))
		{	
			buttonsPassValues = new String[]{"operation_1","operation_2"};
			titleView.setText("照顧技巧");
			button1.setText("接受螺釘/髓內固定術的患者");
			button2.setText("接受半人工關節置換術的患者");
			button3.setVisibility(Button.INVISIBLE);
			button4.setVisibility(Button.INVISIBLE);
			button5.setVisibility(Button.INVISIBLE);
			// Only the top level hides the alert; every deeper branch loads str_wifi_alert into it
			// and makes it visible.
			alertView.setVisibility(TextView.INVISIBLE);
		}
		else if(defaultKey.equals("operation_1"))
		{	
			buttonsPassValues = new String[]{"operation_1_move","operation_1_step"};
			titleView.setText("接受螺釘/髓內固定術的患者");
			button1.setText("轉移技巧");
			button2.setText("步行及樓梯");
			button3.setVisibility(Button.INVISIBLE);
			button4.setVisibility(Button.INVISIBLE);
			button5.setVisibility(Button.INVISIBLE);
			alertView.setText(R.string.str_wifi_alert);
			alertView.setVisibility(TextView.VISIBLE);
		}
		else if(defaultKey.equals("operation_1_move"))
		{	
			// The only menu with five entries, so no button is hidden and button5's listener can
			// read index 4.
			buttonsPassValues = new String[]{"operation_1_move_sit","operation_1_move_stand_1","operation_1_move_stand_2","operation_1_move_bed_1","operation_1_move_bed_2"}; 
			titleView.setText("轉移技巧");
			button1.setText("從平臥到坐");
			button2.setText("從坐到站立(助行架)");
			button3.setText("從坐到站立(四腳/拐杖)");
			button4.setText("從床過輪椅(一人恊助)");
			button5.setText("從床過輪椅(二人恊助)");
			alertView.setText(R.string.str_wifi_alert);
			alertView.setVisibility(TextView.VISIBLE);			
		}	
		else if(defaultKey.equals("operation_1_step"))
		{	
			buttonsPassValues = new String[]{"operation_1_step_move_1","operation_1_step_move_2","operation_1_step_move_3"}; 
			titleView.setText("步行及樓梯");
			button1.setText("步行(助行架)");
			button2.setText("步行(四腳/拐杖)");
			button3.setText("上落樓梯步行(四腳/拐杖)");
			button4.setVisibility(Button.INVISIBLE);
			button5.setVisibility(Button.INVISIBLE);
			alertView.setText(R.string.str_wifi_alert);
			alertView.setVisibility(TextView.VISIBLE);		
		}	
		else if(defaultKey.equals("operation_2"))
		{	
			// Indexes 1 to 3 lead to deeper menus through the button2, button3 and button4
			// listeners; index 0 opens a video.
			buttonsPassValues = new String[]{"operation_2_daily","operation_2_sit","operation_2_move","operation_2_step"}; 
			titleView.setText("接受半人工關節置換術的患者");
			button1.setText("日常生活注意事項");
			button2.setText("臥姿");
			button3.setText("轉移技巧");
			button4.setText("步行及樓梯");
			button5.setVisibility(Button.INVISIBLE);
			alertView.setText(R.string.str_wifi_alert);
			alertView.setVisibility(TextView.VISIBLE);			
		}	
		else if(defaultKey.equals("operation_2_sit"))
		{	
			buttonsPassValues = new String[]{"operation_2_sit_1","operation_2_sit_2"}; 
			titleView.setText("臥姿");
			button1.setText("平臥");
			button2.setText("側臥");
			button3.setVisibility(Button.INVISIBLE);
			button4.setVisibility(Button.INVISIBLE);
			button5.setVisibility(Button.INVISIBLE);
			alertView.setText(R.string.str_wifi_alert);
			alertView.setVisibility(TextView.VISIBLE);			
		}	
		else if(defaultKey.equals("operation_2_move"))
		{	
			buttonsPassValues = new String[]{"operation_2_move_sit","operation_2_move_stand_1","operation_2_move_bed_1","operation_2_move_bed_2"}; 
			titleView.setText("轉移技巧");
			button1.setText("從平臥到坐");
			button2.setText("從坐到站立");
			button3.setText("從床過輪椅(一人恊助)");
			button4.setText("從床過輪椅(二人恊助)");
			button5.setVisibility(Button.INVISIBLE);
			alertView.setText(R.string.str_wifi_alert);
			alertView.setVisibility(TextView.VISIBLE);			
		}	
		else if(defaultKey.equals("operation_2_step"))
		{	
			buttonsPassValues = new String[]{"operation_2_step_move_1","operation_2_step_move_2","operation_2_step_move_3"}; 
			titleView.setText("步行及樓梯");
			button1.setText("步行(助行架)");
			button2.setText("步行(四腳/拐杖)");
			button3.setText("上落樓梯步行(四腳/拐杖)");
			button4.setVisibility(Button.INVISIBLE);
			button5.setVisibility(Button.INVISIBLE);
			alertView.setText(R.string.str_wifi_alert);
			alertView.setVisibility(TextView.VISIBLE);			
		}	
		
		// Keeps references to the layout's container and scroll view in fields.
		viewgroup = (ViewGroup) findViewById(R.id.layoutgenericlevel3);
		vscroll = (ScrollView)findViewById(R.id.scrollgenericlevel3);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Attaches listeners after buttonsPassValues is set; the listeners read the array only
		// when clicked, so they see this menu's keys.
		configureBtn();
}

/**
 * Gives each button a listener that reads its own index of buttonsPassValues at click time. A key
 * on the listener's sub-menu list starts a new Care with that key in a "key" extra; a listed leaf
 * key opens its video address with ACTION_VIEW. Example: on the "operation_1" screen button2 holds
 * "operation_1_step", so it starts a Care that shows the three walking entries.
 */
private void configureBtn(){
	
	button1.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
			// Keys for which the first button opens a deeper menu instead of a video.
			if(buttonsPassValues[0].equals("operation_1")||buttonsPassValues[0].equals("operation_1_move")||buttonsPassValues[0].equals("operation_2_sit"))
			{
				// Care.this is needed because plain this inside the anonymous listener refers to
				// the listener, not the activity.
				Intent intent = new Intent(Care.this, Care.class);
            	Bundle bundle = new  Bundle();
            	// Stored under "key", the name onCreate reads back in the new screen.
            	bundle.putString("key",buttonsPassValues[0]);
            	intent.putExtras(bundle);
            	
            	startActivity(intent);
			}
			else if (buttonsPassValues[0].equals("operation_1_move_sit"))
            {
				// ACTION_VIEW lets the system choose an app for the address; startActivity throws
				// ActivityNotFoundException if no installed app can handle it.
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=PFTUwt4gYg4"));
				startActivity(intent );
				Log.i("Video", "Video Playing....");

					
            }
			else if (buttonsPassValues[0].equals("operation_1_step_move_1"))
            {			           
				// Same address as the operation_2_step_move_1 branch below, so both walking menus
				// open one video.
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=kDk4AhouqCY"));	
				startActivity(intent );
				Log.i("Video", "Video Playing....");
	            	
            }	
			else if (buttonsPassValues[0].equals("operation_2_daily"))
            {				           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=OtWjqVwttoI"));	
				startActivity(intent );
				Log.i("Video", "Video Playing....");	
				            	
            }
			else if (buttonsPassValues[0].equals("operation_2_sit_1"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=X-N8BtUEyl8"));	
				startActivity(intent );
				Log.i("Video", "Video Playing....");	
				            	
            }
			else if (buttonsPassValues[0].equals("operation_2_move_sit"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=T4jWMKULJK4"));	
				startActivity(intent );				
				Log.i("Video", "Video Playing....");	
				            	
            }
			else if (buttonsPassValues[0].equals("operation_2_step_move_1"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=kDk4AhouqCY"));	
				startActivity(intent );				
				Log.i("Video", "Video Playing....");	
				            	
            }
			
		}
	});
	button2.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
			
            // Keys for which the second button opens a deeper menu instead of a video.
            if(buttonsPassValues[1].equals("operation_2")||buttonsPassValues[1].equals("operation_1_step")||buttonsPassValues[1].equals("operation_2_sit"))
			{
				Intent intent = new Intent(Care.this, Care.class);
            	Bundle bundle = new  Bundle();
            	bundle.putString("key",buttonsPassValues[1]);
            	intent.putExtras(bundle);
            	
            	startActivity(intent);
			}
			else if (buttonsPassValues[1].equals("operation_1_move_stand_1"))
            {
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=foO6V5gi-QA"));	
				startActivity(intent );
				Log.i("Video", "Video Playing....");   
					
            }
			else if (buttonsPassValues[1].equals("operation_1_step_move_2"))
            {			           
				// Same address as the operation_2_step_move_2 branch below.
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=2PcyJg0E9Vw"));	
				startActivity(intent );
				Log.i("Video", "Video Playing....");   
					
				            	
            }
			else if (buttonsPassValues[1].equals("operation_2_sit_2"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=YR90PstjNM4"));	
				startActivity(intent );
				Log.i("Video", "Video Playing....");   
					
				            	
            }
			else if (buttonsPassValues[1].equals("operation_2_move_stand_1"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=ohO4y0AI7wI"));	
				startActivity(intent );				
				Log.i("Video", "Video Playing....");   
					
	            	
            }
			else if (buttonsPassValues[1].equals("operation_2_step_move_2"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=2PcyJg0E9Vw"));	
				startActivity(intent );				
				Log.i("Video", "Video Playing....");   
					
				            	
            }
		}
	});
	button3.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {

            // Only "operation_2_move" makes the third button open a deeper menu; its other keys
            // open videos.
            if(buttonsPassValues[2].equals("operation_2_move"))
			{
				Intent intent = new Intent(Care.this, Care.class);
            	Bundle bundle = new  Bundle();
            	bundle.putString("key",buttonsPassValues[2]);
            	intent.putExtras(bundle);
            	
            	startActivity(intent);
			}
			else if (buttonsPassValues[2].equals("operation_1_move_stand_2"))
            {
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=sDwvPFiAZaE"));	
				startActivity(intent );   
				Log.i("Video", "Video Playing....");   
					
            }
			else if (buttonsPassValues[2].equals("operation_1_step_move_3"))
            {			           
				// Same address as the operation_2_step_move_3 branch below.
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=HlNxVP9gqGc"));	
				startActivity(intent );      
				Log.i("Video", "Video Playing....");   
					
				            	
            }
			else if (buttonsPassValues[2].equals("operation_2_move_bed_1"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=oySOyLshH8Y"));	
				startActivity(intent );		
				Log.i("Video", "Video Playing....");   
					
	            	
            }
			else if (buttonsPassValues[2].equals("operation_2_step_move_3"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=HlNxVP9gqGc"));	
				startActivity(intent );	
				Log.i("Video", "Video Playing....");   
					
            }
		}
	});
	button4.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
            
            // Only "operation_2_step" leads to a deeper menu from the fourth button; index 3
            // exists only on the four- and five-entry menus, where button4 is shown.
            if(buttonsPassValues[3].equals("operation_2_step"))
			{
				Intent intent = new Intent(Care.this, Care.class);
            	Bundle bundle = new  Bundle();
            	bundle.putString("key",buttonsPassValues[3]);
            	intent.putExtras(bundle);
            	
            	startActivity(intent);
			}
			else if (buttonsPassValues[3].equals("operation_1_move_bed_1"))
            {
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=5C1PW6vmn1E"));	
				startActivity(intent );     				  
				Log.i("Video", "Video Playing....");   
					
            }
			else if (buttonsPassValues[3].equals("operation_2_move_bed_2"))
            {			           
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=ykqi4B6ycyw"));	
				startActivity(intent );     				  
				Log.i("Video", "Video Playing....");   
					
            }
		}
	});
	button5.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View arg0) {
            
            // Index 4 is filled only by the "operation_1_move" menu, the only one that leaves
            // button5 visible.
            if(buttonsPassValues[4].equals("care_sex_female"))
			{
				Intent intent = new Intent(Care.this, Care.class);
            	Bundle bundle = new  Bundle();
            	bundle.putString("key",buttonsPassValues[4]);
            	intent.putExtras(bundle);
            	
            	startActivity(intent);
			}
			else if (buttonsPassValues[4].equals("operation_1_move_bed_2"))
            {
				// Video for the last entry of the "operation_1_move" menu.
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=pP4FiIM7vJk"));	
				startActivity(intent );     				  
				Log.i("Video", "Video Playing....");   
					
            }
		}
	});
}
}
