/*
 * Static facade over the app's third-party integrations: WeChat pay, auth and sharing, Weibo and
 * QQ login and sharing, Alipay payment, Baidu location and the photo picker. Each method forwards
 * to a single helper. The class keeps no state of its own; it only reads WeiboHelper.ssoHandler.
 * The photo methods form one flow on the PhotoHelper singleton. pickImage, pickMultiImage,
 * cancelPhoto or showPhotoChooser open the chooser. handlePhotoResult must then receive the
 * activity's results to finish it. releasePhoto answers any WebView callback that is still pending
 * with null.
 */
package com.wellatro.app.wds.model.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.third.alipay.AlipayHelper;
import com.wellatro.app.wds.model.third.location.LocationHelper;
import com.wellatro.app.wds.model.third.qq.QQHelper;
import com.wellatro.app.wds.model.third.upload.PhotoHelper;
import com.wellatro.app.wds.model.third.weibo.WeiboHelper;
import com.wellatro.app.wds.model.third.wechat.WechatHelper;
import com.wellatro.app.wds.ui.activity.CommonBaseActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

public class ThirdPartyHelper {

	/**
	 * Returns the outcome of WechatHelper.sendPayRequest for appId; no other platform check is
	 * made here.
	 */
	public static boolean checkPlatform(Activity activity, String appId) {
		return WechatHelper.getInstance(activity).sendPayRequest(activity, appId);
	}

	public static void initShare(Context context) {
		WechatHelper.getInstance(context);
	}

	/**
	 * Starts a WeChat sendAuthRequest on the activity; nothing is torn down by this call.
	 */
	public static void release(Activity activity) {
		WechatHelper.getInstance(activity).sendAuthRequest(activity);
	}

	/**
	 * Looks the key up through WechatHelper.fetchOpenId and returns that result unchanged.
	 */
	public static String getPlatformValue(Activity activity, String key) {
		return WechatHelper.getInstance(activity).fetchOpenId(activity, key);
	}

	public static void loginWeibo(CommonBaseActivity activity, DialogCallback callback) {
		 // Any exception thrown while starting the Weibo login is swallowed. It is replaced by a
		 // dialog telling the user the phone lacks Weibo authorization support and asking them to
		 // download the Weibo client.
		 try {
			 WeiboHelper.login(activity, callback, true);
		 } catch (Exception e) {
		      DialogUtils.getInstance().showMessage(activity, "您的手机不支持微博授权, 请下载微博客户端");
		 }
    }

	public static BaseInfo payByAlipay(Activity activity, String payInfo) {
		return AlipayHelper.payByAlipay(activity, payInfo);
	}

	public static void startLocation(Context context) {
		LocationHelper.getInstance(context).start();
	}

	public static void stopLocation(Context context) {
		LocationHelper.getInstance(context).stop();
	}

	/**
	 * Must receive every onActivityResult of an activity that opened the photo chooser.
	 * PhotoHelper ignores results that are not RESULT_OK or that carry request codes other than
	 * its camera, album and crop codes.
	 */
	public static void handlePhotoResult(Activity activity, int requestCode, int resultCode, Intent data) {
		PhotoHelper.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data);
	}

	public static void pickImage(Activity activity, ValueCallback<Uri> callback) {
		PhotoHelper.getInstance(activity).openFileChooser(activity, callback);
	}

	public static void pickMultiImage(Activity activity, ValueCallback<Uri[]> callback) {
		PhotoHelper.getInstance(activity).openFileChooserMulti(activity, callback);
	}

	/**
	 * Opens the camera/album chooser with cropping on at a 1:1 ratio, rather than cancelling
	 * anything.
	 */
	public static void cancelPhoto(Activity activity) {
		PhotoHelper.getInstance(activity).showPhotoDialog(activity);
	}

	public static void showPhotoChooser(Activity activity, boolean crop, int aspectX, int aspectY) {
		PhotoHelper.getInstance(activity).showPicker(activity, crop, aspectX, aspectY);
	}

	public static void deleteTempPhoto(Activity activity) {
		PhotoHelper.getInstance(activity).deleteTempFile();
	}

	/**
	 * Completes any pending WebView file-chooser callbacks with null and clears them.
	 */
	public static void releasePhoto(Activity activity) {
		PhotoHelper.getInstance(activity).cancelCallbacks(activity);
	}

	public static void onAuthorizeResult(int requestCode, int resultCode, Intent data) {
		// The null check means this can be called from any activity result and does nothing when
		// no Weibo SSO handler is held.
		if (WeiboHelper.ssoHandler != null) {
			WeiboHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public static Tencent getTencent(Context context) {
		return QQHelper.restoreTencent(context);
	}

	public static void loginQq(Activity activity, DialogCallback callback) {
		QQHelper.login(activity, callback);
	}

	public static void logoutQq(Context context) {
		QQHelper.clearSession(context);
	}

	public static void shareToQq(int type, Activity activity, ShareInfo output) {
		QQHelper.shareToQQ(type, activity, output);
	}

	/**
	 * Signs in to QQ when no stored session is valid; callback gets 1 once signed in, 2 otherwise.
	 */
	public static void checkQqLogin(Activity activity, DialogCallback callback) {
		// Makes the same QQHelper.login call as loginQq; this method does no session check of its
		// own.
		QQHelper.login(activity, callback);
	}

	/**
	 * The supporter page shares its picture (info's local image), not a web page.
	 */
	public static void shareToQqForSupporter(int type, Activity activity, ShareInfo output) {
		// Uses shareImageToQQ, the same call that shareToQzone makes.
		QQHelper.shareImageToQQ(type, activity, output);
	}

	public static void shareToQzone(int type, Activity activity, ShareInfo output) {
		QQHelper.shareImageToQQ(type, activity, output);
	}

	public static Oauth2AccessToken getWeiboToken(Context context) {
		return WeiboHelper.loadToken(context);
	}

	public static void logoutWeibo(Context context) {
		WeiboHelper.clearToken(context);
	}

	public static void shareImage(Activity activity, int shareType, ShareInfo output, Bitmap mBitmap) {
		WechatHelper.getInstance(activity).shareImage(activity, shareType, output, mBitmap);
	}

	/**
	 * Takes the same arguments as shareImage but routes them to WechatHelper.shareWebpage instead
	 * of shareImage.
	 */
	public static void shareWithBitmap(Activity activity, int shareType, ShareInfo output, Bitmap bitmap) {
		WechatHelper.getInstance(activity).shareWebpage(activity, shareType, output, bitmap);
	}
}
