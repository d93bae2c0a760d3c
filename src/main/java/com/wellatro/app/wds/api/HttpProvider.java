/*
 * Sends form-encoded POST and plain GET requests through one shared Apache DefaultHttpClient, held
 * by a lazily created singleton. getBaseInfo adds the user id and hands off to requestByHttpPost,
 * which adds device headers, signs the sorted parameters and posts them. Both POST and GET go
 * through excuteHttpRequest, which rewrites the URL when the active mobile network's extra info
 * contains cmwap and drops responses that are neither 200 nor 206. Bytes come back only for status
 * 200; getBaseInfo parses them with Gson and sets status 1 with a message on any failure. Timeouts
 * are written to the shared client before each request.
 */
package com.wellatro.app.wds.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.model.utils.MobileUtils;
import com.wellatro.app.wds.model.utils.ListSorter;
import com.wellatro.app.wds.model.web.WebViewHelper;
import com.wellatro.app.wds.session.AppCache;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络接口类
 */
public class HttpProvider {
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance. finalize
	 * resets it to null.
	 */
	private static volatile HttpProvider httpProvider = null;

	/**
	 * One client serves every request. Its ThreadSafeClientConnManager lets it be shared across
	 * threads, and after login-type requests it is handed to WebViewHelper.saveCookies.
	 */
	private DefaultHttpClient httpClient = null;

    /**
     * Orders the parameters by name before the signature string is built, so the signed text does
     * not depend on the caller's insertion order.
     */
    private  ListSorter<NameValuePair> sortUtils;

	private HttpProvider(){
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpClientParams.setRedirecting(httpParams, true);		
		// Waits up to 2500 ms for a pooled connection. Connect and read timeouts are set
		// separately before each request.
		ConnManagerParams.setTimeout(httpParams, 2500);
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		httpClient = new DefaultHttpClient(cm,httpParams);

        sortUtils = new ListSorter<>();
	}

	/**
	 * Uses exactly one of httpGet or httpPost, chosen by isUseHttpGet; the other may be null.
	 * Returns null when execution throws or the status is neither 200 nor 206. A 206 response is
	 * returned with its body already consumed, and the callers here read a body only for 200.
	 */
	private HttpResponse excuteHttpRequest(Context context,HttpGet httpGet, HttpPost httpPost, boolean isUseHttpGet) {
		HttpResponse httpResponse = null;
		try{
			if(isUsingCmwap(context)){
				String url = "";
				if(isUseHttpGet) {
					url = httpGet.getURI().toURL().toString();
				}else{
					url = httpPost.getURI().toURL().toString();
				}
				String wapUrl = getWapUrl(url);
				String host = getHost(url);

				if(isUseHttpGet) {
					httpGet.setURI(URI.create(wapUrl));
					httpGet.setHeader("X-Online-Host", host);
				}else{
					httpPost.setURI(URI.create(wapUrl));
					httpPost.setHeader("X-Online-Host", host);
				}
			}

			if(isUseHttpGet) {
				httpResponse = httpClient.execute(httpGet);
			}else{
				httpResponse = httpClient.execute(httpPost);
			}

			StatusLine statusLine = httpResponse.getStatusLine();
			if(statusLine.getStatusCode() != HttpStatus.SC_OK) {
				HttpEntity errorEntity = httpResponse.getEntity();
				if(null != errorEntity) {
					// The body of a non-200 response is consumed so its connection goes back to
					// the pool before the response is dropped or returned.
					errorEntity.consumeContent();
				}
				if(statusLine.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
					httpResponse = null;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return httpResponse;
	}

    private static String getHost(String url) {
        String result = null;
        if (null != url && !"".equals(url)) {
            String host = url.replaceFirst("http://", "");
            host = host.substring(0, host.indexOf("/"));
            result = host;
        }
        return result;
    }

	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * second check stops two threads that both saw null from creating two clients.
	 */
	public static HttpProvider getInstance() {
		if (httpProvider == null) {
			synchronized (HttpProvider.class) {
				if (httpProvider == null) {
					httpProvider = new HttpProvider();
				}
			}
		}
		return httpProvider;
	}
	
	private static String getWapUrl(String url){
		String result = null;
		if(null != url && !"".equals(url)){
			String host = url.replaceFirst("http://", "");
			host = host.substring(host.indexOf("/"), host.length());
			result = "http://10.0.0.172" + host;
		}
		return result;
	}

	/**
	 * Returns true only when context is non-null, there is an active network with extra info, its
	 * type name equals MOBILE ignoring case, and the extra info contains cmwap in all-lowercase or
	 * all-uppercase form. Mixed case does not match.
	 */
	private boolean isUsingCmwap(Context context){
		if(null != context) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.getExtraInfo() != null) {
				if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")
						&& (networkInfo.getExtraInfo().contains("cmwap") || networkInfo.getExtraInfo().contains("CMWAP"))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Clears the singleton and shuts down the connection pool, so a later getInstance builds a new
	 * client.
	 */
	@Override
	public void finalize(){
		httpProvider = null;
		if(null != httpClient && null != httpClient.getConnectionManager()){
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

    /**
     * Sorts paramsList in place by name and joins the raw, unencoded values as name=value pairs
     * separated by &. For example, [b=2, a=1] becomes "a=1&b=2". That string and the url go to
     * MobileUtils.getSign. The caller's list is changed both by the sort and by the appended code
     * entry.
     */
    private byte[] requestByHttpPost(Context context,HttpPost httpPost, List<NameValuePair> paramsList, String url) {
        byte[] queryResultBytes = null;
        httpPost.addHeader("client", MobileUtils.getMobileInfo(context).getClient());
        httpPost.addHeader("version", MobileUtils.getMobileInfo(context).getVersion_name());
        httpPost.addHeader("device", MobileUtils.getMobileInfo(context).getDevice());
        httpPost.addHeader("sdk", MobileUtils.getMobileInfo(context).getSdk());
        httpPost.addHeader("imei", MobileUtils.getMobileInfo(context).getImei());
        httpPost.addHeader("channel", MobileUtils.getMobileInfo(context).getChannel());
        httpPost.addHeader("mac", MobileUtils.getMobileInfo(context).getMac());
        sortUtils.sortByGetter(paramsList,"getName",null);
        StringBuffer sb = new StringBuffer();
        if (paramsList !=null && paramsList.size() >0 ) {
            for (int i=0;i<paramsList.size();i++) {
                if (i !=0) {
                    sb.append("&");
                }
                sb.append(paramsList.get(i).getName());
                sb.append("=");
                sb.append(paramsList.get(i).getValue());
            }
        }
        String md5Params = sb.toString();
        String code = MobileUtils.getSign(url,md5Params);
        // Added after the signed string is built, so code is sent in the form body but is not part
        // of what it signs.
        paramsList.add(new BasicNameValuePair("code",code));
        try {
            // Timeouts are written to the shared client's params on every call: 2500 ms to connect
            // and 5000 ms to read. Concurrent callers all write the same values.
            httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2500);
            httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            httpPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));

            HttpResponse httpResponse = excuteHttpRequest(context,null, httpPost,false);
            // Cookies are saved whenever the URL matches, before the status is checked, so this
            // also happens when the response is null.
            if (url!=null && (url.contains(API_Backup.ACCOUNT_LOGIN)|| url.contains(API_Backup.ACCOUNT_BINDING_INFO)||url.contains(API_Backup.ACCOUNT_BINDING_EXIST_USER)||url.contains(API_Backup.ACCOUNT_BINDING_NEW_USER))) {
                WebViewHelper.saveCookies(App.getInstance(), httpClient);
            }
            // Only a 200 body is read; a 206 or a failure leaves the result null.
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (null != httpEntity) {
                    queryResultBytes = EntityUtils.toByteArray(httpEntity);
                    httpEntity.consumeContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryResultBytes;
    }
	
	/**
	 * Synchronized, so only one call runs at a time on the singleton. Appends user_id to the
	 * caller's list before signing, and requestByHttpPost later appends code. Returns the parsed
	 * BaseInfo, or status 1 with one message for a parse failure and another for missing or empty
	 * bytes.
	 */
	public synchronized BaseInfo getBaseInfo(List<NameValuePair> paramsList, String url) {
		BaseInfo baseInfo = new BaseInfo();
		HttpPost httpPost = new HttpPost(url);
		byte[] queryResultBytes;

		paramsList.add(new BasicNameValuePair("user_id", String.valueOf(AppCache.getUserId()))); //全部拉取接口 拼用户id
		queryResultBytes = requestByHttpPost(App.getInstance(),httpPost, paramsList, url);
		if(null != queryResultBytes && 0 != queryResultBytes.length) {
			try{
				// Decoded with the platform default charset.
				String queryResult = new String(queryResultBytes);
				Gson gson = new Gson();  
				baseInfo = gson.fromJson(queryResult, BaseInfo.class);  
			}catch(Exception e){
				e.printStackTrace();
				baseInfo.setStatus(1);
				baseInfo.setMessage("对不起! 未知错误!");
			}
		} else {
			baseInfo.setStatus(1);
			baseInfo.setMessage("对不起! 网络异常!");
		}
		
	    //打印请求数据，参数值不写入日志
		StringBuffer loggedParams = new StringBuffer();
		// The loop also lists user_id and code, since both were added earlier; only the names are
		// written, and each value is replaced by ***.
		for(int i=0; i<paramsList.size(); i++) {
			NameValuePair param = paramsList.get(i);
			loggedParams.append(param.getName());
			loggedParams.append("=");
			loggedParams.append("***");
			loggedParams.append(" ");
		}
		Log.i("DATA", "url: \n\t"+url);
		Log.i("DATA", "params: \n\t"+loggedParams.toString());
		Log.i("DATA", "data: \n\t"+baseInfo.getData());
		Log.i("DATA", "--------------------------------------");
		
		return baseInfo;
	}

	/**
	 * Uses the same timeouts as POST but adds no headers and no signature. Returns the body only
	 * for status 200 and null otherwise.
	 */
	public byte[] querryByHttpGet(Context context,HttpGet httpGet) {
		byte[] queryResultBytes = null;
		try {
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2500);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpResponse httpResponse = excuteHttpRequest(context,httpGet, null, true);
			if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if(null != httpEntity) {
					queryResultBytes = EntityUtils.toByteArray(httpEntity);
					httpEntity.consumeContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return queryResultBytes;
	}

}
