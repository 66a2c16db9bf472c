/* Stand-in for MPAndroidChart 2.2's DataSet, which no registry here serves: entries, a label, colours and value-label settings. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.*;
import java.util.*;

public abstract class DataSet<T extends Entry> implements IDataSet {
    /** Used when no formatter is set: one decimal, e.g. "1,234.5". */
    private static final ValueFormatter DEFAULT_FORMATTER = (value, entry, dataSetIndex, handler) ->
            new DecimalFormat("###,###,##0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);

    private final List<T> yVals;
    private final String label;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label == null ? "" : label;
    }

    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return yVals.size(); }
    @Override public T getEntryForIndex(int index) { return yVals.get(index); }
    public void setColor(int color) { colors = Collections.singletonList(color); }
    /** Slice or bar colours, used in turn. */
    public void setColors(List<Integer> colors) { if (colors != null && !colors.isEmpty()) this.colors = new ArrayList<>(colors); }
    @Override public int getColor() { return colors.get(0); }
    @Override public int getColor(int index) { return colors.get(index % colors.size()); }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    @Override public void setValueTextSize(float sizeDp) { valueTextSize = sizeDp; }
    @Override public float getValueTextSize() { return valueTextSize; }
    @Override public void setValueTextColor(int color) { valueTextColor = color; }
    @Override public int getValueTextColor() { return valueTextColor; }
    @Override public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    /**
     * Without a set formatter, this gives one decimal with US separators. MPAndroidChart's
     * one-decimal fallback uses the same pattern but with the device locale's separators.
     */
    @Override public ValueFormatter getValueFormatter() { return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER; }
}
