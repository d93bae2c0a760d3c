// Stand-in for the QQ open SDK's UserInfo: the get_user_info call. It answers the listener (on the
// main thread, as the SDK does) with a QQ user built from the token: a nickname and avatar URLs
// derived from the openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        String openId = token.getOpenId();
        String avatar = "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + openId;
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("msg", "");
            json.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 6)));
            json.put("gender", "男");
            json.put("figureurl_qq_1", avatar + "/40");
            json.put("figureurl_qq_2", avatar + "/100");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
    }
}
