/* Stand-in for MPAndroidChart 2.2's XAxisValueFormatter, which no registry here serves: turns an x label into the drawn text. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface XAxisValueFormatter {
    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
