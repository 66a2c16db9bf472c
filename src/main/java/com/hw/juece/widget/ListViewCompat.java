package com.hw.juece.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose SlideView rows can be dragged open. Each touch is passed to the row under the
 * finger at ACTION_DOWN; while that row is dragged sideways the list neither scrolls nor clicks,
 * otherwise it behaves as a normal ListView.
 */
public class ListViewCompat extends ListView {

    private SlideView mFocusedItemView;
    private boolean mDragging;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The row is taken from the visible children, not getItemAtPosition, because the
            // adapter's getItem may return null.
            View row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
            // Outside any row pointToPosition gives -1, the index goes out of range, getChildAt
            // returns null and no row is focused.
            mFocusedItemView = row instanceof SlideView ? (SlideView) row : null;
        }
        // Asked for every event of the gesture; the row decides, from its own state, whether this
        // is a sideways drag.
        mDragging = mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev);
        if (mDragging && getParent() != null) {
            // Stops an enclosing scroll view or pager from taking the sideways drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes a sideways drag away from the row's own views (e.g. the delete button).
        return mDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        // Cancels the list's own handling, so the drag does not scroll, press or click a row.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        // An obtained event must be recycled once the list has seen it.
        cancel.recycle();
        return true;
    }
}
