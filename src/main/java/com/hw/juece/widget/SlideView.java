package com.hw.juece.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.hw.juece.R;

/**
 * A list row whose content slides left to uncover a red "删除" button (id R.id.delete) on its
 * right. Dragging is fed in by ListViewCompat through onRequireTouchEvent; shrink() closes it.
 */
public class SlideView extends LinearLayout {

    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    private final Scroller mScroller;
    private final int mHolderWidth; //删除按钮宽度(px)
    private final int mTouchSlop;
    private OnSlideListener mOnSlideListener;
    private int mDownX, mDownY, mDownScrollX;
    /**
     * Direction of the current gesture: 0 not decided yet, 1 horizontal (the row follows the
     * finger), -1 vertical (the list scrolls and the row stays put).
     */
    private int mDrag;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 80 dp rounded to pixels: density 2 gives 160 px.
        mHolderWidth = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
        TextView delete = new TextView(context);
        delete.setId(R.id.delete);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundColor(0xFFFF4444);
        // Laid out just past the right edge; the row width is the content's, so it shows only
        // when the row is scrolled.
        addView(delete, new LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the row's own view left of the delete button, replacing any earlier content.
     */
    public void setContentView(View view) {
        // The delete button is always the last child; with only it present nothing is removed.
        if (getChildCount() > 1) {
            removeViewAt(0);
        }
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * Closes the row. The listener is not told.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0, 0);
        }
    }

    /**
     * Animates the row to the given scroll offset, kept between closed (0) and fully open (the
     * delete button's width). The listener is not told.
     */
    public void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        // destX is clamped to 0..mHolderWidth; destY is ignored.
        int delta = Math.max(0, Math.min(mHolderWidth, destX)) - scrollX;
        // 3 ms per pixel: opening 160 px from closed takes 480 ms.
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Keeps redrawing until the scroller finishes.
            postInvalidate();
        }
    }

    /**
     * Handles one touch event of the list (coordinates in any fixed frame). DOWN reports
     * SLIDE_STATUS_START_SCROLL; a mainly horizontal drag moves the row; on release the row opens
     * (SLIDE_STATUS_ON) if dragged past half the delete width, else closes (SLIDE_STATUS_OFF).
     *
     * @return true while this gesture is a horizontal drag of the row, so the list should not
     * scroll or click with it
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running slide jumps to its end so the new touch starts from where the row was
                // going.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    scrollTo(mScroller.getFinalX(), 0);
                }
                mDownX = x;
                mDownY = y;
                // Kept so a drag can start from an already open row.
                mDownScrollX = getScrollX();
                mDrag = 0;
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The direction is fixed once per gesture, after the finger passes the touch slop
                // on either axis; a tie, say 10 px each way, counts as vertical.
                if (mDrag == 0 && Math.max(Math.abs(x - mDownX), Math.abs(y - mDownY)) > mTouchSlop) {
                    mDrag = Math.abs(x - mDownX) > Math.abs(y - mDownY) ? 1 : -1;
                }
                if (mDrag == 1) {
                    // Moving left opens: from closed, a finger 50 px left of its down point gives
                    // scroll 50, clamped to 0..mHolderWidth.
                    scrollTo(Math.max(0, Math.min(mHolderWidth, mDownScrollX + mDownX - x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap or vertical drag reports no ON or OFF status.
                if (mDrag == 1) {
                    // Strictly past half: with a 160 px button, 81 opens and 80 closes.
                    boolean open = getScrollX() > mHolderWidth / 2;
                    smoothScrollTo(open ? mHolderWidth : 0, 0);
                    if (mOnSlideListener != null) {
                        mOnSlideListener.onSlide(this, open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                    }
                }
                break;
        }
        return mDrag == 1;
    }
}
