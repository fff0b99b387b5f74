/*
 * Creates one Config at process start; getConfig returns null before onCreate has run.
 */
package tw.ralvaza.wcp;

import android.app.Application;

import tw.ralvaza.config.Config;

public class ValdefenApplication extends Application {
	private Config config;

	@Override
	public void onCreate() {
		super.onCreate();
		config = new Config(this);
	}

	public Config getConfig() {
		return config;
	}
}
