/*
 * Holds one linked third-party account: access token, openid and unionid, nickname, icon and
 * binding times, all kept as strings read from JSON, plus an int login type code. ThirdInfo keeps
 * one instance per platform and reads its icon, nickname and openid from it. UserBaseInfo decides
 * whether a platform is bound from the openid alone. getLoginTypeRes turns the login type code
 * into a string resource id.
 */
package com.wellatro.app.wds.bean.userinfo;

import com.google.gson.annotations.SerializedName;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.Response;

public class ThirdItem extends Response {
    private static final long serialVersionUID = -2518168513617962330L;

    private String access_token;
    private String binding_time;
    private String icon;
    private String id;
    private String last_auth_time;
    private String nickname;
    private String openid;
    private String platform;
    private String unionid;
    private String user_from;
    private String user_id;
    /**
     * Gson reads and writes this field under the JSON key "user_info_", with a trailing
     * underscore, not "user_info".
     */
    @SerializedName("user_info_")
    private String user_info;

    /**
     * Not annotated, so when the JSON lacks this key it stays at the int default 0, which
     * getLoginTypeRes maps to login_wellatro.
     */
    private int loginType;//1 微博登录, 2 QQ登录, 4 微信登录,

    public ThirdItem() {
    }

    /**
     * Builds an item with only openid, nickname, icon and login type set; every other field stays
     * null.
     */
    public ThirdItem(String openid, String nickname, String icon, int loginType) {
        this.openid = openid;
        this.nickname = nickname;
        this.icon = icon;
        this.loginType = loginType;
    }

    /**
     * Maps a login type code to a string resource. Any code other than 1, 2 or 4 falls back to
     * login_wellatro. That includes 0, the default when loginType was never set.
     */
    public static int getLoginTypeRes(int loginType) {
        int resId = R.string.login_wellatro;
        // The switch matches exact values only, so a combined code such as 3 (1 + 2) is not
        // matched and keeps the login_wellatro fallback.
        switch (loginType) {
            //微博登录
            case 1:
                resId = R.string.login_weibo;
                break;
            //QQ登录
            case 2:
                resId = R.string.login_qq;
                break;
            //微信登录
            case 4:
                resId = R.string.login_wechat;
                break;
        }
        return resId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getBinding_time() {
        return binding_time;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getLast_auth_time() {
        return last_auth_time;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Applies the static mapping to this item's own loginType. For example, an item built with
     * loginType 4 yields login_wechat, while one made by the no-arg constructor yields
     * login_wellatro.
     */
    public int getLoginTypeRes() {
        return getLoginTypeRes(loginType);
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * A non-empty openid is the only field ThirdInfo and UserBaseInfo check when deciding whether
     * this platform is bound.
     */
    public String getOpenid() {
        return openid;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUser_from() {
        return user_from;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_info() {
        return user_info;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setBinding_time(String binding_time) {
        this.binding_time = binding_time;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_auth_time(String last_auth_time) {
        this.last_auth_time = last_auth_time;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUser_from(String user_from) {
        this.user_from = user_from;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }
}
