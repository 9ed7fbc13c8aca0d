/*
 * Plays background music on a portrait screen whose login button only raises a non-cancelable
 * message dialog with one confirm button. The MediaPlayer created in onCreate is stopped and
 * released in onDestroy.
 */
package hk.org.ha.telerehab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Interview extends Activity {
    Button btn_login;
    MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interview);

        //set bg music
        mediaPlayer = MediaPlayer.create(Interview.this, R.raw.bensound_tenderness);
        // Playback starts as soon as the screen is created and goes on until onDestroy.
        mediaPlayer.start();

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AltDialog myAltDialog01 = new AltDialog(Interview.this);
                // set data
                myAltDialog01.setTitle("高健通");
                myAltDialog01.setMessage("登入錯誤, 你不能登入e家見");
                // set icon
                myAltDialog01.setIcon(android.R.drawable.ic_dialog_info);

                // set cancelable
                myAltDialog01.setCancelable(false);

                // set positive button
                myAltDialog01.setButton(DialogInterface.BUTTON_POSITIVE, "確定", altDlgOnClkPosiBtnLis);

                // show the alternative pass Alert Dialog
                myAltDialog01.show();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        //release recourse
        if(mediaPlayer != null){
            // stop is called only while the player is playing; release frees the player in either
            // case.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    // The positive button for alternative Dialog
    private DialogInterface.OnClickListener altDlgOnClkPosiBtnLis =
            new DialogInterface.OnClickListener() {
                // Empty, so the confirm button adds no action of its own. The field is set when
                // the activity object is built, before onCreate, so it is already assigned when
                // the click handler passes it.
                public void onClick(DialogInterface dialog,int which){
                }

            };
}
