/* Stand-in for MPAndroidChart 2.2's YAxis, which no registry here serves: headroom above the data and label formatting. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.util.Locale;

public class YAxis extends ComponentBase {
    private float spaceTop = 10f;
    private YAxisValueFormatter valueFormatter;

    /** Headroom above the largest value, in percent of the value range. */
    public void setSpaceTop(float percent) { spaceTop = percent; }
    public float getSpaceTop() { return spaceTop; }
    public void setValueFormatter(YAxisValueFormatter formatter) { valueFormatter = formatter; }

    /** The label of one axis value; without a formatter it shows as many decimals as the label interval needs. */
    public String getFormattedLabel(float value, float interval) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        int digits = interval >= 1f ? 0 : (int) Math.ceil(-Math.log10(interval));
        return String.format(Locale.US, "%,." + digits + "f", value);
    }
}
