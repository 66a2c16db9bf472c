/* Stand-in for MPAndroidChart 2.2's LineDataSet, which no registry here serves: line, circle and fill styling (sizes in dp). */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int circleColor = Color.rgb(140, 234, 255), fillColor = Color.rgb(140, 234, 255), fillAlpha = 85;
    /**
     * The defaults here are a 4 dp circle and a 1 dp line, while MPAndroidChart's line data set
     * starts at 8 and 2.5.
     */
    private float circleSize = 4f, lineWidth = 1f;
    private boolean drawCircleHole = true, drawFilled;

    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    public void setCircleColor(int color) { circleColor = color; }
    @Override public int getCircleColor() { return circleColor; }
    public void setCircleSize(float radiusDp) { circleSize = radiusDp; }
    @Override public float getCircleSize() { return circleSize; }
    /**
     * The width is stored as given, whereas MPAndroidChart clamps it to the range 0.2 to 10 dp.
     */
    public void setLineWidth(float widthDp) { lineWidth = widthDp; }
    @Override public float getLineWidth() { return lineWidth; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }
    /** Alpha (0..255) of the area under the line. */
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    @Override public int getFillAlpha() { return fillAlpha; }
    public void setFillColor(int color) { fillColor = color; }
    @Override public int getFillColor() { return fillColor; }
}
