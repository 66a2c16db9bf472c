/* Stand-in for MPAndroidChart 2.2's ComponentBase, which no registry here serves: on/off and text size (dp). */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    /**
     * MPAndroidChart clamps this to 6–24 dp, but the stub does not.
     */
    public void setTextSize(float sizeDp) { textSize = sizeDp; }
    public float getTextSize() { return textSize; }
}
