package tw.ralvaza.wcp;

import android.app.Activity;

import tw.ralvaza.config.Config;

/**
 * Game-wide state shared by StartActivity and the calls Unity makes.
 */
public class AppHelper {
	/** 1 while the BGM paused by onPause waits to be restored. */
	public static int soundResume = 0;

	private static Activity activity;
	private static Config config;
	private static boolean shopMode = false;

	public static void init(Activity activity) {
		AppHelper.activity = activity;
	}

	public static void setConfig(Config config) {
		AppHelper.config = config;
	}

	public static boolean getShopMode() {
		return shopMode;
	}

	/** Called by Unity when the shop opens (true) or closes (false). */
	public static void setShopMode(boolean shopMode) {
		AppHelper.shopMode = shopMode;
	}

	/** Ends the game from the UI thread. */
	public static void PrepareKillProcess() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProcessKillCommit();
			}
		});
	}

	/** Finishes the activity, then ends the process. */
	public static void ProcessKillCommit() {
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
