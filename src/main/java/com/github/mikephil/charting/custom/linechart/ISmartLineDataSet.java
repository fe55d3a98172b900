package com.github.mikephil.charting.custom.linechart;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineRadarDataSet;

/**
 * 折线图（自定义）的结构接口
 */

public interface ISmartLineDataSet extends ILineRadarDataSet {

    /**
     * define the mode in which the lines are drawn
     *
     * @return the drawing mode
     */

    public LineDataSet.Mode getMode();

    /** 获取圆点颜色 */
    public int getCircleColor(int index);

    /** 圆点颜色列表总数 */
    public int getCircleColorCount();

    /** 圆点中间颜色 */
    public int getCircleHoleColor();

    /** 圆点半径 */
    public float getCircleRadius();

    /** 圆点中心半径 */
    public float getCircleHoleRadius();

    /** 颜色分布比例 */
    public float[] getColorsPercent();

    /** 是否绘制圆点、圆点中心 */
    public boolean isDrawCirclesEnabled();
    /**
     * The hole's color and size come from getCircleHoleColor and getCircleHoleRadius.
     */
    public boolean isDrawCircleHoleEnabled();

    /** 虚线效果 */
    public DashPathEffect getDashPathEffect();

    /** 是否启用虚线 */
    public boolean isDashedLineEnabled();

    /** 曲线强度 */
    public float getCubicIntensity();

    /** 背景填充位置格式化 */
    public ISmartFillFormatter getFillFormatter();
}
