/* Stand-in for MPAndroidChart 2.2's IBarDataSet, which no registry here serves. */
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet extends IDataSet {
}
