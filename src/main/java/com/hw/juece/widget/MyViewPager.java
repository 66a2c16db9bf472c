package com.hw.juece.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes; pages change only through setCurrentItem, so the screen's tab
 * buttons stay in step with the page shown. Touches still reach the page's own views.
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never takes touches from the pages, so their own views still get them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches reaching the pager itself are refused, so it never swipes.
        return false;
    }
}
