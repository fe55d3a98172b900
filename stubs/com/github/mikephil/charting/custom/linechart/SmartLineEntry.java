// Stand-in for the custom line chart's entry: one point (x, y).
package com.github.mikephil.charting.custom.linechart;

public class SmartLineEntry {
    private final float x;
    private final float y;

    public SmartLineEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
