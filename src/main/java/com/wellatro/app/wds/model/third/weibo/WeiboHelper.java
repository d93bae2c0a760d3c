/*
 * Signs a user in to Weibo and fetches their screen name and avatar URL, reporting to a
 * DialogCallback with 1 on success and 2 on the failures it handles. login first tries the token
 * kept in the "save_weibo" preferences; if none is usable it runs SSO authorization, saves the
 * returned token, then fetches user info. State lives in static fields shared across calls: the
 * accessToken set by login is read by fetchUserInfo, so the fetch must only run after accessToken
 * holds a token. screenName and profileImageUrl are filled on a successful fetch and blanked by
 * clearToken.
 */
package com.wellatro.app.wds.model.third.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.third.weibo.api.User;
import com.wellatro.app.wds.model.third.weibo.api.UsersAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.LogUtil;

public class WeiboHelper {
    private static UsersAPI usersApi;
    public static AuthInfo authInfo;
    private static Oauth2AccessToken accessToken;
    public static String screenName;
    public static String profileImageUrl;

    public static SsoHandler ssoHandler;

    /**
     * Rebuilds a token from the stored uid, token and expiry, defaulting to empty strings and 0
     * when nothing is saved. A token that fails isSessionValid wipes the whole preference file,
     * along with the cached name and avatar, and yields null; a null context also yields null.
     */
    public static Oauth2AccessToken loadToken(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("save_weibo",
                    Context.MODE_APPEND);
            Oauth2AccessToken accessToken = new Oauth2AccessToken();
            accessToken.setUid(pref.getString("uid", ""));
            accessToken.setToken(pref.getString("access_token", ""));
            accessToken.setExpiresTime(pref.getLong("expires_in", 0));
            if (!accessToken.isSessionValid()) {
                clearToken(context);
                return null;
            }
            return accessToken;
        }
        return null;
    }

    public static void login(final Activity activity, final DialogCallback callback, boolean equalCheck) {
        accessToken = loadToken(activity);
        // loadToken already returns null for an invalid session, so a non-null token here has
        // passed the same validity check.
        if (accessToken == null || !accessToken.isSessionValid()) {
            authorize(activity, new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // Overwrites the shared static token that fetchUserInfo reads next.
                    accessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    if (accessToken != null && accessToken.isSessionValid()) {
                        // Saving before the fetch means a later login can skip authorization even
                        // if this fetch fails.
                        saveToken(activity, accessToken);
                        fetchUserInfo(activity, callback);

                    } else {
                        bundle.getString("code", "");
                        callback.onResult(2);
                    }
                }

                @Override
                public void onCancel() {
                    callback.onResult(2);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    callback.onResult(2);
                }
            });
        } else {
            fetchUserInfo(activity, callback);
        }
    }

    /**
     * Builds fresh AuthInfo and SsoHandler objects on each call and keeps them in static fields,
     * so they remain reachable after this method returns.
     */
    public static void authorize(final Activity activity, WeiboAuthListener callback) {
        authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(callback);
    }

    /**
     * Writes the three values under the same keys loadToken reads; commit writes synchronously. It
     * does nothing when either the context or the token is null.
     */
    public static void saveToken(Context context, Oauth2AccessToken accessToken) {
        if (context != null && accessToken != null) {
            SharedPreferences pref = context.getSharedPreferences("save_weibo",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("uid", accessToken.getUid());
            editor.putString("access_token", accessToken.getToken());
            editor.putLong("expires_in", accessToken.getExpiresTime());
            editor.commit();
        }
    }

    public static void clearToken(Context context) {
        if (context != null) {
            screenName = "";
            profileImageUrl = "";
            SharedPreferences pref = context.getSharedPreferences("save_weibo",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            // clear removes every key in "save_weibo", not just the three token entries.
            editor.clear();
            editor.commit();
        }
    }

    private static void fetchUserInfo(final Context context, final DialogCallback callback) {
        // 获取用户信息接口
        usersApi = new UsersAPI(context, "YOUR_WEIBO_APP_KEY", accessToken);
        // Requires accessToken to hold a numeric uid: Long.parseLong throws NumberFormatException
        // otherwise, for example on an empty uid, and this method does not catch it.
        long uid = Long.parseLong(accessToken.getUid());
        usersApi.show(uid, new RequestListener() {
            @Override
            public void onComplete(String response) {
                // 调用 User#parse 将JSON串解析成User对象
                if (!TextUtils.isEmpty(response)) {
                    LogUtil.i("WeiboHelper", response);
                    User user = User.parse(response);
                    // A response that User.parse cannot turn into a user is reported as 2, the
                    // same as an empty response.
                    if (user != null) {
                        screenName = user.screen_name;
                        profileImageUrl = user.profile_image_url;
                        if (callback != null)
                            callback.onResult(1);
                    } else {
                        if (callback != null)
                            callback.onResult(2);
                    }
                } else if (callback != null) {
                    callback.onResult(2);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // Network or API errors end the flow with result 2; the cached name and avatar
                // keep their previous values.
                LogUtil.e("WeiboHelper", e.getMessage());
                if (callback != null)
                    callback.onResult(2);
            }
        });
    }
}
