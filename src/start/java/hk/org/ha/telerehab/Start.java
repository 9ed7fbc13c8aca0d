package hk.org.ha.telerehab;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here, as a phone would: with a connected Wi-Fi network,
 * MainActivity is launched and its portal fetch awaited. It prints what the main screen shows and
 * the Pass row, and saves the screen as target/main-screen.png. Not a test: start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		AppTestBase.network(ConnectivityManager.TYPE_WIFI);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
			Thread.sleep(50);
		}
		AppTestBase.idle();

		View root = main.getWindow().getDecorView();
		System.out.println("Main screen:");
		print(root);
		try (Cursor c = DatabaseHelper.getDatabase().rawQuery("select pass, hospital, udt from Pass where id=1", null)) {
			c.moveToFirst();
			System.out.println("Pass row 1: pass=" + c.getString(0) + " hospital=" + c.getString(1) + " udt=" + c.getString(2));
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png");
	}

	private static void print(View view) {
		if (view instanceof Button) {
			System.out.println("  button: " + ((Button) view).getText() + " (" + view.getContentDescription() + ")");
		} else if (view instanceof ImageButton) {
			System.out.println("  image button: " + view.getContentDescription());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
