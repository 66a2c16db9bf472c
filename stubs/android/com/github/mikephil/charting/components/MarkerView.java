/* Stand-in for MPAndroidChart 2.2's MarkerView, which no registry here serves: a layout drawn over a chart at the touched entry. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {
    /** Inflates layoutResource into this view. */
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutToContent();
    }

    /** Called with the selected entry before the marker is shown; fill the views here. */
    public abstract void refreshContent(Entry e, Highlight highlight);
    /** Shift (px) from the entry's point to the marker's left edge. */
    public abstract int getXOffset(float xpos);
    /** Shift (px) from the entry's point to the marker's top edge. */
    public abstract int getYOffset(float ypos);

    /** Measures this view at its natural size and lays it out at the origin. */
    public void layoutToContent() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker for the entry at (posx, posy), shifted by the offsets. */
    public void draw(Canvas canvas, float posx, float posy) {
        int saved = canvas.save();
        canvas.translate(posx + getXOffset(posx), posy + getYOffset(posy));
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
