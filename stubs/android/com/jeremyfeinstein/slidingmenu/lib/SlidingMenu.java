/*
 * Stand-in for SlidingMenu's SlidingMenu, which no registry here serves. The menu is laid over the
 * activity's content: a dimmed strip of behind-offset width (tap closes), an optional shadow, and
 * the menu panel at the right (or left) edge. Only toggle() opens or closes it; there are no drag
 * gestures, which matches the TOUCHMODE_NONE the callers set.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int RIGHT = 1, TOUCHMODE_NONE = 2, SLIDING_WINDOW = 0;

    private final View dim, shadow;
    private final FrameLayout panel;
    private int mode = RIGHT, shadowWidth, behindOffset;
    private float fadeDegree;
    private boolean showing;

    public SlidingMenu(Context context) {
        super(context);
        dim = new View(context);
        dim.setBackgroundColor(Color.BLACK);
        dim.setOnClickListener(v -> toggle());
        shadow = new View(context);
        panel = new FrameLayout(context);
        panel.setClickable(true); // taps on empty menu space must not fall through to the content
        addView(dim, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(shadow);
        addView(panel);
        setVisibility(GONE);
    }

    public void setMode(int mode) { this.mode = mode; }

    /** Touch dragging is not supported, so every touch mode behaves like TOUCHMODE_NONE. */
    public void setTouchModeAbove(int touchMode) { }

    public void setShadowWidthRes(int resId) { shadowWidth = getResources().getDimensionPixelSize(resId); }

    public void setShadowDrawable(int resId) { shadow.setBackgroundResource(resId); }

    public void setBehindOffsetRes(int resId) { behindOffset = getResources().getDimensionPixelSize(resId); }

    public void setFadeDegree(float degree) { fadeDegree = degree; }

    /** Lays the (hidden) menu over the activity's content view; call after setContentView. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        // slideStyle is ignored and the menu always goes into the content view; the library puts
        // SLIDING_WINDOW menus on the window's decor view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflated with this view's context (the activity), so android:onClick in the layout reaches it. */
    public void setMenu(int layoutResId) {
        panel.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, panel, true);
    }

    public void toggle() {
        showing = !showing;
        if (!showing) {
            setVisibility(GONE);
            return;
        }
        int full = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int width = Math.max(0, full - behindOffset), side = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        LayoutParams lp = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, side);
        panel.setLayoutParams(lp);
        LayoutParams slp = new LayoutParams(shadowWidth, ViewGroup.LayoutParams.MATCH_PARENT, side);
        if (mode == RIGHT) slp.rightMargin = width; else slp.leftMargin = width;
        shadow.setLayoutParams(slp);
        dim.setAlpha(fadeDegree);
        bringToFront();
        setVisibility(VISIBLE);
        for (View v : new View[] {panel, shadow}) {
            v.setTranslationX(mode == RIGHT ? width : -width);
            v.animate().translationX(0).setDuration(200).start();
        }
    }
}
