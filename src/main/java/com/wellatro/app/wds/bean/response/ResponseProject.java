/*
 * Models the project detail response. ResponseProject.parse turns a result string into this object
 * through ResponseUtil.parseObject, and screens then read raw string fields or derived values.
 * Most derived getters read the nested pro_mess entity and fall back to "" or a default type when
 * it is absent, so pro_mess is the shared source behind the name, id, image, share data and fund
 * text. A few getters change state as they run: getPro_pic_arr seeds and keeps the picture list,
 * getArrImages rebuilds carousel entries from it, and getShare_info creates or completes
 * share_info. Flags arrive as strings and are tested against fixed values such as "1", "2", "100"
 * or "true", while numeric strings are parsed with fallbacks to zero.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.ui.view.carouseview.CarouselItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level project response. Fields hold the response values as received, mostly strings, and
 * each has a plain getter and setter. The derived getters further down combine these fields with
 * pro_mess and userinfo and never throw on absent nested objects.
 */
public class ResponseProject extends Response implements ProjectInfo {
    /**
     * One list instance reused by getArrImages, which clears and refills it on each call. After
     * setArrImages swaps in another list, the next getArrImages call clears that list instead.
     */
    private List<CarouselItemInfo> arrImages = new ArrayList();
    private String back_day_count;
    private String fund_use;
    private String fund_use_text;
    private String has_started;
    private String if_confirm;
    private String if_support;
    private String my_if_favor;
    /**
     * Shared source for getProjectId, getProjectName, getProjectImage, getProjectType, getMoxiId,
     * hasReward, the share defaults and the picture list; each of those checks it for null first.
     */
    private ProMessEntity pro_mess;
    /**
     * Stays null until it is set or until getPro_pic_arr first seeds it from pro_mess logos.
     */
    private List<String> pro_pic_arr;
    /**
     * The response key carries a trailing underscore, so Gson maps "pro_withdraw_" onto this field
     * rather than "pro_withdraw".
     */
    @SerializedName("pro_withdraw_")
    private ProWithdraw pro_withdraw;
    private ResponseUpdateList.UpdateItem recent_update;
    private String reference_count;
    /**
     * Numeric text read as a double by getLeftHours and as an int by getSurplusTime, so "2.5"
     * parses in the first and fails in the second.
     */
    private String remaining_hours;
    private ShareInfo share_info;
    /**
     * Numeric text read by getLeftdays, which trims first, and by getSurplusTime, which does not
     * trim, so " 3" gives 3 in one and counts as unparseable in the other.
     */
    private String surplus_days;
    private Topic_Info topic_info;
    /**
     * Passed to TextHelper.parseIntOrDefault with 0 as the default, and compared with 0 by
     * hasUpdate and with 1 by hasMoreUpdate.
     */
    private String update_count;
    private String url_v_code;
    /**
     * Used as the fallback in getCPUser_id when userinfo has no id.
     */
    private String user_id;
    private UserinfoEntity userinfo;

    /**
     * Inner (non-static) class, so creating one with new needs an enclosing ResponseProject
     * instance. It holds the fund-use proof details stored in ProMessEntity.fund_use_info.
     */
    public class FundUseInfo extends Response {
        private String disease;
        private String hospital_name;
        private List<String> pic;
        private String status;
        private List<String> watermark_pic;

        /**
         * True only for the exact string "1". The comparison is case-sensitive, and null or any
         * other value, such as "0" or " 1", gives false.
         */
        public boolean getStatus() {
            return "1".equals(this.status);
        }

        public String getDisease() {
            return this.disease;
        }

        public List<String> getPic() {
            return this.pic;
        }

        public List<String> getWatermark_pic() {
            return this.watermark_pic;
        }

        public String getHospital_name() {
            return this.hospital_name;
        }

        public void setDisease(String disease) {
            this.disease = disease;
        }

        public void setHospital_name(String hospital_name) {
            this.hospital_name = hospital_name;
        }

        public void setPic(List<String> pic) {
            this.pic = pic;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setWatermark_pic(List<String> watermark_pic) {
            this.watermark_pic = watermark_pic;
        }
    }

    /**
     * Inner class holding recipient name, picture lists and a status flag, reached through
     * ProMessEntity.getRecipients_info.
     */
    public class RecipientsInfo extends Response {
        private List<String> pic;
        private String recipients_name;
        private String status;
        private List<String> watermark_pic;

        public List<String> getPic() {
            return this.pic;
        }

        public List<String> getWatermark_pic() {
            return this.watermark_pic;
        }

        public String getRecipients_name() {
            return this.recipients_name;
        }

        public void setWatermark_pic(List<String> watermark_pic) {
            this.watermark_pic = watermark_pic;
        }

        public void setPic(List<String> pic) {
            this.pic = pic;
        }

        public void setRecipients_name(String recipients_name) {
            this.recipients_name = recipients_name;
        }

        /**
         * Same rule as the other status getters: only the exact string "1" gives true, and null
         * gives false.
         */
        public boolean getStatus() {
            return "1".equals(this.status);
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Inner class holding account name, relation, pictures and a status flag for the payee,
     * reached through ProMessEntity.getPayee_info.
     */
    public class PayeeInfo extends Response {
        private String account_name;
        private List<String> pic;
        private String relation;
        private String status;
        private List<String> watermark_pic;

        public List<String> getWatermark_pic() {
            return this.watermark_pic;
        }

        public String getAccount_name() {
            return this.account_name;
        }

        public List<String> getPic() {
            return this.pic;
        }

        public String getRelation() {
            return this.relation;
        }

        /**
         * True only for the exact string "1"; a missing status reads as false.
         */
        public boolean getStatus() {
            return "1".equals(this.status);
        }

        public void setWatermark_pic(List<String> watermark_pic) {
            this.watermark_pic = watermark_pic;
        }

        public void setAccount_name(String account_name) {
            this.account_name = account_name;
        }

        public void setPic(List<String> pic) {
            this.pic = pic;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Any exception from parsing is swallowed and null is returned, so callers must check the
     * result for null before use. The res local is never assigned, so the catch branch always
     * yields null.
     */
    public static ResponseProject parse(String result) {
        ResponseProject res = null;
        try {
            return (ResponseProject) ResponseUtil.parseObject(result, ResponseProject.class);
        } catch (Exception e) {
            return res;
        }
    }

    /**
     * Rebuilds the carousel entries from getPro_pic_arr on every call and returns the same list
     * object, so a list kept by a caller changes when this runs again. For example, pictures ["a",
     * "b"] give two entries whose image URLs are "a" and "b". Calling getPro_pic_arr here, rather
     * than reading the field, seeds the pictures from pro_mess logos on first use.
     */
    public List<CarouselItemInfo> getArrImages() {
        this.arrImages.clear();
        List<String> f_url = getPro_pic_arr();
        if (f_url != null) {
            // The loop variable is final so that each anonymous entry captures its own URL.
            for (final String s : f_url) {
                this.arrImages.add(new CarouselItemInfo() {
                    public String getImageUrl() {
                        return s;
                    }

                    // The image and the default both use the same project placeholder drawable.
                    public int getImageResourse() {
                        return R.drawable.default_project_detail;
                    }

                    public int getDefaultResourse() {
                        return R.drawable.default_project_detail;
                    }

                    // No token is supplied for project pictures.
                    public String getToken() {
                        return null;
                    }
                });
            }
        }
        return this.arrImages;
    }

    /**
     * Builds share_info on first need when the response had none, using pro_mess content and the
     * project name, and keeps it for later calls. The image fill below runs on every call,
     * including for a share_info supplied by the response or by setShare_info, so this getter can
     * change the stored object.
     */
    public ShareInfo getShare_info() {
        if (this.share_info == null) {
            // This branch never sets an image URL itself; the check below supplies it from
            // pro_mess when it can.
            this.share_info = new ShareInfo();
            if (this.pro_mess != null) {
                this.share_info.setContent(this.pro_mess.getContent());
            }
            // getProjectName returns "" when pro_mess is null, so the title is never null here.
            this.share_info.setTitle(getProjectName());
        }
        // The image URL is filled only when it is empty and pro_mess exists; getFirstLogo then
        // returns the first logo, or "" when there are none.
        if (TextUtils.isEmpty(this.share_info.getImage_url()) && this.pro_mess != null) {
            this.share_info.setImage_url(this.pro_mess.getFirstLogo());
        }
        return this.share_info;
    }

    public String getBack_day_count() {
        return this.back_day_count;
    }

    /**
     * Returns "" rather than null when pro_mess is absent, though pro_mess may itself return null.
     */
    public String getMoxiId() {
        return this.pro_mess != null ? this.pro_mess.getMoxi_post_id() : "";
    }


    /**
     * Chooses the fund text in order: the top-level fund_use_text when non-empty, then
     * pro_mess.fund_use_text, then "" when pro_mess is missing. For example, an empty top-level
     * value with pro_mess text "surgery" returns "surgery". The second source is not checked for
     * emptiness, so it can return null.
     */
    public String getFundUse() {
        return !TextUtils.isEmpty(this.fund_use_text) ? this.fund_use_text : this.pro_mess != null ? this.pro_mess.getFund_use_text() : "";
    }

    /**
     * Returns the raw fund_use field with no fallback, separate from the text logic in getFundUse.
     */
    public String getFund_use() {
        return this.fund_use;
    }


    public String getHas_started() {
        return this.has_started;
    }

    public String getIf_confirm() {
        return this.if_confirm;
    }

    public String getIf_support() {
        return this.if_support;
    }

    /**
     * Reads the field directly instead of calling getShare_info, so it returns "" without creating
     * a share_info.
     */
    public String getJump_url() {
        return this.share_info != null ? this.share_info.getJump_url() : "";
    }

    /**
     * Trims and parses the remaining hours. A null field throws inside the try and, like
     * non-numeric text, yields 0.0. For example, " 5.5 " gives 5.5.
     */
    public double getLeftHours() {
        try {
            return Double.parseDouble(this.remaining_hours.trim());
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * Trims and parses whole days. Null, empty or decimal text such as "3.5" fails and yields 0.
     */
    public int getLeftdays() {
        try {
            return Integer.parseInt(this.surplus_days.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getMy_if_favor() {
        return this.my_if_favor;
    }

    /**
     * Case-insensitive test against "1", so a null or "0" value means not favored.
     */
    public boolean if_favor() {
        return "1".equalsIgnoreCase(this.my_if_favor);
    }

    public ProMessEntity getPro_mess() {
        return this.pro_mess;
    }

    /**
     * Creates the list only once. Later calls return the same list even if it came out empty or
     * pro_mess changed afterwards. The logos are copied into a new list, so changing that list
     * does not touch pro_mess.
     */
    public List<String> getPro_pic_arr() {
        if (this.pro_pic_arr == null) {
            this.pro_pic_arr = new ArrayList();
            // Copies only when both pro_mess and its logo list are present; otherwise the list
            // stays empty.
            if (!(this.pro_mess == null || this.pro_mess.getLogo() == null)) {
                this.pro_pic_arr.addAll(this.pro_mess.getLogo());
            }
        }
        return this.pro_pic_arr;
    }

    public ProWithdraw getPro_withdraw() {
        return this.pro_withdraw;
    }

    public String getProjectId() {
        return this.pro_mess != null ? this.pro_mess.getId() : "";
    }

    public String getProjectImage() {
        return this.pro_mess != null ? this.pro_mess.getFirstLogo() : "";
    }

    public String getProjectName() {
        return this.pro_mess != null ? this.pro_mess.getName() : "";
    }

    /**
     * Maps the pro_mess category through ProjectType.getProjectType, and uses TYPE_NORMAL when
     * there is no pro_mess.
     */
    public ProjectType getProjectType() {
        return this.pro_mess != null ? ProjectType.getProjectType(this.pro_mess.getCategory()) : ProjectType.TYPE_NORMAL;
    }

    public ResponseUpdateList.UpdateItem getRecent_update() {
        return this.recent_update;
    }

    public String getReference_count() {
        return this.reference_count;
    }

    public String getRemaining_hours() {
        return this.remaining_hours;
    }

    /**
     * Chooses the remaining-time text in order. Days above 0 give format_left_days. Otherwise
     * hours of 1 or more give format_left_hours, and whole hours below 1 give end_soon.
     * Unparseable hours give "". For example, days "0" with hours "5" gives the hours text, days
     * "2" gives the days text, and days "abc" with hours "0" gives end_soon. Neither value is
     * trimmed before parsing.
     */
    public String getSurplusTime() {
        String surplusTimeStr = "";
        try {
            if (Integer.parseInt(this.surplus_days) > 0) {
                // The raw string, not the parsed number, is passed as the format argument, so the
                // displayed text is exactly what the response sent.
                return App.getInstance().getString(R.string.format_left_days, new Object[]{this.surplus_days});
            }
        } catch (Exception e) {
        }
        // Reached when days are 0 or less or did not parse; a failure in the days parse is ignored
        // so the hours branch can still produce text.
        try {
            if (Integer.parseInt(this.remaining_hours) >= 1) {
                surplusTimeStr = App.getInstance().getString(R.string.format_left_hours, new Object[]{this.remaining_hours});
            } else {
                // Covers hours of 0 or below, including negative values.
                surplusTimeStr = App.getResString(R.string.end_soon);
            }
        } catch (Exception e2) {
        }
        return surplusTimeStr;
    }

    public String getSurplus_days() {
        return this.surplus_days;
    }

    public Topic_Info getTopic_info() {
        return this.topic_info;
    }

    public String getUpdate_count() {
        return this.update_count;
    }

    public String getUrl_v_code() {
        return this.url_v_code;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public UserinfoEntity getUserinfo() {
        return this.userinfo;
    }

    /**
     * Requires a count above 0 and a recent_update object; a count of "3" with no recent_update
     * still gives false.
     */
    public boolean hasUpdate() {
        return TextHelper.parseIntOrDefault(this.update_count, 0) > 0 && this.recent_update != null;
    }

    /**
     * Only checks that the count exceeds 1 and does not look at recent_update.
     */
    public boolean hasMoreUpdate() {
        return TextHelper.parseIntOrDefault(this.update_count, 0) > 1;
    }

    /**
     * False when pro_mess is absent; otherwise ProMessEntity.hasReward decides from
     * if_show_reward_list.
     */
    public boolean hasReward() {
        return this.pro_mess != null ? this.pro_mess.hasReward() : false;
    }

    public void setArrImages(List<CarouselItemInfo> arrImages) {
        this.arrImages = arrImages;
    }

    /**
     * True only when pro_mess exists and its if_common_pay is not "1", ignoring case. A null
     * if_common_pay counts as not "1" and gives true, while a missing pro_mess gives false.
     */
    public boolean isNeedNoRewaredId() {
        return this.pro_mess != null && !"1".equalsIgnoreCase(this.pro_mess.getIf_common_pay());
    }

    public void setBack_day_count(String back_day_count) {
        this.back_day_count = back_day_count;
    }

    public void setFund_use(String fund_use) {
        this.fund_use = fund_use;
    }

    public void setFund_use_text(String fund_use_text) {
        this.fund_use_text = fund_use_text;
    }


    public void setHas_started(String has_started) {
        this.has_started = has_started;
    }

    public void setIf_confirm(String if_confirm) {
        this.if_confirm = if_confirm;
    }

    public void setIf_support(String if_support) {
        this.if_support = if_support;
    }

    public void setMy_if_favor(String my_if_favor) {
        this.my_if_favor = my_if_favor;
    }

    public void setPro_mess(ProMessEntity pro_mess) {
        this.pro_mess = pro_mess;
    }

    public void setPro_pic_arr(List<String> pro_pic_arr) {
        this.pro_pic_arr = pro_pic_arr;
    }

    public void setPro_withdraw(ProWithdraw pro_withdraw) {
        this.pro_withdraw = pro_withdraw;
    }

    public void setRecent_update(ResponseUpdateList.UpdateItem recent_update) {
        this.recent_update = recent_update;
    }

    public void setReference_count(String reference_count) {
        this.reference_count = reference_count;
    }

    public void setRemaining_hours(String remaining_hours) {
        this.remaining_hours = remaining_hours;
    }

    public void setShare_info(ShareInfo share_info) {
        this.share_info = share_info;
    }

    public void setSurplus_days(String surplus_days) {
        this.surplus_days = surplus_days;
    }

    public void setTopic_info(Topic_Info topic_info) {
        this.topic_info = topic_info;
    }


    public void setUpdate_count(String update_count) {
        this.update_count = update_count;
    }

    public void setUrl_v_code(String url_v_code) {
        this.url_v_code = url_v_code;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUserinfo(UserinfoEntity userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Prefers userinfo's id when userinfo exists and the id is non-empty, and falls back to the
     * top-level user_id otherwise, which may be null.
     */
    public String getCPUser_id() {
        return (this.userinfo == null || TextUtils.isEmpty(this.userinfo.getId())) ? this.user_id : this.userinfo.getId();
    }

    /**
     * Static nested holder for withdrawal and payout account details, read from the
     * "pro_withdraw_" key. Every field stays the raw string from the response with no parsing or
     * checks.
     */
    public static class ProWithdraw extends Response {
        private String apply_withdraw_time;
        private String ctime;
        private String funcder_goal;
        private String funder_acc_type;
        private String funder_account_no;
        private String funder_bank_city;
        private String funder_bank_province;
        private String funder_bank_type;
        private String funder_desc;
        private String funder_realname;
        private String funder_recv_mobile;
        private String funder_subbank_name;
        private String id;
        private String if_refund;
        private String if_remit;
        private String if_show;
        private String if_withdraw;
        private String package_id;
        private String pay_platform;
        private String pro_id;
        private String unit_key;
        private String user_id;
        private String user_mobile;
        private String wds_title;


        public String getApply_withdraw_time() {
            return this.apply_withdraw_time;
        }


        public String getCtime() {
            return this.ctime;
        }

        public String getFuncder_goal() {
            return this.funcder_goal;
        }

        public String getFunder_acc_type() {
            return this.funder_acc_type;
        }

        public String getFunder_account_no() {
            return this.funder_account_no;
        }


        public String getFunder_bank_city() {
            return this.funder_bank_city;
        }

        public String getFunder_bank_province() {
            return this.funder_bank_province;
        }

        public String getFunder_bank_type() {
            return this.funder_bank_type;
        }

        public String getFunder_desc() {
            return this.funder_desc;
        }

        public String getFunder_realname() {
            return this.funder_realname;
        }

        public String getFunder_recv_mobile() {
            return this.funder_recv_mobile;
        }

        public String getFunder_subbank_name() {
            return this.funder_subbank_name;
        }

        public String getId() {
            return this.id;
        }


        public String getIf_refund() {
            return this.if_refund;
        }


        public String getIf_remit() {
            return this.if_remit;
        }


        public String getIf_show() {
            return this.if_show;
        }

        public String getIf_withdraw() {
            return this.if_withdraw;
        }

        public String getPackage_id() {
            return this.package_id;
        }

        public String getPay_platform() {
            return this.pay_platform;
        }

        public String getPro_id() {
            return this.pro_id;
        }

        public String getUnit_key() {
            return this.unit_key;
        }


        public String getUser_id() {
            return this.user_id;
        }

        public String getUser_mobile() {
            return this.user_mobile;
        }


        public String getWds_title() {
            return this.wds_title;
        }


        public void setApply_withdraw_time(String apply_withdraw_time) {
            this.apply_withdraw_time = apply_withdraw_time;
        }


        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setFuncder_goal(String funcder_goal) {
            this.funcder_goal = funcder_goal;
        }

        public void setFunder_acc_type(String funder_acc_type) {
            this.funder_acc_type = funder_acc_type;
        }

        public void setFunder_account_no(String funder_account_no) {
            this.funder_account_no = funder_account_no;
        }


        public void setFunder_bank_city(String funder_bank_city) {
            this.funder_bank_city = funder_bank_city;
        }

        public void setFunder_bank_province(String funder_bank_province) {
            this.funder_bank_province = funder_bank_province;
        }

        public void setFunder_bank_type(String funder_bank_type) {
            this.funder_bank_type = funder_bank_type;
        }

        public void setFunder_desc(String funder_desc) {
            this.funder_desc = funder_desc;
        }

        public void setFunder_realname(String funder_realname) {
            this.funder_realname = funder_realname;
        }

        public void setFunder_recv_mobile(String funder_recv_mobile) {
            this.funder_recv_mobile = funder_recv_mobile;
        }

        public void setFunder_subbank_name(String funder_subbank_name) {
            this.funder_subbank_name = funder_subbank_name;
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

        public void setPackage_id(String package_id) {
            this.package_id = package_id;
        }

        public void setPay_platform(String pay_platform) {
            this.pay_platform = pay_platform;
        }

        public void setPro_id(String pro_id) {
            this.pro_id = pro_id;
        }

        public void setUnit_key(String unit_key) {
            this.unit_key = unit_key;
        }


        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_mobile(String user_mobile) {
            this.user_mobile = user_mobile;
        }


        public void setWds_title(String wds_title) {
            this.wds_title = wds_title;
        }

    }

    /**
     * Static nested entity with the project body: amounts, goal, state codes, logos and nested
     * fund-use, payee, recipient and reward data. Its helpers turn these strings into progress,
     * flags and fallback values used by ResponseProject.
     */
    public static class ProMessEntity extends Response {

        private String category;
        private String city;
        private String content;
        private String first_figure;
        private String flag;
        private String fund_use;
        /**
         * Typed as the inner class FundUseInfo even though this class is static, so code here
         * cannot create one with a bare new.
         */
        private FundUseInfo fund_use_info;
        private String fund_use_text;
        private String goal;
        private String id;
        private String if_refund;
        private String if_remit;
        private String if_show;
        private String if_common_pay;
        private String if_withdraw;
        /**
         * The first entry feeds getFirstLogo, which ResponseProject uses for the project image and
         * the default share image; the whole list seeds the picture list.
         */
        private List<String> logo;
        private String moxi_post_id;
        private String name;
        private String province;
        private String sort;
        private String start_time;
        private String status;
        private String town;
        private String type_id;
        private String user_id;
        private String if_show_reward_list;

        private String pay_count;

        /**
         * isGoing treats the value "100" as the running state.
         */
        private String status_code;

        /**
         * Numerator for getProgress and fallback for getNew_all_amount.
         */
        private String all_amount;

        private String pay_amount;

        private String end_time;
        private String duration;
        private String des;
        private String ctime;

        private String all_comment_count;

        private String comment_count;
        private String list_num;

        private String pro_type;
        private String pro_tag;

        private List<ResponseRewardList.RewardItem> pay_money_list;
        private PayeeInfo payee_info;

        // Falls back to all_amount when empty
        private String new_all_amount;

        private String telephone;

        private RecipientsInfo recipients_info;
        private String new_goal;
        /**
         * Holds the last ratio computed by getProgress and starts at 0. It is returned again when
         * a later parse fails.
         */
        private float progressFloat;

        public String getGoal() {
            return this.goal;
        }

        /**
         * Divides all_amount by goal and caps the result at 1. For example, 250 of 1000 gives
         * 0.25, and 1500 of 1000 gives 1.0. A goal of 0 or less returns 1.0 without touching the
         * stored ratio. Text with commas such as "1,000" does not parse, so the first such call
         * returns 0. The plain goal and all_amount are used, not their new_ variants.
         */
        public float getProgress() {
            float progress = 1.0f;
            try {
                float all_amountFloat = Float.parseFloat(this.all_amount);
                float goalFloat = Float.parseFloat(this.goal);
                if (goalFloat <= 0.0f) {
                    return progress;
                }
                this.progressFloat = all_amountFloat / goalFloat;
                if (this.progressFloat > 1.0f) {
                    this.progressFloat = 1.0f;
                }
            } catch (Exception e) {
            }
            // On a parse failure the last computed value is returned
            progress = this.progressFloat;
            return progress;
        }

        public String getId() {
            return this.id;
        }

        public String getIf_refund() {
            return this.if_refund;
        }

        public String getIf_remit() {
            return this.if_remit;
        }

        public String getIf_withdraw() {
            return this.if_withdraw;
        }

        /**
         * Returns "" when the list is null or empty, and otherwise the first entry as stored,
         * which may itself be null.
         */
        public String getFirstLogo() {
            return (this.logo == null || this.logo.size() <= 0) ? "" : (String) this.logo.get(0);
        }

        public String getFirst_figure() {
            return this.first_figure;
        }

        public String getMoxi_post_id() {
            return this.moxi_post_id;
        }

        public String getName() {
            return this.name;
        }

        public String getStart_time() {
            return this.start_time;
        }

        public String getStatus() {
            return this.status;
        }

        public String getUser_id() {
            return this.user_id;
        }

        public String getProvince() {
            return this.province;
        }

        public String getCity() {
            return this.city;
        }

        public String getTown() {
            return this.town;
        }

        public String getType_id() {
            return this.type_id;
        }

        public String getFund_use() {
            return this.fund_use;
        }

        public String getFund_use_text() {
            return this.fund_use_text;
        }


        public String getCategory() {
            return this.category;
        }

        public String getContent() {
            return this.content;
        }

        public String getFlag() {
            return this.flag;
        }

        public String getSort() {
            return this.sort;
        }

        public List<String> getLogo() {
            return this.logo;
        }

        public FundUseInfo getFund_use_info() {
            return this.fund_use_info;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setGoal(String goal) {
            this.goal = goal;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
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

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setFirst_figure(String first_figure) {
            this.first_figure = first_figure;
        }

        public void setLogo(List<String> logo) {
            this.logo = logo;
        }

        public void setMoxi_post_id(String moxi_post_id) {
            this.moxi_post_id = moxi_post_id;
        }

        public void setFund_use(String fund_use) {
            this.fund_use = fund_use;
        }

        public void setFund_use_text(String fund_use_text) {
            this.fund_use_text = fund_use_text;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setFund_use_info(FundUseInfo fund_use_info) {
            this.fund_use_info = fund_use_info;
        }

        public String getIf_show() {
            return this.if_show;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public String getList_num() {
            return this.list_num;
        }

        public void setList_num(String list_num) {
            this.list_num = list_num;
        }

        public String getAll_amount() {
            return this.all_amount;
        }

        public void setAll_amount(String all_amount) {
            this.all_amount = all_amount;
        }

        public String getStatus_code() {
            return this.status_code;
        }

        public void setStatus_code(String status_code) {
            this.status_code = status_code;
        }

        public String getPay_amount() {
            return this.pay_amount;
        }

        /**
         * Case-insensitive test against "100"; null or any other code means not running.
         */
        public boolean isGoing() {
            return "100".equalsIgnoreCase(this.status_code);
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getDuration() {
            return this.duration;
        }

        public String getDes() {
            return this.des;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getPay_count() {
            return this.pay_count;
        }

        public void setPay_count(String pay_count) {
            this.pay_count = pay_count;
        }

        public String getCtime() {
            return this.ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        /**
         * True only for "1", ignoring case; a missing value hides the reward list.
         */
        public boolean hasReward() {
            return "1".equalsIgnoreCase(this.if_show_reward_list);
        }

        public List<ResponseRewardList.RewardItem> getPay_money_list() {
            return this.pay_money_list;
        }

        public void setPay_money_list(List<ResponseRewardList.RewardItem> pay_money_list) {
            this.pay_money_list = pay_money_list;
        }

        public String getPro_type() {
            return this.pro_type;
        }

        public void setPro_type(String pro_type) {
            this.pro_type = pro_type;
        }

        public String getAll_comment_count() {
            return this.all_comment_count;
        }

        public void setAll_comment_count(String all_comment_count) {
            this.all_comment_count = all_comment_count;
        }

        public String getComment_count() {
            return this.comment_count;
        }

        public void setComment_count(String comment_count) {
            this.comment_count = comment_count;
        }

        public PayeeInfo getPayee_info() {
            return this.payee_info;
        }

        public void setPayee_info(PayeeInfo payee_info) {
            this.payee_info = payee_info;
        }

        public String getIf_common_pay() {
            return this.if_common_pay;
        }

        public void setIf_common_pay(String if_common_pay) {
            this.if_common_pay = if_common_pay;
        }

        /**
         * Falls back to all_amount when the new value is null or empty, so the result may still be
         * null.
         */
        public String getNew_all_amount() {
            return TextUtils.isEmpty(this.new_all_amount) ? this.all_amount : this.new_all_amount;
        }

        public void setNew_all_amount(String new_all_amount) {
            this.new_all_amount = new_all_amount;
        }

        public String getPro_tag() {
            return this.pro_tag;
        }

        public void setPro_tag(String pro_tag) {
            this.pro_tag = pro_tag;
        }

        public String getIf_show_reward_list() {
            return this.if_show_reward_list;
        }

        public void setIf_show_reward_list(String if_show_reward_list) {
            this.if_show_reward_list = if_show_reward_list;
        }

        public String getEnd_time() {
            return this.end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public Object getTelephone() {
            return this.telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public void setIf_refund(String if_refund) {
            this.if_refund = if_refund;
        }

        public void setIf_remit(String if_remit) {
            this.if_remit = if_remit;
        }

        public void setIf_withdraw(String if_withdraw) {
            this.if_withdraw = if_withdraw;
        }

        public RecipientsInfo getRecipients_info() {
            return this.recipients_info;
        }

        public void setRecipients_info(RecipientsInfo recipients_info) {
            this.recipients_info = recipients_info;
        }

        /**
         * Prefers new_goal and falls back to goal when new_goal is null or empty.
         */
        public String getNew_goal() {
            return TextUtils.isEmpty(this.new_goal) ? this.goal : this.new_goal;
        }

        public void setNew_goal(String new_goal) {
            this.new_goal = new_goal;
        }

        /**
         * Removes thousands separators from the chosen goal, so "1,000,000" becomes "1000000".
         * Null or empty text is returned unchanged.
         */
        public String getNew_goal_noformat() {
            String fundGoal = getNew_goal();
            if (!TextUtils.isEmpty(fundGoal)) {
                fundGoal = fundGoal.replace(",", "");
            }
            return fundGoal;
        }
    }

    /**
     * Topic entity with raw string fields. Besides its own getters, it serves getTopicName,
     * getTopicId and getTopicImage by returning topic, id and logo.
     */
    public static class Topic_Info implements TopicInfo {
        private String active_nums;
        private String all_amount;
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
        private String pro_share_des;
        private String pro_share_title;
        private String sort;
        private String status;
        private String tag;
        private String topic;
        private String type;
        private String unit_key;
        private String user_id;
        private String user_name;

        public String getActive_nums() {
            return this.active_nums;
        }

        public String getAll_amount() {
            return this.all_amount;
        }

        public String getCtime() {
            return this.ctime;
        }

        public String getDes() {
            return this.des;
        }

        public String getEffect_day() {
            return this.effect_day;
        }

        public String getEffect_time() {
            return this.effect_time;
        }

        public String getEnd_time() {
            return this.end_time;
        }

        public String getGoal() {
            return this.goal;
        }

        public String getId() {
            return this.id;
        }

        public String getIf_recommend() {
            return this.if_recommend;
        }

        public String getIf_show() {
            return this.if_show;
        }

        public String getIntro() {
            return this.intro;
        }

        public String getLogo() {
            return this.logo;
        }

        public String getPro_share_des() {
            return this.pro_share_des;
        }

        public String getPro_share_title() {
            return this.pro_share_title;
        }

        public String getSort() {
            return this.sort;
        }

        public String getStatus() {
            return this.status;
        }

        public String getTag() {
            return this.tag;
        }

        public String getTopic() {
            return this.topic;
        }

        /**
         * Returns the same value as getTopic under the name used by getTopicName callers.
         */
        public String getTopicName() {
            return this.topic;
        }

        /**
         * Reads the id field.
         */
        public String getTopicId() {
            return this.id;
        }

        /**
         * Reads the logo field, a single URL string, not a list like the project logos.
         */
        public String getTopicImage() {
            return this.logo;
        }

        public String getType() {
            return this.type;
        }

        public String getUnit_key() {
            return this.unit_key;
        }

        public String getUser_id() {
            return this.user_id;
        }

        public String getUser_name() {
            return this.user_name;
        }

        public void setActive_nums(String active_nums) {
            this.active_nums = active_nums;
        }

        public void setAll_amount(String all_amount) {
            this.all_amount = all_amount;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setEffect_day(String effect_day) {
            this.effect_day = effect_day;
        }

        public void setEffect_time(String effect_time) {
            this.effect_time = effect_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setGoal(String goal) {
            this.goal = goal;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIf_recommend(String if_recommend) {
            this.if_recommend = if_recommend;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setPro_share_des(String pro_share_des) {
            this.pro_share_des = pro_share_des;
        }

        public void setPro_share_title(String pro_share_title) {
            this.pro_share_title = pro_share_title;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnit_key(String unit_key) {
            this.unit_key = unit_key;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }
    }

    /**
     * Publisher profile attached to the project. getCPUser_id reads its id, and its helpers turn
     * string flags into booleans.
     */
    public static class UserinfoEntity extends Response {
        private String city;
        private String gender;
        private String icon;
        private String id;
        private String nickname;
        private String province;
        private String realname_status;
        private String status;
        private String town;
        private String username;
        /**
         * Compared with "true", ignoring case, by hasZhimaAuth, unlike the other flags, which use
         * "1" or "2".
         */
        private String zhima_auth_status; // 判断是否进行了芝麻认证

        public String getCity() {
            return this.city;
        }

        public String getGender() {
            return this.gender;
        }

        public String getIcon() {
            return this.icon;
        }

        public String getId() {
            return this.id;
        }

        public String getNickname() {
            return this.nickname;
        }

        public String getProvince() {
            return this.province;
        }

        public String getTown() {
            return this.town;
        }

        public String getUsername() {
            return this.username;
        }

        /**
         * Uses the nickname when it is non-empty and the username otherwise, so null comes back
         * only when the nickname is empty and the username is null.
         */
        public String getShowName() {
            return !TextUtils.isEmpty(this.nickname) ? this.nickname : this.username;
        }


        /**
         * Case-sensitive test against "1". It agrees with hasRealname for every input because "1"
         * has no case variants.
         */
        public boolean getRealname_status() {
            return "1".equals(this.realname_status);
        }

        /**
         * True only for "2"; null, "1" or any other value gives false.
         */
        public boolean getStatus() {
            return "2".equals(this.status);
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setTown(String town) {
            this.town = town;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getZhima_auth_status() {
            return zhima_auth_status;
        }

        public void setZhima_auth_status(String zhima_auth_status) {
            this.zhima_auth_status = zhima_auth_status;
        }

        public void setRealname_status(String realname_status) {
            this.realname_status = realname_status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Case-insensitive test against "1", so null means no real-name status.
         */
        public boolean hasRealname() {
            return "1".equalsIgnoreCase(this.realname_status);
        }

        /**
         * True for "true" in any letter case, such as "TRUE"; "1", null or other text gives false.
         */
        public boolean hasZhimaAuth() {
            return "true".equalsIgnoreCase(this.zhima_auth_status);
        }
    }
}
