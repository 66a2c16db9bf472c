/* Stand-in for MPAndroidChart 2.2's ViewPortHandler, which no registry here serves. The charts here never zoom or pan, so
 * it carries nothing; it exists because the formatter callbacks take one. */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
