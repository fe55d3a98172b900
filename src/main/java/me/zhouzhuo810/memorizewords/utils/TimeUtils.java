/*
 * Each method delegates to getDayAfter, which sets the current local time to midnight and then
 * shifts it by whole calendar days. Because the shift counts calendar days rather than
 * milliseconds, a day with a clock change still lands on midnight.
 */
package me.zhouzhuo810.memorizewords.utils;

import java.util.Calendar;

/**
 * Midnights in milliseconds, in the device's time zone.
 */
public abstract class TimeUtils {

    public static long getToday() {
        return getDayAfter(0);
    }

    public static long getTomorrow() {
        return getDayAfter(1);
    }

    public static long getDayBefore(int days) {
        return getDayAfter(-days);
    }

    public static long getDayAfter(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }
}
