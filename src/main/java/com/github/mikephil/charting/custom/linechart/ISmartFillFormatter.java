package com.github.mikephil.charting.custom.linechart;

/**
 * Interface for determining where the line-fill in the custom line chart
 * is supposed to end.
 * 折线图（自定义）背景填充的结束位置
 */
public interface ISmartFillFormatter {

    /**
     * Returns the vertical (y-axis) position where the filled-line of the
     * LineDataSet should end.
     *
     * @param dataSet the ISmartLineDataSet that is currently drawn
     * @param dataProvider the provider of the line data
     * @return the y-position where the fill ends
     */
    float getFillLinePosition(ISmartLineDataSet dataSet, SmartLineDataProvider dataProvider);
}
