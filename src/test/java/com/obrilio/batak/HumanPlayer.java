package com.obrilio.batak;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.components.OwnGommeliIskambilView;
import com.obrilio.batak.components.OwnIskambilView;

import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.utils.PreferencesUtils;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the human's part of an online game through the app's own views: bids the lowest bid it
 * may (else passes), takes spades as trump, buries the first four cards it may bury, and plays
 * the first card the game shows as playable, by a tap or by dragging it to the table, as the
 * card-moving setting says.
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
        boolean tap = SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(RuntimeEnvironment.getApplication()));
        for (BaseIskambilView card : AppDriver.findAll(BaseIskambilView.class)) {
            if (card.getCardType() != BaseIskambilView.WILL_DROP_CARD || card.getColorFilter() != null)
                continue;
            BaseBatakGame game = (BaseBatakGame) card.getParent();
            boolean mine = (card instanceof OwnIskambilView || card instanceof OwnGommeliIskambilView) && game.getRelativeTurn() == 0;
            boolean partners = card instanceof CompetitorOpenIskambilView && game.getWhoBid() == 0 && game.getRelativeTurn() == 2;
            if (!mine && !partners || !game.isTrumpSelected() || !game.canSendMessage())
                continue;
            if (tap)
                return card.hasOnClickListeners() && card.performClick();
            return drag(card, game);
        }
        return false;
    }

    /**
     * Drags the card from where it lies to the middle of the table and lets it go there.
     */
    private static boolean drag(BaseIskambilView card, BaseBatakGame game) {
        int[] from = new int[2];
        card.getLocationOnScreen(from);
        int[] table = new int[2];
        game.getLocationOnScreen(table);
        float x = from[0] + card.getWidth() / 2f, y = from[1] + card.getHeight() / 2f;
        float toX = table[0] + game.getWidth() / 2f, toY = table[1] + game.getHeight() / 2f - card.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        // The drop is judged by where the card was laid out.
        game.measure(View.MeasureSpec.makeMeasureSpec(game.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(game.getHeight(), View.MeasureSpec.EXACTLY));
        game.layout(game.getLeft(), game.getTop(), game.getRight(), game.getBottom());
        return card.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, toX, toY, 0));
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
            if (card.getCardType() == BaseIskambilView.SELECTED_CARD)
                selected++;
        for (OwnGommeliIskambilView card : cards) {
            if (selected == GommeliBatakGame.TOTAL_INVISIBLE_CARD_COUNT)
                break;
            if (card.getCardType() == BaseIskambilView.WILL_SELECTION_CARD) {
                card.performClick();
                selected++;
            }
        }
        return changeCards.performClick();
    }
}
