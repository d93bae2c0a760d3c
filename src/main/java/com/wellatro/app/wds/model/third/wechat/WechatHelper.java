/*
 * Wraps a WeChat IWXAPI registered with the app id to share web pages and images, request login
 * authorization and start payments, and calls the WeChat HTTP API to turn a login code into an
 * openid and profile. A lazily created singleton holds the API object, while the fetched nickname,
 * avatar URL and unionid go into static fields that clearUserInfo resets. Every SDK request first
 * checks the installed WeChat's supported API level against a threshold and shows a tip instead of
 * sending when it is too low. The HTTP lookups go through HttpVolleyProvider and return null on a
 * JSON failure.
 */
package com.wellatro.app.wds.model.third.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.response.ResponsePayWechat;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.image.ImageUtils;
import com.wellatro.app.wds.model.utils.BitmapUtils;
import com.wellatro.app.wds.session.AppCache;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.SecureRandom;

public class WechatHelper {
    private static final int THUMB_SIZE = 75;
    /**
     * Used only to build the random state string for auth requests.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Built from the Context passed on the first getInstance call; contexts passed later are
     * ignored.
     */
    private static WechatHelper instance;
    private IWXAPI api;
    public static String iconUrl;
    public static String nickname;

    public static String unionId;

    private WechatHelper(Context activity) {
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Double-checked locking so that only the first caller constructs the instance and registers
     * the app.
     */
    public static WechatHelper getInstance(Context activity) {
        if (instance == null) {
            synchronized (WechatHelper.class) {
                if (instance == null) {
                    instance = new WechatHelper(activity);
                }
            }
        }

        return instance;
    }

    public static void clearUserInfo(Context context) {
        nickname = "";
        iconUrl = "";
        unionId = null;
    }

    // Minimum WeChat API level required for sharing and login
    private boolean isShareSupported() {
        return api.getWXAppSupportAPI() >= 553779201;
    }

    // Minimum WeChat API level required for payment
    private boolean isPaySupported() {
        return api.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * Returns null when the token response is empty or either JSON step fails; otherwise it
     * returns the openid passed through fetchUserInfo.
     */
    public String fetchOpenId(Activity activity, String code) {
        String openId = null;
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
                + "&secret=YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
        try {
            String response = HttpVolleyProvider.getInstance().getResponse(url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);

                // A response without "openid" or "access_token" throws JSONException, so null is
                // returned.
                openId = jsonObject.getString("openid");
                String access_token = jsonObject.getString("access_token");
                openId = fetchUserInfo(activity, access_token, openId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return openId;
    }

    /**
     * An empty response returns openId but leaves the previous profile fields as they were. If
     * "unionid" is missing, nickname and iconUrl are set first and then cleared by clearUserInfo
     * before null is returned.
     */
    public String fetchUserInfo(Activity activity, String access_token, String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openId;
        try {
            String response = HttpVolleyProvider.getInstance().getResponse(url);
            if (!TextUtils.isEmpty(response)) {
                Log.v("WechatHelper", response);
                JSONObject jsonObject = new JSONObject(response);

                nickname = jsonObject.getString("nickname");
                iconUrl = jsonObject.getString("headimgurl");
                unionId = jsonObject.getString("unionid");
                Log.v("WechatHelper", "nickname==" + nickname);
                Log.v("WechatHelper", "iconUrl==" + iconUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clearUserInfo(activity);
            return null;
        }

        return openId;
    }

    public void shareWebpage(final Activity activity, int type, final ShareInfo info, Bitmap thumb) {
        if (!isShareSupported()) {
            DialogUtils.dismissDialog();
            DialogUtils.showTip(activity, activity.getString(R.string.tip_wechat));
            return;
        }
        // The web URL gets the AppCache string keyed by the share's own type appended.
        String wxPath = info.getWx_url() + AppCache.getEmptyString(activity, info.getType());
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = wxPath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = object;
        msg.title = info.getWechatTitle();
        msg.description = info.getWechatContent();

        // The thumbnail is optional; when given, it is scaled to 75x75 and converted to bytes
        // before sending.
        if (thumb != null) {
            Bitmap bitmap = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = ImageUtils.bmpToByteArray(bitmap, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so its response can be matched.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The caller's type is passed straight through as the target scene.
        req.scene = type;

        api.sendReq(req);
    }

    public void sendAuthRequest(Activity activity) {
        if (!isShareSupported()) {
            DialogUtils.dismissDialog();
            DialogUtils.showTip(activity, activity.getString(R.string.tip_wechat));
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A random 130-bit number written in base 32 gives a state of at most 26 characters (130 /
        // 5).
        req.state = new BigInteger(130, RANDOM).toString(32);
        api.sendReq(req);

    }

    /**
     * Unlike shareWebpage, this leaves any dialog open on an old WeChat, and a null bitmap sends
     * nothing without any tip.
     */
    public void shareImage(Activity activity, int type, final ShareInfo info, Bitmap bitmap) {
        if (!isShareSupported()) {
            DialogUtils.showTip(activity, activity.getString(R.string.tip_wechat));
            return;
        }

        if (bitmap != null) {
            WXImageObject imgObj = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The full bitmap is the shared image, and a 75x75 PNG copy serves as its thumbnail.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = BitmapUtils.bitmapToPngBytes(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = type;
            api.sendReq(req);
        }
    }

    /**
     * Returns true only once the request is handed to sendReq; an old WeChat, JSON that
     * ResponsePayWechat cannot parse, or any exception gives false.
     */
    public boolean sendPayRequest(Activity activity, String json) {
        Log.v("WechatHelper", "sendWechatPayReq json:" + json);
        try {
            if (!isPaySupported()) {
                DialogUtils.dismissDialog();
                DialogUtils.showTip(activity, "您的微信版本不支持微信支付, 请升级微信");
                return false;
            }

            PayReq req = new PayReq();
            ResponsePayWechat.PayResult result = ResponsePayWechat.parse(json);
            if (result != null) {
                req.appId = result.getAppid();
                // The parsed mch_id becomes the SDK's partnerId, and the other fields map one to
                // one.
                req.partnerId = result.getMch_id();
                req.prepayId = result.getPrepay_id();
                req.nonceStr = result.getNonce_str();
                req.timeStamp = result.getTimeStamp();
                req.packageValue = result.getPackageName();
                req.sign = result.getSign();
            } else {
                return false;
            }
            req.extData         = "app data";
            api.sendReq(req);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
