/*
 * Stand-in for PointerPopupWindow's PointerPopupWindow, which no registry here serves. The content
 * sits under a pointer image; showAsPointer drops the popup below the anchor and slides the pointer
 * so it points at the anchor's centre.
 */
package com.okry.ppw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class PointerPopupWindow extends PopupWindow {
    /** DEFAULT: left edges aligned; CENTER_FIX: centred on the anchor; AUTO_OFFSET: centred but kept on screen. */
    public enum AlignMode { DEFAULT, CENTER_FIX, AUTO_OFFSET }

    private final LinearLayout container;
    private final ImageView pointer;
    private final FrameLayout content;
    private AlignMode alignMode = AlignMode.DEFAULT;
    private int marginScreen;

    public PointerPopupWindow(Context context, int width) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        pointer = new ImageView(context);
        content = new FrameLayout(context);
        container.addView(pointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(container);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // lets outside taps dismiss
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Puts {@code view} under the pointer image. */
    @Override
    public void setContentView(View view) {
        if (content == null) { super.setContentView(view); return; } // called before construction finished
        content.removeAllViews();
        if (view != null) content.addView(view);
    }

    public void setAlignMode(AlignMode mode) { alignMode = mode; }

    public void setPointerImageRes(int resId) { pointer.setImageResource(resId); }

    public void setMarginScreen(int margin) { marginScreen = margin; }

    public void showAsPointer(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int screen = anchor.getResources().getDisplayMetrics().widthPixels;
        int width = getWidth() > 0 ? getWidth() : screen;
        int centre = loc[0] + anchor.getWidth() / 2, left = loc[0];
        if (alignMode != AlignMode.DEFAULT) left = centre - width / 2;
        if (alignMode == AlignMode.AUTO_OFFSET) left = Math.max(marginScreen, Math.min(left, screen - marginScreen - width));
        int pointerWidth = pointer.getDrawable() == null ? 0 : pointer.getDrawable().getIntrinsicWidth();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pointer.getLayoutParams();
        lp.leftMargin = Math.max(0, Math.min(centre - left - pointerWidth / 2, width - pointerWidth));
        pointer.setLayoutParams(lp);
        showAsDropDown(anchor, left - loc[0], 0);
    }
}
