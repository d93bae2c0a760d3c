/*
 * Carries a real-name verification record parsed from JSON through ResponseUtil: name, credential,
 * type, front and back side fields, a show flag and a description. parseObject swallows any
 * exception thrown while parsing and returns null, so callers must check for null.
 */
package com.wellatro.app.wds.bean;

import android.text.TextUtils;

import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

public class ConfirmInfo extends Response {
    private String type;
    private String realname;
    private String credential;
    private String back_side;
    private String front_side;
    private String if_show;
    private String credential_desc;

    public static ConfirmInfo parseObject(String jsonData) {
        ConfirmInfo obj = null;
        try {
            obj = ResponseUtil.parseObject(jsonData, ConfirmInfo.class);
        } catch (Exception ex) {
        }
        return obj;

    }

    public String getBack_side() {
        return back_side;
    }

    public String getCredential() {
        return credential;
    }

    public String getCredential_desc() {
        return credential_desc;
    }

    /**
     * Appends front_side and then back_side with no separator, skipping any that is null or empty.
     * For example, "a.jpg" and "b.jpg" give "a.jpgb.jpg", and two empty sides give an empty
     * string, never null.
     */
    public String getCredential_pic() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(front_side)) {
            builder.append(front_side);
        }
        if (!TextUtils.isEmpty(back_side)) {
            builder.append(back_side);
        }
        return builder.toString();
    }

    public String getFront_side() {
        return front_side;
    }

    public String getIf_show() {
        return if_show;
    }

    public String getRealname() {
        return realname;
    }

    public String getType() {
        return type;
    }

    /**
     * 是否有身份证认证
     */
    public boolean hasCredential() {
        // Only the text "1" counts as true; null or any other value gives false.
        return "1".equalsIgnoreCase(if_show);
    }

    public void setBack_side(String back_side) {
        this.back_side = back_side;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setCredential_desc(String credential_desc) {
        this.credential_desc = credential_desc;
    }

    public void setFront_side(String front_side) {
        this.front_side = front_side;
    }

    public void setIf_show(String if_show) {
        this.if_show = if_show;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setType(String type) {
        this.type = type;
    }
}
