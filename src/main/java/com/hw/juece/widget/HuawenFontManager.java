/*
 * Caches the Typeface in a static field; only the first call's context is used to read the asset,
 * and later calls return that same object.
 */
package com.hw.juece.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads assets/fonts/huawen.ttf once and shares it.
 */
public class HuawenFontManager {
    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/huawen.ttf");
        }
        return typeface;
    }
}
