// Stand-in for the magpiex base library's BaseUtil: holds the Application.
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
