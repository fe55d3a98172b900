/*
 * Recolours the stroke of a view's background when it is a GradientDrawable, scaling the dp width
 * with SimpleUtil.getScaledValue; other backgrounds are left unchanged.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import me.zhouzhuo810.magpiex.utils.SimpleUtil;

/**
 * 图标处理工具
 */
public abstract class IconUtil {

    /**
     * 更新icon边框颜色
     *
     * @param ivIcon 图标控件
     */
    public static void updateBorderColor(View ivIcon, int borderWidthDp, int color) {
        Drawable background = ivIcon.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            // mutate() gives this view its own drawable state, so views sharing the drawable keep
            // their border.
            GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
            gradientDrawable.setStroke(
                    SimpleUtil.getScaledValue(borderWidthDp),
                    color);
        }
    }
}
