// Stand-in for the XXPermissions library: the permissions the app asks for, named for this platform version.
package com.hjq.permissions.permission;

import android.Manifest;
import android.os.Build;

import com.hjq.permissions.IPermission;

public class PermissionLists {

    private static IPermission of(String name) {
        return () -> name;
    }

    public static IPermission getSystemAlertWindowPermission() {
        return of(Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    public static IPermission getManageExternalStoragePermission() {
        return of(Build.VERSION.SDK_INT >= 30 ? Manifest.permission.MANAGE_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static IPermission getReadMediaImagesPermission() {
        return of(Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getCameraPermission() {
        return of(Manifest.permission.CAMERA);
    }
}
