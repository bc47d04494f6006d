/*
 * Formats a Date as year-month-day with 24-hour hours and minutes, dropping seconds, through one
 * shared static formatter.
 */
package com.jalledor.lami.components.shared;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {
    /** 短日期时间格式(*-*-* *:*) */
    public static final SimpleDateFormat FORMAT_SHORT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String shortDateTime(Date date) {
        return FORMAT_SHORT_DATETIME.format(date);
    }
}
