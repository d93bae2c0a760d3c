/*
 * Sends the app's HTTP requests through two Volley queues: a plain one, and one backed by an
 * HttpClient stack whose cookies persist in a PreferencesCookieStore. The private request builder
 * fills in default user_id, client and token fields and adds device headers. When the request is
 * sent, it signs the sorted parameter string into a code field. Callers either enqueue the built
 * request and get a parsed BaseInfo through a VolleyListener, or call the synchronized blocking
 * methods, which wait on a RequestFuture. Responses to login URLs also store their Set-Cookie
 * header in an internal file.
 */
package com.wellatro.app.wds.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.model.utils.LogUtils;
import com.wellatro.app.wds.model.utils.MobileUtils;
import com.wellatro.app.wds.model.utils.NetworkUtils;
import com.wellatro.app.wds.model.utils.ListSorter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 使用android-Volley 网络请求库 增加cookie功能 若session有改动，需清楚Cookie
 */
public class HttpVolleyProvider {
	/**
	 * Single instance; volatile so the double-checked lock in getInstance publishes a fully built
	 * object.
	 */
	private static volatile HttpVolleyProvider httpProvider = null;
	private RequestQueue mQueue;
	private RequestQueue mQueueWithCookie;

	/**
	 * Static and assigned only when the cookie queue is first created, so clearCookie and
	 * getCookieStore see null before then.
	 */
	private static CookieStore cookieStore;
	private ListSorter<String> sortUtils = new ListSorter<String>();

	public static final String COOKIE_LOGIN = "cookie_login";

	public static final String TAG = HttpVolleyProvider.class.getSimpleName();

	/**
	 * Exceptions such as a failed queue creation are swallowed, so a request may silently not be
	 * sent.
	 */
	public static void addRequest(StringRequest request) {
		try {
			getInstance().getmQueue().add(request);
		} catch (Exception e) {
		}
	}

	public static void addRequestWithCookie(StringRequest request) {
		try {
			getInstance().getmQueueWithCookie().add(request);
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels tagged requests on both queues; this also creates the cookie queue and its store if
	 * they did not exist yet.
	 */
	public static void cancelAllRequest(Object tag) {
		try {
			getInstance().getmQueue().cancelAll(tag);
			getInstance().getmQueueWithCookie().cancelAll(tag);
		} catch (Exception e) {
		}
	}

	/**
	 * 清除Cookie
	 */
	public static void clearCookie() {
		if (cookieStore != null) {
			cookieStore.clear();
		}
	}

	/**
	 * Relative paths get API.HOST prefixed, e.g. "orders/list" becomes API.HOST + "orders/list";
	 * anything starting with "http" (https too), and null or empty input, pass through unchanged.
	 */
	public static String getApiUrl(String url) {
		if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
			url = API.HOST + url;
		}
		return url;
	}

	/**
	 * Empty input yields status 1 with the no-internet message; unparsable JSON yields status 1
	 * with the unknown-error message.
	 */
	public static BaseInfo getBaseInfo(String response) {
		BaseInfo baseInfo = new BaseInfo();
		if (TextUtils.isEmpty(response)) {
			baseInfo.setStatus(1);
			baseInfo.setMessage(App.getInstance().getString(R.string.error_internet));
			return baseInfo;
		}
		try {
			baseInfo = ResponseUtil.getGson().fromJson(response, BaseInfo.class);
			if (baseInfo != null) {
				// When data equals this code, the server message is broadcast as an error through
				// RefreshBroadcaster and then cleared, so the returned BaseInfo carries an empty
				// message.
				if ("10000".equalsIgnoreCase(baseInfo.getData())) {
					RefreshBroadcaster.sendErrorMessage(App.getInstance(),baseInfo.getMessage());
					baseInfo.setMessage("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			baseInfo = new BaseInfo();
			baseInfo.setStatus(1);
			baseInfo.setMessage(App.getInstance().getString(R.string.error_unknow));
		}
		return baseInfo;
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * 获取请求的主机
	 */
	private static String getHost(String url) {

		if (url == null || "".equals(url))
			return null;
		url = url.replaceFirst("http://", "");
		url = url.substring(0, url.indexOf("/"));
		return url;
	}

	public static HttpVolleyProvider getInstance() {
		if (httpProvider == null) {
			synchronized (HttpVolleyProvider.class) {
				if (httpProvider == null) {
					httpProvider = new HttpVolleyProvider();
				}
			}
		}
		return httpProvider;
	}

	/**
	 * The caller's map is modified in place: defaults are added here, and getParams later adds the
	 * code field.
	 */
	private StringRequest getResquest(final String url,
			HashMap<String, String> params,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		if (!params.containsKey("user_id")) {
			params.put("user_id", AppCache.getUserId());
		}
		if (params.containsKey("pro_id")) {

		}
		if (params.containsKey("user_id")) {

		}
		if (!params.containsKey("client")) {
			params.put("client", MobileUtils.getClientName());
		}
		// token is always overwritten with the cached value, while user_id and client only fill
		// gaps.
		params.put("token", AppCache.getToken());
		final String apiUrl = getApiUrl(url);
		final HashMap<String, String> finalPostParams = params;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl, listener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Every header value comes from MobileUtils.getDeviceInfo; without an App instance
				// the base Volley headers are used instead.
				App mContext = App.getInstance();
				if (mContext != null) {
					HashMap<String, String> heads = new HashMap<String, String>();
					heads.put("client", MobileUtils.getDeviceInfo(mContext).getClient());
					heads.put("version", MobileUtils.getDeviceInfo(mContext).getVersion_name());
					heads.put("device", MobileUtils.getDeviceInfo(mContext).getDevice());
					heads.put("sdk", MobileUtils.getDeviceInfo(mContext).getSdk());
					heads.put("imei", MobileUtils.getDeviceInfo(mContext).getImei());
					heads.put("channel", MobileUtils.getDeviceInfo(mContext).getChannel());
					heads.put("mac", MobileUtils.getDeviceInfo(mContext).getMac());
					return heads;
				}
				return super.getHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Runs when Volley builds the body, so the signature covers the parameters as they
				// are at send time.
				if (finalPostParams != null) {

					Map<String, String> newParams = new HashMap<String, String>();

					// code 排序，组装
					List<String> toSort = new ArrayList<String>();
					toSort.addAll(finalPostParams.keySet());

					// Keys are ordered through ListSorter, so the sign string does not depend on
					// HashMap iteration order. If the order is client, token, user_id, the string
					// reads client=android&token=abc&user_id=7.
					getInstance().getSortUtils().sortByGetter(toSort, "toString", null);
					StringBuffer codeBuilder = new StringBuffer();

					if (toSort.size() > 0) {
						for (int i = 0; i < toSort.size(); i++) {
							if (i != 0) {
								codeBuilder.append("&");
							}
							// Keys mapped to null are collected here and removed from the posted
							// map below, though they still appear as key=null in the sign string.
							if (finalPostParams.get(toSort.get(i)) == null) {
								newParams.put(toSort.get(i), "");
							}
							codeBuilder.append(toSort.get(i));
							codeBuilder.append("=");
							codeBuilder.append(finalPostParams.get(toSort.get(i)));
						}

					}
					finalPostParams.putAll(newParams);
					// remove
					for (String s : newParams.keySet()) {
						finalPostParams.remove(s);
					}
					// token,code加密
					String code = MobileUtils.getSign(apiUrl, codeBuilder.toString());
					finalPostParams.put("code", code);
				} else {
					return super.getParams();
				}
				return finalPostParams;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String parsed;
				try {

					String cookie = response.headers.get("Set-Cookie");
					parsed = new String(response.data, "UTF-8");
					// Only responses to URLs containing account/login store their Set-Cookie
					// header in the internal file named by COOKIE_LOGIN.
					if (url != null && url.contains("account/login")) {
						InternalFileUtils.writeFile(COOKIE_LOGIN, cookie,
								App.getInstance());
						Log.v(TAG, "login cookie saved");
					}

					try {
						parsed = new String(response.data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						parsed = null;
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {

                    Log.v(TAG, "login cookie UnsupportedEncodingException : "
                            + e.toString());
					return Response.error(new ParseError(e));
				}
				return Response.success(parsed,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// A 15-second timeout, zero retries and a backoff multiplier of 1.0 mean each request is
		// attempted once.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
		return stringRequest;
	}

	private ListSorter<String> getSortUtils() {
		if (sortUtils == null) {
			sortUtils = new ListSorter<String>();
		}
		return sortUtils;
	}

	/**
	 * 获取请求的Wap地址
	 */
	private static String getWapUrl(String url) {
		if (url == null || "".equals(url))
			return null;
		// Replaces scheme and host with a fixed host, keeping the path from the first slash on.
		url = url.replaceFirst("http://", "");
		url = "http://10.0.0.172" + url.substring(url.indexOf("/"), url.length());
		return url;
	}

	/**
	 * 判断是否为Wap连接
	 */
	private boolean isUsingCmwap(Context context) {
		if (context == null) {
			return false;
		}
		// True only when the active network is mobile and its extra info contains cmwap in
		// all-lower or all-upper case.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getTypeName().equalsIgnoreCase("MOBILE") && (info.getExtraInfo().contains("cmwap") || info.getExtraInfo().contains("CMWAP"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Blocks on the future until Volley delivers, so it must run off the main thread, where the
	 * default queue posts results. When offline, it returns status 1 with the no-internet message
	 * without queuing. On interruption or request failure, the newly constructed BaseInfo is
	 * returned unchanged.
	 */
	public synchronized BaseInfo getBaseInfo(HashMap<String, String> postParams, String url) {
		BaseInfo result = new BaseInfo();
		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequest request = getResquest(url, postParams, future, future);
		if(!NetworkUtils.isNetworkAvailable(App.getInstance())){
			result.setStatus(1);
			result.setMessage(App.getInstance().getString(R.string.error_internet));
			return result;
		}
		try {
			getmQueue().add(request);
			String response = future.get();
			result = getBaseInfo(response);

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 不做加密处理
	 */
	public synchronized String getResponse(String url) {
		BaseInfo baseInfo = new BaseInfo();

		RequestFuture<String> future = RequestFuture.newFuture();
		// Unsigned GET with no extra params or device headers; the method returns the body, or an
		// empty string on failure.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, future, future) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String parsed = null;
				try {
					parsed = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					parsed = null;
					e.printStackTrace();
				}
				return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
			}
		};

		try {
			getmQueue().add(stringRequest);
			String response = future.get();
            return response;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return "";
	}

	/**
	 * Success bodies are parsed through getBaseInfo(String), and any Volley error reaches the same
	 * onResponse with status -100 and the network-error message, so callers handle both in one
	 * place. The request is returned, not queued.
	 */
	public StringRequest getResquest(final String url, HashMap<String, String> params,
			final VolleyListener listener) {
		LogUtils.logVerbose(TAG, "getResquest url : "  + url);
		StringRequest stringRequest = getResquest(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.logVerbose(TAG, "url : "  + url);
				LogUtils.logVerbose(TAG, "response : " + response);
				LogUtils.logVerbose(TAG, "=========================");
				if(listener != null){
					listener.onResponse(getBaseInfo(response));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 网络错误
				if (error instanceof NoConnectionError) {

				} else if (error instanceof AuthFailureError) {

				} else if (error instanceof NetworkError) {

				} else if (error instanceof ServerError) {

				} else if (error instanceof TimeoutError) {

				} else {

				}
				LogUtils.logVerbose(TAG, "url : "  + url);
				LogUtils.logVerbose(TAG, "onErrorResponse VolleyError: " + error.toString());
				LogUtils.logVerbose(TAG, "=========================");
				if (listener != null) {
					BaseInfo baseInfo = new BaseInfo();
					baseInfo.setStatus(-100);
					baseInfo.setMessage(App.getResString(R.string.network_error));
					listener.onResponse(baseInfo);
				}
			}
		});
		return stringRequest;
	}

	public RequestQueue getmQueue() {
		// Lazily created; the constructor calls this, so the plain queue exists from the first
		// getInstance call.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(App.getInstance());
		}
		return mQueue;
	}

	public RequestQueue getmQueueWithCookie() {
		// Requests on this queue share cookies through an HttpClient whose store persists via
		// PreferencesCookieStore; clearCookie empties that store.
		if (mQueueWithCookie == null) {
			DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
			cookieStore = new PreferencesCookieStore(App.getInstance());
			mDefaultHttpClient.setCookieStore(cookieStore);
			HttpClientStack mHttpStack = new HttpClientStack(mDefaultHttpClient);
			mQueueWithCookie = Volley.newRequestQueue(App.getInstance(), mHttpStack);
		}
		return mQueueWithCookie;
	}

	private HttpVolleyProvider() {
		getmQueue();
	}

}
