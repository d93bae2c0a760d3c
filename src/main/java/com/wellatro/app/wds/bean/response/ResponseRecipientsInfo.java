/*
 * Reads a response made of two nested parts: recipients_info, with the recipient's identity and
 * credential images, and withdraw_account, with the payout account fields. parse delegates to
 * ResponseUtil.parseObject and returns null on any exception. Either nested part may also be null
 * when its key is absent, so callers must check the result and both parts for null.
 * WithdrawAccountBean converts into the request-side WithdrawAccountInfo. RecipientsInfoBean
 * exposes the first two credential images as front and back.
 */
package com.wellatro.app.wds.bean.response;

import com.wellatro.app.wds.bean.request.WithdrawAccountInfo;

import java.util.List;

public class ResponseRecipientsInfo extends Response {

    /**
     * Identity part; stays null when the JSON has no recipients_info object.
     */
    private RecipientsInfoBean recipients_info;
    /**
     * Account part; stays null when the JSON has no withdraw_account object.
     */
    private WithdrawAccountBean withdraw_account;

    /**
     * Any exception from ResponseUtil.parseObject is swallowed without logging and null is
     * returned, so a failed parse looks the same as a null result.
     */
    public static ResponseRecipientsInfo parse(String json) {
        ResponseRecipientsInfo recipientsInfo = null;
        try {
            recipientsInfo = ResponseUtil.parseObject(json, ResponseRecipientsInfo.class);
        } catch (Exception e) {
        }
        return recipientsInfo;
    }

    public RecipientsInfoBean getRecipients_info() {
        return recipients_info;
    }

    public WithdrawAccountBean getWithdraw_account() {
        return withdraw_account;
    }

    public void setRecipients_info(RecipientsInfoBean recipients_info) {
        this.recipients_info = recipients_info;
    }

    public void setWithdraw_account(WithdrawAccountBean withdraw_account) {
        this.withdraw_account = withdraw_account;
    }

    /**
     * Payout account details kept as strings; unlike the outer response it does not extend
     * Response.
     */
    public static class WithdrawAccountBean {

        private String id;
        private String bank_branch_name;
        private String ctime;
        private String bank_username;
        private String if_show;
        private String pro_id;
        private String bank_account;
        private String alipay_account;
        private String bank_type;
        private String alipay_username;
        private String mtime;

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

        /**
         * Copies six fields into a new WithdrawAccountInfo in the order alipay_username,
         * alipay_account, bank_username, bank_account, bank_type, bank_branch_name. That order
         * must match the constructor's parameter order. id, pro_id, if_show, ctime and mtime are
         * not carried over.
         */
        public WithdrawAccountInfo toWithdrawAccountInfo() {
            return new WithdrawAccountInfo(alipay_username, alipay_account, bank_username, bank_account, bank_type, bank_branch_name);
        }
    }

    /**
     * Recipient details. Positions in credential_pic are read as front at index 0 and back at
     * index 1 by getCredentialFront and getCredentialBack.
     */
    public static class RecipientsInfoBean {

        private String id;
        private String pro_id;
        private String if_open;
        private String category;
        private String recipients_name;
        private String credential;
        private String mtime;
        private String ctime;
        private String if_show;
        private String org_name;
        private String credential_type;
        private String credential_text;
        private String type;
        private String relationship_text;
        /**
         * Only indexes 0 and 1 are read by this class; further entries are only reachable through
         * getCredential_pic.
         */
        private List<String> credential_pic;
        private List<String> other_pic;

        /**
         * Only "1", compared ignoring case, gives true; null or anything else gives false.
         * getIf_open returns the raw string instead.
         */
        public boolean if_open(){
            return "1".equalsIgnoreCase(if_open);
        }

        public String getCategory() {
            return category;
        }

        public String getCredential() {
            return credential;
        }

        /**
         * Returns the second image, or "" when credential_pic is null or holds fewer than two
         * entries. A one-image list returns "" here, while getCredentialFront returns that image.
         */
        public String getCredentialBack() {
            return credential_pic != null && credential_pic.size() > 1 ? credential_pic.get(1) : "";
        }

        /**
         * Returns the first image, or "" when credential_pic is null or empty, so a missing list
         * never surfaces as null from this getter.
         */
        public String getCredentialFront() {
            return credential_pic != null && credential_pic.size() > 0 ? credential_pic.get(0) : "";
        }

        public List<String> getCredential_pic() {
            return credential_pic;
        }

        public String getCredential_text() {
            return credential_text;
        }

        public String getCredential_type() {
            return credential_type;
        }

        public String getCtime() {
            return ctime;
        }

        public String getId() {
            return id;
        }

        public String getIf_open() {
            return if_open;
        }

        public String getIf_show() {
            return if_show;
        }

        public String getMtime() {
            return mtime;
        }

        public String getOrg_name() {
            return org_name;
        }

        public List<String> getOther_pic() {
            return other_pic;
        }

        public String getPro_id() {
            return pro_id;
        }

        public String getRecipients_name() {
            return recipients_name;
        }

        public String getRelationship_text() {
            return relationship_text;
        }

        public String getType() {
            return type;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        public void setCredential_pic(List<String> credential_pic) {
            this.credential_pic = credential_pic;
        }

        public void setCredential_text(String credential_text) {
            this.credential_text = credential_text;
        }

        public void setCredential_type(String credential_type) {
            this.credential_type = credential_type;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIf_open(String if_open) {
            this.if_open = if_open;
        }

        public void setIf_show(String if_show) {
            this.if_show = if_show;
        }

        public void setMtime(String mtime) {
            this.mtime = mtime;
        }

        public void setOrg_name(String org_name) {
            this.org_name = org_name;
        }

        public void setOther_pic(List<String> other_pic) {
            this.other_pic = other_pic;
        }

        public void setPro_id(String pro_id) {
            this.pro_id = pro_id;
        }

        public void setRecipients_name(String recipients_name) {
            this.recipients_name = recipients_name;
        }

        public void setRelationship_text(String relationship_text) {
            this.relationship_text = relationship_text;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
