// Stand-in for the Zhima credit SDK's CreditApp: authenticate opens Zhima's authorization for the
// server-signed params and answers the listener (on the main thread, after the call returns, as the
// SDK does) with onComplete and a Bundle holding the "params" and "sign" the app sends back to its
// server; the stand-in hands back the params and sign it was given.
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class CreditApp {
    private static CreditApp instance;

    private CreditApp() {
    }

    public static synchronized CreditApp getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CreditApp();
        }
        return instance;
    }

    public void authenticate(Context context, String appId, String channel, String params, String sign,
                             Map<String, String> extParams, final ICreditListener listener) {
        final Bundle result = new Bundle();
        result.putString("params", params);
        result.putString("sign", sign);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }

    /** The answer already went to the listener from authenticate, so there is nothing left to read here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
