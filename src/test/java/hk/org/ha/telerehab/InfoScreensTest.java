/*
 * Drives the information screens reached from the main screen under Robolectric: the hip-fracture
 * topics and their detail pages with speech, drag and pinch, the care-skills menus that end in
 * videos, the patient and interview screens with their music, the seven statement pages, and the
 * reinstall receiver. Most tests click a button on a screen, then use next to assert which
 * activity it asked for and to launch that activity with the same intent. Small helpers fold a
 * screen's texts and visibilities into strings, so one assertion can cover a whole layout. Other
 * helpers build multi-finger touch events, so gestures reach the activities as real dispatched
 * events.
 */
package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/** The information screens reached from the main screen. */
public class InfoScreensTest extends AppTestBase {

	/**
	 * Launched fresh before each test. Tests that open a detail screen directly still get it but
	 * leave it unused.
	 */
	MainActivity main;

	@Before
	public void openApp() {
		// Gives the bundled music resource a 60-second duration and no preparation delay, so the
		// shadow media player can play it when a screen starts its music.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://hk.org.ha.telerehab/" + R.raw.bensound_tenderness),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// launchMain also consumes the permission request the main screen starts, so the next
		// started activity a test reads is the one its own click caused.
		main = launchMain();
	}

	/**
	 * Works only for ids that name a TextView. Any other view fails with a cast error.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * One character per id, in the order given: 1 for VISIBLE, 0 for INVISIBLE or GONE. For
	 * example, ids that are shown, hidden, shown give "101".
	 */
	static String visible(Activity activity, int... ids) {
		String shown = "";
		for (int id : ids) {
			shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return shown;
	}

	/** Fingers at the given x positions, all at y 400. */
	static MotionEvent touch(int action, float... xs) {
		// Pointer ids follow array order, so id 0 is always the first x. Every finger shares y
		// 400, so only the horizontal spread varies.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 400;
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. After the coordinates come meta state 0, button
		// state 0, x and y precision 1, and zero for device id, edge flags, source and flags.
		return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers moving from one spread to another, in steps of 50 pixels. */
	static void pinch(Activity activity, int from, int to) {
		// The first finger goes down alone at x 10 before the second joins, as a real two-finger
		// gesture begins.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		// The pointer index shifted into the action marks index 1 as the finger going down, placed
		// from pixels to the right of the first.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10 + from));
		// Steps toward to in 50-pixel moves. For 300 to 3000 this sends moves at 300, 350, up to
		// 2950. The difference between from and to must be a multiple of 50, or the loop passes to
		// and never ends.
		for (int spread = from; spread != to; spread += Integer.signum(to - from) * 50) {
			activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10 + spread));
		}
		// The loop stops before sending to itself, so one last move lands exactly on it.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10 + to));
		// The second finger (index 1) lifts first, then ACTION_UP ends the gesture with the first
		// finger.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10 + to));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
	}

	/**
	 * Opens the six topics in turn from one topics screen. For each it checks the label, the
	 * detail title, which text and image slots show, and that the spoken text starts with the
	 * title.
	 */
	@Test
	public void knowHipFractureOpensSixTopicsWithTheirTextsAndImages() {
		click(main, R.id.imageButtonKnow);
		GenericLevel2Activity topics = next(main, GenericLevel2Activity.class);
		assertEquals("認識髖關節骨折", text(topics, R.id.genericlevel2title));
		// The shared layout has a seventh button that this menu must hide.
		assertEquals(View.INVISIBLE, topics.findViewById(R.id.genericlevel2button7).getVisibility());

		int[] buttons = {R.id.genericlevel2button1, R.id.genericlevel2button2, R.id.genericlevel2button3,
				R.id.genericlevel2button4, R.id.genericlevel2button5, R.id.genericlevel2button6};
		String[] labels = {"甚麼是髖關節骨折", "如何導致髖關節骨折", "髖關節骨折手術分類", "髖關節骨折手術後有什麼復康治療",
				"半人工髖關節置換手術後注意事項", "怎樣預防髖關節骨折"};
		int[] titles = {R.string.str_hip_intro_title, R.string.str_hip_reason_title, R.string.str_hip_cat_title,
				R.string.str_hip_care_title, R.string.str_hip_attend_title, R.string.str_hip_prevent_title};
		// text 1, image 1, text 2, image 2, text 3, image 3
		String[] shown = {"111000", "100000", "110100", "110000", "010101", "100000"};
		// In the second topic's "100000" only the first text shows; "010101" shows the three
		// images and no text.
		for (int i = 0; i < 6; i++) {
			assertEquals(labels[i], text(topics, buttons[i]));
			click(topics, buttons[i]);
			// next asserts that the click started DailyCareDetail, then launches it with the
			// started intent, so the detail sees the topic the button chose.
			DailyCareDetail detail = next(topics, DailyCareDetail.class);
			assertEquals(detail.getString(titles[i]), text(detail, R.id.txtdailydetailtitle));
			assertEquals(shown[i], visible(detail, R.id.txtdailydetailcontent1, R.id.imgdailydetail1,
					R.id.txtdailydetailcontent2, R.id.imgdailydetail2, R.id.txtdailydetailcontent3, R.id.imgdailydetail3));
			assertTrue(detail.getSpeech().startsWith(text(detail, R.id.txtdailydetailtitle)));
		}
	}

	/**
	 * With a Cantonese (Hong Kong) voice available, the speaker speaks the page's speech text.
	 * Clicking it again switches the background and label back from pause to play.
	 */
	@Test
	public void theSpeakerReadsTheTopicWhenTheCantoneseVoiceIsThere() {
		// the host has a Cantonese (Hong Kong) voice
		ShadowTextToSpeech.addLanguageAvailability(new Locale("yue", "HK", "yuc"));
		DailyCareDetail detail = launch(DailyCareDetail.class, new Intent().putExtra("key", "know_hip_reason"));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test reports a successful init to the engine's listener before any click, so the
		// screen treats the engine as ready.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		View speaker = detail.findViewById(R.id.imageButtonSpeak);
		speaker.performClick();
		assertEquals(detail.getSpeech(), shadowOf(tts).getLastSpokenText());
		// The resource the background was created from shows the state: pause2 while speaking,
		// play after the second click.
		assertEquals(R.drawable.pause2, shadowOf(speaker.getBackground()).getCreatedFromResId());
		assertEquals("語音停止", speaker.getContentDescription());
		speaker.performClick();
		assertEquals(R.drawable.play, shadowOf(speaker.getBackground()).getCreatedFromResId());
		assertEquals("語音播放", speaker.getContentDescription());
	}

	/**
	 * No language is made available here. After init the speaker shows a dialog naming the
	 * Cantonese (Hong Kong) voice, and its positive button starts the speech settings action.
	 */
	@Test
	public void withoutTheCantoneseVoiceTheSpeakerOffersTheSpeechSettings() {
		DailyCareDetail detail = launch(DailyCareDetail.class, new Intent().putExtra("key", "know_hip_what"));
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		click(detail, R.id.imageButtonSpeak);
		assertTrue(message().contains("粵語(香港)"));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(detail).getNextStartedActivity().getAction());
	}

	/**
	 * A one-finger drag of 60 pixels upward must scroll the content by exactly 60. Pinches then
	 * zoom text and image together, within a range from one to three times.
	 */
	@Test
	public void aDragScrollsTheTopicByItsLengthAndAPinchZoomsItBetweenOneAndThreeTimes() {
		DailyCareDetail detail = launch(DailyCareDetail.class, new Intent().putExtra("key", "know_hip_what"));
		// one finger 60 pixels up
		long now = SystemClock.uptimeMillis();
		// y runs 400, 390, down to 340: the first event is the down, the six after it are moves.
		for (int y = 400; y >= 340; y -= 10) {
			detail.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		detail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 340, 0));
		assertEquals(60, detail.findViewById(R.id.scrolldailydetail).getScrollY());

		TextView content = detail.findViewById(R.id.txtdailydetailcontent1);
		float size = content.getTextSize();
		int imageWidth = detail.findViewById(R.id.imgdailydetail1).getLayoutParams().width;
		// Widening from 300 to 3000 pixels is a tenfold spread, yet text size and image width are
		// expected to stop at three times their start.
		pinch(detail, 300, 3000);
		assertEquals(size * 3, content.getTextSize(), 0.5f);
		assertEquals(imageWidth * 3, detail.findViewById(R.id.imgdailydetail1).getLayoutParams().width, 1);
		// Each inward pinch narrows the spread tenfold, so two would fall far below the start
		// without a floor at one times. The size must return exactly to where it began.
		pinch(detail, 3000, 300);
		pinch(detail, 3000, 300);
		assertEquals(size, content.getTextSize(), 0.5f);
	}

	/**
	 * Walks the care-skills menu down two branches to a video. The first level shows two buttons
	 * and no alert, deeper levels carry the Wi-Fi alert text, and a leaf button starts ACTION_VIEW
	 * on a video address.
	 */
	@Test
	public void careSkillsMenuLeadsThroughItsLevelsToTheVideos() {
		click(main, R.id.imageButtonCare);
		Care care = next(main, Care.class);
		assertEquals("照顧技巧", text(care, R.id.hipcarelevel2title));
		// "11000" means only the first two of the five buttons are visible.
		assertEquals("11000", visible(care, R.id.hipcarelevel2button1, R.id.hipcarelevel2button2,
				R.id.hipcarelevel2button3, R.id.hipcarelevel2button4, R.id.hipcarelevel2button5));
		assertEquals(View.INVISIBLE, care.findViewById(R.id.hipcarelevel2alert).getVisibility());

		click(care, R.id.hipcarelevel2button1);
		Care screws = next(care, Care.class);
		assertEquals("接受螺釘/髓內固定術的患者", text(screws, R.id.hipcarelevel2title));
		assertEquals(screws.getString(R.string.str_wifi_alert), text(screws, R.id.hipcarelevel2alert));
		click(screws, R.id.hipcarelevel2button1);
		Care moving = next(screws, Care.class);
		assertEquals("從床過輪椅(二人恊助)", text(moving, R.id.hipcarelevel2button5));
		click(moving, R.id.hipcarelevel2button5);
		assertEquals("https://www.youtube.com/watch?v=pP4FiIM7vJk", shadowOf(moving).getNextStartedActivity().getDataString());

		// The first care screen is still alive, so the second branch starts from it without
		// relaunching.
		click(care, R.id.hipcarelevel2button2);
		Care replacement = next(care, Care.class);
		click(replacement, R.id.hipcarelevel2button2);
		Care lying = next(replacement, Care.class);
		assertEquals("側臥", text(lying, R.id.hipcarelevel2button2));
		click(lying, R.id.hipcarelevel2button2);
		Intent video = shadowOf(lying).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=YR90PstjNM4", video.getDataString());
	}

	/**
	 * The patient-groups button opens an external page. The with-you screen shows text with links
	 * and starts its music at once, and the music button pauses and resumes playback, switching
	 * its description and image.
	 */
	@Test
	public void peopleOpensThePatientGroupsAndWithYouWithItsMusic() {
		click(main, R.id.imageButtonPeople);
		People people = next(main, People.class);
		click(people, R.id.imageButtonPatientSupport);
		assertTrue(shadowOf(people).getNextStartedActivity().getDataString().endsWith("patient-group-listing/bone"));

		click(people, R.id.imageButtonWithYou);
		PatientSupport withYou = next(people, PatientSupport.class);
		TextView content = withYou.findViewById(R.id.txtpatientsupport);
		assertTrue(content.getText().toString().startsWith("伴你左右"));
		assertTrue(((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class).length > 0);
		// mediaPlayer is read directly from the activity to see whether the music is running.
		assertTrue(withYou.mediaPlayer.isPlaying());

		View music = withYou.findViewById(R.id.ButtonMusic);
		music.performClick();
		assertFalse(withYou.mediaPlayer.isPlaying());
		assertEquals("開啟背景音樂", music.getContentDescription());
		assertEquals(R.drawable.music, shadowOf(music.getBackground()).getCreatedFromResId());
		music.performClick();
		assertTrue(withYou.mediaPlayer.isPlaying());
		assertEquals("關閉背景音樂", music.getContentDescription());
	}

	/**
	 * Opening the interview screen starts its music, and pressing login answers with an error
	 * dialog instead of going further.
	 */
	@Test
	public void interviewPlaysItsMusicAndRefusesTheLogin() {
		click(main, R.id.imageButtonInterview);
		Interview interview = next(main, Interview.class);
		assertTrue(interview.mediaPlayer.isPlaying());
		click(interview, R.id.btn_login);
		assertEquals("登入錯誤, 你不能登入e家見", message());
	}

	/**
	 * Opens all seven statement pages from one statements screen and keeps each page, so later
	 * clicks and the pinch can reach it.
	 */
	@Test
	public void appStatementsOpenTheirSevenPages() {
		click(main, R.id.btnstatement);
		appstatement statements = next(main, appstatement.class);
		int[] buttons = {R.id.btncopyright, R.id.btndisclaimer, R.id.btnprivacypolicy, R.id.btntermsofuse,
				R.id.btnwac, R.id.btnopinion, R.id.btnthanks};
		int[] titles = {R.string.str_copyrighttitle_chi, R.string.str_disclaimertitle_chi, R.string.str_privacypolicytitle_chi,
				R.string.str_termsofusetitle_chi, R.string.str_wactitle_chi, R.string.str_opiniontitle_chi, R.string.str_thankstitle_chi};
		// email button, second text, accessibility link, accessibility image
		String[] extras = {"0000", "0000", "0000", "0000", "1111", "1100", "0000"};
		// Pages share their index with buttons and titles, so pages[4] is the accessibility page
		// and pages[5] the opinion page, the only two with extras.
		appstatementcontent[] pages = new appstatementcontent[7];
		for (int i = 0; i < 7; i++) {
			assertEquals(statements.getString(titles[i]), text(statements, buttons[i]));
			click(statements, buttons[i]);
			pages[i] = next(statements, appstatementcontent.class);
			assertEquals(statements.getString(titles[i]), text(pages[i], R.id.txttitle));
			// Each extras string lists email button, second text, accessibility link,
			// accessibility image. "1100" on the opinion page means the email button and second
			// text show but no accessibility items.
			assertEquals(extras[i], visible(pages[i], R.id.btn_email, R.id.txtcontent_2, R.id.btn_wars_link, R.id.wars_image));
		}
		// Both buttons start intents whose whole data string is compared.
		click(pages[4], R.id.btn_email);
		assertEquals("mailto:feedback@mail.example", shadowOf(pages[4]).getNextStartedActivity().getDataString());
		click(pages[4], R.id.btn_wars_link);
		assertEquals("https://www.web-accessibility.hk", shadowOf(pages[4]).getNextStartedActivity().getDataString());
		// The opinion page's survey address is a link span inside its text, not a button, so it is
		// read from the first URLSpan.
		TextView opinion = pages[5].findViewById(R.id.txtcontent);
		assertEquals("https://rehab-portal.example/publicsurvey/survey.asp",
				((Spanned) opinion.getText()).getSpans(0, opinion.length(), URLSpan.class)[0].getURL());

		TextView copyright = pages[0].findViewById(R.id.txtcontent);
		float size = copyright.getTextSize();
		// A smaller pinch, 300 to 700, only has to enlarge the text, showing the statement pages
		// zoom as well.
		pinch(pages[0], 300, 700);
		assertTrue(copyright.getTextSize() > size);
	}

	/**
	 * Sending the package-added broadcast to ReinstallReceiver must produce its log line under the
	 * main activity's tag.
	 */
	@Test
	public void reinstallReceiverOnlyLogsPackageChanges() {
		// Robolectric's manifest receiver keeps no data scheme, so the broadcast names its receiver
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:hk.org.ha.other"));
		RuntimeEnvironment.getApplication().sendBroadcast(added.setClass(RuntimeEnvironment.getApplication(), ReinstallReceiver.class));
		idle();
		// The message must match exactly. Another message, or none under that tag, fails.
		assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.equals("package change (reinstall) broadcast received 2")));
	}
}
