/*
 * Converts between date strings, Date values and display labels with SimpleDateFormat and
 * Calendar, both in the device's default time zone. A seconds timestamp goes from formatTimestamp
 * through formatDate and formatDateTime to getRelativeTime and buildRelativeTime. The result is an
 * elapsed-time label, or the date text without seconds once a day has passed. Other helpers map a
 * birthday to a zodiac name and build calendar-cell and sign-in date strings, letting Calendar
 * roll out-of-range days into the months on either side.
 */
package com.wellatro.app.wds.model.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Day on which each month's second sign begins, indexed by month minus one.
     */
    private static final int[]   zodiacBoundaryDays = new int[] { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
    /**
     * Thirteen entries: the last repeats the first, so late December indexes past the twelfth sign
     * and lands on the January one again.
     */
    private static final String[] zodiacNames = new String[] {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
            "摩羯座" };

    public static String getZodiacSign(int month, int day) {
        // month must be 1 to 12. Example: (1, 19) has 19 below 20 and returns zodiacNames[0]; (1,
        // 20) returns zodiacNames[1]; (12, 25) reaches index 12.
        return day < zodiacBoundaryDays[month - 1] ? zodiacNames[month - 1] : zodiacNames[month];
    }

    /**
     * 获得生日所对应的星座
     *
     */
    public static String getZodiacByDate(String date) {
        String zodiacName = "";
        try {
            // Empty input and the all-zero placeholder date skip parsing and give the empty name,
            // as do logged parse failures.
            if (!TextUtils.isEmpty(date) && !"0000-00-00".equalsIgnoreCase(date)) {

                Calendar birthday = Calendar.getInstance();
                birthday.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
                int year = birthday.get(Calendar.YEAR);
                int month = birthday.get(Calendar.MONTH) + 1;
                int day = birthday.get(Calendar.DAY_OF_MONTH);

                zodiacName = getZodiacSign(month, day);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zodiacName;
    }

    public static String getRelativeTime(String date, String format) {
        Date input = new Date();
        String intput = date;
        try {
            input = (new SimpleDateFormat(format)).parse(intput);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date gives a fixed fallback label instead of a relative time.
            return "刚刚";
        }
        return buildRelativeTime(input, date);
    }

    public static String formatDate(Date date, String format) {
        String result = "";
        try {
            if (TextUtils.isEmpty(format)) {
                format = "yyyy-MM-dd";
            }
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            result = formatter.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String formatTimestamp(String timestamp) {
        String result = timestamp;
        try {
            // The string holds seconds since the epoch, hence the multiply by 1000; non-numeric
            // input is logged and returned unchanged.
            result = formatDateTime(formatDate(new Date(Long.parseLong(timestamp) * 1000L), "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;

    }

    private static String buildRelativeTime(Date sdate, String date) {
        Date now = new Date();
        // A future date makes every unit zero or negative, so it ends in the zero-minute label.
        long time = now.getTime() - sdate.getTime();
        long second = time / 1000;
        long minute = second / 60;
        long hour = minute / 60;
        long day = hour / 24;
        long month = day / 30;
        long year = month / 12;
        // Each unit is reduced modulo the next and only the largest nonzero one is reported: 90
        // minutes gives hour 1 and minute 30, and the hour branch returns the one-hour label.
        hour = hour % 24;
        minute = minute % 60;
        second = second % 60;
        StringBuffer dateTimeStr = new StringBuffer();
        // At a day or more the original text is cut at its last colon, so 2012-04-11 19:53:00
        // becomes 2012-04-11 19:53; an empty date falls through to just the suffix.
        if (day >= 1) {
            if (!TextUtils.isEmpty(date))
                return date.substring(0, date.lastIndexOf(":")); // 去掉秒

        } else {
            if (hour >= 1)
                return dateTimeStr.append(hour).append("小时").append("之前").toString();
            else if (minute >= 1)
                return dateTimeStr.append(minute).append("分钟").append("之前").toString();
            else if (second >= 1)
                return dateTimeStr.append(second).append("秒").append("之前").toString();
            else
                dateTimeStr.append("0分钟");
        }

        return dateTimeStr.toString() + "之前";
    }

    public static Date parseDate(String date, String format) {
        // Starts as the current time, which callers get back when parsing fails, a null date
        // included.
        Date result = new Date();
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            result = formatter.parse(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * formt like 2012-04-11 19:53:00
     * @param date
     * @return
     */
    public static String formatDateTime(String date) {
        return getRelativeTime(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式是2015-05-05 11:12:01 如果长度大于16：java 格式：yyyy-MM-dd HH:mm:ss
     *
     * @param date
     * @return
     */
    public static String trimSeconds(String date) {
        String result = date;
        if (!TextUtils.isEmpty(date)) {
           // Only strings longer than 16 characters are cut, so 2015-05-05 11:12:01 gives
           // 2015-05-05 11:12 and a trimmed value passes through.
           if(date.length() > 16)
               result = date.substring(0, date.lastIndexOf(":"));
        }
        return result;
    }

    /**
     * 两个日期（yyyy-M-d，可不补零）之间相差的天数，day2 早于 day1 时为负。解析失败返回 0
     */
    public static int daysBetween(String day1, String day2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Lenient parsing accepts unpadded dates: 2017-3-1 to 2017-3-5 gives 4, the reverse
            // gives -4.
            long time1 = format.parse(day1).getTime();
            long time2 = format.parse(day2).getTime();
            // 四舍五入，避开夏令时切换那天少一小时或多一小时
            return (int) Math.round((time2 - time1) / (1000.0 * 3600 * 24));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 星期几：1 为周日，7 为周六。month 从 0 开始
     */
    public static int getWeekDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so only the given date decides the result.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 日历格子的日期，格式 yyyy-M-d（不补零），month 从 1 开始。
     * 超出当月的 day（如 0、32）顺延到前后月，例如 (2017, 3, 0) 得到 "2017-2-28"
     */
    public static String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Lenient Calendar normalises the day, so (2017, 12, 32) yields 2018-1-1.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 与服务端签到日期比较用的格式 yyyy-MM-dd，month 从 1 开始，day 越界时同 formatDate 顺延
     */
    public static String formatSignDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
