/*
 * Drives the app from the splash or the menu and checks the toolbar menu's items. Remote config
 * values go in through a system property that the splash reads. tearDown clears that property, so
 * later tests start with no remote flag. setUp marks sign-in as declined before the first screen
 * starts. Items are checked for visibility on the toolbar's menu and clicked through the
 * activity's Robolectric shadow. Their effects are read from the texts of the screen then on top,
 * or from the intents the app sent out.
 */
package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.appcompat.widget.Toolbar;

import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash storing the remote values, and the menu's toolbar items: info, feedback, invite
 * friends and the download item the remote values show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuItemsJobsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() {
        // This must run before any screen starts, so the menu sees a guest who declined sign-in
        // and does not stop at the Play Games sign-in screen.
        ProfileInfoSharedPreferences.setRejectSignIn(context, true);
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps one test's remote values from reaching the next test's
        // splash.
        System.clearProperty("batak.remoteConfig");
    }

    /**
     * Starts the app at the splash with these remote config values and waits for the menu.
     */
    private void startWithRemoteConfig(String values) {
        // The property is set before the splash starts, because the splash reads and stores the
        // values as it runs.
        System.setProperty("batak.remoteConfig", values);
        app.start(SplashActivity.class);
        assertTrue(app.runUntil(() -> app.current() instanceof GameMenuActivity, 5000));
        app.run(1000);
    }

    private boolean itemShown(int id) {
        // Menu.findItem returns null for an id that is not in the menu, so a wrong id fails with
        // an exception rather than returning false.
        return ((Toolbar) AppDriver.find(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void splashStoresTheRemoteValuesAndTheMenuOffersTheDownload() {
        // Six comma-separated key=value pairs, each expected back below from
        // ProfileInfoSharedPreferences with the same number.
        startWithRemoteConfig("adShowType=4,showAdmobNativeFirst=1,awardAdShowType=2,"
                + "showCreateRoomButton=1,showDownloadButton=1,showRewardedVideoButton=1");
        assertEquals(4, ProfileInfoSharedPreferences.getAdShowType(context));
        assertEquals(1, ProfileInfoSharedPreferences.getShowAdmobNativeFirst(context));
        assertEquals(2, ProfileInfoSharedPreferences.getAwardAdShowType(context));
        assertEquals(1, ProfileInfoSharedPreferences.getShowCreateRoomButton(context));
        assertEquals(1, ProfileInfoSharedPreferences.getShowDownloadButton(context));
        assertEquals(1, ProfileInfoSharedPreferences.getShowRewardedVideoButton(context));

        assertTrue(itemShown(R.id.action_batak_online_download));
        shadowOf(app.current()).clickMenuItem(R.id.action_batak_online_download);
        app.run(100);
        // outsideIntents holds the intents the app sent out; the first one is the store page the
        // download item opened.
        assertEquals("market://details?id=com.example.cardsonline", app.outsideIntents.get(0).getDataString());
    }

    @Test
    public void downloadItemHiddenWithoutTheRemoteFlag() {
        // An empty value string sets no showDownloadButton flag, so the item stays hidden.
        startWithRemoteConfig("");
        assertFalse(itemShown(R.id.action_batak_online_download));
    }

    @Test
    public void infoAndFeedbackItemsOpenTheirScreens() {
        // These tests start at the menu itself and skip the splash and its remote values.
        app.start(GameMenuActivity.class);
        app.run(1000);
        shadowOf(app.current()).clickMenuItem(R.id.action_info);
        app.run(500);
        assertTrue(app.current() instanceof InfoActivity);
        assertTrue(AppDriver.texts().startsWith("[Oyun Kuralları] [Tekli Batak]"));
        // Going back returns to the menu, so its toolbar can be used again for the feedback item.
        app.current().onBackPressed();
        app.run(500);
        shadowOf(app.current()).clickMenuItem(R.id.action_feedback);
        app.run(500);
        assertTrue(app.current() instanceof FeedbackActivity);
        assertTrue(AppDriver.texts().startsWith("[Geri Bildirim]"));
    }

    @Test
    public void inviteSendsTheRequest() {
        app.start(GameMenuActivity.class);
        app.run(1000);
        assertTrue(itemShown(R.id.action_invite));
        shadowOf(app.current()).clickMenuItem(R.id.action_invite);
        app.run(500);
        // The failure message carries every text on screen, which shows what appeared instead of
        // the success message.
        assertTrue(AppDriver.texts(), AppDriver.texts().contains("Davet İsteğiniz başarıyla gönderilmiştir."));
    }
}
