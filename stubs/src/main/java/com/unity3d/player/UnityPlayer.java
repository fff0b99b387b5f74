/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt here). It is a plain view;
 * UnitySendMessage writes "object.method(message)" to the log under the tag "Unity", which is
 * what reaches the game. Sending before any player exists fails, as the engine is not running.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (currentActivity == null) {
            throw new IllegalStateException("Unity is not running");
        }
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }

    /** The game's PlayerPrefs store. */
    public SharedPreferences getSettings() {
        return getContext().getSharedPreferences(getContext().getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    public View getView() {
        return this;
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged(" + hasFocus + ")");
    }

    public void pause() {
        Log.i(TAG, "pause()");
    }

    public void resume() {
        Log.i(TAG, "resume()");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged(" + newConfig.orientation + ")");
    }

    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent(" + event + ")");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown(" + keyCode + ")");
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp(" + keyCode + ")");
        return true;
    }
}
