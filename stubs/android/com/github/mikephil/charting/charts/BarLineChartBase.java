/* Stand-in for MPAndroidChart 2.2's BarLineChartBase, which no registry here serves: the shared part of LineChart and BarChart.
 * It fits the y range (from zero, with headroom), draws grid, axes and labels, and on touch selects the nearest entry and shows
 * the MarkerView there. It does not zoom or pan. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.*;
import com.github.mikephil.charting.data.*;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.*;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final List<Float> yLabels = new ArrayList<>();
    private MarkerView markerView;
    private Entry highlighted;
    private boolean drawGridBackground = true, dragEnabled = true, doubleTapToZoomEnabled = true;
    private float interval;
    /** Where the data is drawn, in px, and the y range mapped onto it; set by prepare(). */
    protected RectF content = new RectF();
    protected float yMin, yMax;

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoomEnabled = enabled; }
    public void setMarkerView(MarkerView v) { markerView = v; }

    @Override protected void onDataChanged() { highlighted = null; }

    /** The x pixel of an x index: first and last index on the edges of the content area. */
    protected float xPos(int xIndex) {
        int n = mData.getXValCount();
        return n <= 1 ? content.centerX() : content.left + xIndex * content.width() / (n - 1);
    }

    protected float yPos(float value) { return content.bottom - (value - yMin) / (yMax - yMin) * content.height(); }

    protected abstract void drawData(Canvas canvas);

    /** Computes the y range, its labels (about six, at a round interval) and the content rectangle. */
    private void prepare() {
        RectF r = chartArea();
        float min = Math.min(0f, mData.getYMin()), max = Math.max(0f, mData.getYMax());
        if (max == min) max = min + 1f;
        yMax = max + (max - min) * axisLeft.getSpaceTop() / 100f;
        yMin = min < 0 ? min - (max - min) * 0.1f : min;
        double raw = (yMax - yMin) / 6.0, mag = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
        interval = (float) ((n > 5 ? 10 : n > 2 ? 5 : n > 1 ? 2 : 1) * mag);
        yLabels.clear();
        for (long k = (long) Math.ceil(yMin / interval); k * (double) interval <= yMax + interval * 1e-3; k++)
            yLabels.add((float) (k * (double) interval));
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float xh = xAxis.isEnabled() ? textPaint.getFontSpacing() + dp(4f) : 0f;
        content = new RectF(r.left + axisWidth(axisLeft), r.top + (onTop() ? xh : 0f),
                r.right - axisWidth(axisRight), r.bottom - (onBottom() ? xh : 0f));
    }

    private boolean onTop() { return !onBottom() || xAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED; }
    private boolean onBottom() { return !xAxis.getPosition().name().startsWith("TOP"); }

    private float axisWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0f;
        textPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0;
        for (float v : yLabels) w = Math.max(w, textPaint.measureText(axis.getFormattedLabel(v, interval)));
        return w + dp(10f);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        prepare();
        if (drawGridBackground) canvas.drawRect(content, fill(Color.rgb(240, 240, 240)));
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        YAxis gridAxis = axisLeft.isEnabled() ? axisLeft : axisRight;
        if (gridAxis.isEnabled()) for (float v : yLabels) canvas.drawLine(content.left, yPos(v), content.right, yPos(v), paint);
        if (axisLeft.isEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        if (axisRight.isEnabled()) canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        if (xAxis.isEnabled()) {
            if (onTop()) canvas.drawLine(content.left, content.top, content.right, content.top, paint);
            if (onBottom()) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            drawXLabels(canvas);
        }
        drawYLabels(canvas, axisLeft, content.left - dp(5f), Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, content.right + dp(5f), Paint.Align.LEFT);
        drawData(canvas);
        if (highlighted != null && markerView != null)
            markerView.draw(canvas, xPos(highlighted.getXIndex()), yPos(highlighted.getVal()));
    }

    /** X labels through the axis formatter, every (labelsToSkip + 1)th one. */
    private void drawXLabels(Canvas canvas) {
        List<String> xVals = mData.getXVals();
        textStyle(xAxis.getTextSize(), Color.BLACK, Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i += xAxis.getLabelsToSkip() + 1) {
            float x = xPos(i);
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, content.top, x, content.bottom, paint);
            String s = xAxis.getFormattedLabel(xVals.get(i), i, viewPortHandler);
            if (onBottom()) canvas.drawText(s, x, content.bottom + dp(2f) - textPaint.ascent(), textPaint);
            if (onTop()) canvas.drawText(s, x, content.top - dp(2f) - textPaint.descent(), textPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        textStyle(axis.getTextSize(), Color.BLACK, align);
        for (float v : yLabels) canvas.drawText(axis.getFormattedLabel(v, interval), x, centerBaseline(yPos(v)), textPaint);
    }

    /** Down or move selects the entry nearest the touch by x index (then by y) and refreshes the marker for it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (isEmpty() || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) return true;
        prepare();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet set = mData.getDataSetByIndex(s);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(xPos(e.getXIndex()) - event.getX()), dy = Math.abs(yPos(e.getVal()) - event.getY());
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) { best = e; bestSet = s; bestDx = dx; bestDy = dy; }
            }
        }
        if (best != null && best != highlighted) {
            highlighted = best;
            if (markerView != null) {
                markerView.refreshContent(best, new Highlight(best.getXIndex(), bestSet));
                markerView.layoutToContent();
            }
            invalidate();
        }
        return true;
    }
}
