/*
 * Runs the main menu's jobs end to end. A test picks guest or new user through the rejectSignIn
 * preference before the menu starts. A new user lands on the Play Games sign-in screen and accepts
 * or cancels it by tapping its button text. Guest data is seeded in Firebase with guestRecord
 * before the start, and name and avatar edits are read back with written afterwards, both under
 * Users and this install's uid. The other tests check the Play Games screens, the server
 * leaderboard and its profile dialog, rewarded-video points, first-run tooltips and the rate-me
 * popup.
 */
package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrilio.batak.utils.ProfileInfoSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main menu's jobs, run through the app's own screens with the outside services on their
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuJobsTest {
    private AppDriver app;

    @Before
    public void setUp() {
        // The Play Games stand-in keeps its player for the whole run.
        SignInActivity.signOut();
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // Signing out again leaves no signed-in player behind for whatever runs next.
        SignInActivity.signOut();
    }

    /**
     * Starts the menu as a guest who declined Play Games before, or (false) as a new user whom the
     * menu asks to sign in.
     */
    private void startMenu(boolean guest) {
        // commit writes the preference synchronously, so the menu reads the new value as soon as
        // it starts.
        prefs().putBoolean("rejectSignIn", guest).commit();
        app.start(GameMenuActivity.class);
        app.run(500);
    }

    private static SharedPreferences.Editor prefs() {
        // Each call returns a new editor, and every caller must commit it for the value to take
        // effect.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private GameMenuActivity menu() {
        // The cast fails the test if a screen other than the menu is on top.
        return (GameMenuActivity) app.current();
    }

    /**
     * Starts the menu and accepts the Play Games sign-in it asks for.
     */
    private GameMenuActivity startSignedIn() {
        startMenu(false);
        assertTrue(app.current() instanceof SignInActivity);
        app.tap("Giriş yap");
        app.run(500);
        return menu();
    }

    /**
     * The value the app wrote at Users/uid/key in the Firebase stand-in.
     */
    private Object written(String key) {
        // A one-element array lets the anonymous listener hand its value back out of the callback.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child("Users").child(BatakApplication.getInstance().uid).child(key)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Firebase gives null here when nothing is stored at the path.
                        value[0] = dataSnapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        // The value is read after this run; if the listener has not fired by then, the method
        // returns null.
        app.run(50);
        return value[0];
    }

    @Test
    public void guestHeaderIsRestoredFromTheFirebaseRecord() {
        // The record a guest left on another run of the app (Users/<uid> in Firebase).
        guestRecord("name", "Ayşe");
        // Avatar index 2 is the picture that assertPicture expects below; the avatar test maps the
        // third avatar to the same drawable.
        guestRecord("avatarIndex", 2);
        guestRecord("win", 7);
        guestRecord("lose", 3);
        guestRecord("score", 300);
        // As a guest, the menu fills its header from this record, not from Play Games.
        startMenu(true);
        assertEquals("Ayşe", AppDriver.text(R.id.profileNameTV));
        assertEquals("7", AppDriver.text(R.id.wonCountTV));
        assertEquals("3", AppDriver.text(R.id.lostCountTV));
        assertEquals("300", AppDriver.text(R.id.scoreTV));
        assertEquals("Subay", AppDriver.text(R.id.levelTV));
        assertEquals("%6", AppDriver.text(R.id.percentTV));
        assertPicture(R.drawable.brunette_girl);
        // The name-edit pencil is expected here for a guest and absent for a signed-in player in
        // the next test.
        assertNotNull(AppDriver.find(R.id.editNameImg));
    }

    @Test
    public void playGamesSignInAtStartShowsThePlayer() {
        // The player's best score on Play Games' score leaderboard, where the player ranks 1.
        Games.Leaderboards.submitScoreImmediate(null, RuntimeEnvironment.getApplication().getString(R.string.score_leaderboard), 900000);
        // A new user is asked to sign in, and the test accepts on the sign-in screen.
        startMenu(false);
        // The menu's automatic sign-in opens the Play Games sign-in through its resolution.
        assertTrue(app.current() instanceof SignInActivity);
        app.tap("Giriş yap");
        app.run(500);
        // The name and picture now come from the signed-in Play Games player, not from a Firebase
        // record.
        assertEquals("Oyuncu", AppDriver.text(R.id.profileNameTV));
        assertPicture(R.drawable.batak);
        // The rank shown is the player's place on the leaderboard that the score was submitted to
        // above.
        assertEquals("1", AppDriver.text(R.id.rankingTV));
        assertEquals("Mareşal", AppDriver.text(R.id.levelTV));
        // A signed-in player gets neither the name-edit pencil nor the sign-in button.
        assertEquals(null, AppDriver.find(R.id.editNameImg));
        assertEquals(null, AppDriver.find(R.id.signinBtn));
    }

    @Test
    public void rejectingSignInOnceKeepsAGuest() {
        startMenu(false);
        // Cancelling the sign-in screen keeps the player a guest with the placeholder name and a
        // sign-in button.
        app.tap("İptal");
        app.run(500);
        assertTrue(app.current() instanceof GameMenuActivity);
        assertEquals("İsim Giriniz", AppDriver.text(R.id.profileNameTV));
        assertNotNull(AppDriver.find(R.id.signinBtn));
        // The next start does not ask again.
        app.start(GameMenuActivity.class);
        app.run(500);
        // The menu stays on top rather than moving to the sign-in screen, because the cancel was
        // remembered.
        assertTrue(app.current() instanceof GameMenuActivity);
    }

    @Test
    public void signInButtonSignsInAndSettingsSignsOut() {
        startMenu(true);
        // The menu's sign-in button opens the same sign-in screen that a new user gets at start.
        app.click(R.id.signinBtn);
        app.run(100);
        app.tap("Giriş yap");
        app.run(500);
        assertEquals("Oyuncu", AppDriver.text(R.id.profileNameTV));
        // Sign-out is reached through the settings screen; afterwards the app is back at the menu.
        app.click(R.id.settingsbutton);
        app.run(500);
        app.tap("Çıkış Yap");
        app.run(500);
        assertTrue(app.current() instanceof GameMenuActivity);
        assertEquals("İsim Giriniz", AppDriver.text(R.id.profileNameTV));
        // The app's own login flag and the Play Games sign-in are both cleared.
        assertFalse(ProfileInfoSharedPreferences.isLogin(menu()));
        assertFalse(SignInActivity.isSignedIn());
    }

    @Test
    public void achievementsAndLeaderboardsOpenThePlayGamesScreens() {
        startSignedIn();
        app.click(R.id.achivementsbutton);
        app.run(100);
        // Each Play Games screen is recognised by its title text.
        assertTrue(AppDriver.texts().contains("Başarılar"));
        // Going back to the menu first makes the leaderboard button reachable.
        app.current().onBackPressed();
        app.run(100);
        app.click(R.id.leaderBoardsbutton);
        app.run(100);
        assertTrue(AppDriver.texts().contains("Skor tabloları"));
    }

    @Test
    public void questsItemOpensTheQuestsScreenWhoseLogoutResultSignsOut() {
        startSignedIn();
        // A freshly signed-in player's quest counter starts invisible.
        assertEquals(View.INVISIBLE, menu().findViewById(R.id.questsCountTV).getVisibility());
        app.tap("Görevler");
        app.run(100);
        assertTrue(app.current() instanceof PlayGamesActivity);
        assertTrue(AppDriver.texts().contains("Görevler"));
        // The Play Games screens answer 10001 when the player signed out inside them.
        app.current().setResult(10001);
        // Finishing hands result code 10001 back to the menu, which then shows the guest
        // placeholder and clears the login flag.
        app.current().finish();
        app.run(500);
        assertEquals("İsim Giriniz", AppDriver.text(R.id.profileNameTV));
        assertFalse(ProfileInfoSharedPreferences.isLogin(menu()));
    }

    @Test
    public void editNameSavesShowsAndWritesTheName() {
        startMenu(true);
        app.click(R.id.editNameImg);
        // The name dialog's field is the first EditText on screen.
        EditText field = AppDriver.findAll(EditText.class).get(0);
        field.setText("Alişanİsmail Uzun");
        // The 17-character input is cut to 11 characters, so the field caps the name's length.
        assertEquals(11, field.getText().length());
        field.setText("Ali");
        app.tap("Tamam");
        app.run(100);
        assertEquals("Ali", AppDriver.text(R.id.profileNameTV));
        // written reads back the Users/uid/name value that the dialog saved.
        assertEquals("Ali", written("name"));
    }

    @Test
    public void avatarChoiceIsShownAndWritten() {
        startMenu(true);
        app.click(R.id.profileImg);
        assertEquals(11, AppDriver.findAll(RadioButton.class).size());
        app.click(R.id.thirdAvatarImg);
        app.click(R.id.continueBtn);
        app.run(100);
        // The third avatar is stored as index 2, counting from zero; Firebase returns whole
        // numbers as Long, hence 2L.
        assertEquals(2L, written("avatarIndex"));
        assertPicture(R.drawable.brunette_girl);
    }

    @Test
    public void guestLeaderboardShowsTheServersRankListAndOpensAProfile() throws Exception {
        // The score is seeded before the menu starts, so the server's list ranks the player by it.
        guestRecord("score", 2000000);
        startMenu(true);
        // Sitting at a table once makes the player and the table's bots known to the server.
        app.createRoom();
        app.run(400);
        // Leaving the table; a running game asks first.
        app.current().onBackPressed();
        app.run(100);
        if (app.current() instanceof OnlineBatakActivity)
            app.tap("Evet");
        app.current().onBackPressed();
        app.run(500);
        // The menu fetched the list at its start and keeps it for an hour; that hour is over.
        ProfileInfoSharedPreferences.setRankUpdateHour(menu(), 0);
        app.click(R.id.leaderBoardsbutton);
        // Waits up to 5000 ms for the fetched list to be shown.
        assertTrue(app.runUntil(() -> AppDriver.find(R.id.leaderboardsLV) != null, 5000));
        // With the highest score the player is first: the own row is marked, the score grouped.
        ListView list = AppDriver.find(R.id.leaderboardsLV);
        View own = list.getChildAt(0);
        TextView ownName = own.findViewById(R.id.profileNameTV);
        assertEquals("Siz", ownName.getText().toString());
        assertEquals(menu().getResources().getColor(R.color.redDarkColor), ownName.getCurrentTextColor());
        assertEquals("#1", ((TextView) own.findViewById(R.id.rankingTV)).getText().toString());
        assertEquals("2.000.000", ((TextView) own.findViewById(R.id.scoreTV)).getText().toString());
        // The header's rank agrees with the list's first place.
        assertEquals("1", ((TextView) menu().findViewById(R.id.rankingTV)).getText().toString());
        // The second row's name is kept so it can be compared with the profile that tapping the
        // row opens.
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.profileNameTV)).getText().toString();
        list.getChildAt(1).performClick();
        app.run(100);
        assertEquals(second, AppDriver.text(R.id.profileNameTV));
        // The opened profile shows that player's name and rank 2.
        assertEquals("2", AppDriver.text(R.id.rankingTV));
        app.click(R.id.continueBtn);
        // The continue button closes the profile dialog.
        assertEquals(null, AppDriver.find(R.id.continueBtn));
    }

    @Test
    public void bonusAchievementIsUnlockedFromPlayedGames() {
        // Ten games won in Play Games' events.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        Games.Events.increment(client, RuntimeEnvironment.getApplication().getString(R.string.won_event), 10);
        // The sign-in comes after the ten wins were counted, so the menu can see them when it
        // checks the achievements.
        startSignedIn();
        app.run(500);
        app.click(R.id.achivementsbutton);
        app.run(100);
        assertTrue(AppDriver.texts(), AppDriver.texts().contains("bonus_10: kazanıldı"));
    }

    @Test
    public void rewardedVideoAddsItsPointsToTheScore() {
        // The rewarded-video button shows only with this remote flag, which the splash stores.
        System.setProperty("batak.remoteConfig", "showRewardedVideoButton=1");
        try {
            prefs().putBoolean("rejectSignIn", true).commit();
            app.start(SplashActivity.class);
            assertTrue(app.runUntil(() -> app.current() instanceof GameMenuActivity, 5000));
            app.run(500);
        } finally {
            System.clearProperty("batak.remoteConfig");
        }
        assertEquals("0", AppDriver.text(R.id.scoreTV));
        app.click(R.id.showRewardVideoButton);
        // Runs past the video so its reward is granted before the score is read.
        app.run(1100);
        // The reward adds 5 points to a starting score of 0.
        assertEquals("5", AppDriver.text(R.id.scoreTV));
        assertTrue(AppDriver.texts().contains("Tebrikler, 5 puan kazandınız!"));
    }

    @Test
    public void firstRunTooltipsShowOnce() {
        startMenu(true);
        app.run(600);
        assertTrue(AppDriver.texts().contains("İsminizi buradan değiştirebilirsiniz."));
        // The second tooltip comes after the first, in a further 5000 ms.
        app.run(5000);
        assertTrue(AppDriver.texts().contains("Avatarınızı değiştirmek için resme dokunun."));
        // A second start runs 7000 ms, past the times of both tooltips; neither shows, and the
        // check looks for a word that both share.
        app.start(GameMenuActivity.class);
        app.run(7000);
        assertFalse(AppDriver.texts().contains("değiştir"));
    }

    @Test
    public void rateMePopupOpensTheStoreOnTheFifthStart() {
        // With appStartCount at 4, this splash start is the fifth.
        prefs().putBoolean("rejectSignIn", true).putInt("appStartCount", 4).commit();
        app.start(SplashActivity.class);
        assertTrue(app.runUntil(() -> app.current() instanceof GameMenuActivity, 5000));
        app.tap("Değerlendir");
        // Tapping the rate button sends out the intent for the app's own store page.
        assertEquals("market://details?id=com.obrilio.batak", app.outsideIntents.get(0).getDataString());
        app.start(SplashActivity.class);
        assertTrue(app.runUntil(() -> app.current() instanceof GameMenuActivity, 5000));
        // The next start does not show the popup again.
        assertFalse(AppDriver.texts().contains("Değerlendir"));
    }

    /**
     * The header's picture shows this drawable (compared at its centre, the avatars being
     * single-coloured shapes).
     */
    private void assertPicture(int drawable) {
        // The cast assumes the avatar is set as a bitmap drawable; any other drawable type fails
        // the test.
        Bitmap shown = ((BitmapDrawable) ((ImageView) AppDriver.find(R.id.profileImg)).getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(menu().getResources(), drawable);
        // Comparing one centre pixel sidesteps any difference in scale between the resource and
        // the shown image.
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Writes a value of this install's Users/uid record, as another run of the app left it.
     */
    private static void guestRecord(String key, Object value) {
        // The value is written before the menu starts, so the menu finds it when it loads the
        // guest.
        FirebaseDatabase.getInstance().getReference().child("Users").child(BatakApplication.getInstance().uid)
                .child(key).setValue(value);
    }
}
