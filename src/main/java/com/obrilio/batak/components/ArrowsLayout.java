/*
 * Overlay that marks the active seat by showing one arrow image and shows bid text beside each
 * seat. The owner calls show or showForGommeli to attach it to the parent game view and point at a
 * seat. It then uses nextArrow or nextArrowForGommeli to move the arrow, setBids or
 * setBidsForGommeli to fill the texts, and dismiss to detach it. The four-seat methods map 0
 * bottom, 1 right, 2 top, 3 left; the Gommeli variants map 0 bottom, 1 right, 2 left.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.utils.PreferencesUtils;

public class ArrowsLayout extends LinearLayout {

	private Context context;
	private BaseBatakGame parent;

	private ImageView topArrowImg;
	private ImageView bottomArrowImg;
	private ImageView leftArrowImg;
	private ImageView rightArrowImg;
	private TextView bottomBidTV;
	private TextView topBidTV;
	private TextView leftBidTV;
	private TextView rightBidTV;

	/**
	 * One params object reused by both margin methods and by show, so margin changes persist
	 * across show and dismiss cycles until clearLayoutParamsForPartnerArrow resets them.
	 */
	private FrameLayout.LayoutParams layoutParams;

	public ArrowsLayout(Context context, BaseBatakGame parent) {
		super(context);
		this.context = context;
		this.parent = parent;
		init();
	}

	private void init() {
		// Inflating with this as root attaches the layout's children directly to this
		// LinearLayout, so the lookups below search that same tree.
		View view = LayoutInflater.from(context).inflate(R.layout.arrow_layout,
				this);
		topArrowImg = (ImageView) view.findViewById(R.id.topArrowImg);
		bottomArrowImg = (ImageView) view.findViewById(R.id.bottomArrowImg);
		leftArrowImg = (ImageView) view.findViewById(R.id.leftArrowImg);
		rightArrowImg = (ImageView) view.findViewById(R.id.rightArrowImg);

		rightArrowImg.setVisibility(View.INVISIBLE);
		leftArrowImg.setVisibility(View.INVISIBLE);
		topArrowImg.setVisibility(View.INVISIBLE);
		bottomArrowImg.setVisibility(View.INVISIBLE);

		leftBidTV = (TextView) view.findViewById(R.id.leftBidTV);
		rightBidTV = (TextView) view.findViewById(R.id.rightBidTV);
		topBidTV = (TextView) view.findViewById(R.id.topBidTV);
		bottomBidTV = (TextView) view.findViewById(R.id.bottomBidTV);

		layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		// Applies the default margins; layoutParams must be created first or this call would hit a
		// null field.
		clearLayoutParamsForPartnerArrow();
	}

	/**
	 * Adds to the current margins for seat whoBid: 0 sets the top margin to 2.3 card widths, 1
	 * widens the left margin and 3 the right margin to arrowLayoutLeftAndRightMargin plus 65 dp.
	 * Any other value changes no margin but still reapplies the params. Example at density 2.0:
	 * the extra is 130 px, against 36 px in the defaults. Margins not touched keep their earlier
	 * values.
	 */
	public void setLayoutParamsForPartnerArrow(int whoBid) {
		if (whoBid == 0)
			layoutParams.topMargin = (int) (context.getResources().getDimension(R.dimen.card_width) * 2.3f);
		else if (whoBid == 1)
			layoutParams.leftMargin = (int) context.getResources().getDimension(
					R.dimen.arrowLayoutLeftAndRightMargin) + (int) (65 * BatakApplication.metrics.density);
		else if (whoBid == 3)
			layoutParams.rightMargin = (int) context.getResources().getDimension(
					R.dimen.arrowLayoutLeftAndRightMargin) + (int) (65 * BatakApplication.metrics.density);

		this.setLayoutParams(layoutParams);
		this.invalidate();
	}

    /**
     * Default margins: the bottom one clears 63 dp plus one card height scaled by the preferred
     * card size. Example at density 2.0, card_height 100 px and scale 1.0: (int)(126 + 100) = 226
     * px, truncated to whole pixels.
     */
    public void clearLayoutParamsForPartnerArrow() {
        layoutParams.bottomMargin = (int) (63 * BatakApplication.metrics.density + context.getResources().getDimension(R.dimen.card_height) * PreferencesUtils.getPreferredCardSizeValue(context));
        layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.arrowLayoutLeftAndRightMargin) + (int) (18 * BatakApplication.metrics.density);
        layoutParams.rightMargin = (int) context.getResources().getDimension(R.dimen.arrowLayoutLeftAndRightMargin) + (int) (18 * BatakApplication.metrics.density);
        layoutParams.topMargin = (int) (70 * BatakApplication.metrics.density);

        this.setLayoutParams(layoutParams);
        this.invalidate();
    }

	/**
	 * A view can have only one parent, so dismiss must run before show is called again.
	 */
	public void show(int arrow) {
		parent.addView(this, layoutParams);
		nextArrow(arrow);
	}

	public void showForGommeli(int arrow) {
		parent.addView(this, layoutParams);
		nextArrowForGommeli(arrow);
	}

	public void dismiss() {
		parent.removeView(this);
	}

	/**
	 * INVISIBLE keeps the texts' space, so the layout does not shift when showBidTexts brings them
	 * back.
	 */
	public void goneBidTexts() {
		bottomBidTV.setVisibility(View.INVISIBLE);
		topBidTV.setVisibility(View.INVISIBLE);
		leftBidTV.setVisibility(View.INVISIBLE);
		rightBidTV.setVisibility(View.INVISIBLE);
	}

	public void showBidTexts() {
		bottomBidTV.setVisibility(View.VISIBLE);
		topBidTV.setVisibility(View.VISIBLE);
		leftBidTV.setVisibility(View.VISIBLE);
		rightBidTV.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides every arrow first so that at most one is visible; a position outside 0 to 3 leaves all
	 * of them hidden.
	 */
	public void nextArrow(int position) {
		rightArrowImg.setVisibility(View.INVISIBLE);
		leftArrowImg.setVisibility(View.INVISIBLE);
		topArrowImg.setVisibility(View.INVISIBLE);
		bottomArrowImg.setVisibility(View.INVISIBLE);
		switch (position) {
		case 0:
			bottomArrowImg.setVisibility(View.VISIBLE);
			break;
		case 1:
			rightArrowImg.setVisibility(View.VISIBLE);
			break;
		case 2:
			topArrowImg.setVisibility(View.VISIBLE);
			break;
		case 3:
			leftArrowImg.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * In this mapping, index 2 selects the left arrow and the top arrow is never shown.
	 */
	public void nextArrowForGommeli(int position) {
		rightArrowImg.setVisibility(View.INVISIBLE);
		leftArrowImg.setVisibility(View.INVISIBLE);
		topArrowImg.setVisibility(View.INVISIBLE);
		bottomArrowImg.setVisibility(View.INVISIBLE);
		switch (position) {
		case 0:
			bottomArrowImg.setVisibility(View.VISIBLE);
			break;
		case 1:
			rightArrowImg.setVisibility(View.VISIBLE);
			break;
		case 2:
			leftArrowImg.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Positions outside 0 to 3 are ignored; concatenating with "" turns a null bidText into the
	 * text "null".
	 */
	public void setBids(int position, String bidText) {
		switch (position) {
		case 0:
			bottomBidTV.setText("" + bidText);
			break;
		case 1:
			rightBidTV.setText("" + bidText);
			break;
		case 2:
			topBidTV.setText("" + bidText);
			break;
		case 3:
			leftBidTV.setText("" + bidText);
			break;
		}
	}

	/**
	 * Same as setBids with the three-seat mapping, so the top text is never written here.
	 */
	public void setBidsForGommeli(int position, String bidText) {
		switch (position) {
		case 0:
			bottomBidTV.setText("" + bidText);
			break;
		case 1:
			rightBidTV.setText("" + bidText);
			break;
		case 2:
			leftBidTV.setText("" + bidText);
			break;
		}
	}
}
