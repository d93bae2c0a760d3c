/*
 * The full account profile of a user, parsed from JSON and written back to JSON through
 * ResponseUtil's Gson. It also carries a login token, real-name data in a nested RealNameInfo, and
 * a local login timestamp. Derived checks read the stored strings: display name with fallbacks,
 * gender, binding state, login state and new-user state. isCacheOutDate compares timeStampLogin
 * against the clock. updateUserInfo merges selected fields from a user-center result, but only
 * when its id matches this user's id, ignoring case.
 */
package com.wellatro.app.wds.bean.userinfo;

import android.text.TextUtils;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.UserInfoInterface;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUserCenter;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.utils.LogUtils;
import com.wellatro.app.wds.session.AppCache;

public class UserInfo extends Response implements UserInfoInterface {
    public static final String TAG = "UserInfo";

    private static final long serialVersionUID = 1L;
    /**
     * int codes for the relation state, while the relation field itself is a String. isFocus tests
     * it against the text "1", the same value as RELATION_IDOL.
     */
    public static final int RELATION_NONE = -1;
    public static final int RELATION_IDOL = 1;

    private String id;//用户id
    private String username;
    private String nickname;//昵称
    private String gender;//性别（男/女）
    private String relation;//是否关注
    private String birthday;//出生年月
    private String icon;//用户头像
    private String user_content;//个人说明
    private String tags;//个人标签
    private String sys_tags;
    private String md_plan;
    private String password;//密码
    private String tel;//手机号码
    private String mobile;
    private String email;//邮箱
    private String token;//用户登录标志
    private String platform;//用户来源
    private String status;
    private String ctime;//注册时间
    private String first_letter;
    private String province;//用户所在省
    private String city;//用户所在市
    private String town;//用户所在区县
    private String rand_num;
    private String post_num;
    private String openid;//第三方登录时的openid
    private String is_new_user;
    private String if_forget;
    private String last_login;
    private String forget_time;
    private String ip_address;
    private String id_number;//身份证号
    private String live_city;//居住城市
    private String hometown_city;//家乡城市
    private String id_image;//身份证图像
    private String social_networks;
    private String back_num;
    private String all_score;
    private String address;
    private String job;//用户的工作
    private String country_code;//国家编码
    private String realname;//用户的真实姓名
    private String realname_status;//实名认证状态
    private RealNameInfo realname_info_status;//实名认证状态信息
    private String zhima_auth_status;//芝麻认证状态

    /**
     * Milliseconds since the epoch, because isCacheOutDate subtracts it from
     * System.currentTimeMillis; when it is never set it stays 0.
     */
    private long timeStampLogin;//上次登录时间戳

    /**
     * Returns null instead of throwing when the JSON cannot be parsed.
     */
    public static UserInfo parse(String json) {
        UserInfo info = null;
        try {
            info = ResponseUtil.parseObject(json, UserInfo.class);
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Static form shared with the instance getter: "男" gives icon_male, "女" gives icon_female, and
     * anything else, null included, gives 0.
     */
    public static int getGenderImage(String gender) {
        return "男".equalsIgnoreCase(gender) ? R.drawable.icon_male :
                "女".equalsIgnoreCase(gender) ? R.drawable.icon_female : 0;
    }

    /**
     * Leaves this instance untouched and returns a newly parsed object, or null on failure.
     */
    public UserInfo fromJson(String json) {
        return parse(json);
    }

    public String getAddress() {
        return address;
    }

    public String getAll_score() {
        return all_score;
    }

    public String getBack_num() {
        return back_num;
    }

    public String getBirthday() {
        return birthday;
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

    public String getFirst_letter() {
        return first_letter;
    }

    public String getForget_time() {
        return forget_time;
    }

    public String getGender() {
        return gender;
    }

    public int getGenderImage() {
        return getGenderImage(gender);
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

    public String getIf_forget() {
        return if_forget;
    }

    public String getIp_address() {
        return ip_address;
    }

    public String getIs_new_user() {
        return is_new_user;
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

    public RealNameInfo getRealname_info_status() {
        return realname_info_status;
    }

    /**
     * Prefers the flat realname_status string. Only when that is null or empty does it fall back
     * to the status of the nested RealNameInfo, and it returns the empty or null value itself when
     * no nested object exists.
     */
    public String getRealname_status() {
        if (TextUtils.isEmpty(realname_status) && realname_info_status != null) {
            return realname_info_status.getStatus();
        }
        return realname_status;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * Falls back from nickname to username, and then to an empty string, so the result is never
     * null.
     */
    @Override
    public String getShowName() {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        } else if (!TextUtils.isEmpty(username)) {
            return username;
        } else
            return "";
    }

    /**
     * Names longer than 10 characters are cut to their first 10 and gain "...". For example, a
     * 12-character name becomes 13 characters, while a name of exactly 10 characters is returned
     * unchanged.
     */
    public String getShowNameMax10() {
        String temp = getShowName();
        if (!TextUtils.isEmpty(temp)) {
            if (temp.length() > 10) {
                temp = temp.substring(0, 10) + "...";
            }
        } else {
            temp = "";
        }
        return temp;
    }

    public String getSocial_networks() {
        return social_networks;
    }

    public String getStatus() {
        return status;
    }

    public String getSys_tags() {
        return sys_tags;
    }

    public String getTags() {
        return tags;
    }

    public String getTel() {
        return tel;
    }

    public long getTimeStampLogin() {
        return timeStampLogin;
    }

    public String getToken() {
        return token;
    }

    public String getTown() {
        return town;
    }

    public String getUser_content() {
        return user_content;
    }

    @Override
    public String getUser_id() {
        return getId();
    }

    public String getUsername() {
        return username;
    }

    public String getZhima_auth_status() {
        return zhima_auth_status;
    }

    public boolean hasBindEmail() {
        return !TextUtils.isEmpty(email);
    }

    /**
     * Checks mobile, not tel; a user with only tel set reports no bound phone.
     */
    public boolean hasBindPhone() {
        return !TextUtils.isEmpty(mobile);
    }

    /**
     * Being logged in depends solely on a non-empty token; no expiry is checked here.
     */
    public boolean hasLogin() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * Only the text "true", in any letter case, counts as authenticated; "1" does not.
     */
    public boolean hasZhimaAuth() {
        return "true".equalsIgnoreCase(zhima_auth_status);
    }

    /**
     * Reports whether more than 7 whole days have passed since timeStampLogin.
     */
    public boolean isCacheOutDate() {
        boolean result = false;
        try {
            //计算两个时间相差的天数
            long curr = System.currentTimeMillis();
            // Integer division truncates to whole days. For example, a gap of 7 days and 23 hours
            // gives 7, which is not outdated, while 8 days gives 8, which is. An unset timestamp
            // of 0 gives the number of days since the epoch, so the cache counts as outdated. A
            // timestamp in the future gives a negative count and so is not outdated.
            int days = (int) ((curr - timeStampLogin) / 1000 / 60 / 60 / 24);
            LogUtils.logVerbose(TAG, "days : " + days);
            if (days > 7) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public boolean isFocus() {
        return "1".equalsIgnoreCase(relation);
    }

    public boolean isMan() {
        return "男".equalsIgnoreCase(gender);
    }

    /**
     * A null id gives false. An empty id matches only if AppCache.getUserId also returns an empty
     * string, which differs from UserBaseInfo.isMe, where an empty id never matches.
     */
    public boolean isMe() {
        return id != null ? id.equalsIgnoreCase(AppCache.getUserId()) : false;
    }

    /**
     * True when the server flag is "1", and also when either the icon or the nickname is missing,
     * so a user with an incomplete profile counts as new regardless of the flag.
     */
    public boolean isNewUser() {
        return is_new_user() || TextUtils.isEmpty(icon) || TextUtils.isEmpty(nickname);
    }

    /**
     * A null or empty userId never matches. Otherwise the ids are compared ignoring case, so
     * "AB12" matches "ab12".
     */
    public boolean isSameUser(String userId) {
        return !TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(getUser_id());
    }

    public boolean isWoman() {
        return "女".equalsIgnoreCase(gender);
    }

    public boolean is_new_user() {
        return "1".equalsIgnoreCase(is_new_user);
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

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public void setIf_forget(String if_forget) {
        this.if_forget = if_forget;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setIs_new_user(String is_new_user) {
        this.is_new_user = is_new_user;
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

    public void setRealname_info_status(RealNameInfo realname_info_status) {
        this.realname_info_status = realname_info_status;
    }

    public void setRealname_status(String realname_status) {
        this.realname_status = realname_status;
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

    public void setSys_tags(String sys_tags) {
        this.sys_tags = sys_tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTimeStampLogin(long timeStampLogin) {
        this.timeStampLogin = timeStampLogin;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setUser_content(String user_content) {
        this.user_content = user_content;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setZhima_auth_status(String zhima_auth_status) {
        this.zhima_auth_status = zhima_auth_status;
    }

    /**
     * Serializes with the same Gson instance that ResponseUtil provides, the counterpart of parse
     * and fromJson.
     */
    public String toJson() {
        return ResponseUtil.getGson().toJson(this);
    }

    /**
     * Ignores a null info and any info whose id differs from this user's id.
     */
    public void updateUserInfo(ResponseUserCenter.Base_UserInfo info) {
        if (info != null && isSameUser(info.getId())) {
            // user_content is copied unconditionally, so a null or empty value from info clears
            // the stored text.
            setUser_content(info.getUser_content());

            // nickname, gender, icon and mobile are overwritten only by non-empty values, so a
            // blank field in info keeps the current value. For example, an info with nickname ""
            // and gender "女" changes only the gender.
            if (!TextUtils.isEmpty(info.getNickname())) {
                setNickname(info.getNickname());
            }

            if (!TextUtils.isEmpty(info.getGender())) {
                setGender(info.getGender());
            }

            if (!TextUtils.isEmpty(info.getIcon())) {
                setIcon(info.getIcon());
            }

            if (!TextUtils.isEmpty(info.getMobile())) {
                setMobile(info.getMobile());
            }
        }
    }

    /**
     * Nested real-name verification record with a status and a description; getRealname_status
     * falls back to its status when the flat field is empty.
     */
    public static class RealNameInfo extends Response {

        private String desc;
        private String status;//状态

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
