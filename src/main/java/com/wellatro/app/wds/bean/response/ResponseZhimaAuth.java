/*
 * Holds the params and sign strings from the Zhima authorization reply, decoded through
 * ResponseUtil.parseObject. parse returns null for null, empty or malformed text, so callers must
 * null-check the result.
 */
package com.wellatro.app.wds.bean.response;

public class ResponseZhimaAuth extends Response {

    private String params;
    private String sign;

    public static ResponseZhimaAuth parse(String resp) {
        ResponseZhimaAuth info = null;

        try {
            info = ResponseUtil.parseObject(resp, ResponseZhimaAuth.class);
        } catch (Exception e) {
        }

        return info;
    }

    public String getParams() {
        return params;
    }

    public String getSign() {
        return sign;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
