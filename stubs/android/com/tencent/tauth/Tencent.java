// Stand-in for the QQ open SDK's Tencent: QQ login and share to QQ / Qzone.
//  - login answers the listener with {ret, openid, access_token, expires_in}, openid and token
//    derived from the app id (so each app id gives the same QQ user).
//  - shareToQQ / shareToQzone keep the request (getLastShareParams, isLastShareToQzone, for tests)
//    and answer the listener with success ({"ret":0}).
// Listeners are answered on the main thread, after the call returns, as the SDK does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private static Bundle lastShareParams;
    private static boolean lastShareToQzone;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** For tests: the params of the last shareToQQ / shareToQzone call, or null. */
    public static Bundle getLastShareParams() {
        return lastShareParams;
    }

    /** For tests: whether the last share went to Qzone (shareToQzone) rather than QQ (shareToQQ). */
    public static boolean isLastShareToQzone() {
        return lastShareToQzone;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    /** The moment (ms) the token expires. */
    public long getExpiresIn() {
        return token.getExpireTime();
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null && token.getAccessToken().length() > 0
                && token.getOpenId() != null && token.getOpenId().length() > 0
                && System.currentTimeMillis() < token.getExpireTime();
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = hex("qq-openid:" + token.getAppId());
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", openId);
            json.put("access_token", hex("qq-token:" + token.getAppId() + ":" + openId));
            json.put("expires_in", 7776000L);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, json);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        lastShareToQzone = false;
        answer(listener, shareResult());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        lastShareToQzone = true;
        answer(listener, shareResult());
    }

    private static JSONObject shareResult() {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase();
    }
}
