/*
 * Holds a withdrawal account record decoded through ResponseUtil.parseObject, covering both Alipay
 * and bank details together with record ids and times. isReviewed turns the if_show flag into a
 * boolean. toWithdrawAccountInfo copies the account fields into a WithdrawAccountInfo request
 * object so they can be sent back or edited; the record's id, times, pro_id and if_show are not
 * copied.
 */
package com.wellatro.app.wds.bean.response;

import com.wellatro.app.wds.bean.request.WithdrawAccountInfo;

public class ResponseWithdrawInfo extends Response {

    private String alipay_account;
    private String alipay_username;
    private String bank_account;
    private String bank_branch_name;
    private String bank_type;
    private String bank_type_text;
    private String bank_username;
    private String ctime;
    private String id;
    private String if_show;
    private String mtime;
    private String pro_id;

    /**
     * Returns null for null, empty or malformed text, so callers must null-check before using the
     * account fields.
     */
    public static ResponseWithdrawInfo parse(String resp) {
        ResponseWithdrawInfo info = null;

        try {
            info = ResponseUtil.parseObject(resp, ResponseWithdrawInfo.class);
        } catch (Exception e) {
        }

        return info;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public String getAlipay_username() {
        return alipay_username;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getBank_branch_name() {
        return bank_branch_name;
    }

    public String getBank_type() {
        return bank_type;
    }

    public String getBank_type_text() {
        return bank_type_text;
    }

    public String getBank_username() {
        return bank_username;
    }

    public String getCtime() {
        return ctime;
    }

    public String getId() {
        return id;
    }

    public String getIf_show() {
        return if_show;
    }

    public String getMtime() {
        return mtime;
    }

    public String getPro_id() {
        return pro_id;
    }

    public boolean isReviewed() {
        // True only when if_show equals "1" ignoring case; null, "0" or any other value gives
        // false.
        return "1".equalsIgnoreCase(if_show);
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public void setAlipay_username(String alipay_username) {
        this.alipay_username = alipay_username;
    }

    public void setBank_account(String bank_account) {
        this.bank_account = bank_account;
    }

    public void setBank_branch_name(String bank_branch_name) {
        this.bank_branch_name = bank_branch_name;
    }

    public void setBank_type(String bank_type) {
        this.bank_type = bank_type;
    }

    public void setBank_type_text(String bank_type_text) {
        this.bank_type_text = bank_type_text;
    }

    public void setBank_username(String bank_username) {
        this.bank_username = bank_username;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIf_show(String if_show) {
        this.if_show = if_show;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public WithdrawAccountInfo toWithdrawAccountInfo() {
        // Every constructor argument is a String, so swapping two of them still compiles but
        // silently moves data into the wrong field. The order here is Alipay username, Alipay
        // account, bank username, bank account, bank type, then branch name.
        WithdrawAccountInfo accountInfo = new WithdrawAccountInfo(
                alipay_username,
                alipay_account,
                bank_username,
                bank_account,
                bank_type,
                bank_branch_name);
        // The bank type label is not among the constructor's arguments, so it is copied separately
        // through its setter.
        accountInfo.setBank_type_text(bank_type_text);
        return accountInfo;
    }
}
