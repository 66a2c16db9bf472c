/* Stand-in for MPAndroidChart 2.2's Entry, which no registry here serves: one y value at an x index, with an optional payload. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex) { this(val, xIndex, null); }

    public Entry(float val, int xIndex, Object data) { this.val = val; this.xIndex = xIndex; this.data = data; }

    public float getVal() { return val; }
    public int getXIndex() { return xIndex; }
    /** The payload given to the constructor, e.g. what a MarkerView shows. */
    public Object getData() { return data; }
}
