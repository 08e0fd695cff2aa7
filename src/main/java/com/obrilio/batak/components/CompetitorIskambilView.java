/*
 * Animates a card that an opponent plays, sliding a small card from that player's side of the
 * table toward the centre. The constructor works out extra margins from the game type and, in
 * partner games, from getWhoBid(), then calls init(context). initializeLayoutParams() positions
 * the card at the seat given by turn and starts the slide. After 800 ms a deal sound may play, and
 * after TRANSITION_DURATION the card's model is removed from the competitor's hand and the view is
 * handed to competitor.dropCard.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;

/**
 * Holds game competitor card
 */

public class CompetitorIskambilView extends BaseIskambilView {


    private Player competitor;
    private Context context;
    private int bottomMargin = 0;
    private int leftMargin = 0;

    public CompetitorIskambilView(Context context, BaseBatakGame batakGame, IskambilModel iskambilModel, int indexOfChilds, int turn, Player competitor) {
        super(context, batakGame, iskambilModel, indexOfChilds, turn);

        this.competitor = competitor;
        this.context = context;


        // Outside partner games the bottom offset is always 80 dp. In partner games, whoBid 1 or 3
        // also shifts the card 20 dp left or right, and other values leave both offsets zero. For
        // example, at density 1.5 this gives 120 px and ±30 px.
        if (!(batakGame instanceof EsliBatakGame)) {
            bottomMargin = (int) (80 * BatakApplication.metrics.density);
        } else {
            if (batakGame.getWhoBid() == 2) {
                bottomMargin = (int) (80 * BatakApplication.metrics.density);
            } else if (batakGame.getWhoBid() == 1) {
                bottomMargin = (int) (80 * BatakApplication.metrics.density);
                leftMargin = (int) (20 * BatakApplication.metrics.density);
            } else if (batakGame.getWhoBid() == 3) {
                bottomMargin = (int) (80 * BatakApplication.metrics.density);
                leftMargin = (int) (-20 * BatakApplication.metrics.density);
            }
        }

        // The margins are assigned before init(context), so anything it triggers already sees
        // them.
        init(context);
    }

    @Override
    public void initializeLayoutParams() {
        setCompetitorPlayerCardLayoutParams();
        dropCardAnimation();
    }

    /**
     * Sets the competitor card layout parameters.
     */
    private void setCompetitorPlayerCardLayoutParams() {
        lParams = new FrameLayout.LayoutParams(SMALL_CARD_WIDTH, SMALL_CARD_HEIGHT);
        lParams.gravity = Gravity.CENTER;
        // Turn 0 keeps the card centred with no margins. Turn 1 starts it to the right, e.g. a
        // 1000 px wide game with CARD_WIDTH 100 gives a leftMargin of 600.
        switch (turn) {

            case 0:
                break;

            case 1:
                lParams.leftMargin = batakGameWidth / 2 + CARD_WIDTH;
                lParams.bottomMargin = bottomMargin;
                break;

            case 2:
                // In Gommeli games seat 2 starts from the right, like seat 3, instead of from
                // above.
                if (!(batakGame instanceof GommeliBatakGame)) {
                    lParams.bottomMargin = batakGameHeight / 2 + CARD_HEIGHT;
                    lParams.leftMargin = leftMargin;
                } else {
                    lParams.rightMargin = batakGameWidth / 2 + CARD_WIDTH;
                    lParams.bottomMargin = bottomMargin;
                }
                break;

            case 3:
                lParams.rightMargin = batakGameWidth / 2 + CARD_WIDTH;
                lParams.bottomMargin = bottomMargin;
                break;
        }
        setLayoutParams(lParams);
    }

    /**
     * karti dustu gibi animasyon uygularız
      */
    private void dropCardAnimation() {
        BatakApplication.infoLog("ONLINE BATAK","simulate Animasyonu başlıyor");

        // Each case animates the same margin that setCompetitorPlayerCardLayoutParams set, down to
        // a quarter card plus the seat offset; turn 0 has no slide.
        switch (turn) {
            case 0:
                break;
            case 1:
                Animations.animateLeftMarginWithDelayTranslation(context, this,
                        CARD_WIDTH / 4 + leftMargin, lParams, TRANSITION_DURATION);
                break;
            case 2:
                if (!(batakGame instanceof GommeliBatakGame)) {
                    Animations.animateBottomMarginWithDelayTransition(context, this,
                            CARD_HEIGHT / 4 + bottomMargin, lParams, TRANSITION_DURATION);
                } else {
                    Animations.animateRightMarginWithDelayTranslation(context, this,
                            CARD_WIDTH / 4, lParams, TRANSITION_DURATION);
                }
                break;
            case 3:
                // leftMargin is subtracted because this animates the right margin, so a -20 dp
                // shift widens the target by 20 dp.
                Animations.animateRightMarginWithDelayTranslation(context, this,
                        CARD_WIDTH / 4 - leftMargin, lParams, TRANSITION_DURATION);
                break;
        }


        /**
         * simulate ederken ona ozelliklerini atayip masasaya dusurecegiz
          */
        final CompetitorIskambilView civ = this;
        // The context is cast to BaseActivity, so this view requires one; the sound delay is fixed
        // and does not depend on TRANSITION_DURATION.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferencesUtils.getPreferredSoundEffect(context)) {
                     ((BaseActivity) context).playDealSound();
                }
            }
        }, 800);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The hand is updated only once the slide's duration has passed, right before
                // dropCard receives this view through civ.
                competitor.removeSelectedOwnCard(getIskambilModel());
                BatakApplication.infoLog("ONLINE BATAK","simulate Animasyonu bitti");
                competitor.dropCard(civ, true);
            }
        }, TRANSITION_DURATION);
    }
}
