/*
 * Holds a set of project counters plus a backer list: pay count, support flag, comment count,
 * amount, back-day count and backers reusing ResponseProductBackerList.ProductBacker. parse
 * delegates to ResponseUtil.parseObject and returns null on any exception.
 */
package com.wellatro.app.wds.bean.response;

import java.util.List;

public class ResponseSyncProjectData extends Response{

    private String pay_count;
    private String if_support;
    private String all_comment_count;
    private String new_all_amount;
    private String back_day_count;
    private List<ResponseProductBackerList.ProductBacker> backer_list;

    /**
     * A failure is swallowed without logging, so null can mean either bad JSON or a null result.
     */
    public static ResponseSyncProjectData parse(String json) {
        ResponseSyncProjectData syncProjectData = null;
        try {
            syncProjectData = ResponseUtil.parseObject(json, ResponseSyncProjectData.class);
        } catch (Exception e) {
        }
        return syncProjectData;
    }

    public String getAll_comment_count() {
        return all_comment_count;
    }

    public String getBack_day_count() {
        return back_day_count;
    }

    public List<ResponseProductBackerList.ProductBacker> getBacker_list() {
        return backer_list;
    }

    public String getIf_support() {
        return if_support;
    }

    public String getNew_all_amount() {
        return new_all_amount;
    }

    public String getPay_count() {
        return pay_count;
    }

    public void setAll_comment_count(String all_comment_count) {
        this.all_comment_count = all_comment_count;
    }

    public void setBack_day_count(String back_day_count) {
        this.back_day_count = back_day_count;
    }

    public void setBacker_list(List<ResponseProductBackerList.ProductBacker> backer_list) {
        this.backer_list = backer_list;
    }

    public void setIf_support(String if_support) {
        this.if_support = if_support;
    }

    public void setNew_all_amount(String new_all_amount) {
        this.new_all_amount = new_all_amount;
    }

    public void setPay_count(String pay_count) {
        this.pay_count = pay_count;
    }
}
