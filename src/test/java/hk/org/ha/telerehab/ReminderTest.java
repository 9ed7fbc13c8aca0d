/*
 * Drives the plan list and the plan editor through their widgets: the clock button, passcode
 * dialogs, spinners, date and time pickers, and the confirm button. Each result is then read back
 * from DatabaseHelper, the list rows and the alarm schedule. openApp stores the passcode "1234",
 * which enterPasscode is checked against. newPlan fills the editor by writing the date button
 * texts directly, while pickDate and setTime go through the real picker dialogs. Row 0 of the plan
 * list is always the add row, so stored plans begin at row 1.
 */
package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends AppTestBase {

	/**
	 * Launched again before each test.
	 */
	MainActivity main;

	@Before
	public void openApp() {
		main = launchMain();
		// Stores "1234" as the passcode; any other code is refused.
		DatabaseHelper.editPassInDB("東區醫院", "1234");
	}

	ReminderListActivity planList() {
		click(main, R.id.imageButtonClock);
		// The clock button starts ReminderListActivity; next() returns that started activity.
		return next(main, ReminderListActivity.class);
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so a row can be clicked without
		// the ListView being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static void enterPasscode(String code) {
		((EditText) dialog().findViewById(R.id.editTextCode)).setText(code);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	static ReminderActivity editor(int id, String expiry) {
		// The plan id travels as a string; -999 is the id that the add row sends for a new plan.
		Intent intent = new Intent().putExtra("remIde", Integer.toString(id)).putExtra("reminderExpiry", expiry);
		return launch(ReminderActivity.class, intent);
	}

	/** A new plan as a user fills it: level, dates, frequency (1 once, 2 twice a day). */
	static ReminderActivity newPlan(int level, int from, int to, int freq) {
		ReminderActivity editor = editor(-999, "not start");
		editor.onUserInteraction();
		editor.planSpinner.setSelection(level);
		idle();
		// The date texts use the same yyyy年MM月dd日 form that the editor shows, which skips the date
		// picker.
		editor.startDateBtn.setText(day(from, "yyyy年MM月dd日"));
		editor.endDateBtn.setText(day(to, "yyyy年MM月dd日"));
		editor.freqSpinner.setSelection(freq);
		// The editor rebuilds its alarm rows after a frequency change; with a frequency of 2 it
		// shows two rows.
		idle();
		return editor;
	}

	static void setTime(ReminderActivity editor, int alarm, int hour, int minute) {
		row(editor.alarmListView, alarm).findViewById(R.id.AlarmTimeBtn).performClick();
		idle();
		// The time button of the chosen row opens a TimePickerDialog; the new time applies only
		// after the positive button is pressed.
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(hour, minute);
		press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	static void pickDate(ReminderActivity editor, int button, int offset) {
		click(editor, button);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// Calendar months start at 0, and so do DatePickerDialog months, so the month is passed on
		// unchanged.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void addingAPlanAsksForTheStoredPasscode() {
		ReminderListActivity list = planList();
		View add = row(list.reminderList, 0);
		assertEquals("新增計劃", ((TextView) add.findViewById(R.id.cell_plan)).getText().toString());

		add.performClick();
		enterPasscode("0000");
		assertEquals("設定編號錯誤，請重新輸入。", message());
		// A wrong code shows the error and opens no editor.
		assertNull(shadowOf(list).getNextStartedActivity());

		add.performClick();
		enterPasscode("1234");
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ReminderActivity.class.getName(), started.getComponent().getClassName());
		// The passcode "1234" opens a new-plan editor with id "-999".
		assertEquals("-999", started.getStringExtra("remIde"));
	}

	@Test
	public void editorSavesThePlanAndItsAlarmsAndSchedulesThem() {
		ReminderListActivity list = planList();
		ReminderActivity editor = newPlan(1, 0, 0, 2);
		// Dates first set to today are replaced through the real pickers with tomorrow and a week
		// ahead.
		pickDate(editor, R.id.startDateBtn, 1);
		pickDate(editor, R.id.endDateBtn, 7);
		assertEquals(2, editor.alarmListAdapter.getCount());
		setTime(editor, 0, 8, 30);
		setTime(editor, 1, 20, 0);
		((EditText) editor.findViewById(R.id.remarkEditText)).setText("扶好助行架");
		click(editor, R.id.confirmBtn);

		assertTrue(editor.isFinishing());
		Reminder saved = DatabaseHelper.loadReminders().get(0);
		// The dates are stored as yyyy-MM-dd, and the frequency as its label text.
		assertEquals("1 " + day(1, "yyyy-MM-dd") + " " + day(7, "yyyy-MM-dd") + " twice a day 扶好助行架",
				saved.rehabplan + " " + saved.startdate + " " + saved.enddate + " " + saved.freq + " " + saved.remark);
		ArrayList<Alarm> alarms = DatabaseHelper.loadAlarms(saved.reminderID);
		assertEquals(2, alarms.size());
		assertEquals(8, alarms.get(0).getAlarmDate().get(Calendar.HOUR_OF_DAY));
		assertEquals(20, alarms.get(1).getAlarmDate().get(Calendar.HOUR_OF_DAY));
		// each alarm on each of the seven weekdays
		assertEquals(14, scheduled().size());

		// onResume is called by hand so the list reloads and shows the new plan in row 1, labelled
		// 初階 with its two dates.
		list.onResume();
		assertEquals("初階( " + day(1, "yyyy年MM月dd") + " 至 " + day(7, "MM月dd日") + ")",
				((TextView) row(list.reminderList, 1).findViewById(R.id.cell_plan)).getText().toString());
	}

	@Test
	public void editorRefusesEachBrokenRuleAndSavesNothing() {
		ReminderActivity editor = newPlan(1, 1, 5, 1);
		// Each case starts a fresh editor and breaks one rule. This first one has no alarm time
		// set.
		click(editor, R.id.confirmBtn);
		assertEquals("請選擇時間。", message());

		editor = newPlan(1, 1, 5, 1);
		setTime(editor, 0, 9, 0);
		((EditText) editor.findViewById(R.id.remarkEditText)).setText("一二三四五六七八九十一二三四五六七八九十一");
		click(editor, R.id.confirmBtn);
		assertEquals("特別提示不可多於20字。", message());

		// The start is yesterday.
		editor = newPlan(1, -1, 5, 1);
		setTime(editor, 0, 9, 0);
		click(editor, R.id.confirmBtn);
		assertEquals("開始日期不可早於今天。", message());

		// The end, in five days, comes before the start, in five days.
		editor = newPlan(1, 5, 2, 1);
		setTime(editor, 0, 9, 0);
		click(editor, R.id.confirmBtn);
		assertEquals("結束日期不可早於開始日期。", message());
		// None of the four refused plans was saved.
		assertEquals(0, DatabaseHelper.loadReminders().size());

		addPlan("1", 3, 9, "once a day", "09:00");
		// The stored plan runs from day 3 to day 9, and the new one starts on day 9. A shared
		// single day already counts as an overlap.
		editor = newPlan(2, 9, 12, 1);
		setTime(editor, 0, 9, 0);
		click(editor, R.id.confirmBtn);
		assertEquals("此復康計劃的日期重疊了其他計劃的日期，請更改開始或完結日期。", message());
		assertEquals(1, DatabaseHelper.loadReminders().size());
		// addPlan sets no alarms, and the refused save sets none either.
		assertEquals(0, scheduled().size());
	}

	@Test
	public void aClashWithTheOngoingPlanEndsItAndStartsTheNewOneNextDay() {
		Reminder ongoing = addPlan("1", -3, 10, "once a day", "09:00");
		ReminderActivity editor = newPlan(2, 2, 20, 1);
		setTime(editor, 0, 10, 0);
		click(editor, R.id.confirmBtn);
		assertTrue(message().contains("你有一個正在進行並未完結復康計劃"));
		// Accepting ends the running plan early instead of refusing the new plan.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals(day(2, "yyyy-MM-dd"), DatabaseHelper.loadReminder(ongoing.reminderID).enddate);
		Reminder added = DatabaseHelper.loadReminders().get(0);
		// The new plan was picked to start on day 2, but it is saved to start on day 3, the day
		// after the old plan's new end.
		assertEquals("2 " + day(3, "yyyy-MM-dd"), added.rehabplan + " " + added.startdate);
	}

	@Test
	public void alarmsOfAPlanMayNotShareATimeAndOneTurnedOffIsNotScheduled() {
		ReminderActivity editor = newPlan(1, 1, 7, 2);
		setTime(editor, 0, 8, 30);
		setTime(editor, 1, 8, 30);
		assertEquals("時間為上午08:30的提示已經存在。", message());
		// The duplicate 08:30 is refused and row 1 keeps an unset, newly created alarm.
		assertTrue(((Alarm) editor.alarmListAdapter.getItem(1)).isNewlyCreated());

		setTime(editor, 1, 20, 0);
		// An alarm turned off is saved as inactive, so only the 08:30 alarm is scheduled, seven
		// times.
		row(editor.alarmListView, 1).findViewById(R.id.offBtn).performClick();
		click(editor, R.id.confirmBtn);

		ArrayList<Alarm> alarms = DatabaseHelper.loadAlarms(DatabaseHelper.loadReminders().get(0).reminderID);
		assertTrue(alarms.get(0).isActive());
		assertFalse(alarms.get(1).isActive());
		assertEquals(7, scheduled().size());
	}

	@Test
	public void aSavedPlanReopensWithItsValuesLockedByItsDates() {
		addPlan("3", -9, -2, "once a day", "07:15");
		addPlan("2", -1, 6, "twice a day", "08:00", "18:00");
		// The plan "2" ends on day 6 and the plan "3" on day -2, so they fill rows 1 and 2.
		ReminderListActivity list = planList();
		// latest end date first
		row(list.reminderList, 1).performClick();
		ReminderActivity ongoing = next(list, ReminderActivity.class);
		assertEquals("中階", ongoing.planSpinner.getSelectedItem());
		assertEquals(day(-1, "yyyy年MM月dd日"), ongoing.startDateBtn.getText().toString());
		assertEquals(2, ongoing.alarmListAdapter.getCount());
		// A started plan locks its level, start date, frequency, remark and weekday boxes, but its
		// alarm times can still be changed and saved.
		assertFalse(ongoing.planSpinner.isEnabled() || ongoing.startDateBtn.isEnabled() || ongoing.freqSpinner.isEnabled()
				|| ongoing.findViewById(R.id.remarkEditText).isEnabled() || ongoing.isRepeatMonCB.isEnabled());
		assertTrue(ongoing.findViewById(R.id.confirmBtn).isEnabled()
				&& row(ongoing.alarmListView, 0).findViewById(R.id.AlarmTimeBtn).isEnabled());
		// A started plan cannot be deleted.
		assertEquals(View.INVISIBLE, row(list.reminderList, 1).findViewById(R.id.del_reminder_btn).getVisibility());

		row(list.reminderList, 2).performClick();
		ReminderActivity expired = next(list, ReminderActivity.class);
		// An ended plan allows no changes at all.
		assertFalse(expired.findViewById(R.id.confirmBtn).isEnabled()
				|| row(expired.alarmListView, 0).findViewById(R.id.AlarmTimeBtn).isEnabled());
	}

	@Test
	public void deletingAPlanNotStartedAsksThePasscodeThenConfirmation() {
		Reminder plan = addPlan("1", 2, 8, "once a day", "09:00");
		Reminder other = addPlan("2", 3, 7, "once a day", "10:00");
		AndroidAlarmReceiver.addAllAndroidAlarms(main);
		ReminderListActivity list = planList();
		// The plan ends on day 8, after the other plan's day 7, so it is listed first, in row 1.
		View delete = row(list.reminderList, 1).findViewById(R.id.del_reminder_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		enterPasscode("1234");
		// A confirmation dialog follows the passcode; the positive button deletes.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, DatabaseHelper.loadReminders().size());
		// The list shows the add row plus the one remaining plan.
		assertEquals(2, list.reminderList.getAdapter().getCount());
		// only the other plan's seven weekly alarms stay scheduled
		assertEquals(7, scheduled().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			// Element 4 of the alarm intent's "bundleValue" list holds the plan id as a string.
			assertEquals(Integer.toString(other.reminderID), fired.getStringArrayListExtra("bundleValue").get(4));
		}
		try (android.database.Cursor c = DatabaseHelper.getDatabase().rawQuery("select status from REHABReminder where id=" + plan.reminderID, null)) {
			c.moveToFirst();
			// The deleted plan's row stays in REHABReminder, marked "Inactive"; loadReminders no
			// longer returns it.
			assertEquals("Inactive", c.getString(0));
		}
	}
}
