/*
 * Sets a Roboto weight on the view from the custom robotoFont XML attribute or from setCustomFont.
 * Both paths map an integer id to an asset path and load it through a static typeface cache. That
 * cache is separate from the one in RobotoRegularTextView.
 */
package com.obrilio.batak.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrilio.batak.R;

import java.util.Hashtable;

public class RobotoTextView extends TextView {

    /**
     * Asset paths under font/, chosen by getFontFromId.
     */
    private static final String pathR = "font/Roboto-Regular.ttf";
    private static final String pathB = "font/Roboto-Bold.ttf";
    private static final String pathL = "font/Roboto-Light.ttf";
    private static final String pathM = "font/Roboto-Medium.ttf";

    public RobotoTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        setFontFromAttributeSet(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontFromAttributeSet(context, attrs);
    }

    /**
     * No attributes are read here, so the view keeps the default typeface until setCustomFont is
     * called.
     */
    public RobotoTextView(Context context) {
        super(context);
    }

    private void setFontFromAttributeSet(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
        if (a.length() > 0) {
            // -1 means the attribute was absent, in which case the typeface is left untouched.
            int fontId = -1;
            for (int i = 0; i < a.length(); i++) {
                int attr = a.getIndex(i);
                // first attribute of the RobotoTextView styleable holds the font id
                if (attr == R.styleable.RobotoTextView_robotoFont) {
                    fontId = a.getInt(attr, -1);
                }
            }
            if (fontId != -1) {
                setCustomFont(fontId);
            }
        }
        // Returns the TypedArray to the framework's pool. It must come after every read from the
        // array.
        a.recycle();
    }

    public void setCustomFont(int fontId) {
        String font = getFontFromId(fontId);
        Typeface t = Typefaces.get(getContext(), font);
        setTypeface(t);
    }

    /**
     * Ids 0, 1 and 3 give Medium, Regular and Bold. Any other value, such as 2 or 7, falls to the
     * default case and gives Light.
     */
    private String getFontFromId(int fontId) {
        switch (fontId) {
            case 0:
                return pathM;
            case 1:
                return pathR;
            case 3:
                return pathB;
            default:
                return pathL;
        }
    }

    /**
     * Loads each asset path once and reuses it. A failed load returns null without caching, so the
     * next call retries.
     */
    public static class Typefaces {
        private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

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
