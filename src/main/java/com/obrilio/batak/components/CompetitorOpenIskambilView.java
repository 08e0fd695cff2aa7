/*
 * Shows one face-up card from another seat's hand, places it in a two-row hand on the right, top
 * or left edge for turn 1, 2 or 3, and moves it to the centre when it is played.
 * initializeLayoutParams sets the step size, puts the card off-screen in
 * setPartnerCardLayoutParams and then slides it into its slot in animateInitializeTranslation.
 * Play happens by drag (onTouch), tap (onClick) or one of the simulate methods, and each of these
 * detaches the listeners and hands the view to the Player through removeSelectedOwnCard and
 * dropCard. The single lParams object is shared by the layout code, the slide-in animator and the
 * drag code, all of which edit its margins in place. startX and startY hold the home position that
 * a rejected drag animates back to.
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.obrilio.batak.Animations;
import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.SettingsActivity;
import com.obrilio.batak.base.BaseActivity;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ScreenUtils;
import com.obrilio.batak.utils.Utils;

public class CompetitorOpenIskambilView extends BaseIskambilView implements View.OnTouchListener, View.OnClickListener
{
    /**
     * Offset between the finger's raw position and the card's margins, taken on ACTION_DOWN so
     * that dragging keeps the card at the same spot under the finger instead of jumping.
     */
    private int _xDelta;
    private int _yDelta;
    /**
     * Slot of this card in the hand, used as the index into every 13-entry array below, so it must
     * be 0 to 12; the default -1 would make those lookups throw.
     */
    private int partnerCardsIndex = -1;
    private int leftMarginOffset;
    private int topMarginOffset;
    private Player player;
    private int turn;
    /**
     * Extra pixel offsets for the drop target, set only when the bidder is seat 1 or 3; in every
     * other case they stay 0.
     */
    private int bottomMargin = 0;
    private int leftMargin = 0;
    /**
     * Target margins used by simulateDropCard; only turns 1 and 3 assign them.
     */
    private int dropLeft;
    private int dropTop;
    /**
     * Home margins of the card: first the off-screen start, then the slide-in end position once
     * the animator finishes.
     */
    private int startX;
    private int startY;
    private Context context;

    /**
     * Multipliers of Y_TRANSITION_STEP giving each slot's slide-in end margin across the hand's
     * axis. The two value groups split the 13 slots into two rows; the ForDuz variants hold one
     * constant value per row, while the others vary within a row so the row edge curves.
     */
    private int[] yTransitionMultiplexArrayForSecondCompStraight = new int[]{3,2,1,1,1,2,3,9,8,7,7,8,9};
    private int[] yTransitionMultiplexArrayForSecondCompStraightForDuz = new int[]{2,2,2,2,2,2,2,9,9,9,9,9,9};
    private  int[] yTransitionMultiplexArrayForSecondCompReverse = new int[]{4,5,6,6,5,4,-3,-2,-1,-1,-1,-2,-3};
    private  int[] yTransitionMultiplexArrayForSecondCompReverseForDuz = new int[]{6,6,6,6,6,6,-2,-2,-2,-2,-2,-2,-2};

    /**
     * Multipliers of X_TRANSITION_STEP giving each slot's place along its row. Straight runs 6.0
     * down to 0.0 for slots 0 to 6 and then 5.5 to 0.5 for slots 7 to 12, so the second row sits
     * half a step between the first; Reverse runs 6 entries and then 7.
     */
    private  float[] xTransitionMultiplexArrayForSecondCompStraight = new float[]{6.0f,5.0f,4.0f,3.0f,2.0f,1.0f,0.0f,5.5f,4.5f,3.5f,2.5f,1.5f,0.5f};
    private  float[] xTransitionMultiplexArrayForSecondCompReverse = new float[]{0.5f,1.5f,2.5f,3.5f,4.5f,5.5f,0.0f,1.0f,2.0f,3.0f,4.0f,5.0f,6.0f};

    /**
     * Rotation in tenths of the final angle: each entry is multiplied by 10, so -3.0 means -30
     * degrees. The row split matches the x arrays of the same direction.
     */
    private  float[] rotateTransitionMultiplexArrayReverse = new float[]{-3.0f,-2.0f,-0.5f,0.5f,2.0f,3.0f,-3.0f,-2.0f,-1.0f,0.0f,1.0f,2.0f,3.0f};
    private  float[] rotateTransitionMultiplexArrayStraight = new float[]{-3.0f,-2.0f,-1.0f,0.0f,1.0f,2.0f,3.0f,-3.0f,-2.0f,-0.5f,0.5f,2.0f,3.0f};

    private  int[] yTransitionMultiplexArrayForFirstComp = new int[]{1,2,3,3,2,1,-3,-2,-1,-1,-1,-2,-3};
    private  int[] yTransitionMultiplexArrayForFirstCompForDuz = new int[]{3,3,3,3,3,3,-2,-2,-2,-2,-2,-2,-2};

    private  int[] yTransitionMultiplexArrayForThirdComp = new int[]{-1,0,1,1,0,-1,-5,-4,-3,-3,-3,-4,-5};
    private  int[] yTransitionMultiplexArrayForThirdCompForDuz = new int[]{1,1,1,1,1,1,-4,-4,-4,-4,-4,-4,-4};

    /**
     * Needs a batakGame whose getWhoBid value is read here, and a partnerCardsIndex from 0 to 12
     * for the later array lookups.
     */
    public CompetitorOpenIskambilView(Context context, BaseBatakGame batakGame, IskambilModel card, int indexOfChilds,int partnerCardsIndex,int turn,Player player)
    {
        super(context, batakGame, card, indexOfChilds,turn);
        this.partnerCardsIndex = partnerCardsIndex;

        this.player = player;
        this.context = context;
        this.turn = turn;

        if(batakGame.getWhoBid() == 1)
        {
            // The density scaling turns these dp values into pixels, so for example -80 becomes
            // -160 px at a density of 2.0.
            bottomMargin = (int)(-80 * BatakApplication.metrics.density);
            leftMargin = (int)(20 * BatakApplication.metrics.density);

        }
        else if(batakGame.getWhoBid() == 3)
        {
            bottomMargin = (int)(-80 * BatakApplication.metrics.density);
            leftMargin = (int)(-20 * BatakApplication.metrics.density);

        }

        init(context);
    }

    @Override
    public void initializeLayoutParams()
    {
        // Must be set before setPartnerCardLayoutParams, whose margin formulas multiply by it; 35
        // dp is 70 px at a density of 2.0.
        X_TRANSITION_STEP = (int)(35 * BatakApplication.metrics.density);
        setPartnerCardLayoutParams();
        // Runs after the layout params exist, because the animator reads and writes lParams.
        animateInitializeTranslation();
    }

    private void setPartnerCardLayoutParams()
    {
        int positionOffset;
        // On large tablets the column is lifted by only 50 dp instead of 100 dp.
        if(ScreenUtils.isLargeScreenTablet(context))
        {
            positionOffset = (int)(50 * BatakApplication.metrics.density);
        }
        else
        {
            positionOffset = (int)(100 * BatakApplication.metrics.density);
        }

        switch (turn)
        {
            // Right seat: the card starts past the right edge, and slots are stacked upward from
            // topMarginOffset. With a 35 px step, slot 3 sits at topMarginOffset - 122 after the
            // int cast of -122.5.
            case 1:
                dropLeft = (batakGameWidth/2) - ( CARD_WIDTH /4) + leftMargin;
                dropTop = (batakGameHeight/2) - (CARD_HEIGHT/2) + bottomMargin;

                // Centres a column six steps plus one card width long, then moves the base to its
                // lower end (+6 steps) and lifts it by positionOffset.
                topMarginOffset = ((batakGameHeight - (X_TRANSITION_STEP * 6) - CARD_WIDTH) / 2) + (X_TRANSITION_STEP * 6) - positionOffset;

                lParams = new FrameLayout.LayoutParams(CARD_WIDTH,CARD_HEIGHT);
                // The 100 px beyond the card height keeps a rotated card fully off-screen before
                // it slides in.
                lParams.leftMargin = batakGameWidth + CARD_HEIGHT + 100;
                lParams.topMargin = topMarginOffset + (int)(xTransitionMultiplexArrayForSecondCompReverse[partnerCardsIndex] * -X_TRANSITION_STEP);

                setLayoutParams(lParams);
                if(PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
                {
                    // This array belongs to this instance only, so zeroing the entry affects only
                    // this card. With CARD_SEQUENCE_DUZ the card lies at a plain -90 degrees.
                    rotateTransitionMultiplexArrayReverse[partnerCardsIndex] = 0;
                }
                rotateAngle = (int)((rotateTransitionMultiplexArrayReverse[partnerCardsIndex] * 10) - 90);
                setRotation(rotateAngle);

                // Records the off-screen start as home, which is used if a drag ends before the
                // slide-in animator finishes.
                startX = lParams.leftMargin;
                startY = lParams.topMargin;

                break;
            // Top seat: the card starts above the screen and its row runs horizontally. The
            // direction preference picks both the x order and the matching rotation table, so slot
            // 0 is the leftmost card in Straight (6.0 steps left) and one half step left in
            // Reverse.
            case 2:
                float[] xTransitionMultiplexArray;
                float[] rotateTransitionMultiplexArray;
               if(PreferencesUtils.getPreferredCardDirectionValue(context) == BaseBatakGame.CARD_DIRECTION_DUZ)
               {
                   xTransitionMultiplexArray = xTransitionMultiplexArrayForSecondCompStraight;
                   rotateTransitionMultiplexArray = rotateTransitionMultiplexArrayStraight;
               }
               else
               {
                   xTransitionMultiplexArray = xTransitionMultiplexArrayForSecondCompReverse;
                   rotateTransitionMultiplexArray = rotateTransitionMultiplexArrayReverse;
               }

                // Centres a row six steps plus one card width long, then moves to its right end;
                // each slot subtracts its multiplier times the step.
                leftMarginOffset = ((batakGameWidth - (X_TRANSITION_STEP * 6) - CARD_WIDTH) / 2) + (  X_TRANSITION_STEP * 6);
                lParams = new FrameLayout.LayoutParams(CARD_WIDTH,CARD_HEIGHT);

                lParams.leftMargin = leftMarginOffset + (int)(xTransitionMultiplexArray[partnerCardsIndex] * -X_TRANSITION_STEP);
                lParams.topMargin = -CARD_HEIGHT - 100;
                setLayoutParams(lParams);
                // rotateAngle is stored even when it is not applied, but onTouch also restores it
                // only when the sequence is not CARD_SEQUENCE_DUZ.
                rotateAngle = (int)(rotateTransitionMultiplexArray[partnerCardsIndex] * 10);
                if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
                {
                    setRotation(rotateAngle);
                }

                startX = lParams.leftMargin;
                startY = lParams.topMargin;

                break;
            // Left seat: a mirror of turn 1, with the card starting past the left edge, slots
            // stacked downward from topMarginOffset, and a base angle of +90 instead of -90.
            case 3:
                // Three quarters of a card width left of centre, compared with one quarter for
                // turn 1.
                dropLeft = (batakGameWidth/2) - ((CARD_WIDTH * 3) / 4) + leftMargin;
                dropTop = (batakGameHeight/2) - (CARD_HEIGHT/2) + bottomMargin;
                topMarginOffset = ((batakGameHeight - (X_TRANSITION_STEP * 6) - CARD_WIDTH) / 2) - positionOffset;

                lParams = new FrameLayout.LayoutParams(CARD_WIDTH,CARD_HEIGHT);

                lParams.leftMargin = -CARD_HEIGHT - 100;
                // Positive multiplier here, where turn 1 uses a negative one, so the left column
                // grows downward.
                lParams.topMargin = topMarginOffset + (int)(xTransitionMultiplexArrayForSecondCompReverse[partnerCardsIndex] * X_TRANSITION_STEP);

                setLayoutParams(lParams);

                if(PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
                {
                    rotateTransitionMultiplexArrayReverse[partnerCardsIndex] = 0;
                }
                // Index 0 gives -30 + 90 = 60 degrees, or exactly 90 with CARD_SEQUENCE_DUZ.
                rotateAngle = (int)((rotateTransitionMultiplexArrayReverse[partnerCardsIndex] * 10) + 90);
                setRotation(rotateAngle);

                startX = lParams.leftMargin;
                startY = lParams.topMargin;

                break;
        }

    }

    private void animateInitializeTranslation()
    {
        // startValue is the current off-screen margin on the axis that moves; forwardValue is the
        // end margin for this slot.
        int startValue = 0;
        int forwardValue = 0;
        int[] yTransitionMultiplexArray;
        switch (turn)
        {
            // Animates leftMargin in from the right edge. With the BUKET table, slot 0 ends at
            // batakGameWidth - 1*Y_TRANSITION_STEP - CARD_HEIGHT/2, and slot 6 (multiplier -3)
            // ends 3 steps further right, which is where the second row begins.
            case 1:
                startValue = lParams.leftMargin;

                if(PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET)
                {
                    yTransitionMultiplexArray = yTransitionMultiplexArrayForFirstComp;
                }
                else
                {
                    yTransitionMultiplexArray = yTransitionMultiplexArrayForFirstCompForDuz;
                }
                forwardValue = batakGameWidth - (yTransitionMultiplexArray[partnerCardsIndex] * Y_TRANSITION_STEP) - (CARD_HEIGHT /2);
                break;
            // Animates topMargin down from above the screen, using the y table for the chosen
            // direction and sequence. Any sequence other than CARD_SEQUENCE_BUKET picks the ForDuz
            // table.
            case 2:
                 startValue = lParams.topMargin;

                if(PreferencesUtils.getPreferredCardDirectionValue(context) == BaseBatakGame.CARD_DIRECTION_DUZ)
                {
                    if(PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET)
                    {
                        yTransitionMultiplexArray = yTransitionMultiplexArrayForSecondCompStraight;
                    }
                    else
                    {
                        yTransitionMultiplexArray = yTransitionMultiplexArrayForSecondCompStraightForDuz;
                    }
                }
                else
                {
                    if(PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET)
                    {
                        yTransitionMultiplexArray = yTransitionMultiplexArrayForSecondCompReverse;
                    }
                    else
                    {
                        yTransitionMultiplexArray = yTransitionMultiplexArrayForSecondCompReverseForDuz;
                    }
                }
                forwardValue = yTransitionMultiplexArray[partnerCardsIndex] * Y_TRANSITION_STEP;
                break;
            // Animates leftMargin in from the left edge; negative multipliers leave the card
            // partly past the edge.
            case 3:
                startValue = lParams.leftMargin;
                if(PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_BUKET)
                {
                    yTransitionMultiplexArray = yTransitionMultiplexArrayForThirdComp;
                }
                else
                {
                    yTransitionMultiplexArray = yTransitionMultiplexArrayForThirdCompForDuz;
                }
                forwardValue = yTransitionMultiplexArray[partnerCardsIndex] * Y_TRANSITION_STEP;
                break;

        }


        ValueAnimator animator = ValueAnimator.ofInt(startValue, forwardValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only turn 2 moves vertically. lParams is the object already set on the view, so
                // changing a margin needs requestLayout to take effect.
                if(turn == 2)
                {
                    lParams.topMargin = (Integer) animation.getAnimatedValue();
                }
                else
                {
                    lParams.leftMargin = (Integer) animation.getAnimatedValue();
                }
                requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Stores the slid-in position as the home that a rejected drag returns to.
                startX = lParams.leftMargin;
                startY = lParams.topMargin;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Staggers the cards by 100 ms per slot after a 250 ms lead, so slot 12 starts at 1450 ms
        // and they arrive one after another.
        animator.setStartDelay((partnerCardsIndex * 100) + 250);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200L);
        animator.start();
    }

    public void setEventListener()
    {
        // Only the top seat's cards take input. Matching cardMovingArray[0] selects dragging; any
        // other value selects tapping.
        if(turn == 2)
        {
            if(SettingsActivity.cardMovingArray[0].equals(PreferencesUtils.getPreferredCardMoving(context)))
            {
                setOnTouchListener(this);
            }
            else
            {
                setOnClickListener(this);
            }
        }
    }

    /**
     * Removes both kinds of input, whichever of them setEventListener attached.
     */
    public void setDisableEventListener()
    {
        setOnTouchListener(null);
        setOnClickListener(null);
    }

    /**
     * Waits TRANSITION_DURATION, moves the card upright to dropLeft/dropTop, then after another
     * TRANSITION_DURATION shrinks it and hands it to the player with dropCard(..., true).
     */
    public void simulateDropCard()
    {
        int duration = TRANSITION_DURATION;
        postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // DROP SOUND
                if(PreferencesUtils.getPreferredSoundEffect(context))
                {
                    ((BaseActivity)context).playDealSound();
                }

                Animations.animateRotation(CompetitorOpenIskambilView.this, 0.0f, ROTATE_DURATION);
                Animations.animateTopMarginTranslation(CompetitorOpenIskambilView.this, dropTop, lParams, TRANSITION_DURATION);
                Animations.animateLeftMarginTranslation(CompetitorOpenIskambilView.this, dropLeft, lParams, TRANSITION_DURATION);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animations.animateScale(CompetitorOpenIskambilView.this, (float) SMALL_CARD_HEIGHT / CARD_HEIGHT, SCALE_DURATION);
                        // Listeners are removed before handing the card over, so a touch or tap on
                        // this card cannot start a second drop.
                        setOnTouchListener(null);
                        setOnClickListener(null);
                        player.removeSelectedOwnCard(getIskambilModel());
                        player.dropCard(CompetitorOpenIskambilView.this,true);
                    }
                }, duration);
            }
        }, TRANSITION_DURATION);
    }

    /**
     * Drops the card at once with no turn or connection checks, moving it to the same centre spot
     * that onClick and the online path use.
     */
    public void simulateDropCardForPartner()
    {
        // DROP SOUND
        if(PreferencesUtils.getPreferredSoundEffect(context))
        {
            ((BaseActivity)context).playDealSound();
        }

        // The target is centred horizontally and lifted a quarter card above centre; the scale is
        // SMALL_CARD_HEIGHT divided by the current view height.
        Animations.animateTransitionWithRotationAndScale(this, batakGameWidth /2 - (getWidth() /2) , batakGameHeight /2 - (CARD_HEIGHT /4) - (getHeight() /2),0.0f,(float)SMALL_CARD_HEIGHT / getHeight(), lParams, TRANSITION_DURATION);

        setOnTouchListener(null);
        setOnClickListener(null);

        player.removeSelectedOwnCard(getIskambilModel());
        player.dropCard(this);
    }

    /**
     * Each guard returns silently, leaving the card in hand. A card whose cardType is not WILL_DROP_CARD is
     * also left untouched.
     */
    public void simulateDropPartnerCardForOnline()
    {
        if (!Utils.checkConnection(context, true, true))
        {
            return;
        }

        if (!batakGame.canSendMessage())
        {
            return;
        }

        if (batakGame.getRelativeTurn() != turn)
        {
            return;
        }

        if (cardType == WILL_DROP_CARD)
        {
            // DROP SOUND
            if(PreferencesUtils.getPreferredSoundEffect(context))
            {
                ((BaseActivity)context).playDealSound();
            }

            Animations.animateTransitionWithRotationAndScale(this, batakGameWidth /2 - (getWidth() /2) , batakGameHeight /2 - (CARD_HEIGHT /4) - (getHeight() /2),0.0f,(float)SMALL_CARD_HEIGHT / getHeight(), lParams, TRANSITION_DURATION);

            setOnTouchListener(null);
            setOnClickListener(null);

            player.removeSelectedOwnCard(getIskambilModel());
            player.dropCard(this);

            // In the tap mode (cardMovingArray[1]) the game also disables the other partner card
            // views so that no second card can be tapped.
            if(SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context)))
            {
                batakGame.setDisableEventListenerForPartnerCardViews();
            }

            // Stops the game's turn timer once the card is played.
            batakGame.cancelTimer(-1);
        }
    }

    /**
     * Tests whether a dragged card overlaps a central box that is CARD_HEIGHT wide and CARD_HEIGHT
     * tall. An axis counts when either edge of the card lies inside the box, so with a width of
     * 1000 and CARD_HEIGHT 200 the box spans 400 to 600, and a card at left 350 with width 100
     * qualifies through its right edge at 450. A card that spans past both sides of the box has no
     * edge inside it and is treated as outside.
     */
    private boolean isCardInDropArea()
    {
        int r = getLeft() + getWidth();
        int b = getTop() + getHeight();

        boolean inHorizontal = false;
        boolean inVertical = false;

        int cleft = ( (batakGameWidth - CARD_HEIGHT) / 2);
        int cright = ( (batakGameWidth + CARD_HEIGHT) / 2);
        int ctop = (batakGameHeight / 2) - (CARD_HEIGHT / 2);
        int cbottom = (batakGameHeight / 2) + (CARD_HEIGHT / 2);

        if(r >= cleft && r <= cright)
        {
            inHorizontal = true;
        }

        if(getLeft() >= cleft && getLeft() <= cright)
        {
            inHorizontal = true;
        }

        if(b >= ctop && b <= cbottom)
        {
            inVertical = true;
        }

        if(getTop() >= ctop && getTop() <= cbottom)
        {
            inVertical = true;
        }

        // A card inside the drop area still needs a connection and the player's turn
        if (inHorizontal && inVertical)
        {
            // These checks run only when the card lies inside the box; any of them failing reports
            // the card as outside, so it is sent back home.
            if (!Utils.checkConnection(context, true, true))
            {
                return false;
            }

            if (!batakGame.canSendMessage())
            {
                return false;
            }

            if (batakGame.getRelativeTurn() != turn)
            {
                return false;
            }
        }

        return (inHorizontal && inVertical);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Raw screen coordinates are used, so the deltas stay valid while the view itself moves
        // under the finger.
        final int X = (int)event.getRawX();
        final int Y = (int)event.getRawY();

        // Masking removes the pointer index bits, so the actions match for multi-touch events too.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:

                // With the finger at x 500 and leftMargin 420, _xDelta is 80; a move to 530 then
                // sets leftMargin to 450.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;

                // Turns the card upright while it is held; the else branch below restores the
                // angle if the drop is rejected.
                Animations.animateRotation(this, 0.0f, ROTATE_DURATION);
                break;
            case MotionEvent.ACTION_MOVE:
                lParams.leftMargin = X - _xDelta;
                lParams.topMargin = Y - _yDelta;

                view.setLayoutParams(lParams);
                break;
            case MotionEvent.ACTION_UP: // Drop Position

                // Short-circuit order matters: isCardInDropArea shows its connection checks only
                // for a card inside the box, and the rules check runs only after both earlier
                // tests pass.
                if (cardType == WILL_DROP_CARD &&
                        isCardInDropArea() &&
                        BatakRules.tryCanUseThisCard(context, turn, batakGame.getTrumpCardType(),
                                batakGame.getDropCards(), iskambilModel,
                                player.getCards(), batakGame.getAllDroppedCards(),
                                batakGame.getGameMode(), batakGame.getWhoBid()))
                {
                    // DROP SOUND
                    if(PreferencesUtils.getPreferredSoundEffect(context))
                    {
                        ((BaseActivity)context).playDealSound();
                    }

                    Animations.animateLeftMarginTranslation(this, batakGameWidth /2 - (getWidth() /2) , lParams, TRANSITION_DURATION);
                    Animations.animateTopMarginTranslation(this, batakGameHeight /2 - (CARD_HEIGHT /4) - (getHeight() /2), lParams, TRANSITION_DURATION);
                    Animations.animateScale(view, (float) SMALL_CARD_HEIGHT / CARD_HEIGHT, SCALE_DURATION);

                    setOnTouchListener(null);
                    setOnClickListener(null);

                    // Resets the game's auto-drop counter because the player played this card by
                    // hand.
                    batakGame.setAutoDropCount(0);

                    player.removeSelectedOwnCard(getIskambilModel());
                    player.dropCard(this);

                    batakGame.cancelTimer(-1);

                    if(SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context)))
                    {
                        batakGame.setDisableEventListenerForPartnerCardViews();
                    }
                }
                else
                {
                    // Restore the rotation unless the card sequence preference is CARD_SEQUENCE_DUZ
                    if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ)
                    {
                        Animations.animateRotation(this, rotateAngle, ROTATE_DURATION);
                    }

                    // User drops card, but not on drop position
                    // Restore left and top margin with animation
                    Animations.animateLeftMarginTranslation(view, startX, lParams, TRANSITION_DURATION);
                    Animations.animateTopMarginTranslation(view, startY, lParams, TRANSITION_DURATION);
                }
                break;
        }
        // Runs for every action, and returning true consumes the event so that the later MOVE and
        // UP events keep reaching this listener.
        batakGame.invalidate();
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // Same guards as simulateDropPartnerCardForOnline; a failed guard leaves the tap with no
        // effect.
        if (!Utils.checkConnection(context, true, true))
        {
            return;
        }

        if (!batakGame.canSendMessage())
        {
            return;
        }

        if (batakGame.getRelativeTurn() != turn) // Cancel click if not on turn
        {
            return;
        }

        // The rules check receives the seat, trump, the cards on the table, this card, the hand,
        // all played cards, the mode and the bidder, and rejects an illegal card without any
        // feedback here.
        if (cardType == WILL_DROP_CARD &&
                BatakRules.tryCanUseThisCard(context, turn, batakGame.getTrumpCardType(),
                        batakGame.getDropCards(), iskambilModel,
                        player.getCards(), batakGame.getAllDroppedCards(),
                        batakGame.getGameMode(), batakGame.getWhoBid()))
        {
            // DROP SOUND
            if(PreferencesUtils.getPreferredSoundEffect(context))
            {
                ((BaseActivity)context).playDealSound();
            }

            Animations.animateTransitionWithRotationAndScale(this, batakGameWidth /2 - (getWidth() /2) , batakGameHeight /2 - (CARD_HEIGHT /4) - (getHeight() /2),0.0f,(float)SMALL_CARD_HEIGHT / getHeight(), lParams, TRANSITION_DURATION);

            setOnTouchListener(null);
            setOnClickListener(null);


            // Unlike onTouch, this disables the partner views and cancels the timer before the
            // card is handed to the player.
            if(SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context)))
            {
                batakGame.setDisableEventListenerForPartnerCardViews();
            }

            batakGame.cancelTimer(-1);
            batakGame.setAutoDropCount(0);

            player.removeSelectedOwnCard(getIskambilModel());
            player.dropCard(this);
        }
    }

}
