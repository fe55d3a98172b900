// Stand-in for the maker's base library (magpiex): number parsing and formatting.
package me.zhouzhuo810.magpiex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {
    /** 0 when the text is no integer. */
    public static int toInteger(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatFloatWithDecimal(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
