package com.le4.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Time helpers in milliseconds.
 */
public class TimeUtils {

    public static long getNowMills() {
        return System.currentTimeMillis();
    }

    /** The distance between two times, in whole units of unit milliseconds. */
    public static long getTimeSpan(long millis0, long millis1, int unit) {
        // unit must not be 0. The order of the two times doesn't matter: 90,000 ms with unit
        // 60,000 gives 1.
        return Math.abs(millis0 - millis1) / unit;
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }
}
