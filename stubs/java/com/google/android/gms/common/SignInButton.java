// Stand-in for Google Play services' SignInButton: a plain button reading "G+".
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_ICON_ONLY = 2;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("G+");
    }

    public void setSize(int buttonSize) {
    }

    public void setColorScheme(int colorScheme) {
    }
}
