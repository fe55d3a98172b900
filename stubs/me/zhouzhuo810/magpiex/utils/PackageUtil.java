// Stand-in for the magpiex base library's PackageUtil: this app's version, other apps.
package me.zhouzhuo810.magpiex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

public class PackageUtil {
    private static PackageInfo selfInfo() {
        try {
            return BaseUtil.getApp().getPackageManager().getPackageInfo(BaseUtil.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return selfInfo().versionName;
    }

    public static long getVersionCode() {
        return PackageInfoCompat.getLongVersionCode(selfInfo());
    }

    public static boolean isAppNotInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Starts the app's launcher screen; throws NameNotFoundException (undeclared) when the app is not installed. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            PackageUtil.<RuntimeException>raise(new PackageManager.NameNotFoundException(packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The callers catch NameNotFoundException from openApp, which declares none. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }
}
