/*
 * Holds the user-center reply that Gson decodes from JSON through ResponseUtil.parseObject, with a
 * base user record, a list of message entries, a real-name record, and two string flags. The
 * nested Base_UserInfo, Mess and RealNameInfo classes are filled by the same Gson pass, because
 * the shared Gson is built without a naming policy and so maps each JSON key straight onto the
 * field of the same name. Renaming a field therefore leaves it null after parsing. The boolean
 * helpers turn the server's string flags into booleans by case-insensitive comparison with a fixed
 * literal, so a missing or null flag reads as false.
 */
package com.wellatro.app.wds.bean.response;

import android.text.TextUtils;

import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.utils.TextHelper;

import java.util.List;

public class ResponseUserCenter extends Response {

    private Base_UserInfo base_userinfo;
    /**
     * A missing key or JSON null leaves this null. A non-array value such as {} or "" becomes an
     * empty list through ResponseUtil's list adapter, so callers must handle both null and empty.
     */
    private List<Mess> mess;
    private RealNameInfo realname_info_status;
    private String relation;
    private String zhima_auth_status;

    /**
     * Returns null when the text is null, empty or not valid JSON, because parseObject catches
     * parse failures and returns null; callers must null-check the result before reading any
     * getter.
     */
    public static ResponseUserCenter parse(String resp) {
        ResponseUserCenter info = null;

        try {
            info = ResponseUtil.parseObject(resp, ResponseUserCenter.class);
        } catch (Exception e) {
        }

        return info;
    }

    public Base_UserInfo getBase_userinfo() {
        return base_userinfo;
    }

    public List<Mess> getMess() {
        return mess;
    }

    public RealNameInfo getRealname_info_status() {
        return realname_info_status;
    }

    public String getRelation() {
        return relation;
    }

    public String getZhima_auth_status() {
        return zhima_auth_status;
    }

    public boolean hasRealname() {
        // Needs both a non-null real-name record and a status equal to "1" ignoring case. A record
        // with status "1" gives true, "01" or "2" gives false, and an absent record gives false
        // without reading its status.
        return realname_info_status != null ? "1".equalsIgnoreCase(realname_info_status.getStatus()) : false;
    }

    public boolean hasZhima() {
        // Only the text true, in any letter case, gives true. Gson's string handling also turns a
        // JSON boolean true into that text, so both "zhima_auth_status": true and
        // "zhima_auth_status": "TRUE" pass, while "1" does not.
        return "true".equalsIgnoreCase(zhima_auth_status);
    }

    /**
     * Reads the top-level relation field, not the relation inside Base_UserInfo. It is true only
     * for "1", so "0", "" or null all give false.
     */
    public boolean isFocus() {
        return "1".equalsIgnoreCase(relation);
    }

    public void setBase_userinfo(Base_UserInfo userInfo) {
        this.base_userinfo = userInfo;
    }

    public void setMess(List<Mess> mess) {
        this.mess = mess;
    }

    public void setRealname_info_status(RealNameInfo realname_info_status) {
        this.realname_info_status = realname_info_status;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setZhima_auth_status(String zhima_auth_status) {
        this.zhima_auth_status = zhima_auth_status;
    }

    /**
     * 基本信息
     */
    public static class Base_UserInfo extends Response {

        /**
         * Every field is a String, so numbers such as fans_number or all_score arrive as text and
         * must be parsed by the caller. Gson turns JSON numbers into their text form for these
         * fields.
         */
        private String address;
        private String all_score;
        private String back_num;
        private String back_pro_count;
        private String back_pro_money;
        private String birthday;
        private String build_project_num;
        private String city;
        private String country_code;
        private String ctime;
        private String email;
        private String fans_number;
        private String favor_project_num;
        private String first_letter;
        private String forget_time;
        private String gender;
        private String hometown_city;
        private String icon;
        private String id;
        private String id_image;
        private String id_number;
        private String idol_number;
        private String if_forget;
        private String if_show;
        private String ip_address;
        private String job;
        private String last_login;
        private String live_city;
        private String md_plan;
        private String mobile;
        private String nickname;
        private String openid;
        private String password;
        private String platform;
        private String post_num;
        private String province;
        private String rand_num;
        private String realname;
        private String relation;
        private String social_networks;
        private String status;
        private String tel;
        private String town;
        private String uid_qq;
        private String uid_wechat;
        private String uid_weibo;
        private String user_content;
        private String username;

        public String getAddress() {
            return address;
        }

        public String getAll_score() {
            return all_score;
        }

        public String getBack_num() {
            return back_num;
        }

        public String getBack_pro_count() {
            return back_pro_count;
        }

        public String getBack_pro_money() {
            return back_pro_money;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getBuild_project_num() {
            return build_project_num;
        }

        public String getCity() {
            return city;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getCtime() {
            return ctime;
        }

        public String getEmail() {
            return email;
        }

        public String getFans_number() {
            return fans_number;
        }

        public String getFavor_project_num() {
            return favor_project_num;
        }

        public String getFirst_letter() {
            return first_letter;
        }

        public String getForget_time() {
            return forget_time;
        }

        public String getGender() {
            return gender;
        }

        /**
         * Passes the raw gender string unchanged to UserInfo.getGenderImage, so the mapping from
         * gender values to the returned int lives entirely in that method.
         */
        public int getGenderImage() {
            return UserInfo.getGenderImage(gender);
        }

        public String getHometown_city() {
            return hometown_city;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getId_image() {
            return id_image;
        }

        public String getId_number() {
            return id_number;
        }

        public String getIdol_number() {
            return idol_number;
        }

        public String getIf_forget() {
            return if_forget;
        }

        public String getIf_show() {
            return if_show;
        }

        public String getIp_address() {
            return ip_address;
        }

        public String getJob() {
            return job;
        }

        public String getLast_login() {
            return last_login;
        }

        public String getLive_city() {
            return live_city;
        }

        public String getMd_plan() {
            return md_plan;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOpenid() {
            return openid;
        }

        public String getPassword() {
            return password;
        }

        public String getPlatform() {
            return platform;
        }

        public String getPost_num() {
            return post_num;
        }

        public String getProvince() {
            return province;
        }

        public String getRand_num() {
            return rand_num;
        }

        public String getRealname() {
            return realname;
        }

        public String getRelation() {
            return relation;
        }

        /**
         * The shortened display name is produced by TextHelper.truncateTextTo10 from the raw
         * nickname. No null check is made here, so a null nickname is handed to that helper as it
         * is.
         */
        public String getShowNameMax10() {
            return TextHelper.truncateTextTo10(nickname);
        }

        public String getSocial_networks() {
            return social_networks;
        }

        public String getStatus() {
            return status;
        }

        public String getTel() {
            return tel;
        }

        public String getTown() {
            return town;
        }

        public String getUid_qq() {
            return uid_qq;
        }

        public String getUid_wechat() {
            return uid_wechat;
        }

        public String getUid_weibo() {
            return uid_weibo;
        }

        public String getUser_content() {
            return user_content;
        }

        public String getUsername() {
            return username;
        }

        public boolean isMe(){
            // Compares this record's id with the id cached in AppCache, ignoring case. The cache
            // is read on each call, so the answer follows whichever user is cached at that moment.
            // A null id gives false before the cache is read.
            return id != null ? id.equalsIgnoreCase(AppCache.getUserId()) : false;
        }

        public boolean isV() {
            // True only when this record's status equals "2" ignoring case. This status is
            // separate from RealNameInfo's status, which hasRealname reads.
            return "2".equalsIgnoreCase(status);
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAll_score(String all_score) {
            this.all_score = all_score;
        }

        public void setBack_num(String back_num) {
            this.back_num = back_num;
        }

        public void setBack_pro_count(String back_pro_count) {
            this.back_pro_count = back_pro_count;
        }

        public void setBack_pro_money(String back_pro_money) {
            this.back_pro_money = back_pro_money;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public void setBuild_project_num(String build_project_num) {
            this.build_project_num = build_project_num;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFans_number(String fans_number) {
            this.fans_number = fans_number;
        }

        public void setFavor_project_num(String favor_project_num) {
            this.favor_project_num = favor_project_num;
        }

        public void setFirst_letter(String first_letter) {
            this.first_letter = first_letter;
        }

        public void setForget_time(String forget_time) {
            this.forget_time = forget_time;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setHometown_city(String hometown_city) {
            this.hometown_city = hometown_city;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setId_image(String id_image) {
            this.id_image = id_image;
        }

        public void setId_number(String id_number) {
            this.id_number = id_number;
        }

        public void setIdol_number(String idol_number) {
            this.idol_number = idol_number;
        }

        public void setIf_forget(String if_forget) {
            this.if_forget = if_forget;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setIp_address(String ip_address) {
            this.ip_address = ip_address;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public void setLast_login(String last_login) {
            this.last_login = last_login;
        }

        public void setLive_city(String live_city) {
            this.live_city = live_city;
        }

        public void setMd_plan(String md_plan) {
            this.md_plan = md_plan;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPost_num(String post_num) {
            this.post_num = post_num;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setRand_num(String rand_num) {
            this.rand_num = rand_num;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

        public void setSocial_networks(String social_networks) {
            this.social_networks = social_networks;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setTown(String town) {
            this.town = town;
        }

        public void setUid_qq(String uid_qq) {
            this.uid_qq = uid_qq;
        }

        public void setUid_wechat(String uid_wechat) {
            this.uid_wechat = uid_wechat;
        }

        public void setUid_weibo(String uid_weibo) {
            this.uid_weibo = uid_weibo;
        }

        public void setUser_content(String user_content) {
            this.user_content = user_content;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * 消息
     */
    public static class Mess extends Response {

        private String count;
        private String title;

        public String getCount() {
            // A null or empty count is reported as "0", so display or integer parsing of the count
            // needs no null check. For example "" gives "0" and "5" gives "5". The setter still
            // stores the raw value, so the field itself may hold null.
            return TextUtils.isEmpty(count) ? "0" : count;
        }

        public String getTitle() {
            return title;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 实名信息
     */
    public static class RealNameInfo extends Response {

        private String desc;
        /**
         * hasRealname reads this value and treats only "1" as verified.
         */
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
}
