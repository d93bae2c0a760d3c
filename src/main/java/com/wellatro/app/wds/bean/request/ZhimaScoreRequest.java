/*
 * Builds the form fields for a request of one of three types. Each static factory sets the type
 * code and only the fields that type uses. getParams then turns every non-empty field into a map
 * entry.
 */
package com.wellatro.app.wds.bean.request;

import android.text.TextUtils;

import java.util.HashMap;

public class ZhimaScoreRequest extends Request {

    private String params;
    private String type;
    private String to_user_id;
    private String sign;

    /**
     * Type "1" is the only variant that carries params and sign alongside the target user id.
     */
    public static ZhimaScoreRequest createRequestType1(String params, String sign, String toUserId) {
        ZhimaScoreRequest zhimaScoreRequest = new ZhimaScoreRequest();
        zhimaScoreRequest.setParams(params);
        zhimaScoreRequest.setSign(sign);
        zhimaScoreRequest.setTo_user_id(toUserId);
        zhimaScoreRequest.setType("1");
        return zhimaScoreRequest;
    }

    /**
     * Types "2" and "3" set only the type and the target user id, so getParams yields at most
     * those two entries for them.
     */
    public static ZhimaScoreRequest createRequestType2(String toUserId) {
        ZhimaScoreRequest zhimaScoreRequest = new ZhimaScoreRequest();
        zhimaScoreRequest.setTo_user_id(toUserId);
        zhimaScoreRequest.setType("2");
        return zhimaScoreRequest;
    }

    public static ZhimaScoreRequest createRequestType3(String toUserId) {
        ZhimaScoreRequest zhimaScoreRequest = new ZhimaScoreRequest();
        zhimaScoreRequest.setTo_user_id(toUserId);
        zhimaScoreRequest.setType("3");
        return zhimaScoreRequest;
    }

    /**
     * Null or empty fields are left out of the map rather than sent empty. For example,
     * createRequestType2("42") yields {type=2, to_user_id=42}, while a null toUserId gives
     * {type=2} alone.
     */
    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(type))
            param.put("type", this.type);
        if (!TextUtils.isEmpty(to_user_id))
            param.put("to_user_id", this.to_user_id);
        if (!TextUtils.isEmpty(params))
            param.put("params", this.params);
        if (!TextUtils.isEmpty(sign))
            param.put("sign", this.sign);
        return param;
    }

    public String getSign() {
        return sign;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public String getType() {
        return type;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
