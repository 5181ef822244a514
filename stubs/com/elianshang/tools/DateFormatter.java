// Stand-in for the maker's utility library com.elianshang.tools: the clock and date
// formatting helpers, over java.text.SimpleDateFormat.
package com.elianshang.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * The current time in milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Formats a time in milliseconds with the pattern, in the device's time zone.
     */
    public static String format(long millis, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * The time cut down to what the pattern shows, e.g. "yyyyMMddHH" drops minutes and seconds.
     */
    public static Date toDate(long millis, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.parse(format.format(new Date(millis)));
    }

    /**
     * Parses a time written with the pattern into milliseconds.
     */
    public static long parseTime(String time, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
    }
}
