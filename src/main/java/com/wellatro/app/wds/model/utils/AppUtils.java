/*
 * Static helpers over PackageManager, Settings.Secure and the clipboard. getPackageName and
 * copyToClipboard go through the App singleton, so they need it to exist. The other helpers use
 * the context they are passed.
 */
package com.wellatro.app.wds.model.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.wellatro.app.wds.App;

/**
 * 应用信息：版本、设备号、包名、是否安装了某个应用，以及复制到剪贴板。
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Any failure leaves the empty string.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 版本号的文本形式，取不到时为 "1"
     */
    public static String getVersionCode(Context context) {
        String versionCode = "1";
        try {
            // versionCode is the int field, turned into text.
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 设备标识：Settings.Secure.ANDROID_ID，取不到时为 ""
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId == null ? "" : deviceId;
    }

    /**
     * 本应用的包名
     */
    public static String getPackageName() {
        return App.getInstance().getPackageName();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException means not installed; any other exception propagates to
            // the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and replaces any existing primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
