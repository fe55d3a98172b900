// Stand-in for the magpiex base library's FileChooser: the activity that picks files for PhotoUtil.
package me.zhouzhuo810.magpiex.utils;

import android.app.Activity;

public class FileChooser {
    private final Activity activity;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
