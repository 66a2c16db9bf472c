/* Stand-in for MPAndroidChart 2.2's PieData, which no registry here serves: one PieDataSet with its slice labels. */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) { super(xVals, Collections.singletonList(dataSet)); }

    public PieDataSet getDataSet() { return getDataSetByIndex(0); }
}
