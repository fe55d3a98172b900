// Stand-in for the magpiex base library's ImageUtil: scaling a bitmap.
package me.zhouzhuo810.magpiex.utils;

import android.graphics.Bitmap;

public class ImageUtil {
    public static Bitmap scale(Bitmap src, int newWidth, int newHeight, boolean recycle) {
        Bitmap out = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        if (recycle && out != src) {
            src.recycle();
        }
        return out;
    }
}
