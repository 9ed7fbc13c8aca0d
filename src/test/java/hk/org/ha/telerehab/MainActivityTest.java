/*
 * Checks the main screen under Robolectric. A first launch puts the rehab database file in place
 * with no passcode stored. Each menu button starts its screen, and the survey and guide buttons
 * open web pages. A row written after one launch survives a second launch. An offline launch shows
 * the network error toast.
 */
package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void firstLaunchCopiesTheDatabaseAndEachButtonOpensItsScreen() {
		MainActivity main = launchMain();
		assertTrue(main.getDatabasePath("rehab").exists());
		// the packaged Pass row, with no passcode until the portal sends one
		assertNull(DatabaseHelper.loadPassInDB());

		int[] buttons = {R.id.imageButtonJournal, R.id.imageButtonClock, R.id.imageButtonKnow,
				R.id.imageButtonVideo, R.id.imageButtonCare, R.id.imageButtonPeople,
				R.id.imageButtonInterview, R.id.btnstatement};
		Class<?>[] screens = {GridViewActivity.class, ReminderListActivity.class, GenericLevel2Activity.class,
				Video.class, Care.class, People.class, Interview.class, appstatement.class};
		// Buttons and screens pair by index. Each click's started intent is only inspected, not
		// launched.
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(main, R.id.btnsurvey);
		Intent survey = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, survey.getAction());
		assertEquals("https://rehab-portal.example/telerehab_comment.html", survey.getDataString());
		click(main, R.id.btnguide);
		assertEquals("https://rehab-portal.example/telerehab_usage.html", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void secondLaunchKeepsARowWrittenAfterTheFirst() {
		launchMain();
		Reminder plan = new Reminder();
		plan.rehabplan = "1";
		plan.startdate = "2030-01-01";
		plan.enddate = "2030-01-31";
		plan.freq = "once a day";
		DatabaseHelper.addReminder(plan);

		// Dropping the static helper makes the second launch open the database again. The plan
		// stored after the first launch must still be the only reminder.
		DatabaseHelper.deactivate();
		launchMain();
		assertEquals(1, DatabaseHelper.loadReminders().size());
	}

	@Test
	public void offlineLaunchSaysSoInAToast() {
		// -1 leaves no active network, so the launch sees itself offline.
		network(-1);
		MainActivity main = launchMain();
		assertEquals(main.getString(R.string.network_error_message_chi), ShadowToast.getTextOfLatestToast());
	}
}
