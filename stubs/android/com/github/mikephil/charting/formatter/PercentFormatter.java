/* Stand-in for MPAndroidChart 2.2's PercentFormatter, which no registry here serves: one decimal plus " %", e.g. "12.5 %". */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.*;
import java.util.Locale;

public class PercentFormatter implements ValueFormatter {
    /**
     * Always US separators, unlike the library's default locale.
     */
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format.format(value) + " %";
    }
}
