/*
 * Starts the credit SDK's authorization page with server-supplied params and sign, then relays the
 * page result back into the SDK so it can report the outcome to the ICreditListener given to
 * startCredit.
 */
package com.wellatro.app.wds.model.credit;

import android.app.Activity;
import android.content.Intent;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;

/**
 * 芝麻信用授权：用服务端给的 params 和 sign 调起芝麻信用 SDK，结果经 ICreditListener 回来。
 * SDK 的页面结果要从 Activity.onActivityResult 转给 handleActivityResult。
 */
public class ZhimaAuthHelper {

    private static final String APP_ID = "YOUR_ZHIMA_APP_ID";

    public static void startCredit(Activity activity, String params, String sign, ICreditListener listener) {
        if (activity == null) {
            return;
        }
        // The SDK instance is obtained from the application context; the Activity itself is passed
        // only to authenticate, which opens the page.
        CreditApp creditApp = CreditApp.getOrCreateInstance(activity.getApplicationContext());
        creditApp.authenticate(activity, APP_ID, null, params, sign, null, listener);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed through without checking requestCode or resultCode.
        CreditApp.onActivityResult(requestCode, resultCode, data);
    }
}
