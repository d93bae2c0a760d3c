/*
 * Notifies other parts of the app with a broadcast whose action is "com.example.app.refresh",
 * carrying an int refresh_type and a Bundle refresh_bundle of extras. Most senders build string
 * extras and go through dispatchRefresh. The project and reward senders use sendRefresh instead,
 * which also accepts Serializable values and swallows exceptions. Receivers tell messages apart
 * only by refresh_type, so each number and its extra keys must match on both sides.
 */
package com.wellatro.app.wds.session;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.wellatro.app.wds.bean.LocationInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.utils.AppUtils;

import java.io.Serializable;
import java.util.HashMap;

public class RefreshBroadcaster {

    /**
     * Used only to turn LocationInfo into JSON text for the location broadcast.
     */
    private static Gson gson = ResponseUtil.getGson();

    /**
     * Shared by the string senders and replaced on every call; it only carries extras from a
     * sender to dispatchRefresh within that same call.
     */
    private static HashMap<String, String> refreshExtras;

    public static void sendDefaultRefresh(Context context) {
        dispatchRefresh(context, 2, null);
    }

    protected static void sendRefresh(Context context, int type, HashMap<String, Object> extras) {
        if (context != null) {
            try {
                Bundle bundle = new Bundle();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        // Values are copied by runtime type: a String or other Serializable is
                        // kept, while null or any other type is skipped without error, so
                        // receivers find that key missing.
                        if (extras.get(key) instanceof String) {
                            bundle.putString(key, (String) extras.get(key));
                        } else if (extras.get(key) instanceof Serializable) {
                            bundle.putSerializable(key, (Serializable) extras.get(key));
                        }
                    }
                }
                Intent intent = new Intent("com.example.app.refresh");
                intent.putExtra("refresh_type", type);
                intent.putExtra("refresh_bundle", bundle);
                // setPackage limits delivery to receivers in this app's own package.
                intent.setPackage(AppUtils.getPackageName());
                context.sendBroadcast(intent);
            } catch (Exception e) {
                // A failure is printed and dropped, so callers never see an exception, and no
                // broadcast is sent in that case.
                e.printStackTrace();
            }
        }
    }

    public static void sendIconUpdate(Context context, Uri mImageUri, byte[] bytes) {
        refreshExtras = new HashMap<String, String>();
        try {
            refreshExtras.put("icon_uri", mImageUri.toString());
            // ISO-8859-1 maps each byte to one char, so receivers can get the bytes back with
            // getBytes("ISO-8859-1"). A null mImageUri or bytes throws inside the try, and the
            // broadcast still goes out with whatever keys were added before the failure.
            refreshExtras.put("icon_bytes", new String(bytes, "ISO-8859-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dispatchRefresh(context, 5, refreshExtras);
    }

    public static void sendLocationUpdate(Context context, LocationInfo locationInfo) {
        refreshExtras = new HashMap<String, String>();
        refreshExtras.put("location_info", gson.toJson(locationInfo));
        dispatchRefresh(context, 7, refreshExtras);
    }

    /**
     * 传递项目信息
     *
     * @param context
     * @param projectItem
     */
    public static void sendProjectInfo(Context context, ResponseProjectList.ProjectItem projectItem) {
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("project_info", projectItem);
        sendRefresh(context, 25, extras);
    }

    /**
     * 传递感谢礼信息
     *
     * @param context
     * @param rewardItem
     */
    public static void sendRewardInfo(Context context, ResponseRewardList.RewardItem rewardItem) {
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("reward_info", rewardItem);
        sendRefresh(context, 23, extras);
    }

    public static void sendWechatCode(Context context, String code) {
        refreshExtras = new HashMap<String, String>();
        refreshExtras.put("wechat_code", code);
        dispatchRefresh(context, 9, refreshExtras);
    }

    public static void sendButtonList(Context context, String projectId, String buttonJson) {
        refreshExtras = new HashMap<String, String>();
        refreshExtras.put("project_id", projectId);
        refreshExtras.put("button_list", buttonJson);
        // Type 21 is also sent by sendRefreshType21 with no extras, so receivers cannot count on
        // project_id or button_list being present.
        dispatchRefresh(context, 21, refreshExtras);
    }

    public static void sendRefreshType24(Context context) {
        dispatchRefresh(context, 24, null);
    }


    /**
     * Unlike sendRefresh, this accepts only strings and has no try/catch; a null context sends
     * nothing.
     */
    private static void dispatchRefresh(Context context, int type, HashMap<String, String> extras) {
        if (context != null) {
            Bundle bundle = new Bundle();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    bundle.putString(key, extras.get(key));
                }
            }
            Intent intent = new Intent("com.example.app.refresh");
            intent.putExtra("refresh_type", type);
            intent.putExtra("refresh_bundle", bundle);
            intent.setPackage(AppUtils.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public static void sendErrorMessage(Context context, String errorMessage) {
        refreshExtras = new HashMap<String, String>();
        refreshExtras.put("error_message", errorMessage);
        dispatchRefresh(context, 22, refreshExtras);
    }

    public static void sendRefreshType8(Context context) {
        dispatchRefresh(context, 8, null);
    }

    public static void sendRefreshType10(Context context) {
        dispatchRefresh(context, 10, null);
    }

    public static void sendRefreshType11(Context context) {
        dispatchRefresh(context, 11, null);
    }

    public static void sendRefreshType21(Context context) {
        refreshExtras = new HashMap<String, String>();
        dispatchRefresh(context, 21, refreshExtras);
    }

    public static void sendEmptyRefreshType24(Context context) {
        // An empty map and null extras both produce an empty bundle, so this broadcast is the same
        // as the one from sendRefreshType24.
        refreshExtras = new HashMap<String, String>();
        dispatchRefresh(context, 24, refreshExtras);
    }
}
