/*
 * Formats and parses dates, converts between date strings and Unix timestamps in seconds, and
 * computes day gaps and relative phrases. The formatting and parsing helpers catch their own
 * exceptions and return an empty string, null or the current time instead of throwing. getTime
 * relies on parse for its yyyy-MM-dd HH:mm:ss input, and getDayGap relies on div for rounded
 * division.
 */
package com.ralvazo.easyhome.utils;

import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ocpsoft.pretty.time.PrettyTime;

/**
 * 时间格式化
 */
public class DateTimeUtils {

    /**
     * Uses Android's DateFormat with the caller's pattern, and any exception gives an empty string
     * rather than propagating.
     */
    public static String format(Date dt, String format) {
        String returnStr = "";

        try {
            CharSequence fDate = DateFormat.format(format, dt);
            returnStr = fDate.toString();
        } catch (Exception e) {
        }
        return returnStr;

    }

    public static String format(Date dt) {
        String returnStr = "";

        try {
            CharSequence fDate = DateFormat.format("yyyy-MM-dd kk:mm", dt);
            returnStr = fDate.toString();
        } catch (Exception e) {
        }
        return returnStr;

    }

    public static String formatFull(Date dt) {
        String returnStr = "";

        try {
            CharSequence fDate = DateFormat.format("yyyy-MM-dd kk:mm:ss", dt);
            returnStr = fDate.toString();
        } catch (Exception e) {
        }
        return returnStr;

    }


    /**
     * 由日期获取星期名称
     *
     * @param date 时间
     * @return
     */
    public static String getWeekName(Date date) {
        String weekName = "";

        try {
            // Pattern E gives the short weekday name in the device's default locale, so the text
            // changes with the device language.
            SimpleDateFormat f = new SimpleDateFormat("E");
            weekName = f.format(date);
        } catch (Exception e) {
        }
        return weekName;
    }

    /**
     * 取得以时间格式yyyyMMddkkmmss为记的文件名。例如：
     * <p/>
     * 20071128011348.jpg
     *
     * @param suffix
     * @return
     */
    public static String getDatetimeFileName(String suffix) {
        Date nowTime = new Date(System.currentTimeMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddkkmmss");

        String dateStr = dateFormat.format(nowTime);

        return dateStr + suffix;
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss, for example 2020-01-02 03:04:05. On unparseable or null input
     * the exception is swallowed and null is returned.
     */
    public static Date parse(String timeStr) {
        Date d = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            d = dateFormat.parse(timeStr);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * 根据时间字符串转换出秒级的时间戳
     */
    public static String getTime(String timeStr) {
        String time = "";
        try {
            // Keeps the first 10 digits of the millisecond value, which equal the seconds while
            // that value has 13 digits, so 1500000000123 becomes 1500000000. If parse returned
            // null, the resulting exception goes to the catch and the current time is used
            // instead.
            time = String.valueOf(parse(timeStr).getTime()).substring(0, 10);

        } catch (Exception e) {
            time = String.valueOf(new Date(System.currentTimeMillis()).getTime()).substring(0, 10);
        }
        return time;
    }

    /**
     * 将时间戳转换成dateformat定义的字符串时间
     *
     * @param time
     * @param dateformat
     * @return
     */
    public static String getStringTime(String time, String dateformat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);
        String timeString = "";
        try {
            // The input is in seconds, so it is scaled by 1000 for Date, and 1500000000 becomes
            // 1500000000000 ms. A non-numeric string falls back to formatting the current time.
            long l = Long.valueOf(time);
            timeString = dateFormat.format(new Date(l * 1000));
        } catch (Exception e) {
            timeString = dateFormat.format(new Date(System.currentTimeMillis()));
        }
        return timeString;
    }

    /**
     * 返回离现在多少天
     */
    public static double getDayGap(Date bat) {

        // The gap is positive for past dates and negative for future ones. Dividing by 86400000 ms
        // per day gives fractional days, so 36 hours becomes 1.5.
        long gap = System.currentTimeMillis() - bat.getTime();

        return DateTimeUtils.div(gap, 24 * 3600 * 1000);
    }

    /**
     * 默认除法运算精度
     */
    private static final int DEF_DIV_SCALE = 10;

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(long v1, long v2, int scale) {
        // Zero is accepted, and only negative scales are rejected.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Each long goes through Double.toString, which BigDecimal accepts even in exponent form
        // such as 1.296E8. The quotient is then rounded half-up at the given scale, so div(2, 3,
        // 2) gives 0.67. A zero divisor makes BigDecimal throw ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Same as the three-argument form with 10 decimal places.
     */
    public static double div(long v1, long v2) {
        return div(v1, v2, DEF_DIV_SCALE);
    }

    /**
     * One shared PrettyTime with the Chinese locale, so prettyFormat describes a date relative to
     * now in Chinese.
     */
    private static final PrettyTime DefaultPrettyTime = new PrettyTime(Locale.CHINA);

    /**
     * 表示多久前
     *
     * @param date  date 您想要评估的时间
     * @return 将格式化好的字符串返回
     */
    public static String prettyFormat(Date date) {
        return DefaultPrettyTime.format(date);
    }
}
