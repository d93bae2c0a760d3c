/*
 * Turns server JSON into project entries and a separate button-list result, and gives each project
 * entry derived views of its raw fields. parse reads a JSON array into ProjectItem objects through
 * the shared Gson from ResponseUtil. parseObject hands a JSON object to ResponseUtil.parseObject
 * and exposes its button_list. ProjectItem keeps most fields as strings and turns them into
 * display text, flags and image choices on each call. That means callers get blanks for zero
 * counts and raw values where formatted amounts are missing. Nested RealNameInfo and ButtonList
 * entries are filled by the same parse.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.SearchItem;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;

import java.util.List;

public class ResponseProjectList extends Response {

    /**
     * The anonymous TypeToken subclass keeps the generic List<ProjectItem> type at runtime, so
     * Gson builds ProjectItem elements rather than untyped maps. On any parse failure the stack
     * trace is printed and null is returned, so callers must handle null as well as an empty list.
     */
    public static List<ProjectItem> parse(String json) {
        List<ProjectItem> projectItemList = null;
        try {
            projectItemList = ResponseUtil.getGson().fromJson(json, new TypeToken<List<ProjectItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return projectItemList;
    }

    /**
     * Unlike parse, a failure here is swallowed without logging and gives null.
     */
    public static ButtonListResult parseObject(String json) {
        ButtonListResult buttonList = null;
        try {
            buttonList = ResponseUtil.parseObject(json, ButtonListResult.class);
        } catch (Exception e) {
        }
        return buttonList;
    }

    /**
     * Wraps a response whose only own field is button_list, the same ButtonList type that each
     * ProjectItem also carries.
     */
    public static class ButtonListResult extends Response {
        private List<ButtonList> button_list;

        public List<ButtonList> getButton_list() {
            return button_list;
        }

        public void setButton_list(List<ButtonList> button_list) {
            this.button_list = button_list;
        }
    }

    /**
     * Real-name status entry reached from a ProjectItem through realname_info_status; desc and
     * status are kept exactly as sent, with no interpretation here.
     */
    public class RealNameInfo extends Response{
        private String desc;
        private String status;

        public String getDesc() {
            return desc;
        }

        public String getStatus() {
            return status;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * One project entry. It implements SearchItem and ProjectInfo by mapping their getters onto
     * id, name, first_figure and c_username, so one object can be passed wherever either interface
     * is expected.
     */
    public static class ProjectItem extends Response implements SearchItem, ProjectInfo {
        /**
         * Holds the simple class name, "ProjectItem".
         */
        public static final String TAG = ProjectItem.class.getSimpleName();

        private String id;
        private String category;
        private String pro_type;
        private String pro_tag;
        private String ctime;
        private String start_time;
        private String end_time;
        private String if_show;
        private String nickname;
        private String user_id;
        private String status;
        private String all_amount;
        private String goal;
        private String pay_count;
        private String name;
        private String content;
        private String first_logo;
        private String first_figure;
        private String city;
        private String town;
        private String type_id;
        private String c_username;
        private String des;
        private String duration;
        private String if_remit;
        private String if_withdraw;
        private String fund_use;
        private String all_comment_count;
        private String comment_count;
        private String province;
        private String fund_use_text;
        private String if_refund;
        private String moxi_post_id;
        private String topic_id;
        private String flag;
        private String status_code;
        /**
         * A nested JSON object rather than a string, parsed into RealNameInfo.
         */
        private RealNameInfo realname_info_status;
        private String list_num;
        private List<String> logo;
        private List<ButtonList> button_list;
        /**
         * Filled from the JSON key format_goal; getNew_goal falls back to goal when this is empty.
         */
        @SerializedName("format_goal")
        private String new_goal;
        /**
         * Filled from the JSON key format_all_amount; getNew_all_amount falls back to all_amount
         * when this is empty.
         */
        @SerializedName("format_all_amount")
        private String new_all_amount;
        private String telephone;

        /**
         * Parses all_amount as a float and requires strictly more than 1: "1" gives false and
         * "1.01" gives true. A null or non-numeric amount makes parseFloat throw, which is caught
         * and reported as false.
         */
        public boolean canWithdraw() {
            try {
                return Float.parseFloat(all_amount) > 1;
            }catch (Exception ex) {

            }
            return false;
        }

        public boolean canWithdrawOnline() {
            return true;
        }

        public String getAll_amount() {
            return all_amount;
        }

        /**
         * Null, empty or "0" all come back as "", so a zero count reads the same as a missing one;
         * any other text, including "00" or "abc", is returned unchanged.
         */
        public String getAll_comment_count() {
            if(TextUtils.isEmpty(all_comment_count) || "0".equalsIgnoreCase(all_comment_count)) {
                return "";
            }
            return all_comment_count;
        }

        public List<ButtonList> getButton_list() {
            return button_list;
        }

        public String getC_username() {
            return c_username;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        /**
         * Same blanking rule as getAll_comment_count, applied to comment_count.
         */
        public String getComment_count() {
            if(TextUtils.isEmpty(comment_count) || "0".equalsIgnoreCase(comment_count)) {
                return "";
            }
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

        public String getFund_use() {
            return fund_use;
        }

        public String getFund_use_text() {
            return fund_use_text;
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

        /**
         * Picks the first of first_figure and first_logo that URLUtil.isValidUrl accepts, else "".
         * For example, an empty first_figure with a valid first_logo returns first_logo.
         * getProjectImage, by contrast, returns first_figure without this check.
         */
        @Override
        public String getImageUrl() {
            if (URLUtil.isValidUrl(first_figure)) {
                return first_figure;
            }
            if (URLUtil.isValidUrl(first_logo)) {
                return first_logo;
            }
            return "";
        }

        public String getList_num() {
            return list_num;
        }

        public List<String> getLogo() {
            return logo;
        }

        public String getMoxi_post_id() {
            return moxi_post_id;
        }

        /**
         * Prefers the formatted amount read from format_all_amount; when that is null or empty the
         * raw all_amount is returned, which may itself be null.
         */
        public String getNew_all_amount() {
            if(TextUtils.isEmpty(new_all_amount)){
                return all_amount;
            }
            return new_all_amount;
        }

        /**
         * Same fallback as getNew_all_amount, from format_goal to goal.
         */
        public String getNew_goal() {
            if(TextUtils.isEmpty(new_goal)){
                return goal;
            }
            return new_goal;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Returns "" for null, empty or "0". hasOrder reads the raw field instead, so it is not
         * affected by this blanking.
         */
        public String getPay_count() {
            if(TextUtils.isEmpty(pay_count) || "0".equalsIgnoreCase(pay_count)) {
                return "";
            }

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

        @Override
        public String getProjectImage() {
            return first_figure;
        }

        @Override
        public String getProjectName() {
            return name;
        }

        /**
         * The category string is mapped through ProjectType.getProjectType on every call; nothing
         * is cached.
         */
        public ProjectType getProjectType() {
            return ProjectType.getProjectType(category);
        }

        public String getProvince() {
            return province;
        }

        public RealNameInfo getRealname_info_status() {
            return realname_info_status;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_code() {
            return status_code;
        }

        public Object getTelephone() {
            return telephone;
        }

        /**
         * getTitle and getProjectName both return name, so the search title and the project name
         * cannot differ.
         */
        @Override
        public String getTitle() {
            return name;
        }

        public String getTopic_id() {
            return topic_id;
        }

        public String getTown() {
            return town;
        }

        public String getType_id() {
            return type_id;
        }

        /**
         * The interface user name comes from c_username, not from nickname.
         */
        @Override
        public String getUserName() {
            return c_username;
        }

        public String getUser_id() {
            return user_id;
        }

        /**
         * Integer parse of the raw pay_count: "3" gives true and "0" gives false. Null, "", "2.5"
         * and other non-integers throw and give false.
         */
        public boolean hasOrder() {
            try{
                return Integer.parseInt(pay_count) > 0;
            }catch (Exception ex){
                return false;
            }
        }

        /**
         * These three if_* checks treat only "1" as true; "0", null or any other text gives false.
         */
        public boolean if_refund() {
            return "1".equalsIgnoreCase(if_refund);
        }

        public boolean if_remit() {
            return "1".equalsIgnoreCase(if_remit);
        }

        public boolean if_withdraw() {
            return "1".equalsIgnoreCase(if_withdraw);
        }

        /**
         * Only status_code "100" counts as running; null and every other code, including "301" and
         * "401", count as ended.
         */
        public boolean isProjectEnd() {
            return !"100".equalsIgnoreCase(status_code);
        }


        public void setAll_amount(String all_amount) {
            this.all_amount = all_amount;
        }

        public void setAll_comment_count(String all_comment_count) {
            this.all_comment_count = all_comment_count;
        }

        public void setButton_list(List<ButtonList> button_list) {
            this.button_list = button_list;
        }

        public void setC_username(String c_username) {
            this.c_username = c_username;
        }

        public void setCategory(String category) {
            this.category = category;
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

        public void setFund_use(String fund_use) {
            this.fund_use = fund_use;
        }

        public void setFund_use_text(String fund_use_text) {
            this.fund_use_text = fund_use_text;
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

        public void setLogo(List<String> logo) {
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

        public void setNickname(String nickname) {
            this.nickname = nickname;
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

        public void setRealname_info_status(RealNameInfo realname_info_status) {
            this.realname_info_status = realname_info_status;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStatus_code(String status_code) {
            this.status_code = status_code;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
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

        /**
         * Three codes enable this: "401", "301" and "100". Because "100" is also the only running
         * code in isProjectEnd, one running state and two ended states pass here.
         */
        public boolean showWithdraw() {
            return "401".equalsIgnoreCase(status_code)
                    || "301".equalsIgnoreCase(status_code)
                    || "100".equalsIgnoreCase(status_code);
        }
    }

    /**
     * Button entry with an id and a title, read from button_list in both ProjectItem and
     * ButtonListResult.
     */
    public static class ButtonList extends Response{
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
