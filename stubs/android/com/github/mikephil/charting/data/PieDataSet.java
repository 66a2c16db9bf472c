/* Stand-in for MPAndroidChart 2.2's PieDataSet, which no registry here serves. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private float sliceSpace, selectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    /** Gap between slices, in degrees (0..20). */
    public void setSliceSpace(float degrees) { sliceSpace = Math.max(0f, Math.min(20f, degrees)); }
    public float getSliceSpace() { return sliceSpace; }
    /** Room (dp) kept around the pie for a selected slice to move out into. */
    public void setSelectionShift(float shiftDp) { selectionShift = shiftDp; }
    public float getSelectionShift() { return selectionShift; }
}
