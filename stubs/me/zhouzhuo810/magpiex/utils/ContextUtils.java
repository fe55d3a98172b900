// Stand-in for the magpiex base library's ContextUtils: the application context.
package me.zhouzhuo810.magpiex.utils;

import android.content.Context;

public class ContextUtils {
    public static Context getContext() {
        return BaseUtil.getApp();
    }
}
