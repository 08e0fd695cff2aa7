/*
 * Shows a single change-card button over the game view, anchored left, right or centre according
 * to the mode passed to the constructor. The constructor inflates the layout and precomputes
 * FrameLayout params, show() adds the view to the game with those params and fades it in, and
 * dismiss() fades it out and detaches it when the fade ends. A click only reports onChanged(false)
 * to the listener; the view stays on screen until the caller calls dismiss().
 */
package com.obrilio.batak.components;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.R;
import com.obrilio.batak.base.BaseBatakGame;

public class ChangeCardLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Mode values picked in init(); any other value keeps the default centre gravity with zero
     * side margins.
     */
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    private Context context;
    private Button changeCardBtn;
    private BaseBatakGame parent;
    private FrameLayout.LayoutParams layoutParams;
    private OnChangeCardListener onChangeCardListener;

    private int mode;

    public ChangeCardLayout(Context context, OnChangeCardListener onChangeCardListener, BaseBatakGame parent, int mode) {
        super(context);
        this.context = context;
        this.onChangeCardListener = onChangeCardListener;
        this.parent = parent;
        this.mode = mode;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.change_card_layout, this);
        changeCardBtn = (Button) findViewById(R.id.changeCardBtn);
        changeCardBtn.setOnClickListener(this);

        int leftMargin = 0;
        int rightMargin = 0;
        int gravity = Gravity.CENTER;
        switch (mode) {
            case CENTER:
                gravity = Gravity.CENTER;
                break;

            // 60 is in dp, scaled by screen density, e.g. density 2.0 gives a 120 px gap from the
            // left edge.
            case LEFT:
                leftMargin = (int) (60 * BatakApplication.metrics.density);
                gravity = Gravity.LEFT;
                break;

            case RIGHT:
                rightMargin = (int) (60 * BatakApplication.metrics.density);
                gravity = Gravity.RIGHT;
                break;
        }

        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The horizontal choice is OR'd with vertical centring, so LEFT and RIGHT still sit at
        // mid-height.
        layoutParams.gravity = gravity | Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
    }

    @Override
    public void onClick(View v) {
        // The click does not dismiss the view, so the listener's owner decides when to remove it.
        if (onChangeCardListener != null) {
            onChangeCardListener.onChanged(false);
        }
    }

    public void show() {
        parent.addView(this, layoutParams);
        // Alpha is zeroed after the view is added so the fade always starts from fully
        // transparent.
        setAlpha(0f);
        animate().alpha(1f).setDuration(500);
    }

    public void dismiss() {
        animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching happens here, after the 500 ms fade, so the view stays in the parent
                // while it fades out.
                parent.removeView(ChangeCardLayout.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public interface OnChangeCardListener {
        void onChanged(boolean autoSelected);
    }
}
