/*
 * Reads a JSON array of report FAQ entries, each holding only a title, through the shared Gson; on
 * any parse failure the exception is swallowed and null is returned.
 */
package com.wellatro.app.wds.bean.response;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ResponseReportFaqList extends Response {
    public static List<ReportFaq> parse(String json) {
        List<ReportFaq> reportFaqList = null;
        try {
            reportFaqList = ResponseUtil.getGson().fromJson(json, new TypeToken<List<ReportFaq>>() {
            }.getType());
        } catch (Exception e) {
        }
        return reportFaqList;
    }

    public static class ReportFaq extends Response {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
