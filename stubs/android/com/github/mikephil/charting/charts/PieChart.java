/* Stand-in for MPAndroidChart 2.2's PieChart, which no registry here serves: a ring of slices (white hole in the middle) with
 * value labels, optionally as percent of the total, and the x labels in the legend and, if wanted, on the slices. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.*;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawSliceText = true;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Show each value as its percent of the total instead of the raw value. */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    /** Draw the x label under the value on each slice. */
    public void setDrawSliceText(boolean enabled) { drawSliceText = enabled; }

    private String label(Entry e) {
        List<String> xVals = mData.getXVals();
        return e.getXIndex() >= 0 && e.getXIndex() < xVals.size() ? xVals.get(e.getXIndex()) : "";
    }

    /** One legend row per slice: its x label and colour. */
    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int j = 0; j < set.getEntryCount(); j++) { labels.add(label(set.getEntryForIndex(j))); colors.add(set.getColor(j)); }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF r = chartArea();
        PieDataSet set = mData.getDataSet();
        float radius = Math.min(r.width(), r.height()) / 2f - dp(set.getSelectionShift()), total = 0;
        for (int j = 0; j < set.getEntryCount(); j++) total += Math.abs(set.getEntryForIndex(j).getVal());
        if (radius <= 0 || total <= 0) return;
        float cx = r.centerX(), cy = r.centerY(), space = set.getSliceSpace(), angle = 270f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = 360f * Math.abs(set.getEntryForIndex(j).getVal()) / total;
            if (sweep > space) canvas.drawArc(oval, angle + space / 2f, sweep - space, true, fill(set.getColor(j)));
            angle += sweep;
        }
        canvas.drawCircle(cx, cy, radius * 0.55f, fill(Color.argb(100, 255, 255, 255)));
        canvas.drawCircle(cx, cy, radius * 0.5f, fill(Color.WHITE));
        angle = 270f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            float sweep = 360f * Math.abs(e.getVal()) / total, size = dp(set.getValueTextSize());
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + radius * 0.75f * (float) Math.cos(mid), y = cy + radius * 0.75f * (float) Math.sin(mid);
            float baseline = drawSliceText ? y : y + size / 3f;
            angle += sweep;
            if (set.isDrawValuesEnabled())
                drawValue(canvas, set, 0, e, usePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal(), x, baseline);
            if (drawSliceText) canvas.drawText(label(e), x, baseline + size * 1.2f, textPaint);
        }
    }
}
