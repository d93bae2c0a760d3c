/*
 * Parses a JSON array into BackProduct items. Each item combines the parsed project fields with
 * state that callers set through setters: view flags, a loading flag and the orders fetched for
 * that item. The new_ amount getters fall back to the original amounts when the new values are
 * empty. Equality by id lets List methods such as contains and indexOf match an item fetched again
 * against one already held.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the static parser and has no instance state of its own.
 */
public class ResponseBackProductList extends Response{
    /**
     * Returns null rather than an empty list when parsing fails.
     */
    public static List<BackProduct> parse(String json) {
        List<BackProduct> arrDatas= null;
        try {
            Gson gson = ResponseUtil.getGson();
            arrDatas = gson.fromJson(json, new TypeToken<List<BackProduct>>() {
            }.getType());
        } catch (Exception e) {
        }
        return arrDatas;
    }

    /**
     * Implements ProjectInfo by exposing id as the project id, name as the project name, and an
     * image chosen among three image fields.
     */
    public static class BackProduct extends Response implements ProjectInfo {
        private String id;
        private String first_figure;
        private String first_logo;
        private String logo;
        private String list_num;
        private String name;
        private String des;
        private String pay_count;
        private String goal;
        private String duration;
        private String start_time;
        private String end_time;
        private String type_id;
        private String if_withdraw;
        private String if_refund;
        private String moxi_post_id;
        private String user_id;
        private String city;//城
        private String province;//省
        private String town;//区
        private String telephone;
        private String ctime;
        private String flag;
        private String comment_count;
        private String pro_type;//项目类型
        private String pro_tag;//项目标签
        private String if_remit;
        private String order_count;
        private String status;
        private String if_show;

        /**
         * pay_amount, all_amount and goal each have a new_ counterpart below, and the new_ getters
         * fall back to these when the counterpart is empty.
         */
        private String pay_amount;
        private String all_amount;
        private String content;
        private boolean showMore;

        /**
         * Null or empty values here make getNew_pay_amount, getNew_all_amount and getNew_goal
         * return the originals instead.
         */
        private String new_pay_amount;
        private String new_all_amount;
        private String new_goal;

        /**
         * showOrders and loading both start false, and only their setters change them.
         */
        private boolean showOrders = false;
        private boolean loading = false;
        /**
         * Starts as an empty list. setArrUserOrders refills this same instance rather than
         * replacing the reference.
         */
        private List<ResponseUserOrderList.UserOrder> arrUserOrders = new ArrayList<>();


        /**
         * Two items are equal when this item's id is non-empty and matches the other's id ignoring
         * case, so "A12" equals "a12". An item whose id is null or empty is never equal to
         * anything.
         */
        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            if(o instanceof BackProduct && !TextUtils.isEmpty(id)){
                equal = id.equalsIgnoreCase(((BackProduct) o).getId());
            }
            return equal;
        }

        public String getAll_amount() {
            return all_amount;
        }

        /**
         * Returns the held list itself, so a caller that modifies it changes this item's orders
         * directly.
         */
        public List<ResponseUserOrderList.UserOrder> getArrUserOrders() {
            return arrUserOrders;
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

        public String getCtime() {
            return ctime;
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

        public String getFirst_logo() {
            return first_logo;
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

        /**
         * Returns new_all_amount when it is non-empty, else all_amount. For example, an empty
         * new_all_amount with all_amount "300" yields "300".
         */
        public String getNew_all_amount() {
            return TextUtils.isEmpty(new_all_amount) ? all_amount : new_all_amount;
        }

        /**
         * Same fallback rule: new_goal when it is non-empty, otherwise goal.
         */
        public String getNew_goal() {
            return TextUtils.isEmpty(new_goal) ? goal : new_goal;
        }

        /**
         * Same fallback rule: new_pay_amount when it is non-empty, otherwise pay_amount.
         */
        public String getNew_pay_amount() {
            return TextUtils.isEmpty(new_pay_amount) ? pay_amount : new_pay_amount;
        }

        public String getOrder_count() {
            return order_count;
        }

        public String getPay_amount() {
            return pay_amount;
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
            return id;
        }

        /**
         * Picks the first of first_figure, first_logo and logo that URLUtil accepts as a valid
         * URL. For example, an empty first_figure and an http first_logo yields first_logo. If
         * none of the three is valid, the method still returns logo, which may then be null or not
         * a URL.
         */
        @Override
        public String getProjectImage() {
            String image = first_figure;
            if(!URLUtil.isValidUrl(image)){
                image = first_logo;
            }
            if(!URLUtil.isValidUrl(image)){
                image = logo;
            }
            return image;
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

        public String getStatus() {
            return status;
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

        /**
         * True only when at least one order is stored. An item whose fetched orders came back
         * empty reports false, the same as an item that was never loaded.
         */
        public boolean hasLoadOrders(){
            return arrUserOrders != null && arrUserOrders.size() > 0;
        }

        public boolean isLoading() {
            return loading;
        }

        public boolean isShowMore() {
            return showMore;
        }

        public boolean isShowOrders() {
            return showOrders;
        }

        public void setAll_amount(String all_amount) {
            this.all_amount = all_amount;
        }

        /**
         * Clears the held list and copies the given orders into it, so a null argument leaves the
         * item with no orders. Later changes to the passed list do not affect the item.
         */
        public void setArrUserOrders(List<ResponseUserOrderList.UserOrder> arrUserOrders) {
            this.arrUserOrders.clear();
            if(arrUserOrders != null)
                this.arrUserOrders.addAll(arrUserOrders);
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

        public void setCtime(String ctime) {
            this.ctime = ctime;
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

        public void setFirst_logo(String first_logo) {
            this.first_logo = first_logo;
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

        public void setLoading(boolean loading) {
            this.loading = loading;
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

        public void setNew_all_amount(String new_all_amount) {
            this.new_all_amount = new_all_amount;
        }

        public void setNew_goal(String new_goal) {
            this.new_goal = new_goal;
        }

        public void setNew_pay_amount(String new_pay_amount) {
            this.new_pay_amount = new_pay_amount;
        }

        public void setOrder_count(String order_count) {
            this.order_count = order_count;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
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

        public void setShowMore(boolean showMore) {
            this.showMore = showMore;
        }

        public void setShowOrders(boolean showOrders) {
            this.showOrders = showOrders;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStatus(String status) {
            this.status = status;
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
