/*
 * Parses a JSON array of backers for a product into ProductBacker objects through ResponseUtil's
 * Gson. If parsing throws, the exception is swallowed and null is returned, so callers must
 * null-check. Each backer keeps user identity, icon, amount, time and running totals as the raw
 * strings from the response. No numeric conversion is done, so formatting or arithmetic on
 * back_money, total_back_days or total_back_amount is left to the caller.
 */
package com.wellatro.app.wds.bean.response;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ResponseProductBackerList extends Response {

    /**
     * One backer entry: user fields plus the amount of this backing and the totals of days and
     * amount, all unparsed strings.
     */
    public static class ProductBacker extends Response{
        private String user_id;
        private String username;
        private String nickname;
        private String icon;
        private String back_money;
        private String time;
        private String total_back_days;
        private String total_back_amount;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getBack_money() {
            return back_money;
        }

        public void setBack_money(String back_money) {
            this.back_money = back_money;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTotal_back_days() {
            return total_back_days;
        }

        public void setTotal_back_days(String total_back_days) {
            this.total_back_days = total_back_days;
        }

        public String getTotal_back_amount() {
            return total_back_amount;
        }

        public void setTotal_back_amount(String total_back_amount) {
            this.total_back_amount = total_back_amount;
        }
    }

    /**
     * Any exception from Gson is caught and dropped, so malformed JSON returns null rather than
     * throwing.
     */
    public static List<ProductBacker> parse(String string) {
        List<ProductBacker> result = null;
        try {
            result = ResponseUtil.getGson().fromJson(string, new TypeToken<List<ProductBacker>>(){}.getType());
        } catch (Exception e) {
        }
        return result;
    }

}
