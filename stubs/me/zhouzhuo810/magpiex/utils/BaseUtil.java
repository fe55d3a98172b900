// Stand-in for the maker's base library (magpiex): holds the Application for the utilities.
package me.zhouzhuo810.magpiex.utils;

import android.app.Application;

public class BaseUtil {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
