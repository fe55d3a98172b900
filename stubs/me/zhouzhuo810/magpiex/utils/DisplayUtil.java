// Stand-in for the magpiex base library's DisplayUtil: screen size and dp conversion.
package me.zhouzhuo810.magpiex.utils;

import android.util.DisplayMetrics;

public class DisplayUtil {
    private static DisplayMetrics metrics() {
        return BaseUtil.getApp().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(float dp) {
        return Math.round(dp * metrics().density);
    }
}
