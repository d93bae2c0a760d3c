/*
 * Mutable bean for one calendar cell, with three text parts of the date and three flags. The
 * getters for the flags keep the field names (is_day() and so on). No field is checked or derived
 * from another, so date and its year, month and day parts must be kept consistent by whoever sets
 * them.
 */
package com.wellatro.app.wds.bean.project;

import com.wellatro.app.wds.bean.response.Response;

/**
 * 签到日历的一个格子，由 SignInCalendarFragment 按项目起止日期生成。
 * date 形如 2017-3-5（不补零），year/month/day 是它的三段文本。
 * is_day 为 true 的是项目日期之外补齐整周的格子；is_sign 为已签到；is_year 为跨年后第一个1号，显示年份。
 */
public class SignInItemInfo extends Response {
    private String date;
    private String year;
    private String month;
    private String day;
    /**
     * The flags default to false, so a new cell counts as inside the project, not signed and
     * without a year label until the setters change it.
     */
    private boolean is_day;
    private boolean is_sign;
    private boolean is_year;

    public String getDate() {
        return date;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public boolean is_day() {
        return is_day;
    }

    public boolean is_sign() {
        return is_sign;
    }

    public boolean is_year() {
        return is_year;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setIs_day(boolean is_day) {
        this.is_day = is_day;
    }

    public void setIs_sign(boolean is_sign) {
        this.is_sign = is_sign;
    }

    public void setIs_year(boolean is_year) {
        this.is_year = is_year;
    }
}
