/*
 * Builds the parameter map for a report on either a project or a comment. The two factory methods
 * fill different fields and set the ReportType, and getParams sends each non-empty field under its
 * own key. The type itself is never put in the map, so the sent parameters show the kind of report
 * only through which ids are present.
 */
package com.wellatro.app.wds.bean.request;

import android.text.TextUtils;

import com.wellatro.app.wds.bean.response.ResponseCommentList;

import java.util.HashMap;

public class ReportInfo extends Request {
    private String pro_id;    // 被举报的项目id
    private String reason;    // 举报理由
    private String moxi_id;
    private String report_userid;  // 被举报的用户id
    private String report_comid;    // 被举报的评论id
    /**
     * Left null when the bare constructor is used; only the two factories set it.
     */
    private ReportType type = null;

    public enum ReportType {
        REPORT_TYPE_PROJECT,
        REPORT_TYPE_COMMENT
    }

    /**
     * With a null item, only type, reason and moxi_id are set, and pro_id is dropped too because
     * it is assigned inside the item check. Otherwise the reported user's id comes from the
     * comment's C_userinfo when present, and the comment id from its post id.
     */
    public static ReportInfo reportComment(ResponseCommentList.CommentItem item, String pro_id, String reason, String moxi_id) {
        ReportInfo info = new ReportInfo();
        if(item != null) {
            info.setPro_id(pro_id);
            if(item.getC_userinfo() != null) {
                info.setReport_userid(item.getC_userinfo().getId());
            }

            info.setReport_comid(item.getPost_id());
        }
        info.setType(ReportType.REPORT_TYPE_COMMENT);
        info.setReason(reason);
        info.setMoxi_id(moxi_id);
        return info;
    }

    /**
     * Here the caller passes report_userid directly, while reportComment takes it from the
     * comment. report_comid and moxi_id stay null, so getParams omits them.
     */
    public static ReportInfo reportProject(String pro_id, String reason, String report_userid) {
        ReportInfo info = new ReportInfo();
        info.setPro_id(pro_id);
        info.setReason(reason);
        info.setType(ReportType.REPORT_TYPE_PROJECT);
        info.setReport_userid(report_userid);
        return info;
    }

    public String getMoxi_id() {
        return moxi_id;
    }

    /**
     * Null and empty values are skipped. Example: reportProject("3", "", "9") yields
     * {report_userid=9, pro_id=3} with no reason key.
     */
    @Override
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(moxi_id)) {
            params.put("moxi_id", moxi_id);
        }
        if (!TextUtils.isEmpty(report_userid)) {
            params.put("report_userid", report_userid);
        }
        if (!TextUtils.isEmpty(report_comid)) {
            params.put("report_comid", report_comid);
        }
        if (!TextUtils.isEmpty(pro_id)) {
            params.put("pro_id", pro_id);
        }
        if (!TextUtils.isEmpty(reason)) {
            params.put("reason", reason);
        }
        return params;
    }

    public String getPro_id() {
        return pro_id;
    }

    public String getReason() {
        return reason;
    }

    public String getReport_comid() {
        return report_comid;
    }

    public String getReport_userid() {
        return report_userid;
    }

    public ReportType getType() {
        return type;
    }

    public void setMoxi_id(String moxi_id) {
        this.moxi_id = moxi_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReport_comid(String report_comid) {
        this.report_comid = report_comid;
    }

    public void setReport_userid(String report_userid) {
        this.report_userid = report_userid;
    }

    public void setType(ReportType type) {
        this.type = type;
    }
}
