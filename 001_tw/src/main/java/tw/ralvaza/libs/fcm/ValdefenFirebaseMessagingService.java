/*
 * Receives push messages and token refreshes. For each message it takes the title and body from
 * the notification part, fills blanks from the "subject" and "message" fields of a JSON string
 * stored under the data's "message" entry, and falls back to the app name for the title. It then
 * adds sent time, message id and sender to the data, hands everything to ValdefenFCMHelper for
 * Unity, and posts a system notification. New tokens go to the helper as well.
 */
package tw.ralvaza.libs.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

import tw.ralvaza.wcp.R;
import tw.ralvaza.wcp.StartActivity;

public class ValdefenFirebaseMessagingService extends FirebaseMessagingService  {

    private static final String TAG = "FCMService";

    /**
     * Request code 0 and notification id 0 are fixed, so each new notification replaces the
     * previous one. Tapping it opens StartActivity with CLEAR_TOP, and the ONE_SHOT intent can
     * fire only once.
     */
    private void sendNotification(String title, String body) {

        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0 /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        // make the push notification support BigStyle so that a type of text can be shown wider box in the notification center
        Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(body);

        // The channel id must be the one created by ValdefenFCMHelper.createNotificationChannel.
        Notification.Builder notificationBuilder =
                new Notification.Builder(this, getString(R.string.notification_channel_id))
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(bigStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        String title = "";
        String body = "";
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            return;
        }

        // get notify message
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }

        // get data message
        try {
            // If "message" is absent or is not JSON, or a field is missing, the exception is
            // caught and the values from the notification part stay unchanged.
            JSONObject json = new JSONObject(data.get("message"));
            if (title == null || title.isEmpty()) {
                title = json.getString("subject");
            }
            if (body == null || body.isEmpty()) {
                body = json.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After both sources, an empty or null title becomes the app name; an empty body is kept.
        if (title == null || title.isEmpty()) {
            title = getString(R.string.app_name);
        }

        // add system infomation
        data.put("google.sent_time", String.valueOf(remoteMessage.getSentTime()));
        data.put("google.message_id", String.valueOf(remoteMessage.getMessageId()));
        data.put("from", String.valueOf(remoteMessage.getFrom()));

        // pass the message to unity
        ValdefenFCMHelper.onMessageReceived(title, body, data);

        // send notification
        sendNotification(title, body);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Forwards the token to the helper, which sends it to Unity with retries.
        ValdefenFCMHelper.onTokenRefresh(token);
    }
}
