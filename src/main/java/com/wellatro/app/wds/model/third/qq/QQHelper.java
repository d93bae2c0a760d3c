/*
 * Signs in to QQ and shares web pages or local images to QQ friends or Qzone through the Tencent
 * SDK. One static Tencent instance is shared by every method: login and the two public share entry
 * points first rebuild it from the openid, token and expiry saved in the "save_qq" preferences.
 * When that saved session is missing or invalid, they fall back to a fresh instance. Login then
 * runs the SDK login if needed, saves the new session, and loads the nickname and avatar URL into
 * static fields, reporting 1 or 2 through a DialogCallback. A successful share sends a refresh
 * broadcast, and a failed one dismisses any dialog and shows a failure tip.
 */
package com.wellatro.app.wds.model.third.qq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHelper {
    /**
     * Filled by fetchUserInfo after a successful profile request and reset to "" by clearSession;
     * null until either runs.
     */
    public static String nickname;
    public static String iconUrl;
    /**
     * Set by login, shareToQQ and shareImageToQQ; every private helper dereferences it, so one of
     * those must run first.
     */
    private static Tencent tencent;

    public static void resetShareState() {
    }

    /**
     * Returns null for a null context or when the stored values do not make a valid session. With
     * nothing saved, the openid and token are "" and the expiry is -1, which is passed on as the
     * string "-1".
     */
    public static Tencent restoreTencent(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences preferences = context.getSharedPreferences("save_qq", Context.MODE_APPEND);
        String openId = preferences.getString("openid", "");
        String token = preferences.getString("access_token", "");
        long expires = preferences.getLong("expires_in", -1);
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        tencent.setOpenId(openId);
        // The SDK takes the expiry as a string, so the stored long is converted here.
        tencent.setAccessToken(token, String.valueOf(expires));
        if (!tencent.isSessionValid()) {
            // An invalid session also wipes the saved preferences and the static nickname and
            // iconUrl before returning null.
            clearSession(context);
            return null;
        }

        return tencent;
    }

    // action: 0 = QQ friend, 1 = Qzone
    public static void shareToQQ(int action, final Activity activity, final ShareInfo info) {
        // The field is overwritten even when the restore fails, then replaced by a fresh instance,
        // so sharing goes ahead whether or not the user is logged in.
        tencent = restoreTencent(activity);
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }

        // Any action other than 0 or 1 does nothing.
        if (action == 0) {
            shareWebToQQ(activity, info);
        } else if (action == 1) {
            shareWebToQzone(activity, info);
        }
    }

    private static void shareWebToQQ(final Activity activity, final ShareInfo info) {
        final Bundle params = new Bundle();
        params.putString("title", info.getQQContent());
        params.putString("targetUrl", info.getQq_url());
        params.putString("imageUrl", info.getImage_url());
        params.putInt("req_type", 1);
        params.putInt("cflag", 0x00);
        params.putString("imageLocalUrl", info.getLocal_url());
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object arg0) {
                if (info.getType() == 5) {
                } else if (info.getType() == 9) {
                }
                resetShareState();
                // Only a completed share notifies other screens; a cancel is silently ignored.
                RefreshBroadcaster.sendRefreshType8(activity);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError arg0) {
                // Any progress dialog is closed before the failure tip appears.
                DialogUtils.dismissDialog();
                DialogUtils.showTip(activity, activity.getString(R.string.qq_share_fail));
            }
        });
    }

    private static void shareWebToQzone(final Activity activity, final ShareInfo info) {
        Bundle params = new Bundle();
        params.putString("title", info.getQZoneTitle());
        params.putString("summary", info.getQZoneContent());
        // Only the Qzone web share appends the AppCache string for key 2 to the target URL; the QQ
        // friend share sends its URL unchanged.
        String qqzone_url = info.getQqzone_url() + AppCache.getEmptyString(activity, 2);
        params.putString("targetUrl", qqzone_url);
        // Qzone takes imageUrl as a string list, so the single image URL is wrapped in one.
        ArrayList<String> imgs = new ArrayList<String>();
        imgs.add(info.getImage_url());
        params.putStringArrayList("imageUrl", imgs);
        params.putInt("req_type", 1);
        params.putString("imageLocalUrl", info.getLocal_url());

        tencent.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object arg0) {
                if (info.getType() == 2) {
                }
                resetShareState();
                RefreshBroadcaster.sendRefreshType8(activity);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError arg0) {
                DialogUtils.dismissDialog();
                DialogUtils.showTip(activity, activity.getString(R.string.qq_share_fail));
            }
        });
    }

    // Reports 1 to the callback on success, 2 on failure
    private static void fetchUserInfo(Context context, final DialogCallback callback) {
        // Relies on the static instance already holding a validated token; login calls this only
        // after a restored or freshly validated session.
        QQToken qqToken = tencent.getQQToken();

        UserInfo info = new UserInfo(context.getApplicationContext(), qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object arg0) {
                try {
                    // Assumes the SDK delivers a JSONObject. If "figureurl_qq_2" is missing,
                    // neither field changes; if only "nickname" is missing, iconUrl is already
                    // updated yet the callback still gets 2.
                    JSONObject json = (JSONObject) arg0;
                    Log.v("QQHelper", json.toString());

                    iconUrl = json.getString("figureurl_qq_2");
                    nickname = json.getString("nickname");

                    if (callback != null) {
                        callback.onResult(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(2);
                    }
                }
            }

            @Override
            public void onCancel() {
                Log.e("QQHelper", "onCancel");
                if (callback != null) {
                    callback.onResult(2);
                }
            }

            @Override
            public void onError(UiError arg0) {
                Log.e("QQHelper", "onError:" + arg0);
                if (callback != null) {
                    callback.onResult(2);
                }
            }
        });
    }

    /**
     * Writes under the same keys restoreTencent reads; commit writes synchronously, so the next
     * restore sees the new session.
     */
    private static void saveSession(Context context, Tencent tencent) {
        SharedPreferences preferences = context.getSharedPreferences("save_qq", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("openid", tencent.getOpenId());
        editor.putString("access_token", tencent.getAccessToken());
        editor.putLong("expires_in", tencent.getExpiresIn());
        editor.commit();
    }

    public static void clearSession(Context context) {
        if (context == null) {
            return;
        }

        nickname = "";
        iconUrl = "";
        SharedPreferences preferences = context.getSharedPreferences("save_qq", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in "save_qq", not just the three session values.
        editor.clear();
        editor.commit();
    }

    /**
     * With a valid saved session the SDK login is skipped and only the profile is refreshed. The
     * listener below calls callback without a null check, so callers must pass one.
     */
    public static void login(Activity activity, final DialogCallback callback) {
        tencent = restoreTencent(activity);
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
            tencent.login(activity, "", new IUiListener() {

                @Override
                public void onComplete(Object arg0) {
                    try {
                        // All three fields must be present; a missing one throws JSONException and
                        // reports 2.
                        String openId = ((JSONObject) arg0).getString("openid");
                        String accessToken = ((JSONObject) arg0).getString("access_token");
                        long expiresIn = ((JSONObject) arg0).getLong("expires_in");
                        tencent.setOpenId(openId);
                        tencent.setAccessToken(accessToken, String.valueOf(expiresIn));

                        // Only a valid session is saved, and the final 1 or 2 then comes from
                        // fetchUserInfo.
                        if (tencent.isSessionValid()) {
                            saveSession(activity, tencent);
                            fetchUserInfo(activity, callback);
                        } else {
                            callback.onResult(2);
                        }
                    } catch (JSONException e) {
                        callback.onResult(2);
                    }
                }

                @Override
                public void onCancel() {
                    callback.onResult(2);
                }

                @Override
                public void onError(UiError arg0) {
                    callback.onResult(2);
                }
            });
        } else {
            fetchUserInfo(activity, callback);
        }
    }

    // action: 0 = QQ friend, 1 = Qzone
    public static void shareImageToQQ(int action, final Activity activity, final ShareInfo info) {
        // Restores or creates the shared instance the same way as shareToQQ before dispatching.
        tencent = restoreTencent(activity);
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }

        if (action == 0) {
            shareImageToQQFriend(activity, info);
        } else if (action == 1) {
            shareImageToQzone(activity, info);
        }
    }

    private static void shareImageToQQFriend(final Activity activity, final ShareInfo info) {
        Bundle params = new Bundle();
        // Image shares carry only the local image path and the app name, with no title or target
        // URL.
        params.putString("imageLocalUrl", info.getLocal_url());
        params.putString("appName", App.getResString(R.string.app_name));
        params.putInt("req_type", 5);
        params.putInt("cflag", 2);
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object arg0) {
                if (info.getType() == 5) {
                } else if (info.getType() == 9) {
                }
                resetShareState();
                RefreshBroadcaster.sendRefreshType8(activity);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError arg0) {
                DialogUtils.dismissDialog();
                DialogUtils.showTip(activity, activity.getString(R.string.qq_share_fail));
            }
        });
    }

    private static void shareImageToQzone(final Activity activity, final ShareInfo info) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", info.getLocal_url());
        params.putString("appName", App.getResString(R.string.app_name));
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);
        // The Qzone image share also goes through shareToQQ; it differs from the friend share only
        // by cflag 1 instead of 2.
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object arg0) {
                if (info.getType() == 2) {
                }
                resetShareState();
                RefreshBroadcaster.sendRefreshType8(activity);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(UiError arg0) {
                DialogUtils.dismissDialog();
                DialogUtils.showTip(activity, activity.getString(R.string.qq_share_fail));
            }
        });
    }
}
