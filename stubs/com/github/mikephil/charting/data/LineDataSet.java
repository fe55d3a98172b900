// Stand-in for MPAndroidChart's LineDataSet: only its drawing modes are used.
package com.github.mikephil.charting.data;

public final class LineDataSet {

    public enum Mode {
        LINEAR,
        STEPPED,
        CUBIC_BEZIER
    }

    private LineDataSet() {
    }
}
