/*
 * Parses a JSON array of topic summaries into TopicItem objects and exposes each one to search and
 * topic screens. parse reads the array directly with the shared Gson instance and returns a plain
 * list, or null if parsing throws. TopicItem implements both SearchItem and TopicInfo, serving the
 * title, user name, image, id and name those interfaces ask for from its own fields. Its status is
 * compared against fixed text labels, not the numeric code that ResponseTopic uses.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.reflect.TypeToken;
import com.wellatro.app.wds.bean.SearchItem;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;

import java.util.List;

public class ResponseTopicList extends Response{

    /**
     * Not filled by parse, which returns the list itself; this field is set only through
     * setTopicList.
     */
    private List<TopicItem> topicList;

    public static List<TopicItem> parse(final String response) {
        List<TopicItem> topicList = null;
        try {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds TopicItem
            // instances instead of generic maps; any exception leaves the result null.
            topicList = ResponseUtil.getGson().fromJson(response, new TypeToken<List<ResponseTopicList.TopicItem>>(){}.getType());
        } catch (Exception e) {
        }
        return topicList;
    }

    public List<TopicItem> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<TopicItem> topicList) {
        this.topicList = topicList;
    }

    /**
     * Implements SearchItem and TopicInfo so one list item can be shown both as a search result
     * and as a topic; getTitle and getTopicName both return topic.
     */
    public static class TopicItem extends Response implements SearchItem, TopicInfo {

        public static final String TAG = TopicItem.class.getSimpleName();

        private String active_nums;
        private String all_amount;
        private String c_username;
        private String content;
        private String ctime;
        private String des;
        private String effect_day;
        private String effect_time;
        private String end_time;
        private String first_figure;
        private String first_logo;
        private String goal;
        private String has_started;
        private String id;
        private String if_recommend;
        private String if_show;
        private String intro;
        private String logo;
        private String new_all_amount;
        private String sort;
        private String status;
        private String tag;
        private String topic;
        private String type;
        private String unit_key;
        private String user_id;
        private String user_name;

        /**
         * Stored as received; unlike ResponseTopic, this class has no getter that converts it to
         * days.
         */
        private String remaining_hours;

        private String pro_share_title;
        private String pro_share_des;

        public String getActive_nums() {
            return active_nums;
        }

        public void setActive_nums(String active_nums) {
            this.active_nums = active_nums;
        }

        public String getAll_amount() {
            return all_amount;
        }

        public void setAll_amount(String all_amount) {
            this.all_amount = all_amount;
        }

        public String getC_username() {
            return c_username;
        }

        public void setC_username(String c_username) {
            this.c_username = c_username;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getEffect_day() {
            return effect_day;
        }

        public void setEffect_day(String effect_day) {
            this.effect_day = effect_day;
        }

        public String getEffect_time() {
            return effect_time;
        }

        public void setEffect_time(String effect_time) {
            this.effect_time = effect_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getFirst_figure() {
            return first_figure;
        }

        public void setFirst_figure(String first_figure) {
            this.first_figure = first_figure;
        }

        public String getFirst_logo() {
            return first_logo;
        }

        public void setFirst_logo(String first_logo) {
            this.first_logo = first_logo;
        }

        public String getGoal() {
            return goal;
        }

        public void setGoal(String goal) {
            this.goal = goal;
        }

        public String getHas_started() {
            return has_started;
        }

        public void setHas_started(String has_started) {
            this.has_started = has_started;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIf_recommend() {
            return if_recommend;
        }

        public void setIf_recommend(String if_recommend) {
            this.if_recommend = if_recommend;
        }

        public String getIf_show() {
            return if_show;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getNew_all_amount() {
            // Returns all_amount when new_all_amount is null or empty, the same fallback as in
            // TopicMessEntity.
            return TextUtils.isEmpty(new_all_amount) ? all_amount: new_all_amount;
        }

        public void setNew_all_amount(String new_all_amount) {
            this.new_all_amount = new_all_amount;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUnit_key() {
            return unit_key;
        }

        public void setUnit_key(String unit_key) {
            this.unit_key = unit_key;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getPro_share_title() {
            return pro_share_title;
        }

        public void setPro_share_title(String pro_share_title) {
            this.pro_share_title = pro_share_title;
        }

        public String getPro_share_des() {
            return pro_share_des;
        }

        public void setPro_share_des(String pro_share_des) {
            this.pro_share_des = pro_share_des;
        }

        public String getRemaining_hours() {
            return remaining_hours;
        }

        public void setRemaining_hours(String remaining_hours) {
            this.remaining_hours = remaining_hours;
        }

        /**
         * 活动是否进行中
         */
        public boolean isActiveGoing(){
            // Compares status with a text label rather than a code such as "200"; a null status
            // gives false because equalsIgnoreCase(null) is false.
            return "进行中".equalsIgnoreCase(status);
        }

        /**
         * 活动是否已结束
         */
        public boolean isActiveEnd(){
            // Any status other than the two labels makes both this and isActiveGoing false, so the
            // two are not complements.
            return "已结束".equalsIgnoreCase(status);
        }



        @Override
        public String getTitle() {
            return topic;
        }

        @Override
        public String getUserName() {
            // Returns c_username, not user_name, so the search view shows the c_username value.
            return c_username;
        }

        @Override
        public String getImageUrl() {
            // URLUtil.isValidUrl is false for null or empty strings, so a missing first_figure
            // moves on to first_logo.
            if(URLUtil.isValidUrl(first_figure)) {
                return first_figure;
            } else if(URLUtil.isValidUrl(first_logo)) {
                return first_logo;
            }
            // Last fallback, returned without validation, so it may be null or not a URL; e.g.
            // first_figure "abc" and first_logo "" give logo.
            return logo;
        }

        @Override
        public String getTopicId() {
            // For TopicInfo the id comes from id; this item has no topic_id field.
            return id;
        }

        @Override
        public String getTopicName() {
            return topic;
        }

        @Override
        public String getTopicImage() {
            // Always logo; unlike getImageUrl it does not consider first_figure or first_logo.
            return logo;
        }
    }

}
