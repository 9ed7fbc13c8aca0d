package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules that the videos and the journal rest on. */
public class DatabaseRulesTest extends AppTestBase {

	@Before
	public void openDatabase() {
		DatabaseHelper.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void checkRecordExistsAllowsTrainingUntilTodaysSessionsAreDone() {
		Reminder plan = addPlan("2", -1, 5, "twice a day", "09:00", "18:00");
		String[] expected = {"allow", "allow", "complete", "notallow"};
		for (int records = 0; records < 4; records++) {
			assertEquals(records + " records", expected[records], DatabaseHelper.checkRecordExists(2));
			record(plan, 0);
		}
		// no plan of that level covers today
		assertEquals("notallow", DatabaseHelper.checkRecordExists(3));
	}

	@Test
	public void checkComplianceRateCountsTheSessionsLastWeekRequired() {
		assertEquals(-1, DatabaseHelper.checkComplianceRate());

		Reminder plan = addPlan("1", -20, 5, "twice a day", "09:00", "18:00");
		plan.isRepeatSun = plan.isRepeatTue = plan.isRepeatThu = plan.isRepeatSat = false;
		DatabaseHelper.updateReminder(plan);
		int offset = lastWeeksSunday();
		for (int i = 0; i < 5; i++) {
			record(plan, offset + i);
		}
		// outside the Sunday-to-Saturday week: not counted
		record(plan, offset - 1);
		record(plan, offset + 7);
		// Mon, Wed and Fri twice a day: 6 required, 5 done
		assertEquals(83, DatabaseHelper.checkComplianceRate());

		// a plan that starts within that week does not count
		plan.startdate = day(offset + 1, "yyyy-MM-dd");
		DatabaseHelper.updateReminder(plan);
		assertEquals(-1, DatabaseHelper.checkComplianceRate());
	}
}
