package tw.ralvaza.wcp;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game: StartActivity under Robolectric as Android starts it (create, start, resume,
 * window focus), with the log printed as it goes; the "Unity" lines are what reaches the game.
 * Usage: StartGame [uri] — a URI becomes the launch intent's VIEW data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	public static void main(String[] args) {
		System.setProperty("wcp.uri", args.length > 0 ? args[0] : "");
		Result result = JUnitCore.runClasses(StartGame.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		String uri = System.getProperty("wcp.uri", "");
		Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		activity.onWindowFocusChanged(true);
		System.out.println("PlayerPrefs: " + activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", 0).getAll());
	}
}
