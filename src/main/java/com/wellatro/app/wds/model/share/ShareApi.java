/*
 * Fetches share details for a project or topic from the main/share_info endpoint and passes either
 * the parsed ShareInfo or an error message to a ShareInfoCallback. sendRequest builds the Volley
 * string request through HttpVolleyProvider, stamps it with the shared requestTag and queues it.
 */
package com.wellatro.app.wds.model.share;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;

import java.util.HashMap;

public class ShareApi {
    /**
     * Public, mutable and shared by every request this class sends, so anything keyed on the tag
     * applies to all pending share requests at once.
     */
    public static String requestTag = "";

    public static void requestShareInfo(String type, String proId, String topicId, final ShareInfoCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        // All three values go into the map as given, including null ones.
        map.put("type", type);
        map.put("pro_id", proId);
        map.put("topic_id", topicId);
        sendRequest("main/share_info", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // callback must be non-null here and on the unsuccessful-response path, since
                // neither checks it.
                callback.onShareError(volleyError.getMessage());
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (!baseInfo.isSuccess()) {
                    callback.onShareError(baseInfo.getMessage());
                } else {
                    // Only a successful response is parsed; its data payload becomes the ShareInfo
                    // handed to the callback.
                    ShareInfo shareInfo = ShareInfo.parse(baseInfo.getData());
                    if (callback != null) callback.onShareInfo(shareInfo);
                }
            }
        });
    }

    public static void sendRequest(String methodName, HashMap<String, String> map, VolleyListener listener) {
        StringRequest stringRequest = HttpVolleyProvider.getInstance().getResquest(methodName, map, listener);
        stringRequest.setTag(requestTag);
        HttpVolleyProvider.addRequest(stringRequest);
    }

    public interface ShareInfoCallback {

        void onShareInfo(ShareInfo shareInfo);

        void onShareError(String message);
    }
}
