package tw.ralvaza.util;

import android.util.Log;

import tw.ralvaza.wcp.BuildConfig;

public class Util {
	/** Log.d in debug builds only. */
	public static void dLog(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
