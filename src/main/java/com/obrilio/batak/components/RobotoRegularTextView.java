/*
 * Replaces the typeface of each new view with the Roboto font asset. Every constructor runs init
 * after the superclass has applied its attributes, and init fetches the font through the nested
 * cache, which all instances share for the life of the process.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Hashtable;

/**
 * Applies the Roboto font to the TextView, keeping its bold or italic style.
 */
public class RobotoRegularTextView extends TextView {

    public RobotoRegularTextView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RobotoRegularTextView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Runs after the superclass constructor, so getTypeface already reflects any text style set in
     * XML. If the asset cannot be loaded, the view keeps its original typeface. Only an exact BOLD
     * or ITALIC style is kept, so BOLD_ITALIC falls to NORMAL.
     */
    public void init() {
        Typeface tf = Typefaces.get(getContext(),
                "fonts/Roboto.ttf");
        if (tf == null)
            return;

        Typeface oldTypeface = getTypeface();
        if (oldTypeface != null && oldTypeface.getStyle() == Typeface.BOLD) {
            setTypeface(tf, Typeface.BOLD);
        } else if (oldTypeface != null && oldTypeface.getStyle() == Typeface.ITALIC) {
            setTypeface(tf, Typeface.ITALIC);
        } else {
            setTypeface(tf, Typeface.NORMAL);
        }
    }

    public static class Typefaces {
        private static final Hashtable<String, Typeface> cache = new Hashtable<>();

        /**
         * The check and the creation both happen under the cache's lock, so concurrent callers
         * create one Typeface per path. A failed load returns null and is not cached, so a later
         * call tries the asset again.
         */
        public static Typeface get(Context c, String assetPath) {
            synchronized (cache) {
                if (!cache.containsKey(assetPath)) {
                    try {
                        Typeface t = Typeface.createFromAsset(c.getAssets(),
                                assetPath);
                        cache.put(assetPath, t);
                    } catch (Exception e) {
                        return null;
                    }
                }
                return cache.get(assetPath);
            }
        }
    }

}
