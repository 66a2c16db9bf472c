/* Stand-in for MPAndroidChart 2.2's LineChart, which no registry here serves: lines through the entries, with optional fill,
 * circles and value labels. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.*;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void drawData(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            int n = set.getEntryCount();
            if (n == 0) continue;
            Path line = new Path();
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                if (j == 0) line.moveTo(xPos(e.getXIndex()), yPos(e.getVal())); else line.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
            if (set.isDrawFilledEnabled() && n > 1) {
                float base = yPos(Math.max(yMin, 0f));
                Path fill = new Path(line);
                fill.lineTo(xPos(set.getEntryForIndex(n - 1).getXIndex()), base);
                fill.lineTo(xPos(set.getEntryForIndex(0).getXIndex()), base);
                fill.close();
                fill(set.getFillColor()).setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);
            float radius = dp(set.getCircleSize());
            // Circles are drawn at every entry here, with no way to turn them off, whereas
            // MPAndroidChart's line data set has setDrawCircles for that.
            for (int j = 0; j < n; j++) {
                Entry e = set.getEntryForIndex(j);
                float x = xPos(e.getXIndex()), y = yPos(e.getVal());
                canvas.drawCircle(x, y, radius, fill(set.getCircleColor()));
                if (set.isDrawCircleHoleEnabled()) canvas.drawCircle(x, y, radius / 2f, fill(Color.WHITE));
                if (set.isDrawValuesEnabled()) drawValue(canvas, set, s, e, e.getVal(), x, y - radius - dp(4f));
            }
        }
        paint.setStrokeWidth(1f);
    }
}
