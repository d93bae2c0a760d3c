/*
 * Holds Alipay and bank account details for a withdrawal and turns them into request parameters.
 * Two flags decide which group getParams emits. The full constructor sets each flag only when both
 * its name and account are non-empty, while the no-arg constructor and the static factory leave
 * both true. Within an enabled group only non-empty values are added, so the map may be empty or
 * hold just one group. RecipientsInfo merges this map into its own.
 */
package com.wellatro.app.wds.bean.request;

import android.text.TextUtils;

import java.util.HashMap;

public class WithdrawAccountInfo extends Request {
    private String alipay_username;
    private String alipay_account;
    private String bank_username;
    private String bank_account;
    private String bank_type;
    /**
     * Never set by either constructor or the factory; only setBank_type_text fills it, and
     * getParams sends it with the bank group.
     */
    private String bank_type_text;
    private String bank_branch_name;
    /**
     * Defaults to true, so an instance not built by the six-argument constructor sends any
     * non-empty Alipay fields.
     */
    private boolean checkAlipay = true;
    private boolean checkBank = true;


    public WithdrawAccountInfo() {

    }

    public WithdrawAccountInfo(String alipay_username, String alipay_account, String bank_username,
                               String bank_account, String bank_type, String bank_branch_name) {
        this.alipay_username = alipay_username;
        this.alipay_account = alipay_account;
        this.bank_username = bank_username;
        this.bank_account = bank_account;
        this.bank_type = bank_type;
        this.bank_branch_name = bank_branch_name;
        // Example: a non-empty Alipay name with an empty account gives false, so neither Alipay
        // value is sent even though the name has content.
        this.checkAlipay = TextUtils.isEmpty(alipay_account) || TextUtils.isEmpty(alipay_username) ? false : true;
        // bank_type and bank_branch_name play no part in this check. When the bank name or account
        // is empty, those two are dropped from getParams as well.
        this.checkBank = TextUtils.isEmpty(bank_username) || TextUtils.isEmpty(bank_account) ? false : true;
    }

    /**
     * Unlike the six-argument constructor given the same inputs, this leaves both flags true, so
     * getParams filters only by emptiness. Example: an empty Alipay account with a non-empty name
     * sends alipay_username alone here, but nothing from that group when built through the
     * constructor.
     */
    public static WithdrawAccountInfo getWithdrawAccountInfo(String alipay_username, String alipay_account, String bank_username,
                                                             String bank_account, String bank_type, String bank_branch_name) {
        WithdrawAccountInfo info = new WithdrawAccountInfo();
        info.setAlipay_username(alipay_username);
        info.setAlipay_account(alipay_account);
        info.setBank_username(bank_username);
        info.setBank_account(bank_account);
        info.setBank_type(bank_type);
        info.setBank_branch_name(bank_branch_name);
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

    /**
     * The flags decide which groups are considered; inside a group each field is put only if
     * non-empty. With both flags false the map is empty, and it is never null.
     */
    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        if(checkAlipay) {
            if (!TextUtils.isEmpty(alipay_username)) {
                params.put("alipay_username", alipay_username);
            }
            if (!TextUtils.isEmpty(alipay_account)) {
                params.put("alipay_account", alipay_account);
            }
        }
        if(checkBank) {
            if (!TextUtils.isEmpty(bank_username)) {
                params.put("bank_username", bank_username);
            }
            if (!TextUtils.isEmpty(bank_account)) {
                params.put("bank_account", bank_account);
            }
            if (!TextUtils.isEmpty(bank_type)) {
                params.put("bank_type", bank_type);
            }
            if (!TextUtils.isEmpty(bank_type_text)) {
                params.put("bank_type_text", bank_type_text);
            }
            if (!TextUtils.isEmpty(bank_branch_name)) {
                params.put("bank_branch_name", bank_branch_name);
            }
        }
        return params;
    }

    public boolean isCheckAlipay() {
        return checkAlipay;
    }

    public boolean isCheckBank() {
        return checkBank;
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

    /**
     * Replaces whatever the constructor derived. It must be called before getParams for the change
     * to affect the map.
     */
    public void setCheckAlipay(boolean checkAlipay) {
        this.checkAlipay = checkAlipay;
    }

    public void setCheckBank(boolean checkBank) {
        this.checkBank = checkBank;
    }
}
