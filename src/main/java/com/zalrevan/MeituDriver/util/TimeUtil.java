/*
 * Formats and labels times with SimpleDateFormat: the current time, the time shifted by an hour or
 * a day, strings reformatted from the fixed yyyy-MM-dd HH:mm:ss layout, elapsed driving time and
 * relative day labels. parseTime(String, String) parses with the caller's format, asks getTime for
 * a label such as 今天 or a MM月dd日 date, then appends HH:mm. Each method builds its own formatter,
 * so no formatter state is shared between calls. Parse failures are swallowed and give an empty or
 * default string.
 */
package com.zalrevan.MeituDriver.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    public static final String TODAY = "今天";
    public static final String TOMORROW = "明天";
    public static final String YESTERDAY = "昨天";
    public static final String AFTER_TOMORROW = "后天";
    public static final String BEFORE_YESTERDAY = "前天";

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime(String format) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 格式的时间转换为指定格式
     *
     * @param time 时间
     * @param format 输出的格式
     */
    public static String parseHM(String time,String format){
        // The input must match yyyy-MM-dd HH:mm:ss; a parse failure returns the empty string.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s="";
        try {
            s = new SimpleDateFormat(format).format(timeFormat.parse(time));
        } catch (ParseException e) {

        }
        return s;
    }

    /**
     * 返回 x小时y分 的字符串详情
     *
     * @param time 开车的时间
     */
    public static String getDrivingTime(String time) {
        SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A parse failure leaves this default. Otherwise the elapsed time is split into hours and
        // minutes, e.g. 5,400,000 ms gives 1 hour and 5,400,000/60000 % 60 = 30 minutes, "1小时30分".
        // A start time in the future gives negative parts.
        String s = "0小时0分";
        try {
            Date date = parse.parse(time);
            long timeInMillis = System.currentTimeMillis() - date.getTime();
            long hour = timeInMillis / 1000 / 60 / 60;
            long minutes = timeInMillis / 1000 / 60 % 60;
            s = hour + "小时" + minutes + "分";
        } catch (ParseException e) {

        }
        return s;
    }

    /**
     * 根据输入的字符串格式，转换时间
     *
     * @param time 时间字符串
     * @param inFormat 输入的字符串的格式
     */
    public static String parseTime(String time, String inFormat) {
        SimpleDateFormat format = new SimpleDateFormat(inFormat);
        String s = "";
        try {
            Date date = format.parse(time);
            StringBuilder builder = new StringBuilder();
            // Prefixes a day label, giving e.g. "昨天  08:15" for yesterday or "03月05日  08:15"
            // outside the current month.
            String str = getTime(date.getTime());
            if (!str.equals("")) {
                builder.append(str).append("  ");
            }
            builder.append(new SimpleDateFormat("HH:mm").format(date));
            s = builder.toString();
        } catch (ParseException e) {

        }
        return s;
    }

    public static String parseTime(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    public static String getTime(long time) {
        Calendar calendar = Calendar.getInstance();
        String s = "";
        Date date = new Date(time);
        // Difference in day of month from today, e.g. a date on the 14th when today is the 15th
        // gives -1, which maps to 昨天.
        int flag = date.getDate() - calendar.get(Calendar.DAY_OF_MONTH);
        // 不在同一年同一月时不按相对日期显示
        if (date.getYear() + 1900 != calendar.get(Calendar.YEAR)
                || date.getMonth() != calendar.get(Calendar.MONTH)) {
            // A different year or month forces the default branch, so the 31st viewed on the 1st
            // of the next month shows as a month-day date rather than 昨天.
            flag = Integer.MIN_VALUE;
        }
        switch (flag) {
            case -2:
                s = BEFORE_YESTERDAY;
                break;
            case -1:
                s = YESTERDAY;
                break;
            case 0:
                s = TODAY;
                break;
            case 1:
                s = TOMORROW;
                break;
            case 2:
                s= AFTER_TOMORROW;
                break;
            default:
                s = parseTime(time, "MM月dd日");
        }
        return s;
    }

    public static String getBeforeHour(String format) {
        // One hour is 3,600,000 ms.
        Date date = new Date(System.currentTimeMillis() - 3600*1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public static String getTomorrow(String format) {
        // 24*3600*1000 = 86,400,000, which fits in an int; the result is exactly 24 hours from
        // now.
        Date date = new Date(System.currentTimeMillis() + 24 * 3600*1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public static String getYestoday(String format) {
        Date date = new Date(System.currentTimeMillis() - 24 * 3600*1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }
}
