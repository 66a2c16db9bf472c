/* Stand-in for MPAndroidChart 2.2's BarChart, which no registry here serves: one bar per entry (grouped side by side when there
 * are several data sets), centred on its x label, with value labels. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.*;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Each x index gets an equal slot; the bar group sits in the middle of it. */
    @Override
    protected float xPos(int xIndex) {
        return content.left + (xIndex + 0.5f) * content.width() / Math.max(1, mData.getXValCount());
    }

    @Override
    protected void drawData(Canvas canvas) {
        int sets = mData.getDataSetCount();
        float group = 0.85f * content.width() / Math.max(1, mData.getXValCount()), width = group / sets;
        for (int s = 0; s < sets; s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float left = xPos(e.getXIndex()) - group / 2f + s * width;
                float top = yPos(Math.max(e.getVal(), 0f)), bottom = yPos(Math.min(e.getVal(), 0f));
                canvas.drawRect(left, top, left + width, bottom, fill(set.getColor(j)));
                if (set.isDrawValuesEnabled()) {
                    float y = e.getVal() >= 0 ? top - dp(4f) : bottom + dp(4f + set.getValueTextSize());
                    drawValue(canvas, set, s, e, e.getVal(), left + width / 2f, y);
                }
            }
        }
    }
}
