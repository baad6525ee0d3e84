package com.evterel.component.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Formats a time in milliseconds with the given pattern.
     */
    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Formats a server time in seconds as "yyyy-MM-dd HH:mm".
     */
    public static String YearMonHm(long seconds) {
        return getTime("yyyy-MM-dd HH:mm", seconds * 1000L);
    }

    /**
     * Parses the text with the given pattern into milliseconds; 0 when it doesn't match.
     */
    public static long parseTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The day of the week of the calendar's time, "星期一" to "星期日".
     */
    public static String getWeekDayXingqi(Calendar calendar) {
        String[] days = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
