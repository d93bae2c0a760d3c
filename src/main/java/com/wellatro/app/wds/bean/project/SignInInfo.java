/*
 * Models a response holding four monthly lists of integers, a start date split into day, month and
 * year, a total count string, and a user's id, login name, nickname and icon. parse turns a
 * response string into this tree through ResponseUtil and returns null if anything throws. The
 * three nested types are non-static inner classes, so each instance belongs to an enclosing
 * SignInInfo, and nothing in this file builds them.
 */
package com.wellatro.app.wds.bean.project;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.List;

public class SignInInfo extends Response {
    /**
     * Although named list, it is typed as the nested Calendar, which holds one integer list per
     * month rather than a single list.
     */
    private Calendar list;
    /**
     * Holds the date as separate day, month and year ints rather than one string or timestamp.
     */
    private FristDay project_start_time;
    /**
     * A count kept as a string; not converted to a number here.
     */
    private String total_back_days;
    private UserInfo user_info;

    /**
     * Null comes back both when parsing throws and when ResponseUtil itself returns null, so
     * callers must check before reading any nested part.
     */
    public static SignInInfo parse(String response) {
        SignInInfo signInInfo = null;
        try {
            signInInfo = ResponseUtil.parseObject(response, SignInInfo.class);
        } catch (Exception e) {

        }
        return signInInfo;
    }


    public Calendar getList() {
        return list;
    }

    public FristDay getProject_start_time() {
        return project_start_time;
    }

    public String getTotal_back_days() {
        return total_back_days;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setList(Calendar list) {
        this.list = list;
    }

    public void setProject_start_time(FristDay project_start_time) {
        this.project_start_time = project_start_time;
    }

    public void setTotal_back_days(String total_back_days) {
        this.total_back_days = total_back_days;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }


    /**
     * Inner class holding the user's id, login name, nickname and icon string, all kept as
     * received.
     */
    public class UserInfo extends Response {
        private String icon;
        private String nickname;
        private String user_id;
        private String username;

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Not java.util.Calendar but a bean of four integer lists, first to fourth month. Inside
     * SignInInfo the simple name Calendar refers to this class, so java.util.Calendar would need
     * its full name here.
     */
    public class Calendar extends Response {
        /**
         * Each month's list may be null if absent. No size or order is enforced on the integers.
         */
        private List<Integer> first_month;
        private List<Integer> fourth_month;
        private List<Integer> second_month;
        private List<Integer> third_month;

        public List<Integer> getFirst_month() {
            return first_month;
        }

        public List<Integer> getFourth_month() {
            return fourth_month;
        }

        public List<Integer> getSecond_month() {
            return second_month;
        }

        public List<Integer> getThird_month() {
            return third_month;
        }

        public void setFirst_month(List<Integer> first_month) {
            this.first_month = first_month;
        }

        public void setFourth_month(List<Integer> fourth_month) {
            this.fourth_month = fourth_month;
        }

        public void setSecond_month(List<Integer> second_month) {
            this.second_month = second_month;
        }

        public void setThird_month(List<Integer> third_month) {
            this.third_month = third_month;
        }
    }

    /**
     * Date parts as plain ints. They default to 0 when the response leaves them out, and nothing
     * here fixes whether month counts from 0 or 1.
     */
    public class FristDay extends Response {
        private int day;
        private int month;
        private int year;

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

}
