/*
 * Drives the settings screen through AppDriver, always reached from the menu's settings button,
 * with taps addressed by the text a row shows. Each check runs twice over: once on the summaries
 * the screen prints (AppDriver.texts) and once on the PreferencesUtils getters, so a setting that
 * is shown but not stored, or stored under another value, fails. setUp makes each test start as a
 * guest; the sign-out test turns that off before opening the menu. The store-link test reads the
 * outside intents in the order of its taps.
 */
package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.constants.Constants;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings screen, opened with the menu's settings button: each setting changed there, shown,
 * and read back by what the game views call; the store links; the sign-out entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {
    /**
     * Preference writes and reads share this application; Robolectric gives each test a new one,
     * which is what lets preferencesReadBack see the unsaved defaults.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() {
        // Declining the sign-in up front keeps the menu from asking for it, so the menu's buttons
        // are reachable at once.
        ProfileInfoSharedPreferences.setRejectSignIn(context, true);
        app = new AppDriver();
    }

    private void openSettings() {
        app.start(GameMenuActivity.class);
        app.run(1000);
        app.click(R.id.settingsbutton);
        // Checked before the 500 ms run, so the click must already have started the settings
        // screen; the run then lets its list lay out its rows.
        assertTrue(app.current() instanceof SettingsActivity);
        app.run(500);
    }

    /**
     * Picks an entry of a list setting: taps its row, then the entry in the dialog.
     */
    private void choose(String setting, String entry) {
        // The row opens the entry dialog, so the entry's label only exists on screen after the
        // first tap.
        app.tap(setting);
        app.tap(entry);
    }

    @Test
    public void eachSettingIsShownSavedAndReadByTheGame() {
        openSettings();
        // The defaults appear as summaries before anything is changed: drag-and-drop moving and
        // normal size.
        assertTrue(AppDriver.texts().contains("[Kart Hareketi] [Sürükle Bırak] [Kart Boyutu] [Normal]"));
        choose("Kart Hareketi", "Tıkla");
        choose("Kart Boyutu", "Büyük");
        choose("Kartları Sırala", "Büyükten Küçüğe");
        choose("Kart Dizilişi", "Buket");
        // These two are check boxes, not lists: one tap flips each from its default (on) to off,
        // as the two assertFalse lines below expect.
        app.tap("Titreşim");
        app.tap("Ses Efektleri");
        String shown = "[Kart Hareketi] [Tıkla] [Kart Boyutu] [Büyük] [Kartları Sırala] [Büyükten Küçüğe] [Kart Dizilişi] [Buket]";
        assertTrue(AppDriver.texts(), AppDriver.texts().contains(shown));

        assertEquals("Tıkla", PreferencesUtils.getPreferredCardMoving(context));
        // The size is a float multiplier, compared with zero tolerance because the getter must
        // return exactly the constant.
        assertEquals(BaseBatakGame.CARD_BIG_SIZE_MULTIPLEXER, PreferencesUtils.getPreferredCardSizeValue(context), 0);
        assertEquals(BaseBatakGame.BIG_TO_SMALL, PreferencesUtils.getPreferredCardSortValue(context));
        assertEquals(BaseBatakGame.CARD_SEQUENCE_BUKET, PreferencesUtils.getPreferredCardSequenceValue(context));
        assertFalse(PreferencesUtils.getPreferredVibration(context));
        assertFalse(PreferencesUtils.getPreferredSoundEffect(context));

        // Back in the menu (the toolbar's arrow) and in again: the screen shows what was saved.
        AppDriver.findAll(ImageButton.class).get(0).performClick();
        app.run(500);
        assertTrue(app.current() instanceof GameMenuActivity);
        app.click(R.id.settingsbutton);
        app.run(500);
        // Comparing with the same string as before shows the reopened screen reads the stored
        // values, not the ones left in the old screen.
        assertTrue(AppDriver.texts(), AppDriver.texts().contains(shown));
    }

    @Test
    public void storeLinksOpenTheStore() {
        // Without this flag the store rows are hidden, as the guest test checks.
        ProfileInfoSharedPreferences.setShowDownloadButton(context, Constants.SHOW_DOWNLOAD_BUTTON);
        openSettings();
        app.tap("Oyunu Değerlendir");
        app.tap("Pişti İndir");
        app.tap("101 Okey İndir");
        app.tap("Batak İndir");
        StringBuilder links = new StringBuilder();
        for (Intent intent : app.outsideIntents)
            links.append(intent.getAction()).append(' ').append(intent.getData()).append('\n');
        assertEquals("android.intent.action.VIEW market://details?id=com.example.batak\n"
                + "android.intent.action.VIEW market://details?id=com.example.pisti\n"
                + "android.intent.action.VIEW market://details?id=com.example.okey.yuzbir\n"
                + "android.intent.action.VIEW market://details?id=com.game.pisti\n", links.toString());
    }

    @Test
    public void signedInPlayerSignsOutThroughSettings() {
        // Here the menu must offer its sign-in button, whose tap logs the player in.
        ProfileInfoSharedPreferences.setRejectSignIn(context, false);
        app.start(GameMenuActivity.class);
        app.run(1000);
        app.tap("Giriş yap");
        app.run(1000);
        assertTrue(ProfileInfoSharedPreferences.isLogin(context));
        // A signed-in menu has no sign-in button.
        assertTrue(AppDriver.find(R.id.signinBtn) == null);

        app.click(R.id.settingsbutton);
        app.run(500);
        // Signing out lands back on the menu with the login cleared, the sign-in button back and
        // the name prompt shown.
        app.tap("Çıkış Yap");
        app.run(1000);
        assertTrue(app.current() instanceof GameMenuActivity);
        assertFalse(ProfileInfoSharedPreferences.isLogin(context));
        assertTrue(AppDriver.find(R.id.signinBtn) != null);
        assertTrue(AppDriver.texts().contains("İsim Giriniz"));
    }

    @Test
    public void guestGetsNoSignOutAndStoreLinksOnlyWhenAllowed() {
        ProfileInfoSharedPreferences.setShowDownloadButton(context, Constants.NOT_SHOW_DOWNLOAD_BUTTON);
        openSettings();
        // The list only binds rows near the screen, so without scrolling to the end the missing
        // rows would be absent merely for being off screen.
        AppDriver.findAll(RecyclerView.class).get(0).scrollBy(0, 10000);
        app.run(100);
        String texts = AppDriver.texts();
        assertTrue(texts, texts.contains("Ses Efektleri"));
        assertFalse(texts.contains("Oyunu Değerlendir"));
        assertFalse(texts.contains("Batak İndir"));
        assertFalse(texts.contains("Çıkış Yap"));
    }

    /**
     * Unsaved settings read as the first entries; the sound switched off in a game shows here.
     */
    @Test
    public void preferencesReadBack() {
        // Read before the settings screen was ever opened, so these are the getters' own defaults.
        assertEquals("Sürükle Bırak", PreferencesUtils.getPreferredCardMoving(context));
        assertEquals(BaseBatakGame.CARD_NORMAL_SIZE_MULTIPLEXER, PreferencesUtils.getPreferredCardSizeValue(context), 0);
        assertEquals(BaseBatakGame.SMALL_TO_BIG, PreferencesUtils.getPreferredCardSortValue(context));
        assertEquals(BaseBatakGame.CARD_SEQUENCE_DUZ, PreferencesUtils.getPreferredCardSequenceValue(context));
        assertTrue(PreferencesUtils.getPreferredVibration(context));

        PreferencesUtils.setPreferredSoundEffect(context, false);
        openSettings();
        List<CheckBox> boxes = AppDriver.findAll(CheckBox.class);
        // The boxes come in list order, vibration then sound: vibration keeps its default, sound
        // shows the value set outside the screen.
        assertTrue(boxes.get(0).isChecked());
        assertFalse(boxes.get(1).isChecked());
    }
}
