// Stand-in for the custom line chart's data: its data sets and their value range.
package com.github.mikephil.charting.custom.linechart;

import java.util.Arrays;
import java.util.List;

public class SmartLineData {
    private final List<SmartLineDataSet> dataSets;
    private float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
    private int entryCount;

    public SmartLineData(SmartLineDataSet... sets) {
        dataSets = Arrays.asList(sets);
        for (SmartLineDataSet set : sets) {
            for (SmartLineEntry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
                entryCount++;
            }
        }
    }

    public List<SmartLineDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
