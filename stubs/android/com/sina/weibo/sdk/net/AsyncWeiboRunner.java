// Stand-in for the Weibo SDK's AsyncWeiboRunner: runs a Weibo open API call. It serves the one call
// the app makes, users/show (user info): the answer is a Weibo user built from the parameters' uid
// and access_token, given to the listener on the main thread. Any other URL answers onWeiboException.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (url == null || !url.contains("users/show")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeiboException(new WeiboException("not served by the stand-in: " + url));
                }
            });
            return;
        }
        String uid = String.valueOf(params.get("uid"));
        String token = String.valueOf(params.get("access_token"));
        String avatar = "http://tva1.sinaimg.cn/crop.0.0.180.180.50/" + Integer.toHexString(token.hashCode()) + uid + ".jpg";
        final JSONObject user = new JSONObject();
        try {
            user.put("id", Long.parseLong(uid));
            user.put("idstr", uid);
            user.put("screen_name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)));
            user.put("name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)));
            user.put("profile_image_url", avatar);
            user.put("avatar_large", avatar);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(user.toString());
            }
        });
    }
}
