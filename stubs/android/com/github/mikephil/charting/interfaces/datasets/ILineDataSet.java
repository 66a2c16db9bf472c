/* Stand-in for MPAndroidChart 2.2's ILineDataSet, which no registry here serves. */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {
    int getCircleColor();
    float getCircleSize();
    float getLineWidth();
    boolean isDrawCircleHoleEnabled();
    boolean isDrawFilledEnabled();
    int getFillAlpha();
    int getFillColor();
}
