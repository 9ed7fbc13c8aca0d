package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part of each run: a fresh app, a network state, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void freshApp() {
		// The app keeps its database helper in statics, which outlive one test's app data.
		DatabaseHelper.deactivate();
		// No portal answers here unless a test starts the stub.
		System.setProperty("portal.url", "http://127.0.0.1:9/searchHip.asp");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Sets the active network: a connected one of the given type, or none for -1. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** The Android alarms the app has set. */
	static java.util.List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(alarms).getScheduledAlarms();
	}

	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static MainActivity launchMain() {
		MainActivity main = launch(MainActivity.class, null);
		// the host's permission screen takes the notification permission request
		shadowOf(main).getNextStartedActivity();
		return main;
	}

	/** Checks that from started cls next, and starts it as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Today plus offset days in Hong Kong, in the given date pattern. */
	static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
		c.add(Calendar.DATE, offset);
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.TRADITIONAL_CHINESE);
		f.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		return f.format(c.getTime());
	}

	/** Stores a plan from today+from to today+to, every weekday, with alarms at the given HH:mm. */
	static Reminder addPlan(String level, int from, int to, String freq, String... times) {
		Reminder plan = new Reminder();
		plan.rehabplan = level;
		plan.startdate = day(from, "yyyy-MM-dd");
		plan.enddate = day(to, "yyyy-MM-dd");
		plan.freq = freq;
		plan.reminderID = DatabaseHelper.addReminder(plan);
		for (String time : times) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
			c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
			c.set(Calendar.SECOND, 0);
			Alarm alarm = new Alarm();
			alarm.setAlarmDate(c);
			DatabaseHelper.addAlarm(alarm, plan);
		}
		return plan;
	}

	/** The offset from today of the Sunday that starts the week holding the day seven days ago. */
	static int lastWeeksSunday() {
		Calendar sunday = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
		sunday.add(Calendar.DATE, -7);
		int offset = -7;
		while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			sunday.add(Calendar.DATE, -1);
			offset--;
		}
		return offset;
	}

	/** Stores a training record of the plan on today+offset. */
	static void record(Reminder plan, int offset) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("inputdate", day(offset, "yyyy-MM-dd"));
		values.put("status", "Active");
		values.put("rehabreminderid", plan.reminderID);
		DatabaseHelper.getDatabase().insert("REHABValue", null, values);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}
}
