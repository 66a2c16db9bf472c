/*
 * Keeps the loaded Typeface in a static field, so only the first call reads the asset; later calls
 * ignore their context and return that same object.
 */
package com.hw.juece.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads assets/fonts/shuzi.ttf once and shares it.
 */
public class ShuZiFontManager {
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/shuzi.ttf");
        }
        return typeface;
    }
}
