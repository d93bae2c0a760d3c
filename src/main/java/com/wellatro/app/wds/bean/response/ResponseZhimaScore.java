/*
 * Holds the Zhima score reply, decoded through ResponseUtil.parseObject, with a business number,
 * score, success flag and error fields. The two error helpers map single error_code values to
 * booleans.
 */
package com.wellatro.app.wds.bean.response;

public class ResponseZhimaScore extends Response {

    private String biz_no;
    private String error_code;
    private String error_message;
    private String success;
    private String zm_score;

    public static ResponseZhimaScore parse(String resp) {
        ResponseZhimaScore info = null;

        try {
            info = ResponseUtil.parseObject(resp, ResponseZhimaScore.class);
        } catch (Exception e) {
        }

        return info;
    }

    public String getBiz_no() {
        return biz_no;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }

    public String getZm_score() {
        return zm_score;
    }

    /**
     * True only for error_code "0". isErrorParams covers "1", and any other code or null makes
     * both helpers false.
     */
    public boolean isAuthFailed() {
        return "0".equalsIgnoreCase(error_code);
    }

    public boolean isErrorParams() {
        return "1".equalsIgnoreCase(error_code);
    }

    /**
     * Despite its name, this returns the raw success string, not a boolean, so callers must
     * compare the text themselves.
     */
    public String isSuccess() {
        return success;
    }

    public void setBiz_no(String biz_no) {
        this.biz_no = biz_no;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setZm_score(String zm_score) {
        this.zm_score = zm_score;
    }
}
