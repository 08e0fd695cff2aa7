package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.obrilio.batak.notification.MyFirebaseMessagingService;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A push message posts a notification whose tap opens the menu with its popup; an online game
 * paused while connected posts the local notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationJobsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private AppDriver app;

    @Before
    public void setUp() {
        ProfileInfoSharedPreferences.setRejectSignIn(context, true);
        notifications = shadowOf((NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE));
        app = new AppDriver();
    }

    /**
     * A push with a notification part (title, body) and the given data keys, key/value pairs.
     */
    private void push(String... data) {
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", "Duyuru");
        message.putString("gcm.notification.body", "Yeni turnuva başladı");
        for (int i = 0; i < data.length; i += 2)
            message.putString(data[i], data[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
    }

    /**
     * Taps the posted push notification: its intent opens the menu.
     */
    private void tapPush() {
        Notification notification = notifications.getNotification(1);
        // Android 12 and later refuse, for the manifest's target SDK 34, a PendingIntent that is
        // neither immutable nor mutable (Robolectric does not check it).
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        app.start(intent);
        app.run(1000);
    }

    @Test
    public void pushShowsTheInfoPopupInTheMenu() {
        push("type", MyFirebaseMessagingService.INFO_POPUP_TYPE);
        Notification notification = notifications.getNotification(1);
        assertEquals("Duyuru", shadowOf(notification).getContentTitle());
        assertEquals("Yeni turnuva başladı", shadowOf(notification).getContentText());
        tapPush();
        assertTrue(app.current() instanceof GameMenuActivity);
        assertTrue(AppDriver.texts(), AppDriver.texts().contains("[Duyuru] [Yeni turnuva başladı] [Tamam]"));
    }

    @Test
    public void actionPushOpensItsLinkFromThePopup() {
        push("type", MyFirebaseMessagingService.INFO_ACTION_POPUP_TYPE, "actionLink", "https://example.com/turnuva", "positiveButtonText", "Katıl");
        tapPush();
        assertTrue(AppDriver.texts(), AppDriver.texts().contains("[Duyuru] [Yeni turnuva başladı] [İptal] [Katıl]"));
        app.tap("Katıl");
        assertEquals("https://example.com/turnuva", app.outsideIntents.get(0).getDataString());
    }

    /**
     * Type "0" and an action popup without its link show nothing; a push without a type shows
     * the info popup; a data-only message posts nothing.
     */
    @Test
    public void pushPopupRules() {
        push("type", MyFirebaseMessagingService.STANDARD_TYPE);
        tapPush();
        assertFalse(AppDriver.texts().contains("Duyuru"));

        push("type", MyFirebaseMessagingService.INFO_ACTION_POPUP_TYPE, "positiveButtonText", "Katıl");
        tapPush();
        assertFalse(AppDriver.texts().contains("Duyuru"));

        push();
        tapPush();
        assertTrue(AppDriver.texts(), AppDriver.texts().contains("[Duyuru] [Yeni turnuva başladı] [Tamam]"));

        ((NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE)).cancelAll();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("type", MyFirebaseMessagingService.INFO_POPUP_TYPE);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, notifications.size());
    }

    /**
     * Creates a room of the game server stand-in from the menu; the game starts with bots.
     */
    private void createRoom() throws Exception {
        app.start(GameMenuActivity.class);
        app.run(1000);
        app.createRoom();
    }

    @Test
    public void pausedOnlineGamePostsTheLocalNotification() throws Exception {
        createRoom();
        assertTrue(app.runUntil(() -> app.current() instanceof OnlineBatakActivity, 20000));
        // The player leaves the app (home) before the cards are dealt.
        OnlineBatakActivity game = (OnlineBatakActivity) app.current();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(game);
        assertTrue(app.runUntil(() -> notifications.getNotification(2) != null, 20000));
        Notification notification = notifications.getNotification(2);
        assertEquals("Batak", shadowOf(notification).getContentTitle());
        assertEquals("Oyun Başladı!", shadowOf(notification).getContentText());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OnlineBatakActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("from", 0));
    }

    @Test
    public void noLocalNotificationWhileTheGameIsOnScreen() throws Exception {
        createRoom();
        assertTrue(app.runUntil(() -> AppDriver.find(R.id.pasBtn) != null, 20000));
        app.run(2000);
        assertNull(notifications.getNotification(2));
    }
}
