// Stand-in for the magpiex base library's SpUtil: the app's default SharedPreferences.
package me.zhouzhuo810.magpiex.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SpUtil {
    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(BaseUtil.getApp());
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public static float getFloat(String key, float def) {
        return sp().getFloat(key, def);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void removeKey(String key) {
        sp().edit().remove(key).apply();
    }
}
