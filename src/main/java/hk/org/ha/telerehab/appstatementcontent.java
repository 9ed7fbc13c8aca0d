/*
 * Shows one of seven text pages, picked by the "SELECTION" intent extra, and lets the user resize
 * the body text with two fingers. onCreate hides the optional widgets, wires the email and
 * web-link buttons, then fills the title and content for the chosen page. Every touch goes first
 * to a ScaleGestureDetector, whose listener scales txtcontent in pixels, and then to this class's
 * own distance-based sizing, which sets the size in sp. When both run for the same event, the
 * later write wins.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class appstatementcontent extends Activity implements View.OnTouchListener
{
	TextView txttitle, txtcontent, txtcontent_2;
	Button btn_email, btn_wars_link;
	ImageView imWars;
	/**
	 * Finger spread in pixels when the second finger went down; later moves are measured against
	 * it.
	 */
	int mBaseDist;
	float mBaseRatio;
	/**
	 * Kept between 0.1 and 1024 and added to fontsize to give the text size in sp.
	 */
	float mRatio = 1.0f;
	/**
	 * Pixels of change in finger spread that double the ratio.
	 */
	static final float STEP = 200;
	ScaleGestureDetector scaleGestureDetector;
	/**
	 * Base sp size; with mRatio at its starting 1.0 the first resize gives 14 sp.
	 */
	float fontsize = 13;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstatementcontent_accessibility);
		
		// The intent must carry a SELECTION string extra, because the branches below call equals
		// on it.
		String selection=getIntent().getExtras().getString("SELECTION");
		
		txttitle = (TextView) findViewById(R.id.txttitle);
		txtcontent = (TextView) findViewById(R.id.txtcontent);
		btn_email = (Button) findViewById(R.id.btn_email);
		txtcontent_2 = (TextView) findViewById(R.id.txtcontent_2);
		btn_wars_link = (Button) findViewById(R.id.btn_wars_link);
		imWars = (ImageView) findViewById(R.id.wars_image);
		
		// Optional widgets start hidden, and only pages 5 and 6 show any of them.
		btn_email.setVisibility(View.GONE);
		txtcontent_2.setVisibility(View.GONE);
		btn_wars_link.setVisibility(View.GONE);
		imWars.setVisibility(View.GONE);
		
		btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	// ACTION_SENDTO with a mailto URI offers only mail apps; if none can handle it,
            	// startActivity throws and the failure is only logged.
            	Intent i = new Intent(Intent.ACTION_SENDTO);
            	i.setData(Uri.parse("mailto:feedback@mail.example"));
            	try
        		{
        		    startActivity(i);
        		}
        		catch(Exception e)
        		{
        			Log.d("stoma", "send email failed");
        		}
            }
          });

		btn_wars_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.web-accessibility.hk"));
            	try
        		{
        		    startActivity(i);
        		}
        		catch(Exception e)
        		{
        			Log.d("stoma", "open link failed");
        		}
            }
          });
		
		if (selection.equals("1"))
	    {
			txttitle.setText(R.string.str_copyrighttitle_chi);
			// Turns off auto-linking, so only links already in the string resource are styled, in
			// blue.
			txtcontent.setAutoLinkMask(0);
			txtcontent.setLinkTextColor(Color.BLUE);
			txtcontent.setText(R.string.str_copyrightcontent_chi);
		}
	    else if (selection.equals("2"))
	    {
	    	txttitle.setText(R.string.str_disclaimertitle_chi);
	    	txtcontent.setText(R.string.str_disclaimercontent_chi);
	    }
	    else if (selection.equals("3"))
	    {
	    	txttitle.setText(R.string.str_privacypolicytitle_chi);
	    	txtcontent.setText(R.string.str_privacypolicycontent_chi);
	    }
	    else if (selection.equals("4"))
	    {
	    	txttitle.setText(R.string.str_termsofusetitle_chi);
	    	txtcontent.setText(R.string.str_termsofusecontent_chi);
	    }
	    else if (selection.equals("5"))
		{
	    	txttitle.setText(R.string.str_wactitle_chi);
	    	// Page 5 is the only one that shows all four optional widgets.
	    	btn_email.setVisibility(View.VISIBLE);
	    	txtcontent_2.setVisibility(View.VISIBLE);
	    	btn_wars_link.setVisibility(View.VISIBLE);
	    	imWars.setVisibility(View.VISIBLE);
	    	
	    	txtcontent.setText(R.string.str_waccontent_chi_1);
	    	btn_email.setText(R.string.str_waccontent_chi_email);
	    	txtcontent_2.setText(R.string.str_waccontent_chi_2);
	    	btn_wars_link.setText(R.string.str_waccontent_link);
		}
	    else if (selection.equals("6"))
	    {
	    	txttitle.setText(R.string.str_opiniontitle_chi);
	    	
	    	// Page 6 shows the email button and second text, but the link button and image stay
	    	// hidden.
	    	btn_email.setVisibility(View.VISIBLE);
	    	txtcontent_2.setVisibility(View.VISIBLE);
	    	
			txtcontent.setAutoLinkMask(0);
			txtcontent.setLinkTextColor(Color.BLUE);
			// Makes the links produced by Html.fromHtml respond to taps.
			txtcontent.setMovementMethod(LinkMovementMethod.getInstance());
			txtcontent.setText(Html.fromHtml(this.getString(R.string.str_opinioncontent_chi)));
			
	    	btn_email.setText(R.string.str_waccontent_chi_email);
	    	txtcontent_2.setText(R.string.str_opinioncontent_chi_2);
		}
	    else if (selection.equals("7"))
		{
	    	txttitle.setText(R.string.str_thankstitle_chi);
	    	txtcontent.setText(R.string.str_thankscontent_chi);
		}
		else
		{
			// Any other selection leaves the page blank.
			txttitle.setText("");
			txtcontent.setText("");
		}
	    
		scaleGestureDetector = new ScaleGestureDetector(this, new simpleOnScaleGestureListener());

	}
	
	public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			
			// getTextSize returns pixels, so the new size is set in pixels too; for example, 40 px
			// at factor 1.1 becomes 44 px.
			float textSize = txtcontent.getTextSize();
			Log.d("TextSizeStart", String.valueOf(textSize));
			float factor = detector.getScaleFactor();
			Log.d("Factor", String.valueOf(factor));
			float product = textSize*factor;
			Log.d("TextSize", String.valueOf(product));
			txtcontent.setTextSize(TypedValue.COMPLEX_UNIT_PX, product);
			
			Log.d("TextSizeEnd", String.valueOf(txtcontent.getTextSize()));

			// Returning true makes the next scale factor relative to this span rather than the
			// gesture's start.
			return true;
		}
	}
	  
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }
	
	/**
	 * Returns false, so this listener consumes nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) { return false; }
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees every event before the pointer check, so it can follow the whole
		// gesture.
		scaleGestureDetector.onTouchEvent(event);
		if (event.getPointerCount() == 2)
		{
			int action = event.getAction();
			// The mask strips the pointer index bits, so a second finger going down matches
			// ACTION_POINTER_DOWN whichever index it has.
			int pureaction = action & MotionEvent.ACTION_MASK;
			if (pureaction == MotionEvent.ACTION_POINTER_DOWN)
			{
				mBaseDist = getDistance(event);
				mBaseRatio = mRatio;
			}
			else
			{
				// ratio doubles for every STEP pixels the fingers move apart
				float delta = (getDistance(event) - mBaseDist) / STEP;
				// For example, if the fingers spread 100 px wider, delta is 0.5 and multi is about
				// 1.414. With a base ratio of 1, the text becomes about 15.41 sp.
				float multi = (float) Math.pow(2, delta);
				mRatio = Math.min(1024.0f, Math.max(0.1f, mBaseRatio * multi));
				txtcontent.setTextSize(mRatio+fontsize);
			}
		}
		return true;
	}
	
	int getDistance(MotionEvent event)
	{
		// Only pointers 0 and 1 are used, and each difference is cut to an int, so 3.9 becomes 3.
		int dx = (int) (event.getX(0) - event.getX(1));
		int dy = (int) (event.getY(0) - event.getY(1));
		return (int) (Math.sqrt(dx * dx + dy * dy));
	}
}
