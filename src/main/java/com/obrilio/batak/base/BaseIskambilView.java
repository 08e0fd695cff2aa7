/*
 * Renders one playing card from an IskambilModel as an ImageView, leaving the layout parameters to
 * subclasses. The constructor sets the card sizes, movement steps and animation durations as
 * static fields from the preferences and the kind of game, so every card view shares the values of
 * the view built most recently. Callers must run init after construction: it loads the card
 * bitmap, rounds its corners, adds the shadow background and bitmap filtering, and ends by calling
 * initializeLayoutParams, by which point the sizes are set.
 */
package com.obrilio.batak.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.components.CompetitorOpenIskambilView;
import com.obrilio.batak.eslibatak.EsliBatakGame;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.utils.ImageViewHelper;
import com.obrilio.batak.utils.PreferencesUtils;
import com.obrilio.batak.utils.ScreenUtils;

public abstract class BaseIskambilView extends ImageView {

	/**
	 * State codes kept in cardType, which starts at WILL_DROP_CARD; SELECTED_CARD is also the
	 * starting value of myCardsIndex.
	 */
	public static final int SELECTED_CARD = -1;
	public static final int WILL_DROP_CARD = 0;
	public static final int DROPPED_CARD = 1;
	public static final int REMOVED_CARD = 2;
	public static final int WILL_SELECTION_CARD = -2;

	/**
	 * Static and rewritten by every constructor call, so the preferences in force when the newest
	 * card was built apply to all cards.
	 */
	public static int CARD_HEIGHT;
	public static int CARD_WIDTH;
	public static int SMALL_CARD_HEIGHT;
	public static int SMALL_CARD_WIDTH;

	public static int TRANSITION_DURATION = 500;
	public static int SCALE_DURATION = 500;
	public static final int ROTATE_DURATION = 250;
	public static final int SELECTION_ANIMATION_DURATION = 200;
	/**
	 * Values in dp turned into pixels; at density 2.0 the padding is 10 px and the corner radius
	 * 12 px.
	 */
	protected static final int PADDING = (int) (BatakApplication.metrics.density * 5.0f);
	protected static final int RADIUS = (int) (BatakApplication.metrics.density * 6.0f);
	protected static final int ROTATE_STEP = 10;
	
	protected static int X_TRANSITION_STEP;
	protected static int Y_TRANSITION_STEP = (int) (BatakApplication.metrics.density * 10.0f);
	
	/**
	 * Extra shrink factor used only for the SMALL_CARD sizes.
	 */
	private static float CARD_SCALE = 0.85f;

	protected int turn;
	protected int myCardsIndex = SELECTED_CARD;
	protected IskambilModel iskambilModel;
	protected int cardType = WILL_DROP_CARD;
	protected BaseBatakGame batakGame;
	protected int rotateAngle;
	protected  int batakGameWidth, batakGameHeight;
	
	protected FrameLayout.LayoutParams lParams;

	public BaseIskambilView(Context context, BaseBatakGame batakGame,
			IskambilModel iskambilModel, int indexOfChilds, int turn) {
		super(context);
		this.batakGame = batakGame;
		this.turn = turn;
		this.iskambilModel = iskambilModel;
		this.indexOfChilds = indexOfChilds;

		// Both durations are the velocity preference times 500 ms; a value of 0.5 gives 250 ms.
		SCALE_DURATION = (int) (PreferencesUtils
				.getPreferredGameVelocityValue(context) * 500);
		TRANSITION_DURATION = (int) (PreferencesUtils
				.getPreferredGameVelocityValue(context) * 500);
		
		// The 0.85 shrink applies only to an EsliBatakGame on a small-width device.
		float smallWidthScale = 1.0f;
		if(BatakApplication.isSmallWidth && batakGame instanceof EsliBatakGame)
			smallWidthScale = 0.85f;
		
		float gameScale = 1.0f;
		if(batakGame instanceof EsliBatakGame)
			gameScale = 0.92f;
		
		// At density 3.0 this gives 30, and with the 0.85 shrink (int)25.5 = 25.
		Y_TRANSITION_STEP = (int) ((int) (BatakApplication.metrics.density * 10.0f) * smallWidthScale);
		
		// The DUZ card sequence gets a wider horizontal step than the other sequence, and
		// small-width devices get 5 dp less in each case.
		if (BatakApplication.isSmallWidth) {
			if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
				X_TRANSITION_STEP = (int)(BatakApplication.metrics.density * 40.0f);
			else
				X_TRANSITION_STEP = (int)(BatakApplication.metrics.density * 30.0f);

		} else {
			if (PreferencesUtils.getPreferredCardSequenceValue(context) == BaseBatakGame.CARD_SEQUENCE_DUZ)
				X_TRANSITION_STEP = (int)(BatakApplication.metrics.density * 45.0f);
			else
				X_TRANSITION_STEP = (int)(BatakApplication.metrics.density * 35.0f);
		}

		// A CompetitorOpenIskambilView uses a fixed 0.9 factor in place of the preferred card
		// size.
		if(!(this instanceof CompetitorOpenIskambilView)) {
			CARD_HEIGHT = (int) (context.getResources().getDimension(R.dimen.card_height) * PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthScale);
			CARD_WIDTH = (int) (context.getResources().getDimension(R.dimen.card_width) * PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthScale);
		} else {
			CARD_HEIGHT = (int) (context.getResources().getDimension(R.dimen.card_height) * 0.9f * smallWidthScale);
			CARD_WIDTH = (int) (context.getResources().getDimension(R.dimen.card_width) * 0.9f * smallWidthScale);

		}

		// The small-width scale is applied twice here. With a 100 px width dimension, size
		// preference 1.0 and an EsliBatakGame on a small-width device, the width is 100 × 0.85 ×
		// 0.85 × 0.85 × 0.92 = 56.4995, cut to 56.
		SMALL_CARD_HEIGHT = (int) (context.getResources().getDimension(
				R.dimen.card_height)
				* CARD_SCALE
				* PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthScale * smallWidthScale * gameScale); 
		SMALL_CARD_WIDTH = (int) (context.getResources().getDimension(
				R.dimen.card_width)
				* CARD_SCALE
				* PreferencesUtils.getPreferredCardSizeValue(context) * smallWidthScale * smallWidthScale * gameScale);

		// Before layout the game view has no size yet, so fall back to the screen metrics
		if(batakGame.getWidth() != 0) {
			batakGameWidth = batakGame.getWidth();
			batakGameHeight = batakGame.getHeight();
		} else if(ScreenUtils.isTablet(context)) {
			batakGameWidth = BatakApplication.metrics.heightPixels; 
			batakGameHeight = BatakApplication.metrics.widthPixels;
		} else {
			batakGameWidth = BatakApplication.metrics.widthPixels; 
			batakGameHeight = BatakApplication.metrics.heightPixels;
		}
		
		
	}

	public abstract void initializeLayoutParams();

	public void init(Context context) {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		setScaleType(ScaleType.FIT_XY);

		setPadding(PADDING, PADDING, PADDING, PADDING);
		Bitmap bitmap = null;
		try {
			
			// Four drawables per card number, counted from number 2; number 10 with type 1 gives
			// (10 − 2) × 4 + 1 = 33.
			int drawableId = BaseBatakGame.cardDrawables[(iskambilModel.number - 2) * 4
					+ iskambilModel.type];
			
			bitmap = BitmapFactory.decodeResource(
					context.getResources(), drawableId);

			bitmap = ImageViewHelper.getRoundedCornerBitmap(bitmap, RADIUS);
			
		} catch (Exception e) {
			Log.d("HATA", "bilinmeyen bitmap hatas\u0131");
		}
		
		if (bitmap != null)
			setImageBitmap(bitmap);
		
		setBackgroundResource(R.drawable.iskambil_shadow_bg);
		
		
		// Smoothing is set only when an image was set, and it relies on the drawable being a
		// BitmapDrawable.
		if(getDrawable() != null)
		{
			((BitmapDrawable)getDrawable()).setAntiAlias(true);
			getDrawable().setFilterBitmap(true);
			getDrawable().setDither(true);
		}
		
		// Runs last so subclasses can use the sizes computed in the constructor.
		initializeLayoutParams();
	}

	public void setWhiteAndBlackSaturation() {
		// Multiplying by light grey dims every colour channel of the card.
		this.setColorFilter(Color.parseColor("#FFBBBBBB"), PorterDuff.Mode.MULTIPLY);
	}

	public void clearWhiteAndBlackSaturation() {
		this.clearColorFilter();
	}

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public IskambilModel getIskambilModel() {
		return iskambilModel;
	}
	
	protected int indexOfChilds;

	@Override
	protected void onDraw(Canvas canvas) {
		
		// Turns on bitmap filtering for each draw, so the scaled card is smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
		
		super.onDraw(canvas);
	}

}
