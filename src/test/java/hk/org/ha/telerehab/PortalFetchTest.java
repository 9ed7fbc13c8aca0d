/*
 * Runs two portal stub processes, each answering with its own passcode and hospital. Each test
 * then launches the main activity against one of them and checks what lands in Pass row 1. Every
 * launch points the portal.url property at the chosen address and drops the static database helper
 * first, so the activity opens the database and fetches again.
 */
package hk.org.ha.telerehab;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The passcode fetch through MainActivity, against stubs/PortalStub.java run as a user runs it. */
public class PortalFetchTest extends AppTestBase {

	static Process portalA, portalB;
	static String urlA, urlB;

	@BeforeClass
	public static void startPortals() throws Exception {
		portalA = start("135790", "東區醫院");
		portalB = start("864200", "瑪麗醫院");
		urlA = url(portalA);
		urlB = url(portalB);
	}

	/** The stub as a user starts it, on a free port. */
	private static Process start(String pass, String hospital) throws Exception {
		// Port 0 lets the stub take a free port, which url then reads from the first line the stub
		// prints.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PortalStub.java", "0", pass, hospital).start();
	}

	private static String url(Process portal) throws Exception {
		String line = new BufferedReader(new InputStreamReader(portal.getInputStream())).readLine();
		// The port is the text after the last space on that line.
		return "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/searchHip.asp";
	}

	@AfterClass
	public static void stopPortals() {
		portalA.destroy();
		portalB.destroy();
	}

	@Before
	public void online() {
		network(ConnectivityManager.TYPE_WIFI);
	}

	private static void launchWith(String portalUrl) {
		System.setProperty("portal.url", portalUrl);
		DatabaseHelper.deactivate();
		launchMain();
	}

	private static String passRow() {
		try (Cursor c = DatabaseHelper.getDatabase().rawQuery("select pass, hospital from Pass where id=1", null)) {
			c.moveToFirst();
			return c.getString(0) + " " + c.getString(1);
		}
	}

	@Test
	public void launchStoresThePortalsPasscodeAndTheNextLaunchANewOne() {
		launchWith(urlA);
		assertEquals("135790 東區醫院", passRow());
		launchWith(urlB);
		assertEquals("864200 瑪麗醫院", passRow());
	}

	@Test
	public void noAnswerOrAnotherStatusLeavesThePassRowAsItWas() {
		launchWith(urlA);
		// Port 9 gives no answer, and missing.asp on a live stub gives another status. Both
		// launches must leave the first stub's passcode and hospital in place.
		launchWith("http://127.0.0.1:9/searchHip.asp");
		assertEquals("135790 東區醫院", passRow());
		launchWith(urlB.replace("searchHip.asp", "missing.asp"));
		assertEquals("135790 東區醫院", passRow());
	}
}
