/*
 * Groups up to three linked third-party account records (qq, wechat, weibo) parsed from JSON
 * through ResponseUtil, with the JSON key "weixin" filling the wechat field. The icon and nickname
 * accessors return an empty string when a record is absent. The hasBind checks count a platform as
 * bound only when its record exists and carries a non-empty openid.
 */
package com.wellatro.app.wds.bean.userinfo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

public class ThirdInfo extends Response {
    private static final long serialVersionUID = -2518168513617962330L;

    private ThirdItem qq;
    @SerializedName("weixin")
    private ThirdItem wechat;
    private ThirdItem weibo;

    /**
     * Any exception thrown while parsing is swallowed and null is returned in its place, so
     * callers must handle a null result.
     */
    public static ThirdInfo parse(String json) {
        ThirdInfo info = null;
        try {
            info = ResponseUtil.parseObject(json, ThirdInfo.class);
        } catch (Exception e) {
        }
        return info;
    }

    public String getIconQQ() {
        // The empty string covers only a missing record; a present record whose icon is null still
        // returns null. The nickname getters below behave the same way.
        return qq == null ? "" : qq.getIcon();
    }

    public String getIconWechat() {
        return wechat == null ? "" : wechat.getIcon();
    }

    public String getIconWeibo() {
        return weibo == null ? "" : weibo.getIcon();
    }

    public String getNicknameQQ() {
        return qq == null ? "" : qq.getNickname();
    }

    public String getNicknameWechat() {
        return wechat == null ? "" : wechat.getNickname();
    }

    public String getNicknameWeibo() {
        return weibo == null ? "" : weibo.getNickname();
    }

    public ThirdItem getQq() {
        return qq;
    }

    public ThirdItem getWechat() {
        return wechat;
    }

    public ThirdItem getWeibo() {
        return weibo;
    }

    public boolean hasBindQQ() {
        // TextUtils.isEmpty treats both null and "" as not bound, so a record holding only a
        // nickname or icon does not count as a binding.
        return qq != null && !TextUtils.isEmpty(qq.getOpenid());
    }

    public boolean hasBindWechat() {
        return wechat != null && !TextUtils.isEmpty(wechat.getOpenid());
    }

    public boolean hasBindWeibo() {
        return weibo != null && !TextUtils.isEmpty(weibo.getOpenid());
    }

    public void setQq(ThirdItem qq) {
        this.qq = qq;
    }

    public void setWechat(ThirdItem wechat) {
        this.wechat = wechat;
    }

    public void setWeibo(ThirdItem weibo) {
        this.weibo = weibo;
    }
}
