/*
 * Parses a list of orders for one project. The JSON array is read straight into ProductOrder
 * objects through ResponseUtil's Gson instance, with no wrapper object. Each order keeps its user,
 * order id, amounts and times as the strings received, without conversion or checks. Errors during
 * parsing are swallowed, so callers see only null.
 */
package com.wellatro.app.wds.bean.response;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 一个项目的订单（user/order_list 带 pro_id；也是 ProjectCreateDetailsInfo 的 order_list）。
 * The payload is a bare JSON array of orders.
 */
public class ResponseProductOrderList extends Response {

    /**
     * Null, empty or malformed input yields null.
     */
    public static List<ProductOrder> parse(String resp) {
        // Starts as null, so the empty catch returns null when Gson throws.
        List<ProductOrder> list = null;
        try {
            // The anonymous TypeToken subclass keeps the generic type List<ProductOrder>, so Gson
            // builds ProductOrder elements rather than plain maps.
            list = ResponseUtil.getGson().fromJson(resp, new TypeToken<List<ProductOrder>>() {
            }.getType());
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 一笔订单：下单用户、订单号、金额和时间。Amounts are strings as received.
     */
    public static class ProductOrder extends Response {
        /**
         * Ids and user data are strings; they are never converted to numbers here.
         */
        private String order_id;
        private String user_id;
        private String username;
        private String icon;
        /**
         * 订单金额
         */
        private String new_order_amount;
        private String order_time;
        /**
         * 支持金额（全部订单模式显示）
         */
        private String new_back_money;
        private String time;

        public String getOrder_id() {
            return order_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getIcon() {
            return icon;
        }

        public String getNew_order_amount() {
            return new_order_amount;
        }

        public String getOrder_time() {
            return order_time;
        }

        public String getNew_back_money() {
            return new_back_money;
        }

        public String getTime() {
            return time;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setNew_order_amount(String new_order_amount) {
            this.new_order_amount = new_order_amount;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public void setNew_back_money(String new_back_money) {
            this.new_back_money = new_back_money;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
