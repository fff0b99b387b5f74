/*
 * Exercises the push path under Robolectric by launching StartActivity and then calling the FCM
 * helper statics and the messaging service directly. Effects are read back from UnityLog, the
 * shadow NotificationManager and the default SharedPreferences. The two helpers build an incoming
 * RemoteMessage from a Bundle and pull the JSON argument out of the newest Unity call. Each test
 * launches the activity before using the helpers. UnityLog is cleared right before the steps whose
 * messages are asserted, so earlier startup output does not count.
 */
package tw.ralvaza.libs.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.ralvaza.wcp.R;
import tw.ralvaza.wcp.StartActivity;
import tw.ralvaza.wcp.UnityLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * setup() runs the whole create, start and resume lifecycle, so the activity is fully resumed
	 * before the test touches any helper.
	 */
	private static StartActivity start(Intent intent) {
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/**
	 * Encodes the message the way FCM bundles do: notification fields go under gcm.notification.*
	 * keys and data pairs become plain top-level extras. data is read as alternating key, value,
	 * so an odd count throws ArrayIndexOutOfBoundsException. A null title or body leaves that key
	 * out, which is how the fallback cases are set up.
	 */
	private static RemoteMessage push(String title, String body, String... data) {
		Bundle extras = new Bundle();
		extras.putString("from", "/topics/all.oshirase");
		extras.putString("google.message_id", "0:1");
		extras.putLong("google.sent_time", 1700000000000L);
		if (title != null) extras.putString("gcm.notification.title", title);
		if (body != null) extras.putString("gcm.notification.body", body);
		for (int i = 0; i < data.length; i += 2) extras.putString(data[i], data[i + 1]);
		return new RemoteMessage(extras);
	}

	/**
	 * Checks that the newest UnityLog entry is an OnFcmMessageReceived call, then cuts off the
	 * prefix and the closing parenthesis to leave the JSON text. An empty log makes get(-1) throw
	 * instead of failing the assertion.
	 */
	private static JSONObject lastMessageToUnity() throws Exception {
		List<String> messages = UnityLog.messages();
		String last = messages.get(messages.size() - 1);
		String prefix = "NativeReceiver.OnFcmMessageReceived(";
		assertTrue(last, last.startsWith(prefix));
		return new JSONObject(last.substring(prefix.length(), last.length() - 1));
	}

	@Test
	public void tokenAndTopics() {
		start(new Intent());
		UnityLog.clear();
		// Two calls must produce the same 32 lowercase hex digits, so the token stays stable
		// within a run.
		ValdefenFCMHelper.GetPushToken();
		ValdefenFCMHelper.GetPushToken();
		List<String> tokens = UnityLog.messages();
		assertTrue(tokens.get(0).matches("NativeReceiver\\.OnReceivedFirebaseToken\\([0-9a-f]{32}\\)"));
		assertEquals(tokens.get(0), tokens.get(1));

		UnityLog.clear();
		// Subscribing sends nothing to Unity. Unsubscribing reports success for the topic that was
		// just subscribed and failure for one that never was.
		ValdefenFCMHelper.SubscribeToTopic("all.oshirase");
		ValdefenFCMHelper.UnsubscribeFromTopic("all.oshirase");
		ValdefenFCMHelper.UnsubscribeFromTopic("android.oshirase");
		assertEquals(Arrays.asList("NativeReceiver.OnUnsubscribeFromTopicSuccessful(all.oshirase)",
				"NativeReceiver.OnUnsubscribeFromTopicFailed(android.oshirase)"), UnityLog.messages());
	}

	@Test
	public void messageGoesToUnityAndNotification() throws Exception {
		StartActivity activity = start(new Intent());
		ValdefenFirebaseMessagingService service = Robolectric.buildService(ValdefenFirebaseMessagingService.class).create().get();
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		UnityLog.clear();

		// The Unity JSON takes its title from the data "title" ("D title" beats "N title") and its
		// body from the notification, because the data has no body. The posted notification still
		// shows the notification title.
		service.onMessageReceived(push("N title", "N body", "title", "D title", "key", "k1", "action", "open", "actionargs", "shop"));
		JSONObject json = lastMessageToUnity();
		assertEquals("D title", json.getString("title"));
		assertEquals("N body", json.getString("body"));
		assertEquals("k1", json.getString("key"));
		assertEquals("open", json.getString("action"));
		assertEquals("shop", json.getString("actionargs"));
		// Each message is checked at notification id 0. The fallback case further down reads id 0
		// again and finds the new title, so each message replaces the same notification.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals(activity.getString(R.string.notification_channel_id), notification.getChannelId());
		assertEquals(R.drawable.push_icon, notification.getSmallIcon().getResId());
		assertEquals("N title", shadowOf(notification).getContentTitle());
		assertEquals("N body", shadowOf(notification).getContentText());
		// Tapping the notification must open StartActivity. The target is read from the
		// PendingIntent's saved intent.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());

		// With no notification fields, a "message" data value that parses as JSON supplies title
		// from subject and body from message.
		service.onMessageReceived(push(null, null, "message", "{\"subject\":\"S\",\"message\":\"M\"}"));
		json = lastMessageToUnity();
		assertEquals("S", json.getString("title"));
		assertEquals("M", json.getString("body"));

		// When "message" is not JSON and no title is given, both the Unity title and the
		// notification title fall back to the app name.
		service.onMessageReceived(push(null, "only body", "message", "not json"));
		assertEquals(activity.getString(R.string.app_name), lastMessageToUnity().getString("title"));
		assertEquals(activity.getString(R.string.app_name), shadowOf(shadowOf(nm).getNotification(0)).getContentTitle());

		UnityLog.clear();
		// onNewToken forwards the token to Unity unchanged, as a single message.
		service.onNewToken("t2");
		assertEquals(Collections.singletonList("NativeReceiver.OnReceivedFirebaseToken(t2)"), UnityLog.messages());
	}

	@Test
	public void launchFromNotificationSavesMessageAndUrl() throws Exception {
		// The extras look like a launch from a tapped notification: a google.message_id plus
		// title, body and url, which are saved for Unity to read later.
		Intent launch = new Intent();
		launch.putExtra("google.message_id", "0:2");
		launch.putExtra("title", "T");
		launch.putExtra("body", "B");
		launch.putExtra("url", "https://publisher.example/event");
		StartActivity activity = start(launch);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		JSONObject saved = new JSONObject(prefs.getString("PREF_KEY_FCM_SAVED_MESSAGE", ""));
		assertEquals("T", saved.getString("title"));
		assertEquals("B", saved.getString("body"));
		assertEquals("https://publisher.example/event", prefs.getString("PREF_KEY_FCM_SAVED_KEY_URL", null));

		// A plain relaunch blanks the saved URL to "" but leaves the saved message exactly as it
		// was.
		start(new Intent());
		assertEquals("", prefs.getString("PREF_KEY_FCM_SAVED_KEY_URL", null));
		assertEquals(saved.toString(), prefs.getString("PREF_KEY_FCM_SAVED_MESSAGE", ""));
	}

	@Test
	public void failedSendIsRetriedFiveTimesThenDropped() {
		Activity activity = start(new Intent());
		UnityLog.clear();
		// With no current activity the send cannot be delivered and is retried on the main looper.
		// If the activity comes back after 2000 ms, the message arrives within the next 500 ms. If
		// it comes back only after 2500 ms, nothing arrives even 5000 ms later, so the retries
		// have run out between those two points.
		UnityPlayer.currentActivity = null;
		ValdefenFCMHelper.sendMessageToUnity("NativeReceiver", "A", "1", 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		UnityPlayer.currentActivity = activity;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(Collections.singletonList("NativeReceiver.A(1)"), UnityLog.messages());

		UnityLog.clear();
		UnityPlayer.currentActivity = null;
		ValdefenFCMHelper.sendMessageToUnity("NativeReceiver", "B", "2", 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		UnityPlayer.currentActivity = activity;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(UnityLog.messages().isEmpty());
	}
}
