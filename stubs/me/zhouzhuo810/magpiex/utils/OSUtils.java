// Stand-in for the magpiex base library's OSUtils: Android version checks.
package me.zhouzhuo810.magpiex.utils;

import android.os.Build;

public class OSUtils {
    public static boolean isAndroid10() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
