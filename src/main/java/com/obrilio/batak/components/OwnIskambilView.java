/*
 * Represents one card in the local player's hand. On creation it places the card below the screen
 * at its slot in a fanned or flat hand and slides it up, with each card starting a little later
 * than the one before. Depending on the card-moving preference, the player plays it either by
 * dragging it into the centre drop area or by tapping it. A play checks the turn and
 * BatakRules.tryCanUseThisCard, then animates the card to the table centre (with partnership
 * offsets in EsliBatakGame), removes its listeners, and hands it to Player through
 * removeSelectedOwnCard and dropCard. startX/startY hold the resting spot that a rejected drag
 * returns to.
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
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
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.Utils;

public class OwnIskambilView extends BaseIskambilView implements View.OnTouchListener, View.OnClickListener {
	/**
	 * Offset between the raw touch point and the card's margins, captured on ACTION_DOWN, so the
	 * card keeps the same grab point under the finger while dragged.
	 */
	private int _xDelta;
	private int _yDelta;	
	/**
	 * Horizontal padding that centres the hand; set in setOwnCardLayoutParams.
	 */
	private int leftMarginOffset;
	/**
	 * Resting position, refreshed when the slide-in animation ends; a rejected drag animates back
	 * here.
	 */
	private int startX;
	private int startY;
	private Context context;
	
	/**
	 * Per-slot multiples of Y_TRANSITION_STEP above a bottom-flush card, 13 entries, one per hand
	 * slot: slots 0-5 form a raised arched row (4,5,6,6,5,4) and slots 6-12 a lower row, partly
	 * pushed below the bottom edge by the negative values.
	 */
	private int[] yTransitionMultiplexArray = {4, 5, 6, 6, 5, 4, -2, -1, 0, 0, 0, -1, -2};
	private int[] yTransitionMultiplexArrayForDuz = {6, 6, 6, 6, 6, 6, -1, -1, -1, -1, -1, -1, -1};
	
	/**
	 * Slots 0-5 sit half a step right of slots 6-12, so the upper row falls between the lower
	 * row's cards; slot 0 gets 0.5 * X_TRANSITION_STEP plus leftMarginOffset.
	 */
	private float[] xTransitionMultiplexArray = {0.5f, 1.5f, 2.5f, 3.5f, 4.5f, 5.5f, 0, 1, 2, 3, 4, 5, 6};
	/**
	 * Multiplied by 10 to give degrees, e.g. slot 0 turns -30 and slot 9 turns 0.
	 */
	private float[] rotateTransitionMultiplexArray = {-3, -2, -0.5f, 0.5f, 2, 3, -3, -2, -1, 0, 1, 2, 3};
	
	/**
	 * -1 means no slot, and initializeLayoutParams then skips layout and animation.
	 */
	private int myCardsIndex = -1;
	/**
	 * Extra offsets added to the table-centre target when the card is played; set per bidder in
	 * EsliBatakGame.
	 */
	private int bottomMargin = 0;
	private int leftMargin = 0;

	private Player me;
	
	public OwnIskambilView(
			Context context, 
			BaseBatakGame batakGame, 
			IskambilModel iskambilModel, 
			int indexOfChilds, 
			int myCardsIndex,			
			int turn, 
			Player me) {		
		super(context, batakGame, iskambilModel, indexOfChilds, turn);
		this.myCardsIndex = myCardsIndex;
		this.me = me;
		this.context = context;
		// Outside EsliBatakGame the played card always lands 80dp higher; EsliBatakGame sets its
		// offsets at play time instead.
		if(!(batakGame instanceof EsliBatakGame)){
			this.bottomMargin = (int)(-80f * BatakApplication.metrics.density);
		}
		init(context);
	}
	
	@Override
	public void initializeLayoutParams() {
		// Only slots 0..12 index the transition arrays; any other value leaves the view
		// unpositioned.
		if(myCardsIndex < xTransitionMultiplexArray.length && myCardsIndex >= 0){
			setOwnCardLayoutParams();	
			animateInitializeTranslation();
		}
	}
	
	private void setOwnCardLayoutParams(){
		// Centres six steps plus one card width, e.g. width 1080, step 100, card 200 gives
		// (1080-600-200)/2 = 140.
		leftMarginOffset = ( batakGameWidth - (X_TRANSITION_STEP * 6) - CARD_WIDTH ) / 2;
		lParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
		lParams.leftMargin = ((int)(xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP)) + leftMarginOffset;
		// Starts 100px below the game view's bottom, so the card is out of sight before sliding
		// up.
		lParams.topMargin = batakGame.getHeight() + 100;
		setLayoutParams(lParams);
		rotateAngle = (int)(rotateTransitionMultiplexArray[myCardsIndex] * 10);
		if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ){
			setRotation(rotateAngle);
		}
		startX = lParams.leftMargin;
		startY = lParams.topMargin;
	}
	
	private void animateInitializeTranslation() {
		int[] yMultiplexArray;
		// CARD_SEQUENCE_DUZ uses the flat layout: the upper row is raised 6 steps and the lower row
		// dropped 1 step, with no rotation.
		if(PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ){
			yMultiplexArray = yTransitionMultiplexArrayForDuz;
		} else {
			yMultiplexArray = yTransitionMultiplexArray;
		}
		// Target top is the bottom-flush position minus multiplier * step, e.g. slot 2 (6) ends
		// six steps higher, and slot 6 (-2) ends two steps below flush.
		ValueAnimator va = ValueAnimator.ofInt(lParams.topMargin, ((batakGameHeight - CARD_HEIGHT) - (yMultiplexArray[myCardsIndex] * Y_TRANSITION_STEP)));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Mutates the shared lParams in place and only requests layout, so every animator
				// and drag step works on the same params object.
				lParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
	        	requestLayout();				
			}			
		});
        va.addListener(new Animator.AnimatorListener() {			
			@Override
			public void onAnimationStart(Animator animator) {}
			@Override
			public void onAnimationRepeat(Animator animator) {}
			@Override
			public void onAnimationEnd(Animator animator) {
				// Without this, a rejected drag would snap back to the off-screen start recorded
				// before the animation.
				startX = lParams.leftMargin;
				startY = lParams.topMargin;
			}
			@Override
			public void onAnimationCancel(Animator animator) {}
		});
        // Staggers the deal: slot i waits i*100 ms, so slot 12 starts after 1200 ms.
        va.setStartDelay(myCardsIndex * 100);
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(200L);
        va.start();
	}
	
	public void setEventListener(){
		// Only one listener is active at a time: the first card-moving option enables dragging,
		// and any other value enables tapping.
		if(SettingsActivity.cardMovingArray[0].equals(PreferencesUtils.getPreferredCardMoving(context))){
			setOnTouchListener(this);
			setOnClickListener(null);
		}else{
			setOnClickListener(this);
			setOnTouchListener(null);
		}
	}
	
	public void setDisableEventListener(){
		setOnTouchListener(null);
		setOnClickListener(null);
	}
	
	/**
	 * Plays the card with no connection, turn or rule check and passes true as dropCard's second
	 * argument, unlike the interactive paths.
	 */
	public void simulateDropCard(){
		if(batakGame instanceof EsliBatakGame){
			// whoBid 2 lands straight up, 1 shifts 20dp right, and 3 shifts 20dp left; other
			// values keep the offsets already stored.
			if(batakGame.getWhoBid() == 2){
				bottomMargin = (int)(-80f * BatakApplication.metrics.density);
			} else if(batakGame.getWhoBid() == 1){
				bottomMargin = (int)(-80f * BatakApplication.metrics.density);
				leftMargin = (int)(20f * BatakApplication.metrics.density);
			} else if(batakGame.getWhoBid() == 3){
				bottomMargin = (int)(-80f * BatakApplication.metrics.density);
				leftMargin = (int)(-20f * BatakApplication.metrics.density);
			}
		}
		if(PreferencesUtils.getPreferredSoundEffect(context)){
			((BaseActivity) context).playDealSound();
		}
		if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ){
			Animations.animateRotation(this, 0, ROTATE_DURATION);
		}
		// Target top is half the game height plus a sixth of the card height, minus half this
		// view's height, plus bottomMargin; e.g. 1600, 300 and 300 give 800+50-150 = 700 before
		// the offset.
		Animations.animateTopMarginTranslation(this, ((batakGameHeight / 2) + (CARD_HEIGHT / 6)) - (getHeight() / 2) + bottomMargin, lParams, TRANSITION_DURATION);
		Animations.animateLeftMarginTranslation(this, (batakGameWidth / 2) - (getWidth() / 2) + leftMargin, lParams, TRANSITION_DURATION);
		setOnTouchListener(null);
		setOnClickListener(null);
		me.removeSelectedOwnCard(getIskambilModel());
		me.dropCard(this, true);
    	// The shrink waits for the translation to finish, so it happens at the table centre.
    	new Handler().postDelayed(new Runnable() {
    		public void run() {
    			Animations.animateScale(OwnIskambilView.this, SMALL_CARD_HEIGHT / (float) CARD_HEIGHT, SCALE_DURATION);
    		}
    	}, TRANSITION_DURATION);
	}
	
	public void simulateDropCardForOnline(){
		if(batakGame instanceof EsliBatakGame){
			if(batakGame.getWhoBid() == 2){
				bottomMargin = (int)(-80f * BatakApplication.metrics.density);
			} else if(batakGame.getWhoBid() == 1){
				bottomMargin = (int)(-80f * BatakApplication.metrics.density);
				leftMargin = (int)(20f * BatakApplication.metrics.density);
			} else if(batakGame.getWhoBid() == 3){
				bottomMargin = (int)(-80f * BatakApplication.metrics.density);
				leftMargin = (int)(-20f * BatakApplication.metrics.density);
			}
		}
		// Connection and send checks run before anything moves; only a WILL_DROP_CARD card is
		// played.
		if(!Utils.checkConnection(context, true, true)) return;
		if(!batakGame.canSendMessage()) return;
		if(cardType == WILL_DROP_CARD){
			if(PreferencesUtils.getPreferredSoundEffect(context)){
				((BaseActivity) context).playDealSound();
			}
			if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ){
				Animations.animateRotation(this, 0, ROTATE_DURATION);
			}
			Animations.animateTopMarginTranslation(this, ((batakGameHeight / 2) + (CARD_HEIGHT / 6)) - (getHeight() / 2) + bottomMargin, lParams, TRANSITION_DURATION);
			Animations.animateLeftMarginTranslation(this, (batakGameWidth / 2) - (getWidth() / 2) + leftMargin, lParams, TRANSITION_DURATION);
			setOnTouchListener(null);
			setOnClickListener(null);
			me.removeSelectedOwnCard(getIskambilModel());
			me.dropCard(this);
			// In tap mode, every own card is locked so no second card can be tapped while this one
			// is in flight.
			if(SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context))){
				batakGame.setDisableEventListenerForOwnCardViews();
			}
        	new Handler().postDelayed(new Runnable() {
        		public void run() {
        			Animations.animateScale(OwnIskambilView.this, SMALL_CARD_HEIGHT / (float) CARD_HEIGHT, SCALE_DURATION);
        		}
        	}, TRANSITION_DURATION);
		}
	}
	
	/**
	 * Drop area is a band CARD_HEIGHT wide centred horizontally, running vertically from
	 * CARD_HEIGHT/2 to half the game height; it is a hit if either vertical edge and either
	 * horizontal edge of the card fall inside, e.g. width 1080 and card height 300 give 390..690.
	 */
	private boolean isCardInDropArea(){
		int x1 = getLeft();
		int x2 = getWidth() + x1;
		int y1 = getTop();
		int y2 = getHeight() + y1;
		int w1 = (batakGameWidth - CARD_HEIGHT) / 2;
		int w2 = (batakGameWidth + CARD_HEIGHT) / 2;
		int h1 = (CARD_HEIGHT / 2);
		int h2 = (batakGameHeight / 2);
		boolean isWidthInCoordinate = false;
		boolean isHeightInCoordinate = false;
		if(x2 >= w1 && x2 <= w2){
			isWidthInCoordinate = true;
		}
		if(x1 >= w1 && x1 <= w2){
			isWidthInCoordinate = true;
		}
		if(y2 >= h1 && y2 <= h2){
			isHeightInCoordinate = true;
		}
		if(y1 >= h1 && y1 <= h2){
			isHeightInCoordinate = true;
		}
		// The connection, send and turn checks run only after a hit, so dragging elsewhere never
		// triggers them; any failure counts as a miss and the card returns home.
		if(isWidthInCoordinate && isHeightInCoordinate){
			if(!Utils.checkConnection(context, true, true)){
				return false;
			}
		}
		if(isWidthInCoordinate && isHeightInCoordinate){
			if(!batakGame.canSendMessage()){
				return false;
			}
		}
		if(isWidthInCoordinate && isHeightInCoordinate){
			if (batakGame.getRelativeTurn() != turn) return false;
		}
		return isWidthInCoordinate && isHeightInCoordinate;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates stay consistent while the view itself moves, unlike view-local
		// coordinates.
		final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {        
        case MotionEvent.ACTION_DOWN:
	        // E.g. finger at 500 with leftMargin 440 gives delta 60; moving the finger to 600 sets
	        // the margin to 540.
	        _xDelta = X - lParams.leftMargin;
	        _yDelta = Y - lParams.topMargin;
	        // Straightens the card while it is held; flat sequence cards are never rotated.
	        if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ){
	        	Animations.animateRotation(this, 0, ROTATE_DURATION);
	        }
	        break;        
        	case MotionEvent.ACTION_UP:
        		// only own cards can be dropped; anything else returns to its start position
        		if(cardType == WILL_DROP_CARD && isCardInDropArea() &&
        					BatakRules.tryCanUseThisCard(
        							context, 
        							turn, 
        							batakGame.getTrumpCardType(), 
        							batakGame.getDropCards(), 
        							iskambilModel, 
        							me.getCards(), 
        							batakGame.getAllDroppedCards(),
        							batakGame.getGameMode(),
        							batakGame.getWhoBid())){
    					if(batakGame instanceof EsliBatakGame){
    						if(batakGame.getWhoBid() == 2){
    							bottomMargin = (int)(-80f * BatakApplication.metrics.density);
    						} else if(batakGame.getWhoBid() == 1){
    							bottomMargin = (int)(-80f * BatakApplication.metrics.density);
    							leftMargin = (int)(20f * BatakApplication.metrics.density);
    						} else if(batakGame.getWhoBid() == 3){
    							bottomMargin = (int)(-80f * BatakApplication.metrics.density);
    							leftMargin = (int)(-20f * BatakApplication.metrics.density);
    						}
    					}
    					Log.d("CANCEL TIMER", "14");
    					// Cancels the game's timer with -1 before the card is handed over.
    					batakGame.cancelTimer(-1);
    					if(PreferencesUtils.getPreferredSoundEffect(context)){
    						((BaseActivity) context).playDealSound();
    					}
						Animations.animateLeftMarginTranslation(this, (batakGameWidth / 2) - (getWidth() / 2) + leftMargin, lParams, TRANSITION_DURATION);
						Animations.animateTopMarginTranslation(this, ((batakGameHeight / 2) + (CARD_HEIGHT / 6)) - (getHeight() / 2) + bottomMargin, lParams, TRANSITION_DURATION);
						// Unlike simulateDropCard, the drag path shrinks immediately, in parallel
						// with the move.
						Animations.animateScale(view, SMALL_CARD_HEIGHT / (float) CARD_HEIGHT, SCALE_DURATION);
						setOnTouchListener(null);
						setOnClickListener(null);
						if(SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context))){
							batakGame.setDisableEventListenerForOwnCardViews();
						}
						// Every manual play resets the auto-drop count to 0.
						batakGame.setAutoDropCount(0);
						me.removeSelectedOwnCard(getIskambilModel());
						me.dropCard(this);
        		} else {
        			// Rejected or misplaced drop: restore the fan rotation and slide back to
        			// startX/startY.
        			if(PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ){
        				Animations.animateRotation(this, rotateAngle, ROTATE_DURATION);
        			}
    				Animations.animateLeftMarginTranslation(view, startX, lParams, TRANSITION_DURATION);
    				Animations.animateTopMarginTranslation(view, startY, lParams, TRANSITION_DURATION);
        		}
        		break;        
        	case MotionEvent.ACTION_POINTER_DOWN: 
        		break;        
        	case MotionEvent.ACTION_POINTER_UP:         
        		break;        
        	case MotionEvent.ACTION_MOVE:
	            // The card follows the finger minus the grab offset captured on ACTION_DOWN.
	            lParams.leftMargin = X - _xDelta;
	            lParams.topMargin = Y - _yDelta;
	            view.setLayoutParams(lParams);
	            break;      
        }
        batakGame.invalidate();
        // Returning true consumes the gesture, so later MOVE and UP events keep arriving here.
        return true;
	}

	@Override
	public void onClick(View view) {
		// Tapping has no drop-area check; it checks connection, sending and turn first, and then
		// the rules.
		if(!Utils.checkConnection(context, true, true)) return;
		if(!batakGame.canSendMessage()) return;
		if(batakGame.getRelativeTurn() != turn) return;
		// only own cards can be played
		if(cardType == WILL_DROP_CARD){ 
			if(BatakRules.tryCanUseThisCard(
					context, 
					turn,
					batakGame.getTrumpCardType(), 
					batakGame.getDropCards(), 
					iskambilModel, 
					me.getCards(), 
					batakGame.getAllDroppedCards(),
					batakGame.getGameMode(),
					batakGame.getWhoBid())){
				if(batakGame instanceof EsliBatakGame){
					if(batakGame.getWhoBid() == 2){
						bottomMargin = (int)(-80f * BatakApplication.metrics.density);
					} else if(batakGame.getWhoBid() == 1){
						bottomMargin = (int)(-80f * BatakApplication.metrics.density);
						leftMargin = (int)(20f * BatakApplication.metrics.density);
					} else if(batakGame.getWhoBid() == 3){
						bottomMargin = (int)(-80f * BatakApplication.metrics.density);
						leftMargin = (int)(-20f * BatakApplication.metrics.density);
					}
				}
				if(PreferencesUtils.getPreferredSoundEffect(context)){
					((BaseActivity) context).playDealSound();
				}
				// A single combined animation moves, unrotates and scales the card; the scale uses
				// the current getHeight(), not CARD_HEIGHT.
				Animations.animateTransitionWithRotationAndScale(this,
						(batakGameWidth / 2) - (getWidth() / 2) + leftMargin,
						((batakGameHeight / 2) + (CARD_HEIGHT / 6)) - (getHeight() / 2) + bottomMargin,
						0,
						SMALL_CARD_HEIGHT / (float) getHeight(),
						lParams,
						TRANSITION_DURATION);
				setOnTouchListener(null);
				setOnClickListener(null);
				Log.d("CANCEL TIMER", "13");
				if(SettingsActivity.cardMovingArray[1].equals(PreferencesUtils.getPreferredCardMoving(context))){
					batakGame.setDisableEventListenerForOwnCardViews();
				}
				// Listeners are removed and the other cards locked before the timer is cancelled
				// and the card is given to the player.
				batakGame.cancelTimer(-1);
				batakGame.setAutoDropCount(0);
				me.removeSelectedOwnCard(getIskambilModel());
				me.dropCard(this);
			}
		} 
	}
}
