package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class appstatement extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstatement);
 
        // All labels come from the resources ending in _chi, replacing whatever text the layout
        // gives.
        TextView appstatement_title = (TextView) findViewById(R.id.txtappstatement);        
        appstatement_title.setText(R.string.appstatement_title_chi);
        Button copyright_title = (Button) findViewById(R.id.btncopyright);	        
	    copyright_title.setText(R.string.str_copyrighttitle_chi);
	    Button disclaimer_title = (Button) findViewById(R.id.btndisclaimer);	        
	    disclaimer_title.setText(R.string.str_disclaimertitle_chi);
	    Button privacypolicy_title = (Button) findViewById(R.id.btnprivacypolicy);	        
	    privacypolicy_title.setText(R.string.str_privacypolicytitle_chi);
	    Button termsofuse_title = (Button) findViewById(R.id.btntermsofuse);	        
	    termsofuse_title.setText(R.string.str_termsofusetitle_chi);
	        
	    Button wac_title = (Button) findViewById(R.id.btnwac);	        
	    wac_title.setText(R.string.str_wactitle_chi);
	    Button opinion_title = (Button) findViewById(R.id.btnopinion);	        
	    opinion_title.setText(R.string.str_opiniontitle_chi);
	    Button thanks_title = (Button) findViewById(R.id.btnthanks);	        
	    thanks_title.setText(R.string.str_thankstitle_chi);
        
        // Each configure call must run after setContentView, since it calls findViewById on the
        // inflated layout.
        configureButton1();
        configureButton2();
        configureButton3();
        configureButton4();
        configureWAC();
        configureOpinion();
        configureThanks();
	}

	private void configureButton1() {
		Button b = (Button) findViewById(R.id.btncopyright);
	    b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent myIntent = new Intent(appstatement.this,
	            		appstatementcontent.class);
	            Bundle b1 = new Bundle();
				b1.putString("SELECTION", "1");
				myIntent.putExtras(b1);
	            // appstatement.this is needed because inside the anonymous listener a plain this
	            // is the listener, not the activity.
	            appstatement.this.startActivity(myIntent);
	        }
	    });
	}

	/**
	 * The disclaimer button maps to SELECTION "2".
	 */
	private void configureButton2() {
		Button b = (Button) findViewById(R.id.btndisclaimer);
	    b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent myIntent = new Intent(appstatement.this,
	            		appstatementcontent.class);
	            Bundle b1 = new Bundle();
				b1.putString("SELECTION", "2");
				myIntent.putExtras(b1);
	            appstatement.this.startActivity(myIntent);
	        }
	    });
	}

	/**
	 * The privacy policy button maps to SELECTION "3".
	 */
	private void configureButton3() {
		Button b = (Button) findViewById(R.id.btnprivacypolicy);
	    b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent myIntent = new Intent(appstatement.this,
	            		appstatementcontent.class);
	            Bundle b1 = new Bundle();
				b1.putString("SELECTION", "3");
				myIntent.putExtras(b1);
	            appstatement.this.startActivity(myIntent);
	        }
	    });
	}

	/**
	 * The terms of use button maps to SELECTION "4", the last of the four numbered configure
	 * methods.
	 */
	private void configureButton4() {
		Button b = (Button) findViewById(R.id.btntermsofuse);
	    b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent myIntent = new Intent(appstatement.this,
	            		appstatementcontent.class);
	            Bundle b1 = new Bundle();
				b1.putString("SELECTION", "4");
				myIntent.putExtras(b1);
	            appstatement.this.startActivity(myIntent);
	        }
	    });
	}

	/**
	 * The btnwac button maps to SELECTION "5".
	 */
	private void configureWAC() {
		Button b = (Button) findViewById(R.id.btnwac);
	    b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent myIntent = new Intent(appstatement.this,
	            		appstatementcontent.class);
	            Bundle b1 = new Bundle();
				b1.putString("SELECTION", "5");
				myIntent.putExtras(b1);
	            appstatement.this.startActivity(myIntent);
	        }
	    });
	}

	/**
	 * The opinion button maps to SELECTION "6".
	 */
	private void configureOpinion() {
		Button b = (Button) findViewById(R.id.btnopinion);
	    b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent myIntent = new Intent(appstatement.this,
	            		appstatementcontent.class);
	            Bundle b1 = new Bundle();
				b1.putString("SELECTION", "6");
				myIntent.putExtras(b1);
	            appstatement.this.startActivity(myIntent);
	        }
	    });
	}

	/**
	 * The thanks button maps to SELECTION "7", the highest value sent.
	 */
	private void configureThanks() {
		Button b = (Button) findViewById(R.id.btnthanks);
	    b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent myIntent = new Intent(appstatement.this,
	            		appstatementcontent.class);
	            Bundle b1 = new Bundle();
				b1.putString("SELECTION", "7");
				myIntent.putExtras(b1);
	            appstatement.this.startActivity(myIntent);
	        }
	    });
	}
}
