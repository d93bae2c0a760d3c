/*
 * Builds the parameter map for a recipient record tied to a project. It carries an organization
 * name, credential type, number and picture, a recipient name, another picture, a category, a type
 * and an open flag. getParams adds only non-empty fields, then merges in the parameters of an
 * attached WithdrawAccountInfo, so bank or Alipay details travel in the same map. The open flag is
 * stored as the string "1" or "0" and read back as a boolean by if_open().
 */
package com.wellatro.app.wds.bean.request;

import android.text.TextUtils;

import java.util.HashMap;

public class RecipientsInfo extends Request {

    private String pro_id;
    private String category;
    private String type;
    private String org_name;
    private String credential_type;
    private String credential;
    private String credential_pic;
    private String recipients_name;
    private String other_pic;
    private String if_open;
    /**
     * Optional. When set, its getParams output is merged into this request's map after all other
     * fields.
     */
    private WithdrawAccountInfo withdrawAccountInfo;


    public String getCategory() {
        return category;
    }

    public String getCredential() {
        return credential;
    }

    public String getCredential_pic() {
        return credential_pic;
    }

    public String getCredential_type() {
        return credential_type;
    }

    public String getIf_open() {
        return if_open;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getOther_pic() {
        return other_pic;
    }

    /**
     * Null and empty fields are left out, so a key is present only when it has content. Example:
     * with only pro_id "5" and if_open "0" set, the map is {pro_id=5, if_open=0}.
     */
    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(pro_id)) {
            params.put("pro_id", pro_id);
        }
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!TextUtils.isEmpty(org_name)) {
            params.put("org_name", org_name);
        }
        if (!TextUtils.isEmpty(credential_type)) {
            params.put("credential_type", credential_type);
        }
        if (!TextUtils.isEmpty(credential)) {
            params.put("credential", credential);
        }
        if (!TextUtils.isEmpty(credential_pic)) {
            params.put("credential_pic", credential_pic);
        }
        if (!TextUtils.isEmpty(recipients_name)) {
            params.put("recipients_name", recipients_name);
        }
        if (!TextUtils.isEmpty(other_pic)) {
            params.put("other_pic", other_pic);
        }
        if (!TextUtils.isEmpty(if_open)) {
            params.put("if_open", if_open);
        }
        // Merged last with putAll, so the account's keys would win over any same-named key above.
        // WithdrawAccountInfo.getParams builds a fresh map on each call, so calling it twice costs
        // two builds but yields the same content.
        if (withdrawAccountInfo != null && withdrawAccountInfo.getParams() != null) {
            params.putAll(withdrawAccountInfo.getParams());
        }
        return params;
    }

    public String getPro_id() {
        return pro_id;
    }

    public String getRecipients_name() {
        return recipients_name;
    }

    public String getType() {
        return type;
    }

    public WithdrawAccountInfo getWithdrawAccountInfo() {
        return withdrawAccountInfo;
    }

    /**
     * True only for "1"; null, "0" or any other value gives false.
     */
    public boolean if_open() {
        return "1".equalsIgnoreCase(if_open);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setCredential_pic(String credential_pic) {
        this.credential_pic = credential_pic;
    }

    public void setCredential_type(String credential_type) {
        this.credential_type = credential_type;
    }

    /**
     * Stores the string as given; only "1" reads back as true through if_open().
     */
    public void setIf_open(String if_open) {
        this.if_open = if_open;
    }

    /**
     * Stores "1" or "0", the two values if_open() is built to read back.
     */
    public void setIf_open(boolean open) {
        this.if_open = open ? "1" : "0";
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public void setOther_pic(String other_pic) {
        this.other_pic = other_pic;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public void setRecipients_name(String recipients_name) {
        this.recipients_name = recipients_name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWithdrawAccountInfo(WithdrawAccountInfo withdrawAccountInfo) {
        this.withdrawAccountInfo = withdrawAccountInfo;
    }
}
