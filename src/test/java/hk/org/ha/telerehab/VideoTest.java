/*
 * Covers the training video screens: which level buttons Video shows, the network and daily-count
 * checks made before a level plays, and VideoLevel3Activity saving a training record when a video
 * ends. Network type is set with network(), and plans with addPlan, before each screen is
 * launched. After a player is dismissed, the closing congratulation appears only when the plan has
 * no reminder left. Tests that expect it leave the player open until that dialog is accepted.
 */
package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;

/** The training videos: level buttons, their branches, the player and the training record. */
public class VideoTest extends AppTestBase {

	MainActivity main;

	@Before
	public void openApp() {
		// Wi-Fi is set before any screen launches, so no test starts with a network prompt.
		network(ConnectivityManager.TYPE_WIFI);
		main = launchMain();
	}

	Video videoScreen() {
		click(main, R.id.imageButtonVideo);
		return next(main, Video.class);
	}

	static int recordsToday() {
		// Counts the training records saved for today's date.
		return DatabaseHelper.loadRehabValues(day(0, "yyyy-MM-dd")).size();
	}

	static VideoLevel3Activity player(String key) {
		// The "key" extra names the level to play, "1" to "4".
		return launch(VideoLevel3Activity.class, new Intent().putExtra("key", key));
	}

	@Test
	public void levelButtonsGoUpToTheOngoingPlansLevel() {
		addPlan("2", -1, 5, "once a day", "09:00");
		// The level 4 plan has not started, so only the ongoing level 2 plan counts. Buttons 1 and
		// 2 show, and buttons 3 and 4 stay hidden.
		addPlan("4", 6, 12, "once a day", "09:00");
		Video video = videoScreen();
		assertEquals("復康運動", ((TextView) video.findViewById(R.id.hipvideolevel2title)).getText().toString());
		assertEquals(video.getString(R.string.str_wifi_alert), ((TextView) video.findViewById(R.id.hipvideolevel2alert)).getText().toString());
		int[] buttons = {R.id.hipvideolevel2button1, R.id.hipvideolevel2button2, R.id.hipvideolevel2button3, R.id.hipvideolevel2button4};
		int[] shown = {View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE};
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], video.findViewById(buttons[i]).getVisibility());
		}
		assertEquals("中階", ((TextView) video.findViewById(R.id.hipvideolevel2button2)).getText().toString());
	}

	@Test
	public void aLevelTappedPlaysOnlyWhenTrainingIsDueAndTheNetworkAllows() {
		Reminder plan = addPlan("2", -1, 5, "once a day", "09:00");
		Video video = videoScreen();

		click(video, R.id.hipvideolevel2button2);
		Intent played = shadowOf(video).getNextStartedActivity();
		assertEquals(VideoLevel3Activity.class.getName(), played.getComponent().getClassName());
		assertEquals("2", played.getStringExtra("key"));

		network(ConnectivityManager.TYPE_MOBILE);
		click(video, R.id.hipvideolevel2button2);
		// On mobile data the player waits for the positive answer to the warning.
		assertTrue(message().startsWith("你的裝置現在正使用數據網絡服務"));
		assertNull(shadowOf(video).getNextStartedActivity());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", shadowOf(video).getNextStartedActivity().getStringExtra("key"));

		// -1 stands for no connection at all; no player starts then.
		network(-1);
		click(video, R.id.hipvideolevel2button2);
		assertEquals("你的裝置現在並沒有連接互聯網網絡", message());
		assertNull(shadowOf(video).getNextStartedActivity());

		network(ConnectivityManager.TYPE_WIFI);
		// With one training recorded today, the once-a-day plan needs no more, so the player is
		// refused.
		record(plan, 0);
		click(video, R.id.hipvideolevel2button2);
		assertTrue(message().startsWith("恭喜您，今日已完成所需的訓練次數"));
		assertNull(shadowOf(video).getNextStartedActivity());
	}

	@Test
	public void theReminderDialogOpensThePlansVideoStraightAway() {
		addPlan("3", -1, 5, "once a day", "09:00");
		// Both extras are set, as the reminder dialog's training button does; the player then
		// starts at once with "key" "3".
		Intent fromDialog = new Intent().putExtra("StartFromNotification", "StartFromNotification").putExtra("RehabPlan", 3);
		Video video = launch(Video.class, fromDialog);
		assertEquals("3", shadowOf(video).getNextStartedActivity().getStringExtra("key"));
	}

	@Test
	public void theFinishedVideoSavesATrainingRecordOfTheOngoingPlan() {
		// The 23:59 alarm is still ahead today, so no closing congratulation comes and the player
		// finishes straight after saving.
		addPlan("2", -1, 5, "twice a day", "09:00", "23:59");
		VideoLevel3Activity player = player("2");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		VideoView video = player.findViewById(R.id.video_view);
		assertEquals("https://videos.example/film/phase_2.mp4", shadowOf(video).getVideoURIString());

		// Completion is triggered by hand through the listener that the player registered.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(message().startsWith("你是否已經跟隨影片內的指示完成訓練"));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, recordsToday());
		assertTrue(player.isFinishing());
	}

	@Test
	public void afterThePlansLastAlarmTheClosingCongratulationShowsBeforeThePlayerLeaves() {
		// The plan ends today and its only alarm, 00:00, has passed, so no reminder is left.
		addPlan("1", -6, 0, "once a day", "00:00");
		VideoLevel3Activity player = player("1");
		player.onBackPressed();
		// Declining saves no record, but the congratulation still shows.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, recordsToday());
		congratulatesBeforeLeaving(player);

		VideoLevel3Activity watched = player("1");
		shadowOf((VideoView) watched.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, recordsToday());
		congratulatesBeforeLeaving(watched);
	}

	@Test
	public void aPlanEndingOnAnotherWeekdayIsNotCongratulatedBeforeItsLastReminderDay() {
		// ends tomorrow, or the day after when tomorrow is a Saturday, reminding on that weekday alone
		int end = day(1, "u").equals("6") ? 2 : 1;
		String weekday = day(end, "u");
		Reminder plan = addPlan("1", -1, end, "once a day", "00:00");
		plan.isRepeatMon = weekday.equals("1"); plan.isRepeatTue = weekday.equals("2"); plan.isRepeatWed = weekday.equals("3");
		plan.isRepeatThu = weekday.equals("4"); plan.isRepeatFri = weekday.equals("5"); plan.isRepeatSat = false; plan.isRepeatSun = weekday.equals("7");
		DatabaseHelper.updateReminder(plan);
		VideoLevel3Activity player = player("1");
		player.onBackPressed();
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// The end day's reminder is still ahead, so no congratulation shows and the player leaves
		// at once.
		assertFalse(dialog().isShowing());
		assertTrue(player.isFinishing());
	}

	@Test
	public void aPlanWithNoWeekdayTickedHasNoReminderLeftToWaitFor() {
		Reminder plan = addPlan("1", -1, 5, "once a day", "09:00");
		// With no weekday ticked, no reminder is left, even though the plan ends in five days.
		plan.isRepeatMon = plan.isRepeatTue = plan.isRepeatWed = plan.isRepeatThu = false;
		plan.isRepeatFri = plan.isRepeatSat = plan.isRepeatSun = false;
		DatabaseHelper.updateReminder(plan);
		VideoLevel3Activity player = player("1");
		player.onBackPressed();
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		congratulatesBeforeLeaving(player);
	}

	static void congratulatesBeforeLeaving(VideoLevel3Activity player) {
		assertEquals("恭喜你，你已經完成本康復計劃所有已設定的訓練提示!", message());
		assertFalse(player.isFinishing());
		// The player stays open until the congratulation is accepted.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
	}

	@Test
	public void videoLevel2OpensThePlayerForEachLevel() {
		VideoLevel2Activity menu = launch(VideoLevel2Activity.class, null);
		int[] buttons = {R.id.begin_video_btn, R.id.inter_video_btn, R.id.high_video_Btn, R.id.adv_video_Btn};
		// Discards any activity the menu started while launching, so each check below reads only
		// the start made by its own click.
		shadowOf(menu).getNextStartedActivity();
		for (int i = 0; i < 4; i++) {
			click(menu, buttons[i]);
			Intent played = shadowOf(menu).getNextStartedActivity();
			assertEquals(VideoLevel3Activity.class.getName(), played.getComponent().getClassName());
			// Button i starts the player with key i + 1, so the beginner button plays "1".
			assertEquals(Integer.toString(i + 1), played.getStringExtra("key"));
		}
	}
}
