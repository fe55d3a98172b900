// Stand-in for the custom line chart's data set: the entries and how their line is drawn.
package com.github.mikephil.charting.custom.linechart;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class SmartLineDataSet implements ISmartLineDataSet {
    private final List<SmartLineEntry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private int circleHoleColor = Color.WHITE;
    private float lineWidth = 3f;
    private float valueTextSize = 24f;
    private int valueTextColor = Color.BLACK;
    private LineDataSet.Mode mode = LineDataSet.Mode.LINEAR;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private ValueFormatter valueFormatter = new ValueFormatter();
    private final ISmartFillFormatter fillFormatter = (set, provider) ->
            Math.max(provider.getYChartMin(), Math.min(0f, provider.getYChartMax()));

    public SmartLineDataSet(List<SmartLineEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<SmartLineEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public void setLineWidthInPx(float width) {
        lineWidth = width;
    }

    public void setValueTextSizeInPx(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setMode(LineDataSet.Mode mode) {
        this.mode = mode;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    @Override
    public LineDataSet.Mode getMode() {
        return mode;
    }

    @Override
    public int getCircleColor(int index) {
        return circleColor;
    }

    @Override
    public int getCircleColorCount() {
        return 1;
    }

    @Override
    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    @Override
    public float getCircleRadius() {
        return lineWidth * 1.6f;
    }

    @Override
    public float getCircleHoleRadius() {
        return lineWidth * 0.8f;
    }

    @Override
    public float[] getColorsPercent() {
        return null;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return true;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return true;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return null;
    }

    @Override
    public boolean isDashedLineEnabled() {
        return false;
    }

    @Override
    public float getCubicIntensity() {
        return 0.2f;
    }

    @Override
    public ISmartFillFormatter getFillFormatter() {
        return fillFormatter;
    }

    @Override
    public int getFillColor() {
        return color;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    @Override
    public int getFillAlpha() {
        return 85;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }
}
