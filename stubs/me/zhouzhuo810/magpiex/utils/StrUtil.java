// Stand-in for the magpiex base library's StrUtil: string checks.
package me.zhouzhuo810.magpiex.utils;

public class StrUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
