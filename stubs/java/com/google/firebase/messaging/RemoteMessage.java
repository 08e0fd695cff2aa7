// Stand-in for Firebase's RemoteMessage, read from a Bundle of string extras: "from", the
// notification keys gcm.notification.title / gcm.notification.body, and data keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only "from" and the two notification keys out of getData, unlike the real RemoteMessage,
 * which also leaves out other reserved google. and gcm. keys.
 */
public final class RemoteMessage {

    public static final class Notification {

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

    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet())
            if (!key.equals("from") && !key.equals(TITLE) && !key.equals(BODY))
                data.put(key, String.valueOf(bundle.get(key)));
        String title = bundle.getString(TITLE);
        String body = bundle.getString(BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
