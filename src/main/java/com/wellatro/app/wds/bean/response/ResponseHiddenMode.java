/*
 * Holds server switches that decide which third-party login buttons (weixin, qq, weibo) and which
 * withdrawal methods (alipay, bank card) are shown. Each switch is a raw string, and an isShow…
 * method turns it into a boolean by comparing it with SHOW. parse reads the flags from JSON and
 * returns null on failure. toJson writes them back with the same Gson instance, so a stored copy
 * can be read again by parse.
 */
package com.wellatro.app.wds.bean.response;

public class ResponseHiddenMode extends Response {
    /**
     * Only "1" counts as shown; HIDE, null or any other value reads as hidden in every isShow…
     * check.
     */
    public static final String SHOW = "1";
    public static final String HIDE = "0";

    public static final String TAG = "ResponseHiddenMode";

    public static ResponseHiddenMode parse(String string) {
        ResponseHiddenMode result = null;
        try {
            result = ResponseUtil.parseObject(string, ResponseHiddenMode.class);
        } catch (Exception e) {
        }
        return result;
    }

    private String weixin;
    private String qq;
    private String weibo;
    private String withdraw_alipay;
    private String withdraw_bankcard;

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getWithdraw_alipay() {
        return withdraw_alipay;
    }

    public void setWithdraw_alipay(String withdraw_alipay) {
        this.withdraw_alipay = withdraw_alipay;
    }

    public String getWithdraw_bankcard() {
        return withdraw_bankcard;
    }

    public void setWithdraw_bankcard(String withdraw_bankcard) {
        this.withdraw_bankcard = withdraw_bankcard;
    }

    public boolean isShowWeixin(){
        return SHOW.equalsIgnoreCase(weixin);
    }

    public boolean isShowQq(){
        return SHOW.equalsIgnoreCase(qq);
    }

    public boolean isShowWeibo(){
        return SHOW.equalsIgnoreCase(weibo);
    }

    public boolean isShowWithdrawAlipay(){
        return SHOW.equalsIgnoreCase(withdraw_alipay);
    }

    public boolean isShowWithdrawBankcard(){
        return SHOW.equalsIgnoreCase(withdraw_bankcard);
    }

    /**
     * True when at least one of the three login flags is "1", so the login-button area can be
     * hidden when all are off.
     */
    public boolean hasLoginButton(){
        return isShowWeixin() || isShowQq() || isShowWeibo();
    }

    /**
     * Serializes with ResponseUtil's Gson so the output matches what parse reads back.
     */
    public String toJson(){
        return ResponseUtil.getGson().toJson(this);
    }
}
