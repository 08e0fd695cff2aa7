/*
 * Posts or removes one local notification with id 2 on channel "2". Tapping it opens
 * OnlineBatakActivity with an int extra "from" set to 1. showNotificationMessage builds the
 * notification, registers the channel on Android O and later, then replaces any earlier copy.
 * clearNotifications cancels the same id, so the two methods must keep that id in step.
 */
package com.obrilio.batak.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obrilio.batak.OnlineBatakActivity;
import com.obrilio.batak.R;

public class LocalPushNotification {

  public static void showNotificationMessage(Context context, String title, String message) {
    Intent intent = new Intent(context, OnlineBatakActivity.class);
    intent.putExtra("from", 1);
    // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for request code 0 and refreshes its
    // extras instead of making a new one.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "2");

    builder
        .setAutoCancel(true)
        .setDefaults(NotificationCompat.DEFAULT_ALL)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.batak)
        .setContentTitle(title)
        .setContentText(message)
        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
        .setContentIntent(pendingIntent);

    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Channels exist only from API 26. Creating an already existing channel again does not reset
    // its settings, so doing it on every call is allowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel("2", "notification",
          NotificationManager.IMPORTANCE_DEFAULT);

      if (manager != null) {
        manager.createNotificationChannel(notificationChannel);
      }
    }

    if (manager != null) {
      // Cancelling first means at most one such notification exists, and it is posted anew rather
      // than updated in place.
      manager.cancel(2);
      manager.notify(2, builder.build());
    }
  }

  public static void clearNotifications(Context context) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    if (manager != null) {
      manager.cancel(2);
    }
  }
}
