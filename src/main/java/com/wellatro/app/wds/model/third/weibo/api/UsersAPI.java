/*
 * Wraps the Weibo users endpoint. show builds parameters from the app key, the uid and the access
 * token, then lets the SDK's AsyncWeiboRunner perform the GET. The reply or error goes to the
 * RequestListener.
 */
package com.wellatro.app.wds.model.third.weibo.api;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博用户接口，经微博 SDK 的 AsyncWeiboRunner 异步请求，结果回到 RequestListener
 */
public class UsersAPI {

	private static final String API_SERVER = "https://api.weibo.com/2";
	private static final String SERVER_URL_PRIX = API_SERVER + "/users";
	private static final String HTTPMETHOD_GET = "GET";

	private Context mContext;
	private String mAppKey;
	private Oauth2AccessToken mAccessToken;

	/**
	 * accessToken must be non-null before show is called, since show reads its token without a
	 * check.
	 */
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 根据用户ID获取用户信息
	 *
	 * @param uid 需要查询的用户ID
	 * @param listener 异步请求回调接口
	 */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put("uid", uid);
		params.put("access_token", mAccessToken.getToken());
		// The full URL is API_SERVER plus /users/show.json; the reply text can be passed to
		// User.parse.
		new AsyncWeiboRunner(mContext).requestAsync(SERVER_URL_PRIX + "/show.json", params, HTTPMETHOD_GET, listener);
	}
}
