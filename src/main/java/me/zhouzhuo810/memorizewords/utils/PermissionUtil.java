package me.zhouzhuo810.memorizewords.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限设置页面跳转
 */
public abstract class PermissionUtil {

    /**
     * Auto-start pages of the common ROMs, in the order they are tried.
     */
    private static final String[][] BOOT_PAGES = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
    };

    /**
     * Opens the ROM's auto-start page; where there is none, the app's details page in the system
     * settings.
     */
    public static void goToBootSetting(Activity activity) {
        for (String[] page : BOOT_PAGES) {
            try {
                activity.startActivity(new Intent().setComponent(new ComponentName(page[0], page[1])));
                return;
            } catch (Exception ignored) {
            }
        }
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
