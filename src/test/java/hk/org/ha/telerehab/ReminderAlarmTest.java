/*
 * Checks what happens when reminder alarms fire, when a reminder notification is tapped, and when
 * alarms are rebuilt after a boot, using Robolectric's shadow AlarmManager and
 * NotificationManager. Plans are stored through DatabaseHelper and their alarms are set by
 * AndroidAlarmReceiver. A test then fires the earliest alarm and inspects the notifications and
 * the alarms left scheduled. A notification's content intent is replayed into MainActivity to
 * drive the train, snooze or cancel dialog. openDatabase must run first, because addPlan and the
 * receiver both read the database it initialises.
 */
package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

/** A reminder firing, its notification tapped, and the alarms rebuilt after a reboot. */
public class ReminderAlarmTest extends AppTestBase {

	/**
	 * Reassigned before each test, so no alarm or notification state carries over from an earlier
	 * test.
	 */
	Context app;
	AlarmManager alarms;
	NotificationManager notifications;

	@Before
	public void openDatabase() {
		app = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		DatabaseHelper.init(app);
	}

	/** Android firing an alarm: its broadcast reaches AndroidAlarmReceiver. */
	void fire(ScheduledAlarm alarm) {
		// fireAlarm delivers the alarm's pending broadcast. idle() follows so that work the
		// receiver queued has run before the caller checks anything.
		shadowOf(alarms).fireAlarm(alarm);
		idle();
	}

	/** A plan running today, remark 扶好助行架, with its one alarm a few minutes from now. */
	Reminder ongoingPlanWithAlarmSoon() throws InterruptedException {
		// The time is computed on the Hong Kong clock and written as HH:mm. For example, 23:58
		// plus three minutes becomes "00:01".
		Calendar soon = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
		soon.add(Calendar.MINUTE, 3);
		// A result from 00:00 to 00:02 means adding the minutes crossed midnight, so the HH:mm
		// time would already have passed today. Waiting four minutes lets midnight pass, and the
		// recomputed time then falls later today.
		if (soon.get(Calendar.HOUR_OF_DAY) == 0 && soon.get(Calendar.MINUTE) < 3) {
			// the alarm must fall later today: let midnight pass first
			Thread.sleep(4 * 60000);
			soon = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
			soon.add(Calendar.MINUTE, 3);
		}
		Reminder plan = addPlan("2", -1, 20, "once a day", String.format("%02d:%02d", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE)));
		plan.remark = "扶好助行架";
		// The remark is stored before the alarms are built, so the notification text can include
		// it.
		DatabaseHelper.updateReminder(plan);
		AndroidAlarmReceiver.addAllAndroidAlarms(app);
		return plan;
	}

	Notification firedNotification() {
		// The earliest pending alarm is the one fired. Expecting exactly one notification assumes
		// none was shown before.
		ScheduledAlarm due = shadowOf(alarms).peekNextScheduledAlarm();
		fire(due);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	@Test
	public void aFiredReminderNotifiesAndSetsTheSameAlarmNextWeek() throws Exception {
		ongoingPlanWithAlarmSoon();
		// One daily time, set on each of the seven weekdays.
		assertEquals(7, scheduled().size());
		// Captured before firing, because firing removes this alarm from the schedule.
		ScheduledAlarm due = shadowOf(alarms).peekNextScheduledAlarm();

		Notification notification = firedNotification();
		assertEquals("髖健通", notification.extras.getString(Notification.EXTRA_TITLE));
		String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("中階復康訓練(扶好助行架)") && text.startsWith("現在時間為"));

		assertEquals(7, scheduled().size());
		long week = 7L * 24 * 60 * 60 * 1000;
		// The count stays at 7, so the fired alarm was replaced. Its replacement is 7 × 24 × 60 ×
		// 60 × 1000 = 604,800,000 ms later, give or take one minute.
		assertTrue(scheduled().stream().anyMatch(a -> Math.abs(a.triggerAtTime - due.triggerAtTime - week) < 60000));
	}

	@Test
	public void afterTheEndDateAFiredReminderShowsAndSetsNothingAndLetsTheDeviceSleep() {
		// This plan ran from ten days ago to yesterday, so it has already ended.
		Reminder plan = addPlan("1", -10, -1, "once a day", "09:00");
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
		start.add(Calendar.DATE, -10);
		// The alarm is set directly, starting ten days back, so that an alarm exists for the ended
		// plan.
		AndroidAlarmReceiver.addAndroidAlarm(app, start, Calendar.MONDAY, plan, false);

		fire(scheduled().get(0));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertEquals(0, scheduled().size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void theTappedNotificationOffersTrainingSnoozeOrCancel() throws Exception {
		ongoingPlanWithAlarmSoon();
		// getSavedIntent gives the Intent that tapping the notification would launch.
		Intent tapped = shadowOf(firedNotification().contentIntent).getSavedIntent();

		MainActivity main = launch(MainActivity.class, tapped);
		assertTrue(message().contains("中階復康訓練(扶好助行架)"));
		// The positive button starts the Video screen with the plan's level, 2, in "RehabPlan".
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent training = shadowOf(main).getNextStartedActivity();
		assertEquals(Video.class.getName(), training.getComponent().getClassName());
		assertEquals(2, training.getIntExtra("RehabPlan", 0));

		launch(MainActivity.class, tapped);
		AlertDialog dialog = dialog();
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());

		// Alarms that stay scheduled after the training and cancel choices; each snooze must add
		// exactly one to this count.
		int before = scheduled().size();
		// the reminder is snoozed, then its snoozed reminder's notification is snoozed again
		for (int round = 0; round < 2; round++) {
			launch(MainActivity.class, tapped);
			press(dialog(), DialogInterface.BUTTON_NEUTRAL);
			assertEquals(before + 1, scheduled().size());
			ScheduledAlarm snooze = shadowOf(alarms).peekNextScheduledAlarm();
			// The snooze falls 30 minutes from now, within one minute.
			assertTrue(Math.abs(snooze.triggerAtTime - System.currentTimeMillis() - 30 * 60000) < 60000);

			// a snoozed reminder notifies again but is not set again
			notifications.cancelAll();
			fire(snooze);
			List<Notification> shown = shadowOf(notifications).getAllNotifications();
			assertEquals(1, shown.size());
			// Firing the snooze brings the count back to before, so a snoozed reminder is not
			// rescheduled.
			assertEquals(before, scheduled().size());
			// The next round taps the snoozed reminder's own notification.
			tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		}
	}

	@Test
	public void afterABootEveryAlarmOfEveryPlanNotExpiredIsSetAgain() {
		addPlan("2", -1, 6, "twice a day", "08:00", "18:00");
		addPlan("3", 7, 14, "once a day", "09:00");
		addPlan("1", -9, -2, "once a day", "07:00");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The plan "2" has two times × 7 = 14 alarms and the plan "3" has one × 7 = 7. Together
		// that is 21, so the plan that ended two days ago adds none, while the plan not yet
		// started is still set.
		assertEquals(3 * 7, scheduled().size());
	}
}
