package tw.ralvaza.config;

import android.content.Context;
import android.content.SharedPreferences;

import tw.ralvaza.wcp.BuildConfig;

/**
 * The values the Java side takes from the game, read from the game's PlayerPrefs store each time
 * they are asked for, so a value the game writes later is seen.
 */
public class Config {
	public static final String KEY_HOST = "host";
	public static final String KEY_SID = "sid";
	public static final String KEY_SCREEN_LOCK_MODE = "screenLockMode";

	private final SharedPreferences prefs;
	private final Session session = new Session();

	public Config(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
	}

	/** The game server's host (and port), e.g. "game.example:8080". */
	public String getHost() {
		return prefs.getString(KEY_HOST, "");
	}

	/** "1" when the game lets the screen lock while it runs. */
	public boolean getScreenLockMode() {
		return "1".equals(prefs.getString(KEY_SCREEN_LOCK_MODE, ""));
	}

	public int getVersionCode() {
		return BuildConfig.VERSION_CODE;
	}

	public Session getSession() {
		return session;
	}

	/** The player's session on the game server. */
	public class Session {
		public String getSid() {
			return prefs.getString(KEY_SID, "");
		}
	}
}
