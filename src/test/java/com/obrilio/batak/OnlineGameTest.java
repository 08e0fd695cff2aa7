package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.OwnIskambilView;
import com.obrilio.batak.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Online play from the main menu: the rooms screen, a new one-hand Tekli Batak room, and the game
 * against the server stand-in's bots, with its standings panel and sound icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineGameTest {
    private AppDriver app;

    /**
     * Opens the menu of a guest who declines the sign-in.
     */
    private void openTheMenu() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("rejectSignIn", true).commit();
        app = new AppDriver();
        app.start(GameMenuActivity.class);
        app.run(1000);
    }

    /**
     * Opens a new Tekli Batak room of the given number of hands (the position in the dialog's list).
     */
    private void openANewRoom(int handCountPosition) {
        openTheMenu();
        app.createRoom(R.id.handCountSP, handCountPosition);
    }

    private static int count(int id) {
        return Integer.parseInt(AppDriver.text(id));
    }

    @Test
    public void tekliBatakAgainstBotsRunsToTheFinalRankingAndCountsTheResult() {
        openANewRoom(0);
        assertTrue(app.runUntil(() -> {
            HumanPlayer.act();
            return AppDriver.texts().contains("Oyun Bitti");
        }, 600000));
        assertTrue(AppDriver.texts().contains("4."));

        app.current().onBackPressed();
        assertTrue(app.runUntil(() -> app.current() instanceof RoomsActivity, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(() -> app.current() instanceof GameMenuActivity, 5000));
        app.run(2000);
        assertEquals("the game is counted as won or lost", 1, count(R.id.wonCountTV) + count(R.id.lostCountTV));
    }

    @Test
    public void roomsReopenedByAGameScreenWithoutARoomStillOpenANewRoom() {
        openTheMenu();
        app.click(R.id.playWithCompiterbutton);
        assertTrue(app.runUntil(() -> app.current() instanceof RoomsActivity, 10000));
        app.run(1000);
        RoomsActivity first = (RoomsActivity) app.current();
        // The game notification's intent: with no room the game screen opens the rooms screen on a
        // new task, whose old screens are destroyed after it is created.
        app.start(new Intent(RuntimeEnvironment.getApplication(), OnlineBatakActivity.class).putExtra("from", 1));
        assertTrue(app.runUntil(() -> app.current() instanceof RoomsActivity && app.current() != first, 5000));
        app.createRoomHere(R.id.gameModeSP, 0);
    }

    @Test
    public void theStandingsPanelAndTheSoundIconWorkDuringAGame() {
        openANewRoom(0);
        assertTrue(app.runUntil(() -> cardsInHand() == 13, 30000));
        app.click(R.id.rankingImg);
        assertTrue(AppDriver.texts().contains("[Puan Durumu] [El 1 / 1]"));
        assertEquals("a row for each seat", 4, ((ViewGroup) AppDriver.find(R.id.rankingRowsLL)).getChildCount());
        app.tap("Kapatmak için dokunun");
        assertFalse(AppDriver.texts().contains("Puan Durumu"));

        boolean sound = PreferencesUtils.getPreferredSoundEffect(app.current());
        app.click(R.id.volumeImg);
        assertEquals(!sound, PreferencesUtils.getPreferredSoundEffect(app.current()));
        ImageView volume = AppDriver.find(R.id.volumeImg);
        assertEquals(sound ? R.drawable.volume_off : R.drawable.volume_high, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    private static int cardsInHand() {
        int count = 0;
        for (OwnIskambilView card : AppDriver.findAll(OwnIskambilView.class))
            if (card.getCardType() == BaseIskambilView.WILL_DROP_CARD)
                count++;
        return count;
    }

    @Test
    public void anIdlePlayerIsPlayedForByTheTimerAndRemovedAfterThreeTimeOuts() {
        // A card forced by the rules is played at once and clears the count, so three hands leave
        // room enough for three time-outs in a row.
        openANewRoom(1);
        assertTrue(app.runUntil(() -> cardsInHand() == 13, 30000));
        assertTrue(app.runUntil(() -> AppDriver.texts().contains("Odadan atıldınız!"), 900000));
        assertTrue("a card was played for him", cardsInHand() < 13);
    }
}
