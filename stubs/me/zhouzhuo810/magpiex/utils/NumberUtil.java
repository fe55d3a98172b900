// Stand-in for the magpiex base library's NumberUtil: parsing and formatting numbers.
package me.zhouzhuo810.magpiex.utils;

import java.util.Locale;

public class NumberUtil {
    public static int toInteger(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String formatFloatWithDecimal(float value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }
}
