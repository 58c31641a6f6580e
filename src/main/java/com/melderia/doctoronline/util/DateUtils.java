/*
 * Formats timestamps for display: a short month-day-time form, and relative Chinese phrases for
 * server date strings.
 */
package com.melderia.doctoronline.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：日期格式化
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 例如 03-15 09:30 */
    public static String format2MM_dd_HH_mm(long time) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; the device time
        // zone applies.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 转为 刚刚 / N分钟前 / N小时前 / N天前，超过30天显示日期；
     * 无法解析时原样返回
     */
    public static String getStandardDate(String date) {
        Date d;
        try {
            d = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return date;
        }
        // Seconds elapsed; example: a post from 2 h 5 min ago gives 7500, and 7500 / 3600 = 2 in
        // the hour branch gives 2小时前, while a future time gives a negative value and shows 刚刚.
        long diff = (System.currentTimeMillis() - d.getTime()) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30 * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        // At 30 days or more, only the calendar date is shown.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
    }

    /** 列表里显示的日期 */
    public static CharSequence getString(String date) {
        return getStandardDate(date);
    }
}
