// Stand-in for the magpiex base library's ColorUtil: tinting icons and colour values.
package me.zhouzhuo810.magpiex.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

public class ColorUtil {
    public static void setIconColor(ImageView iv, int color) {
        ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(color));
    }

    /** E.g. 0x80336699 gives "#80336699". */
    public static String colorToString(int color) {
        return String.format("#%08X", color);
    }

    /** The colour with its alpha set to alpha (0 to 1). */
    public static int setColorAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
