/*
 * Holds share content parsed from JSON: a general title, text, link and image, per-channel text
 * and links (the qq_, qqzone_, wx_, weibo_ and sms_ fields), and a parallel set of pay_ texts. The
 * channel getters such as getWechatContent choose between a pay_ field and its plain counterpart
 * by isPay alone. setPayMoney rewrites money placeholders in the content fields in place. It
 * therefore has to run after the fields are filled by parse, fromJson or the setters, and before
 * those getters are read. toJson writes the object back out with the shared Gson instance.
 */
package com.wellatro.app.wds.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.wellatro.app.wds.bean.response.Response;
import com.wellatro.app.wds.bean.response.ResponseUtil;

/**
 * 分享内容
 */
public class ShareInfo extends Response {

    private static final long serialVersionUID = 1L;
    /**
     * Ten distinct int constants, 0 through 9, one per named share target.
     */
    public static final int SHARE_TYPE_WEIBO = 0;
    public static final int SHARE_TYPE_WECHAT = 1;
    public static final int SHARE_TYPE_QZONE = 2;
    public static final int SHARE_TYPE_FRIEND_CONTACTS = 3;
    public static final int SHARE_TYPE_FRIEND_WECHAT = 4;
    public static final int SHARE_TYPE_FRIEND_QQ = 5;
    public static final int SHARE_TYPE_INVITE_CONTACTS = 6;
    public static final int SHARE_TYPE_INVITE_WEIBO = 7;
    public static final int SHARE_TYPE_INVITE_WECHAT = 8;
    public static final int SHARE_TYPE_INVITE_QQ = 9;

    /**
     * Gson reads and writes this field under the key share_title rather than title; jump_url and
     * image_url below likewise use share_url and share_img.
     */
    @SerializedName("share_title")
    private String title;
    /**
     * Unannotated fields, from here on, keep their own field names as JSON keys, subject to
     * whatever naming policy the shared Gson instance applies.
     */
    private String content;
    @SerializedName("share_url")
    private String jump_url;
    @SerializedName("share_img")
    private String image_url;
    private String qr_code;
    private String qq_title;
    private String qq_url;
    private String wx_title;
    private String wx_url;
    private String wx_content;
    private String weibo_content;
    private String weibo_name;
    private String weibo_url;
    private String sms_content;
    private String sms_url;
    private String qqzone_title;
    private String qqzone_url;
    private String qqzone_content;
    /**
     * 是否是付款后分享
     */
    private boolean isPay = false;

    /**
     * 付款后开始分享数据
     */
    private String pay_qqzone_title;
    /**
     * The pay_ texts are what the channel getters return while isPay is true; the five pay_
     * content fields also get their money placeholders filled by setPayMoney, but the two pay_
     * titles do not.
     */
    private String pay_wx_title;
    private String pay_qqzone_content;
    private String pay_qq_content;
    private String pay_sms_content;
    private String pay_weibo_content;
    private String pay_wx_content;

    private String shareType;
    private String shareContentType;
    private String shareContentId;

    private int type;
    private String local_url;

    /**
     * Any exception during parsing is swallowed and turned into null, so callers must null-check
     * the result.
     */
    public static ShareInfo parse(String jsonString) {
        try {
            return ResponseUtil.parseObject(jsonString, ShareInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces every occurrence of both spellings, {pay_money} and [pay_money], with the amount.
     * For example, "Paid {pay_money} yuan" with "12.5" becomes "Paid 12.5 yuan". A null or empty
     * field is returned unchanged. The amount must not be null, because String.replace throws on a
     * null replacement; setPayMoney guarantees this.
     */
    private String replaceMoney(String filed, String pay_outlay) {
        if (!TextUtils.isEmpty(filed)) {
            filed = filed.replace("{pay_money}", pay_outlay);
            filed = filed.replace("[pay_money]", pay_outlay);
        }
        return filed;
    }

    /**
     * Does not read or change this instance; it returns a freshly parsed object, or null after
     * printing the stack trace when parsing throws.
     */
    public ShareInfo fromJson(String json) {
        ShareInfo shareInfo = null;
        try {
            shareInfo = new ShareInfo();
            shareInfo = ResponseUtil.parseObject(json, ShareInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            shareInfo = null;
        }
        return shareInfo;
    }

    public String getContent() {
        return content;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getLocal_url() {
        return local_url;
    }

    public String getPay_qq_content() {
        return pay_qq_content;
    }

    public String getPay_qqzone_content() {
        return pay_qqzone_content;
    }

    public String getPay_qqzone_title() {
        return pay_qqzone_title;
    }

    public String getPay_sms_content() {
        return pay_sms_content;
    }

    public String getPay_weibo_content() {
        return pay_weibo_content;
    }

    public String getPay_wx_content() {
        return pay_wx_content;
    }

    public String getPay_wx_title() {
        return pay_wx_title;
    }

    /**
     * Returns pay_qq_content while isPay is true and qq_title otherwise.
     */
    public String getQQContent() {
        if (isPay) {
            return pay_qq_content;
        } else {
            return qq_title;
        }
    }

    /**
     * Picks pay_qqzone_content or qqzone_content by isPay; a null pay_ field is returned as is,
     * with no fallback to the plain text.
     */
    public String getQZoneContent() {
        if(isPay) {
            return pay_qqzone_content;
        }
        return qqzone_content;
    }

    public String getQZoneTitle() {
        return isPay?pay_qqzone_title:qqzone_title;
    }

    public String getQq_title() {
        return qq_title;
    }

    public String getQq_url() {
        return qq_url;
    }

    public String getQqzone_content() {
        return qqzone_content;
    }

    public String getQqzone_title() {
        return qqzone_title;
    }

    public String getQqzone_url() {
        return qqzone_url;
    }

    public String getQr_code() {
        return qr_code;
    }

    /**
     * Picks pay_sms_content or sms_content by isPay; the chosen one has already had placeholders
     * replaced if setPayMoney ran.
     */
    public String getSMSContent() {
        if (isPay) {
            return pay_sms_content;
        } else {
            return sms_content;
        }
    }

    public String getShareContentId() {
        return shareContentId;
    }

    public String getShareContentType() {
        return shareContentType;
    }

    public String getShareType() {
        return shareType;
    }

    public String getSms_content() {
        return sms_content;
    }

    public String getSms_url() {
        return sms_url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Like the other channel getters, this switches on isPay only, so it can return null when the
     * selected field was absent from the JSON.
     */
    public String getWechatContent() {
        if (isPay) {
            return pay_wx_content;
        } else {
            return wx_content;
        }
    }

    public String getWechatTitle() {
        return isPay?pay_wx_title:wx_title;
    }

    public String getWeiboContent() {
        if (isPay) {
            return pay_weibo_content;
        } else {
            return weibo_content;
        }
    }

    public String getWeibo_content() {
        return weibo_content;
    }

    public String getWeibo_name() {
        return weibo_name;
    }

    public String getWeibo_url() {
        return weibo_url;
    }

    public String getWx_content() {
        return wx_content;
    }

    public String getWx_title() {
        return wx_title;
    }

    public String getWx_url() {
        return wx_url;
    }

    /**
     * No setter in this class changes the flag, so it stays false unless it is set while parsing.
     */
    public boolean isPay() {
        return isPay;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    /**
     * A null or empty amount becomes "", so the placeholders are removed rather than replace
     * throwing on null. Nine fields are rewritten in place: the five pay_ contents plus
     * qqzone_content, sms_content, weibo_content and wx_content. The general content, qq_title and
     * all titles are left alone. For example, with "30", a wx_content of "[pay_money] raised"
     * becomes "30 raised". A second call finds no placeholders left, so the first amount sticks.
     * Any exception is swallowed silently.
     */
    public void setPayMoney(String pay_money) {
        try {
            if (TextUtils.isEmpty(pay_money)) {
                pay_money = "";
            }
            if(!TextUtils.isEmpty(pay_qq_content)) {
                pay_qq_content = replaceMoney(pay_qq_content, pay_money);
            }

            if(!TextUtils.isEmpty(pay_qqzone_content)) {
                pay_qqzone_content = replaceMoney(pay_qqzone_content, pay_money);
            }
            if(!TextUtils.isEmpty(pay_sms_content)) {
                pay_sms_content = replaceMoney(pay_sms_content, pay_money);
            }
            if(!TextUtils.isEmpty(pay_weibo_content)) {
                pay_weibo_content = replaceMoney(pay_weibo_content, pay_money);
            }
            if(!TextUtils.isEmpty(pay_wx_content)) {
                pay_wx_content = replaceMoney(pay_wx_content, pay_money);
            }
            if(!TextUtils.isEmpty(qqzone_content)) {
                qqzone_content = replaceMoney(qqzone_content, pay_money);
            }
            if(!TextUtils.isEmpty(sms_content)) {
                sms_content = replaceMoney(sms_content, pay_money);
            }
            if(!TextUtils.isEmpty(weibo_content)) {
                weibo_content = replaceMoney(weibo_content, pay_money);
            }
            if(!TextUtils.isEmpty(wx_content)) {
                wx_content = replaceMoney(wx_content, pay_money);
            }
        } catch (Exception e) {
        }
    }


    public void setPay_qq_content(String pay_qq_content) {
        this.pay_qq_content = pay_qq_content;
    }

    public void setPay_qqzone_content(String pay_qqzone_content) {
        this.pay_qqzone_content = pay_qqzone_content;
    }

    public void setPay_qqzone_title(String pay_qqzone_title) {
        this.pay_qqzone_title = pay_qqzone_title;
    }

    public void setPay_sms_content(String pay_sms_content) {
        this.pay_sms_content = pay_sms_content;
    }

    public void setPay_weibo_content(String pay_weibo_content) {
        this.pay_weibo_content = pay_weibo_content;
    }

    public void setPay_wx_content(String pay_wx_content) {
        this.pay_wx_content = pay_wx_content;
    }

    public void setPay_wx_title(String pay_wx_title) {
        this.pay_wx_title = pay_wx_title;
    }

    public void setQq_title(String qq_title) {
        this.qq_title = qq_title;
    }

    public void setQq_url(String qq_url) {
        this.qq_url = qq_url;
    }

    public void setQqzone_content(String qqzone_content) {
        this.qqzone_content = qqzone_content;
    }

    public void setQqzone_title(String qqzone_title) {
        this.qqzone_title = qqzone_title;
    }

    public void setQqzone_url(String qqzone_url) {
        this.qqzone_url = qqzone_url;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setShareContentId(String shareContentId) {
        this.shareContentId = shareContentId;
    }

    public void setShareContentType(String shareContentType) {
        this.shareContentType = shareContentType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setSms_content(String sms_content) {
        this.sms_content = sms_content;
    }

    public void setSms_url(String sms_url) {
        this.sms_url = sms_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeibo_content(String weibo_content) {
        this.weibo_content = weibo_content;
    }

    public void setWeibo_name(String weibo_name) {
        this.weibo_name = weibo_name;
    }

    public void setWeibo_url(String weibo_url) {
        this.weibo_url = weibo_url;
    }

    public void setWx_content(String wx_content) {
        this.wx_content = wx_content;
    }

    public void setWx_title(String wx_title) {
        this.wx_title = wx_title;
    }

    public void setWx_url(String wx_url) {
        this.wx_url = wx_url;
    }

    /**
     * Serialises with the same shared Gson that parse uses, so the annotated keys (share_title,
     * share_url, share_img) appear in the output. On failure it prints the stack trace and returns
     * "" rather than null.
     */
    public String toJson() {
        try {
            return ResponseUtil.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
