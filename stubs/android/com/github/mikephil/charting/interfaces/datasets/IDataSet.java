/* Stand-in for MPAndroidChart 2.2's IDataSet, which no registry here serves: what the charts read from any data set. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet {
    String getLabel();
    int getEntryCount();
    Entry getEntryForIndex(int index);
    /** The first colour, used for lines and legend forms. */
    int getColor();
    /** The colour of the entry at this position, cycling through the colour list. */
    int getColor(int index);
    boolean isDrawValuesEnabled();
    float getValueTextSize();
    int getValueTextColor();
    ValueFormatter getValueFormatter();
    void setValueFormatter(ValueFormatter formatter);
    void setValueTextSize(float sizeDp);
    void setValueTextColor(int color);
}
