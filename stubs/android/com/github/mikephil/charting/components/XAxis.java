/* Stand-in for MPAndroidChart 2.2's XAxis, which no registry here serves: label position, grid lines, label skipping and formatting. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private int labelsToSkip;
    private XAxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) { this.position = position; }
    public XAxisPosition getPosition() { return position; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    /** Draw only every (count + 1)th label. */
    public void setLabelsToSkip(int count) { labelsToSkip = Math.max(0, count); }
    public int getLabelsToSkip() { return labelsToSkip; }
    public void setValueFormatter(XAxisValueFormatter formatter) { valueFormatter = formatter; }

    public String getFormattedLabel(String original, int index, ViewPortHandler handler) {
        return valueFormatter == null ? original : valueFormatter.getXValue(original, index, handler);
    }
}
