/*
 * Shows the patient support text as HTML with clickable links and starts background music when the
 * screen opens. One button pauses or resumes the music, and onDestroy stops and releases the
 * player.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class PatientSupport extends Activity {	
	MediaPlayer mediaPlayer;	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{			
		// Lock the screen orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patientsupport);	

		mediaPlayer = MediaPlayer.create(this, R.raw.bensound_tenderness);

		// The launch intent must carry extras, because b is read without a null check.
		Bundle b = getIntent().getExtras();
		b.getString("key");

		TextView t1 = (TextView) findViewById(R.id.txtpatientsupport);
		t1.setText(Html.fromHtml(getString(R.string.str_withyoucontent)));
		mediaPlayer.start();


		t1.setMovementMethod(LinkMovementMethod.getInstance());
		t1.setLinksClickable(true);

		final ImageButton btnMusic = (ImageButton)findViewById(R.id.ButtonMusic);
		btnMusic.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The icon shows what the next tap will do: the music icon while paused, the stop
				// icon while playing.
				if (mediaPlayer.isPlaying()) { 
					btnMusic.setBackgroundResource(R.drawable.music);
					btnMusic.setContentDescription("開啟背景音樂");
					mediaPlayer.pause();
				} else { 
					mediaPlayer.start();
					// changes the Button characteristics 

					btnMusic.setBackgroundResource(R.drawable.musicstop);
					btnMusic.setContentDescription("關閉背景音樂");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback if it is running, then releases the player and clears the field so it is
		// not used again.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) { 
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
