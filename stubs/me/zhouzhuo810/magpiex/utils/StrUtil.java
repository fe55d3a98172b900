// Stand-in for the maker's base library (magpiex): string checks.
package me.zhouzhuo810.magpiex.utils;

public class StrUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
