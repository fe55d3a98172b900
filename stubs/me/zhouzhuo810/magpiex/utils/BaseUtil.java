// Stand-in for the MagpieX base library's BaseUtil (temporary copy in mpx-ui; the mpx-utils one replaces it).
package me.zhouzhuo810.magpiex.utils;

import android.app.Application;

public class BaseUtil {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
