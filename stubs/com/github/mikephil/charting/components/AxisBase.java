// Stand-in for MPAndroidChart's AxisBase: range, labels and line of one chart axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {

    float textSize = 30f;
    /**
     * Dark grey by default here; MPAndroidChart components start with black text.
     */
    int textColor = Color.DKGRAY;
    int axisLineColor = Color.GRAY;
    float axisLineWidth = 1f;
    Float axisMinimum;
    Float axisMaximum;
    ValueFormatter valueFormatter;

    public void setTextSizeInPx(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisLineWidthInPx(float width) {
        axisLineWidth = width;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        // Null stays null here, giving plain-number labels; MPAndroidChart swaps in its default
        // formatter.
        valueFormatter = formatter;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** The axis range: the set bounds where given, else the data's. */
    public float getMin(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    public float getMax(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    public boolean hasMaximum() {
        return axisMaximum != null;
    }
}
