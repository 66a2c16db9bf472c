/*
 * Stand-in for EasySlidingTabs' EasySlidingTabs, which no registry here serves. One TextView tab per
 * ViewPager page; tapping a tab selects its page, and an indicator line under the selected tab
 * follows the pager's scrolling. The selected tab's text takes the indicator colour.
 */
package com.camnter.easyslidingtabs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EasySlidingTabs extends HorizontalScrollView {
    /** Implemented by the pager's adapter to give each tab its title and compound drawables (0 = none). */
    public interface TabsTitleInterface {
        SpannableString getTabTitle(int position);
        int getTabDrawableLeft(int position);
        int getTabDrawableTop(int position);
        int getTabDrawableRight(int position);
        int getTabDrawableBottom(int position);
    }

    private static final int TEXT_COLOR = 0xFF666666;
    private final LinearLayout strip;
    private final Paint paint = new Paint();
    private final int indicatorHeight, tabPadding;
    private int indicatorColor = 0xFF3F51B5, position;
    private float offset;
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener follower = new ViewPager.SimpleOnPageChangeListener() {
        @Override public void onPageScrolled(int pos, float posOffset, int px) {
            position = pos;
            offset = posOffset;
            invalidate();
        }
        @Override public void onPageSelected(int pos) { select(pos); }
    };

    public EasySlidingTabs(Context context) { this(context, null); }

    public EasySlidingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (pager != null) select(pager.getCurrentItem());
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) pager.removeOnPageChangeListener(follower);
        pager = viewPager;
        pager.addOnPageChangeListener(follower);
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (adapter instanceof TabsTitleInterface) {
                TabsTitleInterface t = (TabsTitleInterface) adapter;
                tab.setText(t.getTabTitle(i));
                tab.setCompoundDrawablesWithIntrinsicBounds(t.getTabDrawableLeft(i), t.getTabDrawableTop(i), t.getTabDrawableRight(i), t.getTabDrawableBottom(i));
            } else tab.setText(adapter.getPageTitle(i));
            final int page = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        position = pager.getCurrentItem();
        offset = 0;
        select(position);
    }

    private void select(int selected) {
        for (int i = 0; i < strip.getChildCount(); i++)
            ((TextView) strip.getChildAt(i)).setTextColor(i == selected ? indicatorColor : TEXT_COLOR);
        View tab = strip.getChildAt(selected);
        if (tab != null) post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = strip.getChildAt(position);
        if (tab == null) return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = strip.getChildAt(position + 1);
        if (next != null && offset > 0) {
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
    }
}
