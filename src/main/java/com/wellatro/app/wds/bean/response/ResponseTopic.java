/*
 * Holds the parsed response for one topic: top-level counters, remaining time and per-platform
 * share texts, plus a nested TopicMessEntity with the topic's own details. parse builds an
 * instance from a response string and yields null if parsing throws. The derived getters read
 * across both levels. getShareInfo, getTopicName, getTopicImage, isGoing and getProjectType look
 * into topic_mess first, then fall back to a fixed value or leave fields unset when it is absent.
 * The getters never modify state, so they can be called in any order.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;

import com.wellatro.app.wds.bean.CommonBeanTools;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;

/**
 * Implements TopicInfo so a single topic can go wherever a topic id, name and image are expected;
 * the id comes from topic_id and the name and image come from topic_mess.
 */
public class ResponseTopic extends Response implements TopicInfo{

    /**
     * These counters and flags are kept as the strings received; getMaxDays parses
     * remaining_hours, but nothing in this class converts these four.
     */
    private String all_count;
    private String all_num;
    private String all_topic_pro_count;
    private String has_started;

    private String logo;
    private String remaining_hours;
    /**
     * Typed as Object rather than String, so callers must check the runtime type before using the
     * value.
     */
    private Object short_url;
    private String topic_id;

    /**
     * Nested topic details; may be null when the response has none, and every derived getter below
     * checks for null before reading it.
     */
    private TopicMessEntity topic_mess;
    /**
     * Share texts and links, copied into ShareInfo by getShareInfo; share_title and share_des take
     * effect there only when non-empty, otherwise the topic_mess title and description stay.
     */
    private String share_des;
    private String share_img;
    private String share_title;
    private String share_url;
    private String qq_url;
    private String qq_title;
    private String qqzone_content;
    private String qqzone_url;
    private String qqzone_title;
    private String wx_url;
    private String wx_title;
    private String wx_content;
    private String weibo_url;
    private String weibo_content;
    private String sms_url;
    private String sms_content;

    /**
     * Any exception from ResponseUtil.parseObject is swallowed and null is returned, so callers
     * must handle a null result rather than expect an exception.
     */
    public static ResponseTopic parse(final String response) {
        ResponseTopic responseTopic = null;
        try {
            responseTopic = ResponseUtil.parseObject(response, ResponseTopic.class);
        } catch (Exception e) {
        }
        return responseTopic;
    }

    public String getAll_count() {
        return all_count;
    }

    public void setAll_count(String all_count) {
        this.all_count = all_count;
    }

    public String getAll_num() {
        return all_num;
    }

    public void setAll_num(String all_num) {
        this.all_num = all_num;
    }

    public String getAll_topic_pro_count() {
        return all_topic_pro_count;
    }

    public void setAll_topic_pro_count(String all_topic_pro_count) {
        this.all_topic_pro_count = all_topic_pro_count;
    }

    public String getHas_started() {
        return has_started;
    }

    public void setHas_started(String has_started) {
        this.has_started = has_started;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * 剩余天数，限制在 0 到 60 之间；无法解析时为 60
     */
    public int getMaxDays() {
        try {
            // Integer division truncates toward zero before clamping: "100" gives 4, "23" gives 0,
            // "-30" gives -1 and is raised to 0, "2000" gives 83 and is capped at 60.
            int remainingDays = (Integer.parseInt(remaining_hours) / 24);
            if(remainingDays < 0) {
                remainingDays = 0;
            }
            if(remainingDays > 60) {
                remainingDays = 60;
            }
            return remainingDays;
        } catch (Exception e) {
            // Reached for a null, empty or non-numeric remaining_hours, including a decimal like
            // "12.5", because parseInt accepts only whole numbers.
            return 60;
        }
    }

    public String getRemaining_hours() {
        return remaining_hours;
    }

    public void setRemaining_hours(String remaining_hours) {
        this.remaining_hours = remaining_hours;
    }

    public Object getShort_url() {
        return short_url;
    }

    public void setShort_url(Object short_url) {
        this.short_url = short_url;
    }

    /**
     * The TopicInfo form of the id; it returns the same field as getTopic_id.
     */
    @Override
    public String getTopicId() {
        return topic_id;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getShare_des() {
        return share_des;
    }

    public void setShare_des(String share_des) {
        this.share_des = share_des;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getQq_url() {
        return qq_url;
    }

    public void setQq_url(String qq_url) {
        this.qq_url = qq_url;
    }

    public String getQq_title() {
        return qq_title;
    }

    public void setQq_title(String qq_title) {
        this.qq_title = qq_title;
    }

    public String getQqzone_content() {
        return qqzone_content;
    }

    public void setQqzone_content(String qqzone_content) {
        this.qqzone_content = qqzone_content;
    }

    public String getQqzone_url() {
        return qqzone_url;
    }

    public void setQqzone_url(String qqzone_url) {
        this.qqzone_url = qqzone_url;
    }

    public String getQqzone_title() {
        return qqzone_title;
    }

    public void setQqzone_title(String qqzone_title) {
        this.qqzone_title = qqzone_title;
    }

    public String getWx_url() {
        return wx_url;
    }

    public void setWx_url(String wx_url) {
        this.wx_url = wx_url;
    }

    public String getWx_title() {
        return wx_title;
    }

    public void setWx_title(String wx_title) {
        this.wx_title = wx_title;
    }

    public String getWx_content() {
        return wx_content;
    }

    public void setWx_content(String wx_content) {
        this.wx_content = wx_content;
    }

    public String getWeibo_url() {
        return weibo_url;
    }

    public void setWeibo_url(String weibo_url) {
        this.weibo_url = weibo_url;
    }

    public String getWeibo_content() {
        return weibo_content;
    }

    public void setWeibo_content(String weibo_content) {
        this.weibo_content = weibo_content;
    }

    public String getSms_url() {
        return sms_url;
    }

    public void setSms_url(String sms_url) {
        this.sms_url = sms_url;
    }

    public String getSms_content() {
        return sms_content;
    }

    public void setSms_content(String sms_content) {
        this.sms_content = sms_content;
    }

    public TopicMessEntity getTopic_mess() {
        return topic_mess;
    }

    public void setTopic_mess(TopicMessEntity topic_mess) {
        this.topic_mess = topic_mess;
    }

    /**
     * Builds a new ShareInfo on every call, so changes to the returned object do not affect this
     * response.
     */
    public ShareInfo getShareInfo() {
        ShareInfo bean = new ShareInfo();

        // The topic's name and description are the defaults for title and content; with no
        // topic_mess they stay unset unless the share fields below supply them.
        if(null != topic_mess){
            bean.setTitle(topic_mess.getTopic());
            bean.setContent(topic_mess.getDes());
        }
        // An empty share_title keeps the default: topic "A" with share_title "" gives title "A",
        // while share_title "B" gives "B".
        if (!TextUtils.isEmpty(share_title)) {
            bean.setTitle(share_title);
        }
        if (!TextUtils.isEmpty(share_des)) {
            bean.setContent(share_des);
        }
        // From here on the values are copied as they are, including null, with no fallback.
        bean.setImage_url(share_img);
        bean.setJump_url(share_url);

        bean.setQq_title(qq_title);
        bean.setQq_url(qq_url);

        bean.setQqzone_url(qqzone_url);
        bean.setQqzone_content(qqzone_content);
        bean.setQqzone_title(qqzone_title);

        bean.setWeibo_content(weibo_content);
        bean.setWeibo_url(weibo_url);

        bean.setWx_content(wx_content);
        bean.setWx_title(wx_title);
        bean.setWx_url(wx_url);

        bean.setSms_content(sms_content);
        bean.setSms_url(sms_url);

        return bean;
    }


    @Override
    public String getTopicName() {
        // The empty string covers only a missing topic_mess; if topic_mess exists but its topic is
        // null, null is returned.
        return topic_mess != null ? topic_mess.getTopic() : "";
    }

    @Override
    public String getTopicImage() {
        return topic_mess != null ? topic_mess.getLogo() : "";
    }

    /**
     * 话题状态为 "200" 时视为进行中
     */
    public boolean isGoing(){
        // With no topic_mess the topic never counts as in progress.
        if(topic_mess != null){
            return "200".equalsIgnoreCase(topic_mess.getStatus());
        }
        return false;
    }


    /**
     * Maps the topic's category to a ProjectType through ProjectType.getProjectType; TYPE_NORMAL
     * is the result only when topic_mess is absent.
     */
    public ProjectType getProjectType() {
        if(topic_mess != null) {
            return ProjectType.getProjectType(topic_mess.getCategory());
        }
        return ProjectType.TYPE_NORMAL;
    }

    /**
     * Mirrors the nested topic object of the response; all values are strings, and only
     * getNew_all_amount, getStatusToShow and isEnd add logic.
     */
    public static class TopicMessEntity extends Response {

        private String active_nums;
        private String all_amount;
        private String category;
        private String ctime;
        private String des;
        private String effect_day;
        private String effect_time;
        private String end_time;
        private String goal;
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

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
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

        public String getGoal() {
            return goal;
        }

        public void setGoal(String goal) {
            this.goal = goal;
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
            // Falls back to all_amount when new_all_amount is null or empty: new "" with all "300"
            // gives "300".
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

        /**
         * 获取状态
         */
        public int getStatusToShow() {
            // Converts the status string to an int through CommonBeanTools.getTopicState, so the
            // mapping lives there and not here.
            return CommonBeanTools.getTopicState(status);
        }

        /**
         * 判断话题是否已经结束
         */
        public boolean isEnd() {
            // The status is a code, as in isGoing: any code other than "200" counts as ended, and a
            // missing status never does.
            return status != null && !"200".equalsIgnoreCase(status);
        }
    }

}
