package com.obrilio.batak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import com.google.android.gms.common.SignInActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.obrilio.batak.notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Starts the app (README): the game server stand-in, then SplashActivity in its Application,
 * the splash animation, and the main menu. Each screen's texts are printed and its picture is
 * written to target/screens/. Not a test (no *Test name): run it with
 * {@code mvn -q test -Dtest=StartApp}.
 * <p>
 * {@code -Dbatak.signIn=yes} accepts the Play Games sign-in the menu asks for (default: stay a
 * guest). {@code -Dbatak.steps=...} then does, in order, comma-separated: {@code tap:<view id>},
 * {@code text:<label>} (taps the view or list entry showing that text, scrolling a list down
 * to it), {@code menu:<menu item id>},
 * {@code select:<spinner id>=<position>}, {@code type:<text>} (into the edit field on screen),
 * {@code back}, {@code wait:<ms>}, {@code push:<key>=<value>&...} (a push message with a title
 * and body and the other keys as data, then a tap on its notification), {@code home[:<ms>]}
 * (leaves the app, prints the notifications posted meanwhile, then returns to it), and
 * {@code play} (plays the human's part until the game is over).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private AppDriver app;
    private int screens;
    private int outsideShown;

    @Test
    public void start() throws Exception {
        app = new AppDriver();
        app.start(SplashActivity.class);
        show("splash");
        app.runUntil(() -> !(app.current() instanceof SplashActivity), 5000);
        app.run(1000);
        if (app.current() instanceof SignInActivity) {
            show("sign-in");
            app.tap("yes".equals(System.getProperty("batak.signIn")) ? "Giriş yap" : "İptal");
            app.run(2000);
        }
        show("menu");
        String steps = System.getProperty("batak.steps", "");
        for (String step : steps.split(",")) {
            if (!step.isEmpty()) {
                perform(step.trim());
                show(step.replaceAll("[^A-Za-z0-9]+", "-"));
            }
        }
    }

    private void perform(String step) {
        String[] parts = step.split(":", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                app.click(id(argument));
                break;
            case "text":
                app.tap(argument);
                break;
            case "menu":
                shadowOf(app.current()).clickMenuItem(id(argument));
                break;
            case "select":
                String[] selection = argument.split("=");
                ((Spinner) AppDriver.find(id(selection[0]))).setSelection(Integer.parseInt(selection[1]));
                break;
            case "type":
                AppDriver.findAll(EditText.class).get(0).setText(argument);
                break;
            case "push":
                Bundle message = new Bundle();
                for (String pair : argument.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    boolean shown = keyValue[0].equals("title") || keyValue[0].equals("body");
                    message.putString(shown ? "gcm.notification." + keyValue[0] : keyValue[0], keyValue[1]);
                }
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
                Notification notification = shadowOf((NotificationManager) app.current().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
                System.out.println("notification: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());
                app.start(shadowOf(notification.contentIntent).getSavedIntent());
                break;
            case "home":
                Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
                Activity left = app.current();
                instrumentation.callActivityOnPause(left);
                instrumentation.callActivityOnStop(left);
                ShadowNotificationManager notifications = shadowOf((NotificationManager) left.getSystemService(Context.NOTIFICATION_SERVICE));
                List<Notification> earlier = notifications.getAllNotifications();
                app.runUntil(() -> !earlier.containsAll(notifications.getAllNotifications()), Long.parseLong(argument.isEmpty() ? "10000" : argument));
                for (Notification posted : notifications.getAllNotifications())
                    if (!earlier.contains(posted))
                        System.out.println("notification: " + shadowOf(posted).getContentTitle() + " - " + shadowOf(posted).getContentText());
                instrumentation.callActivityOnRestart(left);
                instrumentation.callActivityOnStart(left);
                instrumentation.callActivityOnResume(left);
                break;
            case "back":
                app.current().onBackPressed();
                break;
            case "wait":
                app.run(Long.parseLong(argument));
                return;
            case "play":
                for (int hand = 1; !AppDriver.texts().contains("Oyun Bitti"); hand++) {
                    boolean handOver = app.runUntil(() -> {
                        HumanPlayer.act();
                        return AppDriver.texts().contains("Ara Skor") || AppDriver.texts().contains("Oyun Bitti");
                    }, 600000);
                    if (!handOver)
                        throw new IllegalStateException("the game stopped");
                    show("hand-" + hand);
                    app.runUntil(() -> !AppDriver.texts().contains("Ara Skor"), 30000);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        app.run(1500);
    }

    private int id(String name) {
        return app.current().getResources().getIdentifier(name, "id", app.current().getPackageName());
    }

    private void show(String name) {
        String file = String.format("%02d-%s", ++screens, name);
        System.out.println("== " + file + " (" + app.current().getClass().getSimpleName() + ")");
        System.out.println(AppDriver.texts());
        while (outsideShown < app.outsideIntents.size())
            System.out.println("   opened outside the app: " + app.outsideIntents.get(outsideShown++).getDataString());
        System.out.println("   picture: " + AppDriver.screenshot(file));
    }
}
