/*
 * Drives Play Games sign-in through StartActivity's public methods and answers the sign-in screen
 * with a chosen result code through the activity shadow. The cancel flag lives in Unity's
 * PlayerPrefs file, which is read directly to see what a cancel or a success records. Each step is
 * also checked through UnityLog and the connection state.
 */
package tw.ralvaza.wcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	/**
	 * Unity's PlayerPrefs file, where the activity keeps platformLoginCancel and other flags as
	 * strings.
	 */
	private static SharedPreferences playerPrefs(Context context) {
		return context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
	}

	/**
	 * Takes the pending startActivityForResult, asserts it is the sign-in action and delivers
	 * resultCode for it. It throws NullPointerException if no sign-in screen was started.
	 */
	private static void answerSignIn(StartActivity activity, int resultCode) {
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GameHelper.ACTION_SIGN_IN, signIn.getAction());
		shadowOf(activity).receiveResult(signIn, resultCode, null);
	}

	@Test
	public void signInRemembersCancelAndForceSignsIn() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		UnityLog.clear();

		activity.signin();
		// A cancel stores "true", leaves the player disconnected and gives an empty player id.
		answerSignIn(activity, Activity.RESULT_CANCELED);
		assertEquals("true", playerPrefs(activity).getString("platformLoginCancel", null));
		assertFalse(activity.isConnected());
		assertEquals("", activity.getCurrentPlayerId());

		// While the cancel flag is set, signin opens no screen and reports failure at once, which
		// adds a second onSignInFailed.
		activity.signin();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("NativeReceiver.onSignInFailed()", "NativeReceiver.onSignInFailed()"), UnityLog.messages());

		// signinForce ignores the flag. Success resets it to "false" and connects with a non-empty
		// player id.
		activity.signinForce();
		answerSignIn(activity, Activity.RESULT_OK);
		assertEquals("false", playerPrefs(activity).getString("platformLoginCancel", null));
		assertTrue(UnityLog.messages().contains("NativeReceiver.onSignInSucceeded()"));
		assertTrue(activity.isConnected());
		assertTrue(activity.getCurrentPlayerId().length() > 0);
	}

	@Test
	public void achievementsListUnlockAndSync() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		activity.signinForce();
		answerSignIn(activity, Activity.RESULT_OK);
		UnityLog.clear();

		// Unlocking a1 reports statusCode 0. Syncing a1 and a2 then reports only a2, so a1 already
		// counts as unlocked. An empty list yields an empty JSON object.
		activity.unlockAchievement("a1");
		activity.syncUnlockedAchievements(Arrays.asList("a1", "a2"));
		activity.syncUnlockedAchievements(Collections.<String>emptyList());
		assertEquals(Arrays.asList(
				"NativeReceiver.onAchievementUpdated({\"achievementId\":\"a1\",\"statusCode\":0})",
				"NativeReceiver.onAchievementSyncUnlocked({\"achievementIds\":[\"a2\"]})",
				"NativeReceiver.onAchievementSyncUnlocked({})"), UnityLog.messages());

		activity.showAchievementsList();
		Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Achievements.ACTION_VIEW_ACHIEVEMENTS, list.getAction());
		// Result code 10001 from the achievements screen disconnects the player and records it as
		// a cancel; connect() then restores the connection.
		shadowOf(activity).receiveResult(list, 10001, null);
		assertFalse(activity.isConnected());
		assertEquals("true", playerPrefs(activity).getString("platformLoginCancel", null));

		activity.connect();
		assertTrue(activity.isConnected());
	}
}
