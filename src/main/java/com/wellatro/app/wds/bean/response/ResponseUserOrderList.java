/*
 * Decodes a JSON array of the user's order entries into a list of UserOrder through the shared
 * Gson from ResponseUtil. Each UserOrder also serves as a ProjectInfo, so the list can go to any
 * code that accepts ProjectInfo. Through that interface the project id comes from the entry's id
 * field, the image from first_figure or logo, and the name from name. All fields are Strings
 * filled by matching JSON key names. The amount getter falls back from the newer amount field to
 * the older one.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;

import java.util.List;

public class ResponseUserOrderList extends Response {

    /**
     * The anonymous TypeToken subclass captures the full List<UserOrder> type, which erasure would
     * otherwise lose, so Gson decodes each element as UserOrder and not as a generic map. The
     * shared Gson's List adapter also handles this top-level list, so a JSON object in place of an
     * array gives an empty list. Empty text gives null, and any parse exception is swallowed,
     * which also leaves null.
     */
    public static List<UserOrder> parse(String resp) {
        List<UserOrder> list = null;

        try {
            list = ResponseUtil.getGson().fromJson(resp, new TypeToken<List<UserOrder>>() {
            }.getType());
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Fields are decoded by name from each array element. The ProjectInfo methods below are the
     * only derived views; every other getter returns its field as received.
     */
    public static class UserOrder extends Response implements ProjectInfo {

        private String all_amount;
        private String ctime;
        private String city;
        private String comment_count;
        private String content;
        private String des;
        private String duration;
        private String end_time;
        private String first_figure;
        private String flag;
        private String goal;
        private String id;
        private String if_refund;
        private String if_remit;
        private String if_show;
        private String if_withdraw;
        private String list_num;
        private String logo;
        private String moxi_post_id;
        private String name;
        /**
         * new_order_amount is read together with order_amount by getNew_order_amount, which
         * prefers this field when it is non-empty.
         */
        private String new_order_amount;
        private String new_pay_time;
        private String order_amount;
        private String order_id;
        private String order_time;
        private String pay_count;
        private String pro_tag;
        private String pro_type;
        private String province;
        private String start_time;
        private String telephone;
        private String town;
        private String type_id;
        private String user_id;

        public String getAll_amount() {
            return all_amount;
        }

        public String getCtime() {
            return ctime;
        }

        public String getCity() {
            return city;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getContent() {
            return content;
        }

        public String getDes() {
            return des;
        }

        public String getDuration() {
            return duration;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getFirst_figure() {
            return first_figure;
        }

        public String getFlag() {
            return flag;
        }

        public String getGoal() {
            return goal;
        }

        public String getId() {
            return id;
        }

        public String getIf_refund() {
            return if_refund;
        }

        public String getIf_remit() {
            return if_remit;
        }

        public String getIf_show() {
            return if_show;
        }

        public String getIf_withdraw() {
            return if_withdraw;
        }

        public String getList_num() {
            return list_num;
        }

        public String getLogo() {
            return logo;
        }

        public String getMoxi_post_id() {
            return moxi_post_id;
        }

        public String getName() {
            return name;
        }

        public String getNew_order_amount() {
            // Falls back to order_amount when new_order_amount is null or empty. For example
            // new_order_amount "" with order_amount "99.00" gives "99.00", and new_order_amount
            // "120.00" gives "120.00" whatever order_amount holds. When both are empty the result
            // is order_amount as stored, which may be null.
            return TextUtils.isEmpty(new_order_amount) ? order_amount : new_order_amount;
        }

        public String getNew_pay_time() {
            return new_pay_time;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_time() {
            return order_time;
        }

        public String getPay_count() {
            return pay_count;
        }

        public String getPro_tag() {
            return pro_tag;
        }

        public String getPro_type() {
            return pro_type;
        }

        @Override
        public String getProjectId() {
            // The project identity is the entry's id field; order_id is a separate field and is
            // not used here.
            return id;
        }

        @Override
        public String getProjectImage() {
            // URLUtil.isValidUrl accepts only strings that begin with a scheme it recognises, such
            // as http or https. So a null, empty or relative first_figure such as img/a.jpg falls
            // back to logo. logo is returned without any check and may itself be null or relative.
            return URLUtil.isValidUrl(first_figure) ? first_figure : logo;
        }

        @Override
        public String getProjectName() {
            return name;
        }

        public String getProvince() {
            return province;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getTown() {
            return town;
        }

        public String getType_id() {
            return type_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setAll_amount(String all_amount) {
            this.all_amount = all_amount;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setComment_count(String comment_count) {
            this.comment_count = comment_count;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setFirst_figure(String first_figure) {
            this.first_figure = first_figure;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setGoal(String goal) {
            this.goal = goal;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIf_refund(String if_refund) {
            this.if_refund = if_refund;
        }

        public void setIf_remit(String if_remit) {
            this.if_remit = if_remit;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setIf_withdraw(String if_withdraw) {
            this.if_withdraw = if_withdraw;
        }

        public void setList_num(String list_num) {
            this.list_num = list_num;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setMoxi_post_id(String moxi_post_id) {
            this.moxi_post_id = moxi_post_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNew_order_amount(String new_order_amount) {
            this.new_order_amount = new_order_amount;
        }

        public void setNew_pay_time(String new_pay_time) {
            this.new_pay_time = new_pay_time;
        }

        public void setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setOrder_time(String order_time) {
            this.order_time = order_time;
        }

        public void setPay_count(String pay_count) {
            this.pay_count = pay_count;
        }

        public void setPro_tag(String pro_tag) {
            this.pro_tag = pro_tag;
        }

        public void setPro_type(String pro_type) {
            this.pro_type = pro_type;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public void setTown(String town) {
            this.town = town;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
