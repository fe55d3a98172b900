// Stand-in for the magpiex base library's SimpleUtil: resources, and sizes of a 1080-px (360-dp) wide design fitted to the screen.
package me.zhouzhuo810.magpiex.utils;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SimpleUtil {
    private static final float DESIGN_WIDTH_PX = 1080f;
    private static final float DESIGN_WIDTH_DP = 360f;
    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<>());

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BaseUtil.getApp(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(BaseUtil.getApp(), drawableRes);
    }

    public static String[] getStringArray(int arrayRes) {
        return BaseUtil.getApp().getResources().getStringArray(arrayRes);
    }

    private static int screenMinSide() {
        return Math.min(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight());
    }

    /** A px value of the 1080-px-wide design in screen px. */
    public static int getScaledValue(int designPx) {
        return Math.round(designPx * screenMinSide() / DESIGN_WIDTH_PX);
    }

    /**
     * Fits a layout sized in dp for the 360-dp-wide design to the screen: sizes, margins, paddings
     * and text sizes of the view and its children, once per view.
     */
    public static void scaleView(View view) {
        if (view == null) {
            return;
        }
        if (SCALED.add(view)) {
            float s = screenMinSide() / (DESIGN_WIDTH_DP * BaseUtil.getApp().getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                if (lp.width > 0) lp.width = Math.round(lp.width * s);
                if (lp.height > 0) lp.height = Math.round(lp.height * s);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    int start = mlp.getMarginStart(), end = mlp.getMarginEnd();
                    mlp.setMargins(Math.round(mlp.leftMargin * s), Math.round(mlp.topMargin * s),
                            Math.round(mlp.rightMargin * s), Math.round(mlp.bottomMargin * s));
                    mlp.setMarginStart(Math.round(start * s));
                    mlp.setMarginEnd(Math.round(end * s));
                }
                view.setLayoutParams(lp);
            }
            view.setPaddingRelative(Math.round(view.getPaddingStart() * s), Math.round(view.getPaddingTop() * s),
                    Math.round(view.getPaddingEnd() * s), Math.round(view.getPaddingBottom() * s));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * s);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleView(group.getChildAt(i));
            }
        }
    }
}
