package hk.org.ha.telerehab;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Runs on every boot broadcast, rebuilding the app's Android alarms.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// if the Android broadcast is boot completed, re-add the android
		// alarms
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// AlarmManager alarms do not survive a reboot, so they must be set again from here.
			Log.d(MainActivity.TAG, "Boot broadcast received");

			// The database is initialised before either alarm call runs.
			DatabaseHelper.init(context);

			// remove all old alarms
			AndroidAlarmReceiver.cancelAllAndroidAlarms(context);

			// add all alarms
			AndroidAlarmReceiver.addAllAndroidAlarms(context);
		}

	}

	/**
	 * Posts a "boot" notification that opens MainActivity when tapped.
	 */
	private void notify(Context context) {
		// add a notification for boot completed
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// creates an intent which will start the MainActivity when the
		// notification is clicked
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("Rehab", "boot");

		// Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent take these
		// extras.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon);

		int ntfSettingId;
		// for android5 and up use the smallicon, otherwise the default icon
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ntfSettingId = R.drawable.smallicon;
		} else {
			ntfSettingId = R.drawable.icon;
		}

		// For sound
		String RingTone = "android.resource://" + context.getPackageName() + "/2131558402";
		Uri uri = Uri.parse(RingTone);
		
		// create the notification spec
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(ntfSettingId).setLargeIcon(icon)
				.setContentTitle("Rehab")
				.setStyle(new NotificationCompat.BigTextStyle().bigText("boot"))
				.setContentText("boot").setSound(uri).setAutoCancel(true);
		mBuilder.setContentIntent(intent);

		// Id 0 means a later notify with id 0 replaces this notification.
		notificationManager.notify(0, mBuilder.build());
	}
}
