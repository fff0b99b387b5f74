/*
 * Robolectric test of SiwaClient's WebView login, which reports one result code and token to an
 * OnLoginListener per login. The test drives the WebView through its shadow: it reads the loaded
 * URL, calls the WebViewClient's callbacks directly, and calls the page's JavaScript interface by
 * reflection. Each result is recorded as "code:token", so one list shows which ending gave which
 * code: 2 for rejected arguments, 0 with the message for a token, 3 for an empty message or a
 * main-frame load error, and 1 for the back key.
 */
package jp.valdefen.siwa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.ralvaza.wcp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class SiwaClientTest {
	private final List<String> results = new ArrayList<String>();
	/**
	 * Records each result as "code:token", e.g. "0:id-token", or "2:" when the token is empty.
	 */
	private final OnLoginListener listener = (result, token) -> results.add(result + ":" + token);

	private WebView open(SiwaClient client) {
		// An empty user argument still opens the page; the URL then carries "guestUser" and a
		// 36-character id made of hex digits and dashes.
		client.login("tw.ralvaza.wcp", "game.example:8443", "", listener);
		shadowOf(Looper.getMainLooper()).idle();
		// mWebView is read directly; it is null once a login has ended.
		return client.mWebView;
	}

	private static void postMessage(WebView view, String data) throws Exception {
		Object js = shadowOf(view).getJavascriptInterface(SiwaClient.JAVASCRIPT_INTERFACE_NAME);
		// The interface object's class is found only at run time, so postMessage is looked up by
		// name and invoked reflectively.
		js.getClass().getMethod("postMessage", String.class).invoke(js, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginChecksArgumentsAndEndsWithTokenCancelOrError() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		SiwaClient client = new SiwaClient(activity);
		// Each call is rejected with code 2 and no token: a null app id, a space in the app id, an
		// underscore in the host and a space in the user.
		client.login(null, "game.example", "u1", listener);
		client.login("app id", "game.example", "u1", listener);
		client.login("app", "game_example", "u1", listener);
		client.login("app", "game.example", "u 1", listener);
		assertEquals(Arrays.asList("2:", "2:", "2:", "2:"), results);
		results.clear();

		WebView view = open(client);
		assertTrue(shadowOf(view).getLastLoadedUrl().matches(
				"https://game\\.example:8443/app/v1/tw\\.ralvaza\\.wcp/login/guestUser[0-9a-f-]{36}\\?t=[0-9]+"));
		assertTrue(view.getParent() != null);
		WebViewClient pages = shadowOf(view).getWebViewClient();
		// Pages on appleid.apple.com load inside the WebView and leave it visible; other URLs
		// return true and are handed to another activity with the URL as data.
		assertFalse(pages.shouldOverrideUrlLoading(view, "https://appleid.apple.com/auth"));
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(pages.shouldOverrideUrlLoading(view, "https://elsewhere.example/help"));
		assertEquals("https://elsewhere.example/help",
				shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		// A non-empty message ends the login with code 0 and the message as token, and takes the
		// WebView out of its parent.
		postMessage(view, "id-token");
		assertNull(view.getParent());
		assertNull(client.mWebView);

		// An empty message ends the login with code 3.
		postMessage(open(client), "");
		view = open(client);
		// Handling the back key ends the login with code 1.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideKeyEvent(view, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		view = open(client);
		// A request that answers false to isForMainFrame (null for every other method) models a
		// failed sub-resource; its error leaves the login open.
		WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> "isForMainFrame".equals(method.getName()) ? false : null);
		shadowOf(view).getWebViewClient().onReceivedError(view, image, null);
		assertEquals(view, client.mWebView);
		// An error on the main page's own URL ends the login, and its code 3 reaches the listener
		// after the looper runs.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", shadowOf(view).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("0:id-token", "3:", "1:", "3:"), results);
	}
}
