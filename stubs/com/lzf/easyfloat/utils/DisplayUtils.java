// Stand-in for the EasyFloat library: status bar height and the screen height without the navigation bar.
package com.lzf.easyfloat.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils {
    public static final DisplayUtils INSTANCE = new DisplayUtils();

    private DisplayUtils() {
    }

    private int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public DisplayMetrics getRealMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        return real;
    }

    public int rejectedNavHeight(Context context) {
        int real = getRealMetrics(context).heightPixels;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics app = new DisplayMetrics();
        display.getMetrics(app);
        return real > app.heightPixels ? real - systemDimen(context, "navigation_bar_height") : real;
    }
}
