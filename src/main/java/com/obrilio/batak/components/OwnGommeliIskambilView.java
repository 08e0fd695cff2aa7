/*
 * Draws one card of the local player's hand in the Gommeli batak game, places it in a two-row fan,
 * and lets the player play it by dragging, by tapping, or by a call from the game, or select and
 * deselect it for burying. initializeLayoutParams sets a shared step width from screen width and
 * the card-sequence preference. It then calls setOwnCardLayoutParams, which sets margins and
 * rotation and records startX/startY, optionally followed by a staggered slide-in. Touch and click
 * handlers move the card to the centre and shrink it, detach its listeners, and pass it to the
 * Player through removeSelectedOwnCard then dropCard, or send it back to startX/startY.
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
import com.obrilio.batak.gameplay.BatakRules;
import com.obrilio.batak.gommeli.GommeliBatakGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.model.Player;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.Utils;

public class OwnGommeliIskambilView extends BaseIskambilView implements
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Offset between the raw touch point and the card's margins at ACTION_DOWN, so ACTION_MOVE
	 * keeps the card under the same grab point.
	 */
	private int _xDelta;
	private int _yDelta;

	/**
	 * Resting position in the hand; used to snap the card back after a failed drag and as the base
	 * height for the selection lift.
	 */
	private int startX;
	private int startY;

	/**
	 * Position in the hand, 0 to 15; at the default of -1, initializeLayoutParams fails its range
	 * check and sets no layout.
	 */
	private int myCardsIndex = -1;

	/**
	 * Static, so every card view shares one value and each initializeLayoutParams call overwrites
	 * it for all of them.
	 */
	private static int X_TRANSITION_STEP;
	private int leftMarginOffset;

	private Player me;
	private Context context;
	private boolean animate;

	/**
	 * Multiples of Y_TRANSITION_STEP above the bottom edge for the "duz" sequence: indexes 0-7
	 * form a flat upper row six steps up, and 8-15 sit one step below the bottom edge.
	 */
	private float[] yTransitionMultiplexArrayForDuz = { 6.0f, 6.0f, 6.0f, 6.0f,
			6.0f, 6.0f, 6.0f, 6.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f, -1.0f,
			-1.0f, -1.0f, };
	/**
	 * Arc for the fanned layout, e.g. index 0 at 4.0 and index 3 at 6.0, so outer cards sit lower
	 * than middle ones; the second row runs from -2.0 to 0.0.
	 */
	private float[] yTransitionMultiplexArray = { 4.0f, 5.0f, 5.5f, 6.0f, 6.0f,
			5.5f, 5.0f, 4.0f, -2.0f, -1.0f, -0.5f, 0.0f, 0.0f, -0.5f, -1.0f,
			-2.0f, };
	/**
	 * Column within a row; both rows reuse 0-7, so index 8 lies under index 0.
	 */
	private float[] xTransitionMultiplexArray = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 1,
			2, 3, 4, 5, 6, 7 };
	/**
	 * Scaled by ten into degrees, e.g. index 0 becomes -35 and index 7 becomes 35.
	 */
	private float[] rotateTransitionMultiplexArray = { -3.5f, -2.5f, -1.5f,
			-0.5f, 0.5f, 1.5f, 2.5f, 3.5f, -3.5f, -2.5f, -1.5f, -0.5f, 0.5f,
			1.5f, 2.5f, 3.5f };

	public OwnGommeliIskambilView(Context context, BaseBatakGame batakGame,
			IskambilModel iskambilModel, int indexOfChilds, int myCardsIndex,
			int turn, Player me, boolean animate) {
		super(context, batakGame, iskambilModel, indexOfChilds, turn);
		this.myCardsIndex = myCardsIndex;
		this.me = me;
		this.context = context;
		this.animate = animate;
		init(context);
	}

	@Override
	public void initializeLayoutParams() {
		if (myCardsIndex < xTransitionMultiplexArray.length && myCardsIndex >= 0) {
			// Step widths are in dp scaled by density, and "duz" gets the wider step; e.g. density
			// 2 on a normal-width screen with "duz" gives 72 px.
			if (BatakApplication.isSmallWidth) {
				if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ) {
					X_TRANSITION_STEP = (int) (30 * BatakApplication.metrics.density);
				} else {
					X_TRANSITION_STEP = (int) (24 * BatakApplication.metrics.density);
				}

			} else {
				if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ) {
					X_TRANSITION_STEP = (int) (36 * BatakApplication.metrics.density);
				} else {
					X_TRANSITION_STEP = (int) (30 * BatakApplication.metrics.density);
				}
			}
			setOwnCardLayoutParams();

			if (animate) {
				animateInitializeTranslation();
			}
		}
	}

	private void setOwnCardLayoutParams() {

		// Cards are laid out in two rows of eight, so a row spans seven steps.
		leftMarginOffset = (batakGameWidth
				- (X_TRANSITION_STEP * 7 + CARD_WIDTH)) / 2;

		// Worked numbers: game width 1000, step 60, card width 120 give an offset of (1000-540)/2
		// = 230, so index 10 (column 2) gets leftMargin 350.
		lParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
		lParams.leftMargin = (int) (xTransitionMultiplexArray[myCardsIndex] * X_TRANSITION_STEP)
				+ leftMarginOffset;
		// While animating, the card starts 100 px below the game's height, and
		// animateInitializeTranslation slides it up to its row.
		if (animate) {
			lParams.topMargin = batakGame.getHeight() + 100;
		} else {
			float[] yTransitionArray = PreferencesUtils
					.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ ? yTransitionMultiplexArrayForDuz
					: yTransitionMultiplexArray;
			// E.g. game height 1200, card height 300, step 20, index 3 in the arc (6.0) give
			// topMargin 1200-300-120 = 780.
			lParams.topMargin = (int) (batakGameHeight - CARD_HEIGHT - yTransitionArray[myCardsIndex]
					* Y_TRANSITION_STEP);
		}

		setLayoutParams(lParams);
		// Stored even in "duz" mode, where no rotation is applied; it is the angle restored after
		// a rejected drag.
		rotateAngle = (int) (rotateTransitionMultiplexArray[myCardsIndex] * 10);
		if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ) {
			setRotation(rotateAngle);
		}
		// When animating, these hold the off-screen start until the animator's end listener
		// overwrites them with the final position.
		startX = lParams.leftMargin;
		startY = lParams.topMargin;

	}

	/**
	 * Uses the same target formula as the non-animated branch; start delays are staggered by
	 * index, so card 15 starts after 1500 ms and each slide lasts 200 ms.
	 */
	private void animateInitializeTranslation() {
		float[] yTransitionArray = PreferencesUtils
				.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ ? yTransitionMultiplexArrayForDuz
				: yTransitionMultiplexArray;
		ValueAnimator animator = ValueAnimator.ofInt(lParams.topMargin,
				(int) (batakGameHeight - CARD_HEIGHT - yTransitionArray[myCardsIndex]
						* Y_TRANSITION_STEP));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lParams.topMargin = (Integer) animation.getAnimatedValue();
				// Changing lParams alone does not move the view; requestLayout applies each new
				// margin.
				requestLayout();
			}
		});

		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Records where the card came to rest so drags and selection lifts measure from
				// there instead of from the off-screen start.
				startX = lParams.leftMargin;
				startY = lParams.topMargin;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.setStartDelay(myCardsIndex * 100);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(200L);
		animator.start();
	}

	/**
	 * The first card-moving option selects drag mode; any other value selects tap mode, and only
	 * one of the two listeners is ever set.
	 */
	public void setEventListener() {
		if (SettingsActivity.cardMovingArray[0]
				.equals(PreferencesUtils
						.getPreferredCardMoving(context))) {
			setOnTouchListener(this);
			setOnClickListener(null);
		} else {
			setOnClickListener(this);
			setOnTouchListener(null);
		}
	}

	public void setDisableEventListener() {
		setOnTouchListener(null);
		setOnClickListener(null);
	}

	/**
	 * Checks edges only: the card counts if its left or right edge falls in a band CARD_HEIGHT
	 * wide centred horizontally (e.g. 400-600 for width 1000 and card height 200), and its top or
	 * bottom edge falls between CARD_HEIGHT/2 and half the game height.
	 */
	private boolean isCardInDropArea() {
		boolean doesDropHorizontally = false;
		boolean doesDropVertically = false;

		int viewLeft = getLeft();
		int viewRight = getWidth() + viewLeft;
		int viewTop = getTop();
		int viewBottom = getHeight() + viewTop;

		int dropAreaLeft = (batakGameWidth - CARD_HEIGHT) / 2;
		int dropAreaRight = (batakGameWidth + CARD_HEIGHT) / 2;

		int dropAreaTop = CARD_HEIGHT / 2;
		int dropAreaBottom = batakGameHeight / 2;

		if (viewRight >= dropAreaLeft && viewRight <= dropAreaRight) {
			doesDropHorizontally = true;
		}

		if (viewLeft >= dropAreaLeft && viewLeft <= dropAreaRight) {
			doesDropHorizontally = true;
		}

		if (viewBottom >= dropAreaTop && viewBottom <= dropAreaBottom) {
			doesDropVertically = true;
		}

		if (viewTop >= dropAreaTop && viewTop <= dropAreaBottom) {
			doesDropVertically = true;
		}

		// Inside the area, being offline, unable to send, or out of turn still reports false, so
		// the caller returns the card to the hand.
		if (doesDropHorizontally && doesDropVertically) {
			if (!Utils.checkConnection(context, true, true)) {
				return false;
			}

			if (!batakGame.canSendMessage()) {
				return false;
			}

			if (batakGame.getRelativeTurn() != turn) {
				// Not your turn
				return false;
			}
		}
		return doesDropHorizontally && doesDropVertically;
	}

	/**
	 * Runs two chained delays: after one TRANSITION_DURATION the card moves to the centre, and
	 * after a second it shrinks and is handed to the player, so the hand-off comes two durations
	 * after the call. It skips the connection, turn and card-type checks made elsewhere.
	 */
	public void simulateDropCard() {
		// First Timer
		postDelayed(new Runnable() {

			@Override
			public void run() {
				// Rebuilds layout params from the stored resting position when none exist, e.g.
				// after initializeLayoutParams rejected the index.
				if (lParams == null) {
					lParams = new FrameLayout.LayoutParams(CARD_WIDTH,
							CARD_HEIGHT);
					lParams.leftMargin = startX;
					lParams.topMargin = startY;
					setLayoutParams(lParams);
				}

				if (PreferencesUtils.getPreferredSoundEffect(context)) {
					((BaseActivity) context).playDealSound();
				}

				if (PreferencesUtils
						.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ) {
					Animations.animateRotation(OwnGommeliIskambilView.this, 0,
							ROTATE_DURATION);
				}
				// Centre target: with game height 1200, card height 300, view height 300 and
				// density 2, top is 600+50-150-160 = 340.
				Animations.animateTopMarginTranslation(
						OwnGommeliIskambilView.this, ((batakGameHeight / 2)
								+ (CARD_HEIGHT / 6) - getHeight() / 2)
								- (int) (80 * BatakApplication.metrics.density),
						lParams, TRANSITION_DURATION);
				Animations.animateLeftMarginTranslation(
						OwnGommeliIskambilView.this, (batakGameWidth / 2)
								- (getWidth() / 2), lParams,
						TRANSITION_DURATION);

				// Second Timer
				postDelayed(new Runnable() {
					@Override
					public void run() {
						Animations
								.animateScale(
										OwnGommeliIskambilView.this,
										(float) SMALL_CARD_HEIGHT
												/ CARD_HEIGHT,
										SCALE_DURATION);
						// Listeners are removed before the hand-off, so further touches on this
						// view do nothing.
						setOnTouchListener(null);
						setOnClickListener(null);
						me.removeSelectedOwnCard(getIskambilModel());
						me.dropCard(OwnGommeliIskambilView.this);
					}
				}, TRANSITION_DURATION);
				// End of second timer.
			}
		}, TRANSITION_DURATION);
		// End of the first timer
	}

	/**
	 * Returns without feedback when offline or unable to send. Only a playable card (cardType WILL_DROP_CARD)
	 * is dropped.
	 */
	public void simulateDropCardForOnline() {

		// Returns silently when offline or unable to send, as its doc says; only a WILL_DROP_CARD
		// card goes on to be dropped.
		if (!Utils.checkConnection(context, true, true)) {
			return;
		}

		if (!batakGame.canSendMessage()) {
			return;
		}

		if (cardType == WILL_DROP_CARD) {

			if (PreferencesUtils.getPreferredSoundEffect(context)) {
				((BaseActivity) context).playDealSound();
			}

			if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ) {
				Animations.animateRotation(this, 0,
						ROTATE_DURATION);
			}
			Animations
					.animateTopMarginTranslation(
							this,
							((batakGameHeight / 2) + (CARD_HEIGHT / 6) - getHeight() / 2)
									- (int) (80 * BatakApplication.metrics.density),
							lParams, TRANSITION_DURATION);
			Animations.animateLeftMarginTranslation(this,
					(batakGameWidth / 2) - (getWidth() / 2), lParams,
					TRANSITION_DURATION);
			setOnTouchListener(null);
			setOnClickListener(null);

			me.removeSelectedOwnCard(getIskambilModel());
			me.dropCard(this);

			// In tap mode, also has the game disable the listeners of its own-card views.
			if (SettingsActivity.cardMovingArray[1]
					.equals(PreferencesUtils
							.getPreferredCardMoving(context))) {
				batakGame.setDisableEventListenerForOwnGommeliCardViews();
			}

			// Scale down once the card has reached the middle.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Animations.animateScale(OwnGommeliIskambilView.this,
							(float) SMALL_CARD_HEIGHT / CARD_HEIGHT,
							SCALE_DURATION);
				}
			}, TRANSITION_DURATION);
		}
	}

	/**
	 * Returns true for every event, so this view consumes the whole gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (lParams == null) {
			lParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
			lParams.leftMargin = startX;
			lParams.topMargin = startY;
			setLayoutParams(lParams);
		}

		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// ACTION_MASK removes the pointer index bits so multi-touch actions match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// On release the card is played only if it is playable, its edges are in the drop area
		// (which also checks connection, sending and turn), and BatakRules allows it; the rules
		// check runs last because of short-circuit evaluation.
		case MotionEvent.ACTION_UP:
			// Collapse to middle.
			if (cardType == WILL_DROP_CARD
					&& isCardInDropArea()
					&& BatakRules.tryCanUseThisCard(context, turn,
							batakGame.getTrumpCardType(),
							batakGame.getDropCards(), iskambilModel,
							me.getCards(),
							batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid())) {

				Log.d("CANCEL TIMER", "14");
				// Cancels the game's timer and resets the auto-drop count before the hand-off, as
				// the tap path also does.
				batakGame.cancelTimer(-1);

				if (PreferencesUtils.getPreferredSoundEffect(context)) {
					((BaseActivity) context).playDealSound();
				}

				Animations.animateLeftMarginTranslation(this,
						(batakGameWidth / 2) - (getWidth() / 2), lParams,
						TRANSITION_DURATION);
				Animations.animateTopMarginTranslation(
						this,
						((batakGameHeight / 2) + (CARD_HEIGHT / 6) - getHeight() / 2)
								- (int) (80 * BatakApplication.metrics.density),
						lParams, TRANSITION_DURATION);
				Animations.animateScale(view, (float) SMALL_CARD_HEIGHT
						/ CARD_HEIGHT, SCALE_DURATION);
				setOnTouchListener(null);
				setOnClickListener(null);

				if (SettingsActivity.cardMovingArray[1]
						.equals(PreferencesUtils
								.getPreferredCardMoving(context))) {
					batakGame.setDisableEventListenerForOwnGommeliCardViews();
				}

				batakGame.setAutoDropCount(0);
				me.removeSelectedOwnCard(getIskambilModel());
				me.dropCard(this);
			} else {
				// Return the card to its place in the hand.
				if (PreferencesUtils
						.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ) {
					// Restores the fan angle that ACTION_DOWN straightened, and only outside "duz"
					// mode, matching where it was removed.
					Animations.animateRotation(this,
							rotateAngle, ROTATE_DURATION);
				}
				Animations.animateLeftMarginTranslation(view, startX,
						lParams, TRANSITION_DURATION);
				Animations.animateTopMarginTranslation(view, startY,
						lParams, TRANSITION_DURATION);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// E.g. raw X 500 with leftMargin 420 gives delta 80, and a later move to raw X 560
			// puts leftMargin at 480.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			/*
			 * Rotate card to straight position when dragging.
			 */
			if (PreferencesUtils.getPreferredCardSequenceValue(context) != BaseBatakGame.CARD_SEQUENCE_DUZ) {
				Animations
						.animateRotation(this, 0, ROTATE_DURATION);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			lParams.leftMargin = X - _xDelta;
			lParams.topMargin = Y - _yDelta;
			view.setLayoutParams(lParams);
			break;
		}
		// Invalidates the game view after every event, including the ignored pointer actions.
		batakGame.invalidate();
		return true;
	}

	/**
	 * Branches on cardType: a playable card is checked and played at once, a burying candidate is
	 * selected, and a selected card is deselected.
	 */
	@Override
	public void onClick(View view) {
		if (lParams == null) {
			lParams = new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
			lParams.leftMargin = startX;
			lParams.topMargin = startY;
			setLayoutParams(lParams);
		}

		// cardType WILL_DROP_CARD means playable, WILL_SELECTION_CARD means selectable for burying,
		// and SELECTED_CARD means already selected.
		if (cardType == WILL_DROP_CARD) {
			if (!Utils.checkConnection(context, true, true)) {
				return;
			}

			if (!batakGame.canSendMessage()) {
				return;
			}

			if (batakGame.getRelativeTurn() != turn) {
				// Not your turn
				return;
			}

			if (BatakRules.tryCanUseThisCard(context, turn,
					batakGame.getTrumpCardType(), batakGame.getDropCards(),
					iskambilModel, me.getCards(), batakGame.getAllDroppedCards(), batakGame.getGameMode(), batakGame.getWhoBid())) {
				if (PreferencesUtils.getPreferredSoundEffect(context)) {
					((BaseActivity) context).playDealSound();
				}
				// Exceptions from the combined animation are only printed, so listener removal and
				// the hand-off still run; the shrink ratio here divides by the view's current
				// height, not CARD_HEIGHT.
				try {
					Animations
							.animateTransitionWithRotationAndScale(
									this,
									(batakGameWidth / 2)
											- (getWidth() / 2),
									((batakGameHeight / 2) + (CARD_HEIGHT / 6) - getHeight() / 2)
											- (int) (80 * BatakApplication.metrics.density),
									0,
									(float) SMALL_CARD_HEIGHT
											/ getHeight(), lParams,
									TRANSITION_DURATION);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setOnTouchListener(null);
				setOnClickListener(null);
				Log.d("CANCEL TIMER", "13");

				if (SettingsActivity.cardMovingArray[1]
						.equals(PreferencesUtils
								.getPreferredCardMoving(context))) {
					batakGame.setDisableEventListenerForOwnGommeliCardViews();
				}

				batakGame.cancelTimer(-1);

				batakGame.setAutoDropCount(0);
				me.removeSelectedOwnCard(getIskambilModel());
				me.dropCard(this);
			}
		} else if (cardType == WILL_SELECTION_CARD) {
			// Select a card to bury, up to four.
			if (((GommeliBatakGame) batakGame).getSelectedCardIndexes().size() < 4) {
				setCardType(SELECTED_CARD);
				((GommeliBatakGame) batakGame).addNewIndex(myCardsIndex);
				((GommeliBatakGame) batakGame)
						.addNewSelectedCard(iskambilModel);
				// Raises the card by X_TRANSITION_STEP above its resting top, e.g. 60 px for a 60
				// px step, to show it is selected.
				Animations.animateTopMarginTranslation(this, startY
						- X_TRANSITION_STEP, lParams, SELECTION_ANIMATION_DURATION);
			}
		} else if (cardType == SELECTED_CARD) {
			// Deselect a previously selected card.
			setCardType(WILL_SELECTION_CARD);
			((GommeliBatakGame) batakGame).removeIndex(myCardsIndex);
			((GommeliBatakGame) batakGame).removeSelectedCard(iskambilModel);
			// Returns the card to its resting top, undoing the selection lift.
			Animations.animateTopMarginTranslation(this, startY, lParams, SELECTION_ANIMATION_DURATION);
		}
	}

}
