/*
 * Carries four review status codes parsed from JSON and maps a status code to a string resource
 * id. It also decides whether every section needed for a given project type has been submitted.
 * Codes are compared as strings, and "-1" is the only value treated as not submitted.
 */
package com.wellatro.app.wds.bean.response;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ProjectType;

public class ResponseAuthStatus extends Response {

    private String realname_info_status, recipients_info_status, withdraw_account_info_status, fund_use_info_status;

    /**
     * Yields null on any parse failure.
     */
    public static ResponseAuthStatus parse(String jsonObject){
        ResponseAuthStatus data = null;
        try{
            data = ResponseUtil.parseObject(jsonObject, ResponseAuthStatus.class);
        }catch (Exception e){}
        return data;
    }

    /**
     * getStateName("1") returns R.string.reviewed. A null status or any code other than "-1", "0",
     * "1" or "2" returns 0, so a caller must check for 0 before using the result as a resource id.
     */
    public static int getStateName(String status){
        //审核状态 -1=>未提交 0=>审核中 1=>已通过 2=>不通过
        int rid = 0;
        if("-1".equalsIgnoreCase(status)){
            rid = R.string.uncommited;
        }else if("0".equalsIgnoreCase(status)){
            rid = R.string.reviewing;
        }else if("1".equalsIgnoreCase(status)){
            rid = R.string.reviewed;
        }else if("2".equalsIgnoreCase(status)){
            rid = R.string.rejected;
        }
        return rid;
    }
    /**
     * A section counts as submitted unless its status is exactly "-1", so a null status counts as
     * submitted. The fund use status is checked only for ProjectType.TYPE_SAVE. For example, with
     * the first three statuses at "0" and fund use at "-1", the result is true for other types and
     * false for TYPE_SAVE.
     */
    public boolean isAllCommited(ProjectType type){
        boolean isall = false;
        isall = !"-1".equalsIgnoreCase(realname_info_status);
        isall = isall && !"-1".equalsIgnoreCase(recipients_info_status);
        isall = isall && !"-1".equalsIgnoreCase(withdraw_account_info_status);
        if(type == ProjectType.TYPE_SAVE)
            isall = isall && !"-1".equalsIgnoreCase(fund_use_info_status);
        return isall;
    }
    public String getFund_use_info_status() {
        return fund_use_info_status;
    }

    public String getRealname_info_status() {
        return realname_info_status;
    }

    public String getRecipients_info_status() {
        return recipients_info_status;
    }

    public String getWithdraw_account_info_status() {
        return withdraw_account_info_status;
    }

    public void setFund_use_info_status(String fund_use_info_status) {
        this.fund_use_info_status = fund_use_info_status;
    }

    public void setRealname_info_status(String realname_info_status) {
        this.realname_info_status = realname_info_status;
    }

    public void setRecipients_info_status(String recipients_info_status) {
        this.recipients_info_status = recipients_info_status;
    }

    public void setWithdraw_account_info_status(String withdraw_account_info_status) {
        this.withdraw_account_info_status = withdraw_account_info_status;
    }
}
