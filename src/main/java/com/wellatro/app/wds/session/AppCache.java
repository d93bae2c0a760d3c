/*
 * Holds the signed-in user, a hidden-mode response, a location and third-party login info in
 * static fields of private nested holder classes, shared by the whole process. User info and the
 * hidden-mode response are read from internal files while their field is null, and written back
 * when set with a non-null value, so they survive a restart. Location and third-party info live in
 * memory only. Every user getter calls getUserInfo first, so after a restart it sees the stored
 * copy.
 */
package com.wellatro.app.wds.session;

import android.content.Context;
import android.text.TextUtils;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.bean.LocationInfo;
import com.wellatro.app.wds.bean.response.ResponseHiddenMode;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.utils.InternalFileUtils;

public class AppCache {
	public static String tempDirPath="/weidashang/temp/";
	public static String imageLoaderDirPath="/weidashang/imageloader/";
	public static String projectsDirPath = "weidashang/projects/";
	public static String apkFileName = "wellatro_wds.apk";
	public static String imageDirPath = "image/";
	public static String crashDirPath = "crash/";
	public static boolean enabled = true;
	public static String supportEmail = "feedback@mail.example";

	private static class MyHolder {
		private static LocationInfo locationInfo = null;
	}

	public static String getEmptyString(Context ctx, int res) {
		return "";
	}

	/**
	 * Stores the text of string resource res, not the id, in the last_login_type file.
	 */
	public static void saveLastLoginType(int res) {
		InternalFileUtils.writeFile("last_login_type", App.getResString(res), App.getInstance());
	}

	public static void setLocationInfo(LocationInfo info) {
		MyHolder.locationInfo = info;
	}

	private static class HiddenMode {
		public static ResponseHiddenMode hiddenMode;
	}

	/**
	 * A null info clears only memory and leaves the file, so the next getHiddenMode reloads the
	 * stored value.
	 */
	public static void setHiddenMode(ResponseHiddenMode info) {
		HiddenMode.hiddenMode = info;
		if (info != null) {
			InternalFileUtils.writeFile("ResponseHiddenMode", info.toJson(), App.getInstance());
		}
	}
	private static class ThirdInfo{
		/**
		 * Starts as an empty object, so getThirdInfo returns non-null until setThirdInfo(null) is
		 * called.
		 */
		public static com.wellatro.app.wds.bean.userinfo.ThirdInfo thirdInfo=new com.wellatro.app.wds.bean.userinfo.ThirdInfo();
	}
	public static void setThirdInfo(com.wellatro.app.wds.bean.userinfo.ThirdInfo info){
		ThirdInfo.thirdInfo=info;
	}
	private static class CacheHolder {
		public static UserInfo userInfo;
	}

	public static void setUserInfo(UserInfo info) {
		setUserInfo(info,true);
	}
	/**
	 * With save false only memory changes. Setting null also leaves the file as it is, so the next
	 * getUserInfo reads the stored user back.
	 */
	public static void setUserInfo(UserInfo info,boolean save) {
		CacheHolder.userInfo = info;
		if (info != null && save) {
			InternalFileUtils.writeFile("cache_userinfo", info.toJson(), App.getInstance());
		}
	}

	public static boolean isLogin() {
		getUserInfo();
    	// Needs both a cached user and hasLogin() to be true; a user object alone is not enough.
    	return (CacheHolder.userInfo != null && CacheHolder.userInfo.hasLogin());
	}

	public static boolean isCurrentUser(String userId) {
		// A null or empty id is never the current user. The comparison ignores case, and with no
		// user getUserId returns "", which no non-empty id matches.
		return !TextUtils.isEmpty(userId) && userId.equalsIgnoreCase(AppCache.getUserId());
	}

	public static String getUserId() {
		getUserInfo();
		return CacheHolder.userInfo != null ? CacheHolder.userInfo.getUser_id() : "";
	}

	public static String getUserIdOrDefault() {
		String id = getUserId();
		// A null or empty id, for example when no user is cached, gives "0".
		return TextUtils.isEmpty(id) ? "0" : id;
	}

	public static String getUserIdOrZero() {
		String id = getToken();
		return TextUtils.isEmpty(id) ? "0" : id;
	}

	public static String getToken() {
		getUserInfo();
		return CacheHolder.userInfo != null ? CacheHolder.userInfo.getToken() : "";
	}

	public static String getNickname() {
		getUserInfo();
		return CacheHolder.userInfo != null ? CacheHolder.userInfo.getNickname() : "";
	}

	public static void logout() {
		CacheHolder.userInfo = null;
		// Writes an empty string instead of deleting the file, so a later getUserInfo parses empty
		// content.
		InternalFileUtils.writeFile("cache_userinfo", "", App.getInstance());
		HttpVolleyProvider.clearCookie();
		// Sent last, after memory, file and cookies are cleared, so receivers that read AppCache
		// see the logged-out state.
		RefreshBroadcaster.sendDefaultRefresh(App.getInstance());
	}

	/**
	 * 登录失效时清掉本地的登录状态（内存和文件中的用户、Cookie）。
	 * 与 logout() 不同，不发刷新广播：它由刷新广播（类型 22）触发。
	 */
	public static void clearSession() {
		CacheHolder.userInfo = null;
		InternalFileUtils.writeFile("cache_userinfo", "", App.getInstance());
		HttpVolleyProvider.clearCookie();
	}

	public static void saveUserInfo(){
		if (CacheHolder.userInfo != null) {
			InternalFileUtils.writeFile("cache_userinfo", CacheHolder.userInfo.toJson(), App.getInstance());
		}
	}

	public static UserInfo getUserInfo() {
		if(CacheHolder.userInfo==null){
			// If parsing yields null, the field stays null and each later call reads the file
			// again.
			CacheHolder.userInfo=UserInfo.parse(InternalFileUtils.readFile("cache_userinfo", App.getInstance()));
		}
		return CacheHolder.userInfo;
	}

	public static LocationInfo getLocationInfo(){
		return MyHolder.locationInfo;
	}

	public static com.wellatro.app.wds.bean.userinfo.ThirdInfo getThirdInfo(){
		return ThirdInfo.thirdInfo;
	}
	public static ResponseHiddenMode getHiddenMode() {
		if (HiddenMode.hiddenMode == null) {
			HiddenMode.hiddenMode = ResponseHiddenMode.parse(InternalFileUtils.readFile("ResponseHiddenMode", App.getInstance()));
		}
		return HiddenMode.hiddenMode;
	}

}
