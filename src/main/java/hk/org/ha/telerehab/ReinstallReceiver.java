/*
 * Receives package broadcasts and only writes a debug log for the package added, removed or
 * changed actions; any other action returns at once. A private helper builds and posts a
 * notification that, when tapped, opens MainActivity with a "DMcare" extra of "reinstall".
 */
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

public class ReinstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(MainActivity.TAG, "package change (reinstall) broadcast received 1");

		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
				Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
			Log.d(MainActivity.TAG, "package change (reinstall) broadcast received 2");
		} else {
			return;
		}
	}

	/**
	 * Posts under notification id 0, so a later post with the same id replaces this one rather
	 * than stacking.
	 */
	private void notify(Context context) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent PIntent = new Intent(context, MainActivity.class);
		PIntent.putExtra("DMcare", "reinstall");
		// FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take this
		// intent's extras instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, PIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		int icon = R.drawable.icon;
		// From Lollipop on, the small icon switches to a separate drawable; the full icon still
		// serves as the large icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			icon = R.drawable.smallicon;
		}

		Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131558402");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(
				icon).setLargeIcon(largeIcon).setContentTitle("糖尿care").setStyle(new NotificationCompat.BigTextStyle().bigText("reinstall")).setContentText("reinstall").setSound(alarmSound).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);

		mNM.notify(0, mBuilder.build());
	}
}
