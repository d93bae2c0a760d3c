/*
 * Puts Umeng analytics behind one static flag. init stores the flag and, only when it is true,
 * sets the app key, the channel from MobileUtils, encryption and debug mode. The lifecycle and
 * page hooks forward to MobclickAgent only while the flag is set, so each one does nothing before
 * init or after init(false).
 */
package com.wellatro.app.wds.model.third.analytics;

import android.content.Context;

import com.wellatro.app.wds.model.utils.MobileUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsHelper {

	public static boolean enabled = false;

	public static void init(Context context, boolean enabled) {
		AnalyticsHelper.enabled = enabled;
		if (enabled) {
			AnalyticsConfig.setAppkey(context, "YOUR_UMENG_APPKEY");
			AnalyticsConfig.setChannel(MobileUtils.getChannel(context));
			AnalyticsConfig.enableEncrypt(true);
			MobclickAgent.setDebugMode(false);
			// Activity duration tracking is switched off, which leaves page timing to onPageStart
			// and onPageEnd.
			MobclickAgent.openActivityDurationTrack(false);
		}
	}

	public static void onResume(Context context) {
		if (enabled) {
			MobclickAgent.onResume(context);
		}
	}

	public static void onPageStart(String pageName) {
		if (enabled) {
			MobclickAgent.onPageStart(pageName);
		}
	}

	public static void onPause(Context context) {
		if (enabled) {
			MobclickAgent.onPause(context);
		}
	}

	public static void onPageEnd(String pageName) {
		if (enabled) {
			MobclickAgent.onPageEnd(pageName);
		}
	}
}
