/* Stand-in for MPAndroidChart 2.2's ChartData, which no registry here serves: x labels plus the data sets drawn against them. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends IDataSet> {
    private final List<String> xVals;
    private final List<T> dataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<String> getXVals() { return xVals; }
    public int getXValCount() { return xVals.size(); }
    public List<T> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public T getDataSetByIndex(int index) { return dataSets.get(index); }

    /** Number of entries over all data sets. */
    public int getYValCount() {
        int n = 0;
        for (T set : dataSets) n += set.getEntryCount();
        return n;
    }

    /** Smallest (sign -1) or largest (sign 1) entry value; 0 without entries. */
    private float extreme(int sign) {
        float r = 0;
        boolean first = true;
        for (T set : dataSets)
            for (int i = 0; i < set.getEntryCount(); i++, first = false)
                if (first || sign * set.getEntryForIndex(i).getVal() > sign * r) r = set.getEntryForIndex(i).getVal();
        return r;
    }

    public float getYMin() { return extreme(-1); }
    public float getYMax() { return extreme(1); }
    /** These three set the value-label style of every data set. */
    public void setValueFormatter(ValueFormatter f) { for (T set : dataSets) set.setValueFormatter(f); }
    public void setValueTextSize(float sizeDp) { for (T set : dataSets) set.setValueTextSize(sizeDp); }
    public void setValueTextColor(int color) { for (T set : dataSets) set.setValueTextColor(color); }
}
