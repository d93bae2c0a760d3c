/*
 * Holds the sign-in calendar response: the signed dates, the project start and end as DayInfo, a
 * total and the user's icon and name. Field names follow the JSON keys, underscores included.
 * parse hands the text to ResponseUtil.parseObject and turns any exception into null. All fields
 * keep their Java defaults (null or 0) unless the parser sets them, so callers must check the
 * lists and nested objects before use.
 */
package com.wellatro.app.wds.bean.project;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.List;

/**
 * 签到日历（user/calendar）。list 是已签到的日期，格式 yyyy-MM-dd；
 * project_start_time/project_end_time 是项目起止日期（月从1开始）。
 */
public class SignInInfoNew extends Response {
    /**
     * Each entry is a date string; dates not listed count as not signed.
     */
    private List<String> list;
    private DayInfo project_start_time;
    private DayInfo project_end_time;
    /**
     * Kept as a string, shown as it is.
     */
    private String total_back_days;
    private UserInfo user_info;

    /**
     * Returns null when parsing throws.
     */
    public static SignInInfoNew parse(String response) {
        // Starts as null, so the empty catch below returns null, and the exception is neither
        // logged nor passed on.
        SignInInfoNew signInInfo = null;
        try {
            signInInfo = ResponseUtil.parseObject(response, SignInInfoNew.class);
        } catch (Exception e) {

        }
        return signInInfo;
    }

    public List<String> getList() {
        return list;
    }

    public DayInfo getProject_start_time() {
        return project_start_time;
    }

    public DayInfo getProject_end_time() {
        return project_end_time;
    }

    public String getTotal_back_days() {
        return total_back_days;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setProject_start_time(DayInfo project_start_time) {
        this.project_start_time = project_start_time;
    }

    public void setProject_end_time(DayInfo project_end_time) {
        this.project_end_time = project_end_time;
    }

    public void setTotal_back_days(String total_back_days) {
        this.total_back_days = total_back_days;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    /**
     * Nested object giving the icon and name shown with the calendar.
     */
    public static class UserInfo extends Response {
        private String icon;
        private String username;

        public String getIcon() {
            return icon;
        }

        public String getUsername() {
            return username;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * 一个日期。The int fields default to 0 when absent.
     */
    public static class DayInfo extends Response {
        /**
         * All three stay 0 when the JSON leaves them out, so a zero year marks a date that was
         * never filled in.
         */
        private int year;
        private int month;
        private int day;

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setDay(int day) {
            this.day = day;
        }
    }
}
