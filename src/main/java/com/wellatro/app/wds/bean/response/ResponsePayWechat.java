/*
 * Parses the data of the WeChat pay order response into PayResult. Its string fields are passed on
 * as received, for the client to start the payment.
 */
package com.wellatro.app.wds.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单（pay，pay=wechat）应答的 data：调起微信支付所需的参数
 */
public class ResponsePayWechat extends Response {

    /**
     * Returns null when json is empty or cannot be parsed.
     */
    public static PayResult parse(String json) {
        // No try/catch, so any exception thrown by parseObject reaches the caller.
        return ResponseUtil.parseObject(json, PayResult.class);
    }

    /**
     * The outer class has no fields of its own, so parse returns this nested type directly.
     */
    public static class PayResult extends Response {
        private String appid;
        private String mch_id;
        private String prepay_id;
        private String nonce_str;
        /**
         * The JSON key is "timestamp", all lower case; the field name differs only in case.
         */
        @SerializedName("timestamp")
        private String timeStamp;
        /**
         * "package" is a reserved word in Java, so the field takes another name and is mapped back
         * to that key.
         */
        @SerializedName("package")
        private String packageName;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getSign() {
            return sign;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setMch_id(String mch_id) {
            this.mch_id = mch_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public void setNonce_str(String nonce_str) {
            this.nonce_str = nonce_str;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
