// Stand-in for MPAndroidChart's ValueFormatter: turns axis and point values into labels.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
