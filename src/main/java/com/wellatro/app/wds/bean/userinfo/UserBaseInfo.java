/*
 * A lighter user profile, parsed from JSON through ResponseUtil, that carries counts, relation,
 * tags and an optional nested ThirdInfo of linked accounts. It answers the common
 * UserInfoInterface calls, using username as the display name and id as the user id. The hasBind
 * checks walk through third_info to the per-platform ThirdItem and read its openid. The setXxxItem
 * methods create third_info on demand, so they can be called in any order on an instance parsed
 * without it. The uid_* strings are stored separately, and none of the binding checks read them.
 */
package com.wellatro.app.wds.bean.userinfo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.UserInfoInterface;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.AppCache;

import java.util.List;

public class UserBaseInfo extends Response implements UserInfoInterface {

    private String id;
    private String ctime;
    private String username;
    private String gender;
    private String back_num;
    private String relation;//1为关注
    private String fans_number;
    private String favor_project_num;
    private String idol_number;
    private String user_content;
    /**
     * A plain field, so Gson also fills it if the JSON carries an "is_selected" key; otherwise it
     * starts false.
     */
    private boolean is_selected;//是否选中
    /**
     * Gson maps this list to the JSON key "tags_". It stays null, not empty, when that key is
     * absent.
     */
    @SerializedName("tags_")
    private List<String> tags;
    private String icon;//头像
    private String tel;//手机号码
    private String email;//email地址
    private String platform;//用户的来源
    private String province;
    private String city;
    private String birthday;
    private String duty;//用户头衔
    private ThirdInfo third_info;
    /**
     * These uid strings are independent of third_info; hasBindQQ and its siblings never consult
     * them.
     */
    private String uid_weibo;
    private String uid_wechat;
    private String uid_qq;

    /**
     * Parse failures are swallowed and null is returned, so callers must null-check.
     */
    public static UserBaseInfo parse(String json) {
        UserBaseInfo info = null;
        try {
            info = ResponseUtil.parseObject(json, UserBaseInfo.class);
        } catch (Exception e) {
        }
        return info;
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

    public String getCtime() {
        return ctime;
    }

    public String getDuty() {
        return duty;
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

    public String getGender() {
        return gender;
    }

    /**
     * Maps the gender text "男" to the male icon and "女" to the female icon. Any other value, null
     * included, gives 0, which callers must treat as no drawable.
     */
    public int getGenderImage() {
        return "男".equalsIgnoreCase(gender) ? R.drawable.icon_male :
                "女".equalsIgnoreCase(gender) ? R.drawable.icon_female : 0;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIdol_number() {
        return idol_number;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProvince() {
        return province;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * Unlike UserInfo, no nickname fallback applies here; the username is returned as is, null
     * included.
     */
    @Override
    public String getShowName() {
        return username;
    }

    /**
     * Truncation is delegated entirely to TextHelper.truncateTextTo10, and the name comes from
     * getShowName.
     */
    public String getShowNameMax10() {
        return TextHelper.truncateTextTo10(getShowName());
    }

    public List<String> getTags() {
        return tags;
    }

    public String getTel() {
        return tel;
    }

    public ThirdInfo getThird_info() {
        return third_info;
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

    /**
     * Satisfies UserInfoInterface by returning id, so the interface user id and getId always
     * agree.
     */
    @Override
    public String getUser_id() {
        return getId();
    }

    public String getUsername() {
        return username;
    }

    /**
     * Each link of the chain is checked in turn (third_info, then the qq item, then its openid),
     * so a profile without third_info reports not bound rather than failing.
     */
    public boolean hasBindQQ() {
        return third_info != null && third_info.getQq() != null && !TextUtils.isEmpty(third_info.getQq().getOpenid());
    }

    public boolean hasBindWechat() {
        return third_info != null && third_info.getWechat() != null && !TextUtils.isEmpty(third_info.getWechat().getOpenid());
    }

    public boolean hasBindWeibo() {
        return third_info != null && third_info.getWeibo() != null && !TextUtils.isEmpty(third_info.getWeibo().getOpenid());
    }

    /**
     * Only the relation text "1" counts as followed; null, "0" or any other value gives false.
     */
    public boolean isFocus() {
        return "1".equalsIgnoreCase(relation);
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    /**
     * An empty or null id is never treated as the current user. A null from AppCache.getUserId
     * also gives false, because equalsIgnoreCase returns false for null.
     */
    public boolean isMe() {
        return !TextUtils.isEmpty(id) ? id.equalsIgnoreCase(AppCache.getUserId()) : false;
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

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setDuty(String duty) {
        this.duty = duty;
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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdol_number(String idol_number) {
        this.idol_number = idol_number;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Replaces only the qq entry and leaves any wechat or weibo item in place. When third_info is
     * null, a new ThirdInfo holding just this item is created first, so hasBindQQ can see the
     * binding afterwards.
     */
    public void setQqItem(ThirdItem item) {
        if (this.third_info != null) {
            third_info.setQq(item);
        } else {
            ThirdInfo info = new ThirdInfo();
            info.setQq(item);
            setThird_info(info);
        }
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setThird_info(ThirdInfo third_info) {
        this.third_info = third_info;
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

    public void setWechatItem(ThirdItem item) {
        if (this.third_info != null) {
            third_info.setWechat(item);
        } else {
            ThirdInfo info = new ThirdInfo();
            info.setWechat(item);
            setThird_info(info);
        }
    }

    public void setWeiboItem(ThirdItem item) {
        if (this.third_info != null) {
            third_info.setWeibo(item);
        } else {
            ThirdInfo info = new ThirdInfo();
            info.setWeibo(item);
            setThird_info(info);
        }
    }
}
