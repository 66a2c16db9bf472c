/*
 * Stand-in for LJListView's LJListView, which no registry here serves. A LinearLayout wrapping a
 * ListView with a pull-down refresh header and a "加载更多" footer. Item clicks report the adapter
 * (data) position: header and footer rows are not counted and never reach the listener.
 */
package com.ljlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class LJListView extends LinearLayout {
    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    private final ListView list;
    private final TextView header, footer;
    private final int rowHeight;
    private IXListViewListener listener;
    private boolean refreshEnabled, loadEnabled, refreshing, loading, pulling;
    private String noMoreText;
    private float downY = -1;

    public LJListView(Context context) { this(context, null); }

    public LJListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
        list = new ListView(context);
        header = row(context);
        footer = row(context);
        footer.setOnClickListener(v -> { if (loadEnabled) startLoadMore(); });
        list.addHeaderView(header, null, false);
        list.addFooterView(footer, null, false);
        list.setOnTouchListener((v, e) -> onListTouch(e));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && loadEnabled && list.getLastVisiblePosition() == list.getCount() - 1) startLoadMore();
            }
            @Override public void onScroll(AbsListView view, int first, int visible, int total) { }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPullLoadEnable(false, null);
    }

    private static TextView row(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        return t;
    }

    private static void setHeight(View v, int height) {
        v.getLayoutParams().height = Math.max(0, height);
        v.requestLayout();
    }

    private boolean onListTouch(MotionEvent e) {
        if (!refreshEnabled || refreshing) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: downY = e.getRawY(); break;
            case MotionEvent.ACTION_MOVE:
                boolean atTop = list.getFirstVisiblePosition() == 0 && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
                if (downY < 0 || !atTop) { downY = e.getRawY(); break; }
                int pull = (int) ((e.getRawY() - downY) / 2);
                if (pull > 0 && !pulling) { // from here on the list neither scrolls nor takes the tap
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    list.onTouchEvent(cancel);
                    cancel.recycle();
                }
                setHeight(header, pull);
                header.setText(pull > rowHeight ? "松开刷新" : "下拉刷新");
                return pulling;
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL:
                boolean wasPulling = pulling;
                downY = -1;
                pulling = false;
                if (header.getLayoutParams().height > rowHeight && listener != null) {
                    refreshing = true;
                    header.setText("正在刷新...");
                    setHeight(header, rowHeight);
                    listener.onRefresh();
                } else setHeight(header, 0);
                return wasPulling;
        }
        return false;
    }

    private void startLoadMore() {
        if (loading || listener == null) return;
        loading = true;
        footer.setText("正在加载...");
        listener.onLoadMore();
    }

    public void setAdapter(ListAdapter adapter) { list.setAdapter(adapter); }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        // header and footer are added as non-selectable, so only data rows arrive here
        list.setOnItemClickListener(l == null ? null : (parent, view, position, id) ->
                l.onItemClick(parent, view, position - list.getHeaderViewsCount(), id));
    }

    /** With loading off, a non-empty text is shown in the footer (e.g. "no more data"); otherwise it is hidden. */
    public void setPullLoadEnable(boolean enable, String text) {
        loadEnabled = enable;
        noMoreText = text;
        footer.setText(enable ? "加载更多" : text);
        setHeight(footer, enable || (text != null && !text.isEmpty()) ? rowHeight : 0);
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!enable) stopRefresh();
    }

    /** When on, rows fade in as the list lays them out. */
    public void setIsAnimation(boolean animate) {
        list.setLayoutAnimation(animate ? new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in), 0.1f) : null);
    }

    public void setXListViewListener(IXListViewListener l) { listener = l; }

    public void stopRefresh() {
        refreshing = false;
        setHeight(header, 0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(loadEnabled ? "加载更多" : noMoreText);
    }
}
