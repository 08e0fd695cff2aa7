package com.obrilio.batak;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.obrilio.batak.base.BaseBatakGame;
import com.obrilio.batak.base.BaseIskambilView;

import java.util.ArrayList;

/**
 * Card animations. Cards are placed by FrameLayout.LayoutParams margins, so the margin animators
 * change the margin on every frame and lay the view out again. Every animation ends within the
 * duration it is given; callers time their next step with postDelayed on that duration.
 */
public class Animations {

    private static final int LEFT = 0;
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    /**
     * Part of the duration the "WithDelay" entry animations wait before the card starts to move.
     */
    private static final int ENTRY_DELAY_PARTS = 5;

    public static void animateLeftMarginTranslation(View view, int toLeftMargin, FrameLayout.LayoutParams lParams, int duration) {
        animateMargin(view, LEFT, toLeftMargin, lParams, duration, 0);
    }

    public static void animateTopMarginTranslation(View view, int toTopMargin, FrameLayout.LayoutParams lParams, int duration) {
        animateMargin(view, TOP, toTopMargin, lParams, duration, 0);
    }

    public static void animateRotation(View view, float toRotation, int duration) {
        view.animate().rotation(toRotation).setDuration(duration).setInterpolator(new LinearInterpolator()).start();
    }

    public static void animateScale(View view, float scale, int duration) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(duration).setInterpolator(new LinearInterpolator()).start();
    }

    /**
     * Moves both margins, rotates and scales together, as when a tapped card is played.
     */
    public static void animateTransitionWithRotationAndScale(View view, int toLeftMargin, int toTopMargin, float toRotation, float toScale, FrameLayout.LayoutParams lParams, int duration) {
        animateMargin(view, LEFT, toLeftMargin, lParams, duration, 0);
        animateMargin(view, TOP, toTopMargin, lParams, duration, 0);
        view.animate().rotation(toRotation).scaleX(toScale).scaleY(toScale).setDuration(duration).setInterpolator(new LinearInterpolator()).start();
    }

    /**
     * Entry of a competitor's card from the right seat: it waits a fifth of the duration, then
     * slides in; it ends within the duration.
     */
    public static void animateLeftMarginWithDelayTranslation(Context context, View view, int toLeftMargin, FrameLayout.LayoutParams lParams, int duration) {
        int delay = duration / ENTRY_DELAY_PARTS;
        animateMargin(view, LEFT, toLeftMargin, lParams, duration - delay, delay);
    }

    public static void animateRightMarginWithDelayTranslation(Context context, View view, int toRightMargin, FrameLayout.LayoutParams lParams, int duration) {
        int delay = duration / ENTRY_DELAY_PARTS;
        animateMargin(view, RIGHT, toRightMargin, lParams, duration - delay, delay);
    }

    public static void animateBottomMarginWithDelayTransition(Context context, View view, int toBottomMargin, FrameLayout.LayoutParams lParams, int duration) {
        int delay = duration / ENTRY_DELAY_PARTS;
        animateMargin(view, BOTTOM, toBottomMargin, lParams, duration - delay, delay);
    }

    /**
     * Slides the finished trick's cards sideways by dx px after delay ms, then removes them from
     * the game view.
     */
    public static void animateRemoveTransitionX(Context context, ArrayList<BaseIskambilView> views, int dx, BaseBatakGame parent, int duration, int delay) {
        for (BaseIskambilView view : views) {
            animateRemove(view, view.getTranslationX() + dx, true, parent, duration, delay);
        }
    }

    /**
     * Slides the finished trick's cards up or down by dy px after delay ms, then removes them from
     * the game view.
     */
    public static void animateRemoveTransitionY(Context context, ArrayList<BaseIskambilView> views, int dy, BaseBatakGame parent, int duration, int delay) {
        for (BaseIskambilView view : views) {
            animateRemove(view, view.getTranslationY() + dy, false, parent, duration, delay);
        }
    }

    private static void animateRemove(final View view, float to, boolean horizontal, final ViewGroup parent, int duration, int delay) {
        ValueAnimator va = ValueAnimator.ofFloat(horizontal ? view.getTranslationX() : view.getTranslationY(), to);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (horizontal)
                    view.setTranslationX((Float) valueAnimator.getAnimatedValue());
                else
                    view.setTranslationY((Float) valueAnimator.getAnimatedValue());
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getParent() == parent)
                    parent.removeView(view);
            }
        });
        va.setStartDelay(delay);
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(duration);
        va.start();
    }

    private static void animateMargin(final View view, final int side, int to, final FrameLayout.LayoutParams lParams, int duration, int delay) {
        int from = side == LEFT ? lParams.leftMargin : side == TOP ? lParams.topMargin : side == RIGHT ? lParams.rightMargin : lParams.bottomMargin;
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                if (side == LEFT)
                    lParams.leftMargin = value;
                else if (side == TOP)
                    lParams.topMargin = value;
                else if (side == RIGHT)
                    lParams.rightMargin = value;
                else
                    lParams.bottomMargin = value;
                view.setLayoutParams(lParams);
            }
        });
        va.setStartDelay(delay);
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(duration);
        va.start();
    }
}
