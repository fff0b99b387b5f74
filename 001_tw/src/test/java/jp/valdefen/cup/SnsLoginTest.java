/*
 * Robolectric tests of the Facebook and LINE login clients: callbacks are turned into strings in
 * one list, and each test asserts that list, so the order in which callbacks fire is pinned as
 * well as their values. Logins run either through StartActivity's keyed result-listener registry
 * (fragment flag false) or through a SnsLoginFragment on a plain FragmentActivity (flag true), and
 * the fragment tests check that the fragment is gone afterwards. The login screens are never
 * shown; answerLogin pops each intent the client starts and feeds back a result code. signedOut
 * clears both SDK sessions so every test starts logged out.
 */
package jp.valdefen.cup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.LineSession;
import com.linecorp.linesdk.auth.LineLoginApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.valdefen.cup.core.SnsLoginFragment;
import jp.valdefen.cup.facebook.FacebookClient;
import jp.valdefen.cup.line.LineClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tw.ralvaza.wcp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {
	/**
	 * A copy-on-write list, because LINE callbacks add to it from other threads while the test
	 * thread reads it.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<String>();

	@Before
	public void signedOut() {
		AccessToken.setCurrentAccessToken(null);
		LineSession.signOut();
	}

	/** Runs the main thread until the listeners have given count answers (LINE answers from its own threads). */
	private List<String> answers(int count) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, and returns the list even when the count is not
		// reached, so the following assertEquals shows which answers are missing.
		for (int i = 0; i < 500 && answers.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return answers;
	}

	/** Waits for the login activity the client starts and answers it. */
	private static void answerLogin(Activity activity, String action, int resultCode, Intent data) throws InterruptedException {
		ShadowActivity.IntentForResult started = null;
		// Popping the next started intent removes it from the shadow, so each call waits for a
		// newly started login rather than an earlier one.
		for (int i = 0; i < 500 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivityForResult();
			Thread.sleep(started == null ? 10 : 0);
		}
		assertNotNull("no login started", started);
		assertEquals(action, started.intent.getAction());
		// Delivers the result as if the login screen had returned; the activity then routes it to
		// the registered listener or to the fragment.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void facebookLoginThroughStartActivityResultListener() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		FacebookClient client = new FacebookClient();
		client.initialize(activity, "1234567890", "client-token", ok -> answers.add("init " + ok));
		// Registers the client under the "facebook" key so results StartActivity receives reach
		// it; logins here pass false and so use this registry, not a fragment.
		activity.setOnActivityResultListener("facebook", client::onActivityResult);

		client.login(activity, ok -> answers.add("login " + ok), false);
		// The cancelled first login answers false; with no token, isLogin answers false and
		// getAccessToken gives an empty string, hence "token ".
		answerLogin(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
		client.isLogin(ok -> answers.add("isLogin " + ok));
		client.getAccessToken(token -> answers.add("token " + token));
		client.login(activity, ok -> answers.add("login " + ok), false);
		// A RESULT_OK with no data still leaves a current AccessToken in this setup, so this login
		// answers true and the last token callback gets that token's string.
		answerLogin(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, null);
		client.isLogin(ok -> answers.add("isLogin " + ok));
		client.login(activity, ok -> answers.add("relogin " + ok), false);
		// Already logged in, login answers true at once and starts no activity, which this
		// assertNull checks.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		client.getAccessToken(token -> answers.add("token " + token));
		assertEquals(java.util.Arrays.asList("init true", "login false", "isLogin false", "token ", "login true",
				"isLogin true", "relogin true", "token " + AccessToken.getCurrentAccessToken().getToken()), answers);

		answers.clear();
		client.logout(ok -> answers.add("logout " + ok));
		client.isLogin(ok -> answers.add("isLogin " + ok));
		// After logout, a fragment login on StartActivity answers false immediately, without any
		// login screen being answered.
		client.login(activity, ok -> answers.add("fragment " + ok), true);
		assertEquals(java.util.Arrays.asList("logout true", "isLogin false", "fragment false"), answers);
	}

	@Test
	public void facebookLoginWithFragmentOnFragmentActivity() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// No fragment exists before login; one is added under the tag CupFacebookClient only after
		// the main looper runs.
		assertNull(SnsLoginFragment.Companion.findFragment(activity, "CupFacebookClient"));
		FacebookClient client = new FacebookClient();
		client.initialize(activity, "1234567890", "client-token", ok -> { });
		client.login(activity, ok -> answers.add("login " + ok), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(SnsLoginFragment.Companion.findFragment(activity, "CupFacebookClient"));

		answerLogin(activity, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, null);
		assertEquals(java.util.Collections.singletonList("login true"), answers);
		// After handing on the result, the fragment is removed from the activity.
		assertNull(SnsLoginFragment.Companion.findFragment(activity, "CupFacebookClient"));
	}

	@Test
	public void lineLoginTokenProfileAndLogout() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		LineClient client = new LineClient();
		// Before initialize, every call answers at once: login false, isLogin false, an empty
		// token, logout true and a profile whose user id is empty.
		client.login(activity, ok -> answers.add("login " + ok), false);
		client.isLogin(ok -> answers.add("isLogin " + ok));
		client.getAccessToken(token -> answers.add("token " + token));
		client.logout(ok -> answers.add("logout " + ok));
		client.getProfile(profile -> answers.add("profile " + profile.getUserId()));
		assertEquals(java.util.Arrays.asList("login false", "isLogin false", "token ", "logout true", "profile "), answers);

		answers.clear();
		client.initialize(activity, "1234567890", 3938, ok -> answers.add("init " + ok));
		// The init answer comes asynchronously, so it is waited for before the result listener is
		// registered and login starts.
		assertEquals("init true", answers(1).get(0));
		activity.setOnActivityResultListener("line", client::onActivityResult);
		client.login(activity, ok -> answers.add("login " + ok), false);
		answerLogin(activity, LineLoginApi.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
		client.login(activity, ok -> answers.add("login " + ok), false);
		// Putting "SUCCESS" under EXTRA_RESULT is what makes this answered login succeed.
		answerLogin(activity, LineLoginApi.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESULT, "SUCCESS"));
		// A result with request code 1 is passed straight to the client; the list must still hold
		// just these three answers.
		client.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(java.util.Arrays.asList("init true", "login false", "login true"), answers(3));

		answers.clear();
		client.isLogin(ok -> answers.add("isLogin " + ok));
		// Each call waits for its own answer before the next call, so the list order matches the
		// call order.
		answers(1);
		client.getAccessToken(token -> answers.add("token " + token));
		answers(2);
		client.getProfile(profile -> answers.add("profile " + profile.getUserId()));
		answers(3);
		client.login(activity, ok -> answers.add("login " + ok), false);
		answers(4);
		// Profile ids from the logged-in session start with "U".
		assertTrue(LineSession.getProfile().getUserId().startsWith("U"));
		assertEquals(java.util.Arrays.asList("isLogin true", "token " + LineSession.getToken().getTokenString(),
				"profile " + LineSession.getProfile().getUserId(), "login true"), answers);
		client.logout(ok -> answers.add("logout " + ok));
		answers(5);
		client.isLogin(ok -> answers.add("isLogin " + ok));
		answers(6);
		client.getProfile(profile -> answers.add("profile " + profile.getUserId()));
		// Waits for seven answers in all and checks the last three: after logout, isLogin is false
		// and the profile's user id is empty.
		assertEquals(java.util.Arrays.asList("logout true", "isLogin false", "profile "), answers(7).subList(4, 7));
	}

	@Test
	public void lineLoginWithFragmentOnFragmentActivity() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LineClient client = new LineClient();
		client.initialize(activity, "1234567890", 3938, ok -> answers.add("init " + ok));
		answers(1);
		// The fragment path on a FragmentActivity: the fragment starts the login intent itself and
		// receives its result.
		client.login(activity, ok -> answers.add("login " + ok), true);
		answerLogin(activity, LineLoginApi.ACTION_LOGIN, Activity.RESULT_OK, new Intent().putExtra(LineLoginApi.EXTRA_RESULT, "SUCCESS"));
		assertEquals(java.util.Arrays.asList("init true", "login true"), answers(2));
		// The fragment under the tag CupLineClient is gone once the result has been handed on.
		assertNull(SnsLoginFragment.Companion.findFragment(activity, "CupLineClient"));
	}
}
