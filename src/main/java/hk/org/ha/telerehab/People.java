/*
 * Shows a portrait-only screen with two image buttons: one opens a fixed web page through a view
 * intent, and the other opens PatientSupport inside the app with the string extra "key" set to
 * "withyou". onCreate inflates the layout before wiring both buttons, because the findViewById
 * lookups in the configure methods only find views once setContentView has run.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class People extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people);

		configureImageButtonPatientSupport();
		configureImageButtonWithYou();

		TextView tv1 = (TextView) findViewById(R.id.peopletitle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void configureImageButtonPatientSupport() {

		ImageButton imageButtonPatientSupport = (ImageButton) findViewById(R.id.imageButtonPatientSupport);

		// The content description gives screen readers a spoken label, since an image button has
		// no text of its own.
		imageButtonPatientSupport.setContentDescription("病人支援");

		imageButtonPatientSupport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final String simpleweb2url = "https://www.smartpatient.ha.org.hk/smart-patient-web/community-resources/patient-group-listing/bone";
                Intent simpleweb2Intent = new Intent(Intent.ACTION_VIEW, Uri.parse(simpleweb2url));
                startActivity(simpleweb2Intent);
			}
		});
	}

	private void configureImageButtonWithYou() {

		ImageButton imageButtonWithYou = (ImageButton) findViewById(R.id.imageButtonWithYou);

		imageButtonWithYou.setContentDescription("伴你左右");

		imageButtonWithYou.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The extra travels under the name "key", so a change here has to match whatever
				// reads it in PatientSupport.
				Intent genericlevel2int = new Intent(People.this, PatientSupport.class);
				Bundle extras2 = new Bundle();
				extras2.putString("key","withyou");
				genericlevel2int.putExtras(extras2);
				People.this.startActivity(genericlevel2int);
			}
		});
	}
}
