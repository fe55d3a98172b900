// Stand-in for MPAndroidChart's XAxis: the bottom axis, labelled once per whole x value.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private boolean customCalculateXOffset;

    /** When on, the chart widens its side offsets so the first and last labels fit whole. */
    public void setCustomCalculateXOffset(boolean enabled) {
        customCalculateXOffset = enabled;
    }

    public boolean isCustomCalculateXOffset() {
        return customCalculateXOffset;
    }
}
