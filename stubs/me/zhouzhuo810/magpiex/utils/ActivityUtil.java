// Stand-in for the magpiex base library's ActivityUtil: whether an activity is gone.
package me.zhouzhuo810.magpiex.utils;

import android.app.Activity;

public class ActivityUtil {
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
