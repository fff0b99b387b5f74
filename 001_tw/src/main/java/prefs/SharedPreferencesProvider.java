package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesProvider {
	/** The app's default preferences, the file PreferenceManager names "<package>_preferences". */
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}
}
