/*
 * Runs the app from the splash screen with stored scores of 3 wins, 2 losses and 420 points,
 * declines the Play Games sign-in, and checks that the menu's profile header shows the guest's
 * placeholder name, these counts, the level and its percentage.
 */
package com.obrilio.batak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.android.gms.common.SignInActivity;
import com.obrilio.batak.model.Scores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void theSplashLeadsToTheMenuWithTheGuestsProfileHeader() throws Exception {
        // The shared scores object is changed and set back before the splash starts, so the menu
        // reads these values when it builds its header.
        Scores scores = BatakApplication.getInstance().getScores();
        scores.win = 3;
        scores.lose = 2;
        scores.score = 420;
        BatakApplication.getInstance().setScores(scores);

        AppDriver app = new AppDriver();
        app.start(SplashActivity.class);
        // An alpha of 255 means the logo is fully opaque.
        assertEquals("the logo shows", 255, ((ImageView) AppDriver.find(R.id.splashImg)).getImageAlpha());
        // The menu asks for the Play Games sign-in at once; declined, the player stays a guest.
        assertTrue(app.runUntil(() -> app.current() instanceof SignInActivity, 5000));
        // Tapping the cancel label declines the sign-in.
        app.tap("İptal");
        assertTrue(app.runUntil(() -> app.current() instanceof GameMenuActivity, 5000));
        // A further second of run time lets the menu fill its header before the checks.
        app.run(1000);

        // With no name stored, the name view shows this prompt.
        assertEquals("İsim Giriniz", AppDriver.text(R.id.profileNameTV));
        assertEquals("3", AppDriver.text(R.id.wonCountTV));
        assertEquals("2", AppDriver.text(R.id.lostCountTV));
        assertEquals("420", AppDriver.text(R.id.scoreTV));
        // 420 lies in level 3 (270..769): Subay, 30% of the way.
        assertEquals("Subay", AppDriver.text(R.id.levelTV));
        // The percentage is (420 - 270) / (770 - 270) = 150 / 500, that is 30.
        assertEquals("%30", AppDriver.text(R.id.percentTV));
        // Even a guest's header shows a profile image.
        assertNotNull(((ImageView) AppDriver.find(R.id.profileImg)).getDrawable());
    }
}
