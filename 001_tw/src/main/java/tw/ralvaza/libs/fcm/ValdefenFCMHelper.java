/*
 * Bridges Firebase Cloud Messaging and the Unity side. Token fetches, topic unsubscription results
 * and incoming messages are turned into strings and delivered with UnityPlayer.UnitySendMessage to
 * the "NativeReceiver" object, retrying after a delay if delivery throws. init must run first,
 * because it stores the activity that GetPushToken and saveFcmMessageIfAvailable read. init also
 * creates the notification channel and saves any push payload found in the launching intent into
 * default shared preferences. Messages are reduced to a small JSON object in which a title or body
 * from the data map overrides the notification's own.
 */
package tw.ralvaza.libs.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tw.ralvaza.wcp.R;

/**
 * The helper class for implementing FCM extensions.
 */
public class ValdefenFCMHelper {

    private static final String TAG = "ValdefenFCMHelper";
    /**
     * With five retries 500 ms apart, a message that keeps failing is tried six times (retryCount
     * 0 to 5) and given up about 2.5 s after the first attempt.
     */
    private static final int RETRY_COUNT_FOR_UNITY_SEND_MESSAGE = 5;
    private static final int RETRY_DELAY_MILLIS_FOR_UNITY_SEND_MESSAGE = 500;
    private static final String TOPIC_OSHIRASE = "android.oshirase";
    private static final String TOPIC_OSHIRASE_SANDBOX = "sandbox.android.oshirase";
    private static final String TOPIC_OSHIRASE_ALL = "all.oshirase";
    private static final String TOPIC_OSHIRASE_ALL_SANDBOX = "sandbox.all.oshirase";

    private static final String PREF_KEY_FCM_SAVED_MESSAGE = "PREF_KEY_FCM_SAVED_MESSAGE";
    private static final String PREF_KEY_FCM_SAVED_KEY_URL = "PREF_KEY_FCM_SAVED_KEY_URL";
    private static final String PREF_KEY_FCM_IS_SANDBOX = "PREF_KEY_FIREBASE_IS_SANDBOX";

    /**
     * Stays null until init runs; GetPushToken and saveFcmMessageIfAvailable both dereference it.
     */
    private static Activity activity;

    public static void GetPushToken() {
        Log.d(TAG, "GetPushToken");
        // Check availability of Google Play Services.
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(activity);
        // On any status other than SUCCESS the method returns without fetching a token, so Unity
        // gets no OnReceivedFirebaseToken call in that case.
        if (result != ConnectionResult.SUCCESS) {
            Log.e(TAG, "GetPushToken: isGooglePlayServicesAvailable=" + result);
            return;
        }
        getFcmToken();
    }

    public static void SubscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        Log.d(TAG, "SubscribeToTopic topic=" + topic);
        // The completion result goes to onSubscribeToTopic, which only logs it; unlike
        // unsubscription, nothing is sent to Unity.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    String topicName = topic;

                    @Override
                    public void onComplete(Task<Void> task) {
                        onSubscribeToTopic(topicName, task.isSuccessful());
                    }
                });
    }

    public static void UnsubscribeFromTopic(String topic) {
        Log.d(TAG, "UnsubscribeFromTopic topic=" + topic);
        // The result is forwarded through onUnsubscribeFromTopic, which tells Unity whether it
        // worked.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    String topicName = topic;

                    @Override
                    public void onComplete(Task<Void> task) {
                        onUnsubscribeFromTopic(topicName, task.isSuccessful());
                    }
                });
    }

    /**
     * data must be non-null. Example: with title "A" passed in and data {"title":"B"}, the JSON
     * title is "B". If neither source has a title, title stays null, and org.json's put with a
     * null value leaves the key out.
     */
    private static String convertMessageToJson(String title, String body, Map<String, String> data)
    {
        // Json data('title', 'body') > notification('title', 'body') > null
        if (data.containsKey("title")) {
            title = data.get("title");
        }
        if (data.containsKey("body")) {
            body = data.get("body");
        }
        JSONObject messageJson = new JSONObject();
        try {
            messageJson.put("title", title);
            messageJson.put("body", body);
            // "key" and "action" are copied only when present, and "actionargs" only when "action"
            // is also present; all other data entries are dropped.
            if (data.containsKey("key")) {
                messageJson.put("key", data.get("key"));
            }
            if (data.containsKey("action")) {
                messageJson.put("action", data.get("action"));
                if (data.containsKey("actionargs")) {
                    messageJson.put("actionargs", data.get("actionargs"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A null return makes onMessageReceived skip sending to Unity, and
            // saveFcmMessageIfAvailable treats it as no message.
            return null;
        }
        return messageJson.toString();
    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id has to match the channel id that ValdefenFirebaseMessagingService passes to
            // its Notification.Builder, or its notifications have no registered channel.
            String channelId = context.getString(R.string.notification_channel_id);
            String channelName = context.getString(R.string.notification_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setShowBadge(true);

            // Register the channel with the system
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                Log.d(TAG, "Notification channel created.");
            }
        }
    }

    private static String extractMessageFromBundle(Bundle extras)
    {
        // Only a bundle that carries "google.message_id" counts as a message. Every extra is
        // converted with toString, and title and body are passed as null, so only the data's own
        // title and body can fill them.
        if (extras == null || !extras.containsKey("google.message_id")) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            data.put(key, extras.get(key).toString());
        }
        return convertMessageToJson(null, null, data);
    }

    private static void getFcmToken() {
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // The empty-string default means Unity still gets a callback when the token
                    // request fails.
                    String token = "";
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getFcmToken failed", task.getException());
                    } else {
                        token = task.getResult();
                    }

                    // Log and pass to Unity
                    Log.d(TAG, "getFcmToken token=" + token);
                    onTokenRefresh(token);
                }
            });
    }

    public static void init(final Activity activity) {
        ValdefenFCMHelper.activity = activity;

        createNotificationChannel(activity.getApplicationContext());
        // Reads the extras of the intent that started the activity, so a payload from a tapped
        // notification is saved during init.
        saveFcmMessageIfAvailable(ValdefenFCMHelper.activity.getIntent().getExtras());
    }

    public static void onMessageReceived(String title, String body, Map<String, String> data) {
        String message = convertMessageToJson(title, body, data);
        Log.d(TAG, "onMessageReceived(title, body, data) message=" + message);
        if (message == null) {
            return;
        }
        // A retry count of 0 allows the full five retries.
        sendMessageToUnity("NativeReceiver", "OnFcmMessageReceived", message, 0);
    }

    public static void onSubscribeToTopic(String topicName, boolean isSuccessful) {
        Log.d(TAG, "onSubscribe topicName=" + topicName + ", isSuccessful=" + isSuccessful);
    }

    public static void onTokenRefresh(String token) {
        Log.d(TAG, "onTokenRefresh token=" + token);
        // Unity receives an empty string instead of null
        sendMessageToUnity("NativeReceiver", "OnReceivedFirebaseToken",
                token == null ? "" : token, 0);
    }

    public static void onUnsubscribeFromTopic(String topicName, boolean isSuccessful) {
        Log.d(TAG, "onUnsubscribe topicName=" + topicName + ", isSuccessful=" + isSuccessful);
        String method;
        if (isSuccessful) {
            // The Unity method name encodes the outcome, and the topic name is the message
            // payload.
            method = "OnUnsubscribeFromTopicSuccessful";
        } else {
            method = "OnUnsubscribeFromTopicFailed";
        }
        sendMessageToUnity("NativeReceiver", method, topicName, 0);
    }

    private static void saveFcmMessageIfAvailable(Bundle extras)
    {        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String message = extractMessageFromBundle(extras);
        // When there is no message, only the URL is reset to ""; a previously saved message stays
        // in preferences.
        if (message == null) {
            sp.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, "").commit();
            return;
        }
        
        // extras is non-null here, because extractMessageFromBundle returned a message. A missing
        // "url" is stored as "".
        String url = extras.getString("url", "");
        // commit writes synchronously, so both values are on disk before init returns.
        sp.edit().putString(PREF_KEY_FCM_SAVED_MESSAGE, message).commit();
        sp.edit().putString(PREF_KEY_FCM_SAVED_KEY_URL, url).commit();
        Log.d(TAG, "saveFcmMessageIfAvailable message=" + message);
    }

    public static void sendMessageToUnity(final String gameObject, final String methodName, final String message, final int retryCount) {
        try {
            UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        } catch (Exception e) {
            if (retryCount < RETRY_COUNT_FOR_UNITY_SEND_MESSAGE) {

                Log.d(TAG, "UnitySendMessage failed. (retry=" + retryCount + ")");

                // The no-argument Handler binds to the calling thread's Looper, so the retry runs
                // on that same thread and the thread needs a Looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each retry carries retryCount + 1; the chain stops once the count
                        // reaches RETRY_COUNT_FOR_UNITY_SEND_MESSAGE.
                        sendMessageToUnity(gameObject, methodName, message, retryCount + 1);
                    }
                }, RETRY_DELAY_MILLIS_FOR_UNITY_SEND_MESSAGE);
            } else {
                Log.e(TAG, "UnitySendMessage failed. (rcv=" + methodName + ", msg=" + message + ")");
                e.printStackTrace();
            }
        }
    }
}
