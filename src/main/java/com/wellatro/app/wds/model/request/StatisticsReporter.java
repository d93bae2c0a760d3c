/*
 * Sends fire-and-forget usage events. reportOpen and reportClose each post one request to the
 * statistics endpoint, carrying a StatisticType code on top of the fields from StatisticParams.
 * Both the response and the error handler are empty, so a failed report is dropped without retry
 * or notice.
 */
package com.wellatro.app.wds.model.request;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.session.AppCache;

public class StatisticsReporter {

    public static String TAG = StatisticsReporter.class.getSimpleName();

    //启动app
    public static void reportOpen() {
        reportEvent(StatisticType.START);
    }

    /**
     * 上报行为
     *
     * @param type 上报类型 0.打开app
     */
    public static void reportEvent(String type) {
        StatisticParams param = StatisticParams.create();
        param.setType(type);
        // Repeats the user id lookup already done in create; the value differs only if the cached
        // id changes between the two reads.
        param.setUserId(AppCache.getUserId());
        API.sendRequest(TAG, API.getCommStatisticsUrl(), param.toMap(), new VolleyListener() {
            @Override
            public void onResponse(BaseInfo baseInfo) {

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    //结束app
    public static void reportClose() {
        reportEvent(StatisticType.END);
    }
}
