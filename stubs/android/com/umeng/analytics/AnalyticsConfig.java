// Stand-in for the Umeng analytics SDK's AnalyticsConfig: the app key and channel reports go under.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    private static String appkey;
    private static String channel;
    private static boolean encrypt;

    public static void setAppkey(Context context, String key) {
        appkey = key;
    }

    public static void setChannel(String name) {
        channel = name;
    }

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
