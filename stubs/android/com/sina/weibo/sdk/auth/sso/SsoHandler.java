// Stand-in for the Weibo SDK's SsoHandler: Weibo single sign-on. authorize answers the listener
// (on the main thread, after the call returns, as the SDK does) with the Bundle Weibo gives:
// uid, access_token, refresh_token and expires_in, uid and tokens derived from the app key (so each
// app key gives the same Weibo user).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        UUID seed = UUID.nameUUIDFromBytes(("weibo:" + authInfo.getAppKey()).getBytes(StandardCharsets.UTF_8));
        String uid = String.valueOf(1000000000L + Math.floorMod(seed.getMostSignificantBits(), 9000000000L));
        String hex = seed.toString().replace("-", "");
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", "2.00" + hex);
        values.putString("refresh_token", "2.00" + new StringBuilder(hex).reverse());
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The answer already went to the listener from authorize, so there is nothing left to read here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
