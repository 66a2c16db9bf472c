/* Stand-in for MPAndroidChart 2.2's BarEntry, which no registry here serves. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) { super(val, xIndex); }
}
