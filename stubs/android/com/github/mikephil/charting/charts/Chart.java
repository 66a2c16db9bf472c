/* Stand-in for MPAndroidChart 2.2's Chart, which no registry here serves: the view base of the three charts. It holds the data,
 * and draws the no-data text, the legend and the description around what a subclass draws in drawChart. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.*;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.*;

public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    protected T mData;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final List<String> legendLabels = new ArrayList<>();
    private final List<Integer> legendColors = new ArrayList<>();
    private float legendX, legendY;
    private boolean legendVertical;
    private String description = "Description";
    private String noDataTextDescription;
    private float extraLeft, extraTop, extraRight, extraBottom;

    public Chart(Context context) { super(context); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * A null is stored here and shows the no-data text, whereas MPAndroidChart logs an error and
     * keeps the previous data.
     */
    public void setData(T data) { mData = data; onDataChanged(); invalidate(); }

    public T getData() { return mData; }

    /** Drops the data, so the no-data text shows. */
    public void clear() { mData = null; invalidate(); }

    protected void onDataChanged() { }

    public void setDescription(String description) { this.description = description; }
    /** Second line under the no-data text. */
    public void setNoDataTextDescription(String text) { noDataTextDescription = text; }
    public Legend getLegend() { return legend; }

    /** Extra padding (dp) around everything the chart draws. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left; extraTop = top; extraRight = right; extraBottom = bottom;
    }

    /** True when there is no data or no entry in it; the no-data text is drawn then. */
    public boolean isEmpty() { return mData == null || mData.getYValCount() <= 0; }

    protected float dp(float value) { return value * getResources().getDisplayMetrics().density; }

    /** The shape paint, set to fill with this colour. */
    protected Paint fill(int color) { paint.setStyle(Paint.Style.FILL); paint.setColor(color); return paint; }

    /** Sets the text paint's size (dp), colour and alignment. */
    protected void textStyle(float sizeDp, int color, Paint.Align align) {
        textPaint.setTextSize(dp(sizeDp)); textPaint.setColor(color); textPaint.setTextAlign(align);
    }

    /** The baseline that centres the text paint's current text vertically on y. */
    protected float centerBaseline(float y) { return y - (textPaint.ascent() + textPaint.descent()) / 2f; }

    /** Draws the chart itself; area from chartArea(). */
    protected abstract void drawChart(Canvas canvas);

    /** Legend rows: one per data set by default. */
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        for (IDataSet set : mData.getDataSets()) { labels.add(set.getLabel()); colors.add(set.getColor()); }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            textStyle(12f, Color.rgb(247, 189, 51), Paint.Align.CENTER);
            float x = getWidth() / 2f, y = getHeight() / 2f;
            canvas.drawText("No chart data available.", x, y, textPaint);
            if (noDataTextDescription != null && !noDataTextDescription.isEmpty())
                canvas.drawText(noDataTextDescription, x, y + textPaint.getFontSpacing(), textPaint);
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
        if (description != null && !description.isEmpty()) {
            textStyle(9f, Color.BLACK, Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - dp(extraRight + 5f), getHeight() - dp(extraBottom + 5f), textPaint);
        }
    }

    /** The view less the extra offsets and the room the legend takes; also places the legend. */
    protected RectF chartArea() {
        RectF r = new RectF(dp(extraLeft), dp(extraTop), getWidth() - dp(extraRight), getHeight() - dp(extraBottom));
        legendLabels.clear(); legendColors.clear();
        if (!legend.isEnabled() || mData == null) return r;
        legendEntries(legendLabels, legendColors);
        textPaint.setTextSize(dp(legend.getTextSize()));
        float form = dp(8f), gap = dp(5f), line = textPaint.getFontSpacing() + dp(2f);
        String pos = legend.getPosition().name();
        legendVertical = pos.startsWith("RIGHT") || pos.startsWith("LEFT");
        float w = 0;
        for (String s : legendLabels)
            w = legendVertical ? Math.max(w, textPaint.measureText(s)) : w + form + 3 * gap + textPaint.measureText(s);
        if (legendVertical) {
            w += form + 3 * gap;
            float h = line * legendLabels.size();
            legendX = pos.startsWith("RIGHT") ? r.right - w + gap : r.left + gap;
            legendY = pos.endsWith("CENTER") ? r.centerY() - h / 2f : r.top;
            // The _INSIDE positions also shrink the area here, whereas MPAndroidChart draws those
            // legends over the chart without making room.
            if (pos.startsWith("RIGHT")) r.right -= w; else r.left += w;
        } else {
            // PIECHART_CENTER ends up as a centred row below the chart, whereas MPAndroidChart
            // draws it inside the pie's hole.
            legendX = pos.endsWith("LEFT") ? r.left + gap : pos.endsWith("RIGHT") ? r.right - w : r.centerX() - w / 2f;
            legendY = pos.startsWith("ABOVE") ? r.top : r.bottom - line;
            if (pos.startsWith("ABOVE")) r.top += line + gap; else r.bottom -= line + gap;
        }
        return r;
    }

    private void drawLegend(Canvas canvas) {
        textStyle(legend.getTextSize(), Color.BLACK, Paint.Align.LEFT);
        float form = dp(8f), gap = dp(5f), line = textPaint.getFontSpacing() + dp(2f);
        float x = legendX, y = legendY;
        for (int i = 0; i < legendLabels.size(); i++) {
            float cy = y + line / 2f;
            fill(legendColors.get(i));
            switch (legend.getForm()) {
                case CIRCLE: canvas.drawCircle(x + form / 2f, cy, form / 2f, paint); break;
                case LINE: paint.setStrokeWidth(dp(3f)); canvas.drawLine(x, cy, x + form, cy, paint); break;
                default: canvas.drawRect(x, cy - form / 2f, x + form, cy + form / 2f, paint);
            }
            String s = legendLabels.get(i);
            canvas.drawText(s, x + form + gap, centerBaseline(cy), textPaint);
            if (legendVertical) y += line; else x += form + 3 * gap + textPaint.measureText(s);
        }
    }

    /** Draws one value label centred at x with its baseline at y, through the data set's formatter. */
    protected void drawValue(Canvas canvas, IDataSet set, int dataSetIndex, Entry e, float value, float x, float y) {
        textStyle(set.getValueTextSize(), set.getValueTextColor(), Paint.Align.CENTER);
        String text = set.getValueFormatter().getFormattedValue(value, e, dataSetIndex, viewPortHandler);
        if (text != null) canvas.drawText(text, x, y, textPaint);
    }
}
