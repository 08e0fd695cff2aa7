/*
 * Receives Firebase Cloud Messaging messages and logs their sender and payload. Only messages that
 * carry both a data map and a notification part become a system notification. onMessageReceived
 * copies the data keys type, actionLink and positiveButtonText, plus the notification title and
 * body, into extras of an Intent for GameMenuActivity. sendNotification wraps that Intent in a
 * PendingIntent and posts it as notification id 1 on channel "1" with a big-picture style. Because
 * the id is fixed, each new message replaces the one shown before, while the id 2 notification on
 * channel "2" can be shown beside it.
 */
package com.obrilio.batak.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrilio.batak.GameMenuActivity;
import com.obrilio.batak.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "MyFirebaseMsgService";

  /**
   * Named values for the "type" data field; this class forwards that field as received and never
   * checks it against these constants.
   */
  public static final String STANDARD_TYPE = "0";
  public static final String INFO_POPUP_TYPE = "1";
  public static final String INFO_ACTION_POPUP_TYPE = "2";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    if (remoteMessage == null)
      return;

    Log.d(TAG, "From: " + remoteMessage.getFrom());

    // These checks only log; the payload is read again below.
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());
    }

    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

    // A message with data but no notification part is logged and raises no notification. Any
    // missing data key becomes a null extra.
    if (remoteMessage.getData() != null && remoteMessage.getNotification() != null) {
      String type = remoteMessage.getData().get("type");
      String body = remoteMessage.getNotification().getBody();
      String title = remoteMessage.getNotification().getTitle();
      String actionLink = remoteMessage.getData().get("actionLink");
      String positiveButtonText = remoteMessage.getData().get("positiveButtonText");
      Intent intent = new Intent(this, GameMenuActivity.class);
      intent.putExtra("type", type);
      intent.putExtra("body", body);
      intent.putExtra("title", title);
      intent.putExtra("actionLink", actionLink);
      intent.putExtra("positiveButtonText", positiveButtonText);
      sendNotification(intent, title, body);
    }
  }

  private void sendNotification(Intent intent, String title, String message) {
    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 0 and makes a new one,
    // so a tap delivers this message's extras rather than older ones.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1");

    // Decoded again for every message and shown as the expanded image of the BigPictureStyle
    // below.
    Bitmap featureGraphic = BitmapFactory.decodeResource(getResources(),
        R.drawable.featuregraphic);

    Notification notification = notificationBuilder.setSmallIcon(R.drawable.batak)
        .setTicker(title)
        .setWhen(0)
        .setAutoCancel(true)
        .setContentTitle(title)
        .setContentIntent(pendingIntent)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.batak))
        .setContentText(message)
        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(featureGraphic))
        .build();

    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel("1", "notification",
          NotificationManager.IMPORTANCE_DEFAULT);

      if (manager != null) {
        manager.createNotificationChannel(notificationChannel);
      }
    }

    if (manager != null) {
      manager.notify(1, notification);
    }
  }
}
