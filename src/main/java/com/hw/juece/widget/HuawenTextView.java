/*
 * TextView that swaps any requested typeface for the one from HuawenFontManager, so every instance
 * draws in that font whatever XML or code asks for.
 */
package com.hw.juece.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HuawenTextView extends TextView {
    public HuawenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HuawenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuawenTextView(Context context) {
        super(context);
    }

    /**
     * Both branches apply the same font, so tf and style have no effect, and a bold request is not
     * drawn as a separate bold face.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (style == Typeface.BOLD) {
            super.setTypeface(HuawenFontManager.getTypeface(getContext()));
        } else {
            super.setTypeface(HuawenFontManager.getTypeface(getContext()));
        }
    }
}
