// Stand-in for the custom line chart's data provider: what a fill formatter may ask of the chart.
package com.github.mikephil.charting.custom.linechart;

public interface SmartLineDataProvider {

    SmartLineData getLineData();

    float getYChartMin();

    float getYChartMax();
}
