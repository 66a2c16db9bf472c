/* Stand-in for MPAndroidChart 2.2's Highlight, which no registry here serves: which entry (x index, data set) is selected. */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final int xIndex, dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) { this.xIndex = xIndex; this.dataSetIndex = dataSetIndex; }

    public int getXIndex() { return xIndex; }
    public int getDataSetIndex() { return dataSetIndex; }
}
