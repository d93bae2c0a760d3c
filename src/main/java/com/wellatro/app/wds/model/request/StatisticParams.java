/*
 * Builds the parameter set for a statistics request. create fills in the OS version, app version,
 * device id and current user, a caller adds the event type, and toMap turns the result into form
 * fields. Null or empty fields are left out of the map instead of being sent blank. clientIp has
 * no setter here, so maps built from create and the setters shown carry no client_ip key.
 */
package com.wellatro.app.wds.model.request;

import android.os.Build;
import android.text.TextUtils;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.model.utils.AppUtils;
import com.wellatro.app.wds.session.AppCache;

import java.util.HashMap;

public class StatisticParams {
    private String clientIp; //设备ip
    private String sysVersion;//系统版本
    private String appVersion; //app版本
    private String device;//设备id
    private String type;//类型
    private String userId;

    public static StatisticParams create() {
        StatisticParams param = new StatisticParams();
        // The prefixes mark which value is the platform version and which the app version.
        param.setSysVersion("android_" + Build.VERSION.RELEASE);
        param.setAppVersion("wds_" + AppUtils.getVersionName(App.getInstance()));
        param.setDevice(AppUtils.getDeviceId(App.getInstance()));
        // Read once at creation time; if the id is null or empty, toMap drops user_id from the
        // request.
        param.setUserId(AppCache.getUserId());
        return param;
    }


    /**
     * Example: with type "0" and an empty device id, the map holds sys_version, app_version, type
     * and user_id, and has no device or client_ip key.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(clientIp)) {
            map.put("client_ip", clientIp);
        }
        if (!TextUtils.isEmpty(sysVersion)) {
            map.put("sys_version", sysVersion);
        }

        if (!TextUtils.isEmpty(appVersion)) {
            map.put("app_version", appVersion);
        }

        if (!TextUtils.isEmpty(device)) {
            map.put("device", device);
        }
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        if (!TextUtils.isEmpty(userId)) {
            map.put("user_id", userId);
        }
        return map;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
