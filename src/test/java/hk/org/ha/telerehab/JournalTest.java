/*
 * Checks the exercise journal opened from the main screen: the month grid's weekday header, where
 * day 1 falls, today's highlight and the month buttons, then the ticks and crosses that plans and
 * records put on each day, and the weekly completeness message. Plans and records are written
 * through the base helpers before the journal opens, so each opening reads the database as it
 * stands. Day cells are found by date through the grid's adapter, after switching month when that
 * date lies outside the current one.
 */
package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

/** The exercise journal: the month grid, its ticks and crosses, month buttons, weekly message. */
public class JournalTest extends AppTestBase {

	MainActivity main;

	@Before
	public void openApp() {
		main = launchMain();
	}

	/**
	 * Each call opens a new journal from the main screen, so it shows whatever has been stored
	 * since the last one.
	 */
	GridViewActivity journal() {
		click(main, R.id.imageButtonJournal);
		return next(main, GridViewActivity.class);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The cell of today+offset, moving a month when that day lies outside this month. */
	static View cell(GridViewActivity journal, int offset) {
		String date = day(offset, "yyyy-MM-dd");
		// Comparing the yyyy-MM prefixes as strings gives the direction: negative for an earlier
		// month, positive for a later one. Only one click is made, so the day must lie within one
		// month of today.
		int month = date.substring(0, 7).compareTo(day(0, "yyyy-MM"));
		if (month != 0) {
			click(journal, month < 0 ? R.id.btnprevmonth : R.id.btnnextmonth);
		}
		ImageAdapter cells = (ImageAdapter) journal.gridView.getAdapter();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
		f.setTimeZone(TimeZone.getTimeZone("Hongkong"));
		// Positions 0 to 6 are the weekday header, so day cells start at 7. A date absent from the
		// grid fails with that date as the message.
		for (int position = 7; position < cells.getCount(); position++) {
			if (f.format(cells.cells.get(position)).equals(date)) {
				return cells.getView(position, null, journal.gridView);
			}
		}
		throw new AssertionError(date);
	}

	/** What a day's two images say: T for a tick, X for a cross, - for none. */
	static String marks(View cell) {
		String marks = "";
		for (int id : new int[] {R.id.img_cross1, R.id.img_cross2}) {
			ImageView image = cell.findViewById(id);
			// A hidden image gives -. A visible one whose description starts with 未 is a cross,
			// and any other visible one is a tick.
			marks += image.getVisibility() != View.VISIBLE ? "-" : image.getContentDescription().toString().startsWith("未") ? "X" : "T";
		}
		return marks;
	}

	@Test
	public void theMonthGridShowsEachDayInItsColumnWithTodayHighlighted() {
		GridViewActivity journal = journal();
		assertEquals(day(0, "yyyy年MM月"), journal.txtCalendarMonth.getText().toString());
		ImageAdapter cells = (ImageAdapter) journal.gridView.getAdapter();
		String header = "";
		for (int position = 0; position < 7; position++) {
			header += text(cells.getView(position, null, journal.gridView), R.id.txt_week_day_title);
		}
		assertEquals("日一二三四五六", header);

		Calendar first = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday and the header fills positions 0 to 6, so day 1 sits at 6
		// plus its weekday. A month starting on Wednesday (4) puts it at 10.
		View firstCell = cells.getView(6 + first.get(Calendar.DAY_OF_WEEK), null, journal.gridView);
		assertEquals("1", text(firstCell, R.id.txt_cell_date));
		assertEquals(View.VISIBLE, firstCell.getVisibility());

		View today = cell(journal, 0);
		assertEquals(day(0, "d"), text(today, R.id.txt_cell_date));
		assertEquals(journal.getColor(R.color.colorMeasureTitle),
				((ColorDrawable) today.findViewById(R.id.txt_cell_date).getBackground()).getColor());

		// One click forward, then two back, should land on the month before the current one.
		click(journal, R.id.btnnextmonth);
		Calendar month = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(month.getTime()), journal.txtCalendarMonth.getText().toString());
		click(journal, R.id.btnprevmonth);
		click(journal, R.id.btnprevmonth);
		month.add(Calendar.MONTH, -2);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(month.getTime()), journal.txtCalendarMonth.getText().toString());
	}

	@Test
	public void pastDaysShowACrossPerMissedSessionAndRecordsShowAsTicks() {
		Reminder plan = addPlan("2", -3, 3, "twice a day", "09:00", "18:00");
		Calendar skipped = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
		skipped.add(Calendar.DATE, -3);
		int weekday = skipped.get(Calendar.DAY_OF_WEEK);
		// Every weekday except the one three days ago is a repeat day, so that day asks for no
		// sessions.
		plan.isRepeatSun = weekday != Calendar.SUNDAY;
		plan.isRepeatMon = weekday != Calendar.MONDAY;
		plan.isRepeatTue = weekday != Calendar.TUESDAY;
		plan.isRepeatWed = weekday != Calendar.WEDNESDAY;
		plan.isRepeatThu = weekday != Calendar.THURSDAY;
		plan.isRepeatFri = weekday != Calendar.FRIDAY;
		plan.isRepeatSat = weekday != Calendar.SATURDAY;
		DatabaseHelper.updateReminder(plan);
		record(plan, -1);
		record(plan, 0);

		// Offsets -4 to 1. Day -4 is before the plan and day -3 is the skipped weekday. Day -2
		// missed both sessions. Day -1 has one record and one miss. Today has one record and its
		// second session still open. Tomorrow is ahead.
		String[] expected = {"--", "--", "XX", "TX", "T-", "--"};
		for (int offset = -4; offset <= 1; offset++) {
			assertEquals("day " + offset, expected[offset + 4], marks(cell(journal(), offset)));
		}
		// Plan level 2 gives the tick the tick_inter image and its matching description.
		ImageView tick = cell(journal(), 0).findViewById(R.id.img_cross1);
		assertEquals(R.drawable.tick_inter, shadowOf(tick.getDrawable()).getCreatedFromResId());
		assertEquals("完成中階", tick.getContentDescription());
	}

	@Test
	public void theWeeklyMessageFollowsLastWeeksCompleteness() {
		assertEquals("", journal().txtCompleteness.getText().toString());
		// A once-a-day plan that covers all of last week, so seven sessions were required there.
		Reminder plan = addPlan("1", -20, 5, "once a day", "09:00");
		int offset = lastWeeksSunday();
		String[] messages = {"你上週能完成 0% ，為著健康，加油吧!",
				"", "", "你上週已經能達成 42% 完成度，加油! 好好休息後再努力吧。",
				"你上週已經超越一半，達至 57% 完成率。本星期可以再進一步，讓身體康復得更好!",
				"你上週已經達成 71% 進度，能做到這樣已十分厲害了。下星期繼續努力完成所有訓練吧。",
				"", "真厲害，你上週取得 100% 完成度。 繼續持之以恆，身體一定很快康復啊!"};
		// Records go on last week's Sunday, Monday and onward, one more each round. 3 of 7
		// truncates to 42%, 4 to 57%, 5 to 71%, 7 to 100%. Empty entries are counts left
		// unchecked.
		for (int done = 0; done <= 7; done++) {
			if (done > 0) {
				record(plan, offset + done - 1);
			}
			if (!messages[done].isEmpty()) {
				GridViewActivity journal = journal();
				assertEquals(messages[done], journal.txtCompleteness.getText().toString());
				// Moving to the next month clears the message, so it is shown only for the current
				// month.
				click(journal, R.id.btnnextmonth);
				assertEquals("", journal.txtCompleteness.getText().toString());
			}
		}
	}
}
