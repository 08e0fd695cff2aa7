package com.obrilio.batak;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineGameTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("rejectSignIn", true).commit();
        app = new AppDriver();
        app.start(GameMenuActivity.class);
        app.run(1000);
    }

    private void playToGameOver(int gameMode) {
        app.click(R.id.playWithCompiterbutton);
        assertTrue(app.runUntil(() -> app.current() instanceof RoomsActivity, 10000));
        app.run(1000);
        app.click(R.id.createRoomBtn);
        ((Spinner) AppDriver.find(R.id.gameModeSP)).setSelection(gameMode);
        app.run(100);
        app.click(R.id.createBtn);
        assertTrue(app.runUntil(() -> app.current() instanceof OnlineBatakActivity, 20000));
        boolean over = app.runUntil(() -> {
            HumanPlayer.act();
            
            return AppDriver.texts().contains("Oyun Bitti");
        }, 600000);
        System.out.println(AppDriver.texts());
        assertTrue(over);
    }

    @Test
    public void tekliBatakAgainstBotsRunsToTheFinalRanking() {
        playToGameOver(0);
    }
}
