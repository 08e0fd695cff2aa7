package com.obrilio.batak;

import android.view.View;
import android.widget.Button;

import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.OwnIskambilView;

import java.util.List;

/**
 * Plays the human's part of an online game through the app's own views: bids the lowest bid it
 * may (else passes), takes spades as trump, buries the first four cards it may bury, and taps the
 * first card the game shows as playable. The card-moving setting must be "Tıkla".
 */
public class HumanPlayer {

    /**
     * Makes the next move the screen asks for, if any; true if it did.
     */
    public static boolean act() {
        if (AppDriver.find(R.id.pasBtn) != null || AppDriver.find(R.id.zeroBtn) != null)
            return bid();
        View spade = AppDriver.find(R.id.spadeBtn);
        if (spade != null)
            return spade.performClick();
        View changeCards = AppDriver.find(R.id.changeCardBtn);
        if (changeCards != null)
            return bury(changeCards);
        for (BaseIskambilView card : AppDriver.findAll(BaseIskambilView.class)) {
            boolean own = card instanceof OwnIskambilView || card instanceof OwnGommeliIskambilView || card instanceof CompetitorOpenIskambilView;
            if (own && card.getCardType() == 0 && card.hasOnClickListeners() && card.getColorFilter() == null)
                return card.performClick();
        }
        return false;
    }

    private static boolean bid() {
        Button lowest = null;
        for (Button button : AppDriver.findAll(Button.class)) {
            if (button.getTag() == null || !button.isEnabled())
                continue;
            int value = Integer.parseInt(button.getTag().toString());
            boolean pass = value == 0 && button.getId() == R.id.pasBtn;
            if (!pass && (lowest == null || value < Integer.parseInt(lowest.getTag().toString())))
                lowest = button;
        }
        if (lowest != null)
            return lowest.performClick();
        return AppDriver.find(R.id.pasBtn).performClick();
    }

    private static boolean bury(View changeCards) {
        List<OwnGommeliIskambilView> cards = AppDriver.findAll(OwnGommeliIskambilView.class);
        int selected = 0;
        for (OwnGommeliIskambilView card : cards)
            if (card.getCardType() == -1)
                selected++;
        for (OwnGommeliIskambilView card : cards) {
            if (selected == 4)
                break;
            if (card.getCardType() == -2) {
                card.performClick();
                selected++;
            }
        }
        return changeCards.performClick();
    }
}
