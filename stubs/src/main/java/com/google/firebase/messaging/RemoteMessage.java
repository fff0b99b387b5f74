/*
 * Stand-in for Firebase Cloud Messaging's message (the push service is not rebuilt here), built
 * from the extras a push carries: "from", "google.message_id", "google.sent_time", the
 * notification's "gcm.notification.title" and "gcm.notification.body", and the data pairs.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;
    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
        for (String key : extras.keySet()) {
            // Keys such as message_type and collapse_key end up in the data here, while Firebase
            // leaves those out too.
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        String title = extras.getString("gcm.notification.title");
        String body = extras.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public long getSentTime() {
        return extras.getLong("google.sent_time");
    }

    public String getMessageId() {
        return extras.getString("google.message_id");
    }
}
