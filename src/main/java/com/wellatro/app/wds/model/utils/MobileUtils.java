/*
 * Collects device and app identity for requests and signs them. getMobileInfo fills a MobileInfo
 * once from build properties, the package manager, the telephony and Wi-Fi services and the
 * channel lookup. It then keeps that object in a static field for the life of the process. md5 and
 * getSign produce hex digests used as a request signature, and the device checks match normalized
 * model and brand strings.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.wellatro.app.wds.ChannelUtils;
import com.wellatro.app.wds.bean.MobileInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MobileUtils {
    /**
     * Set on the first getMobileInfo call and never cleared. Later calls ignore their context and
     * return the same object even if values such as the version change.
     */
    private static MobileInfo mobileInfo;

    public static MobileInfo getMobileInfo(Context context) {
        if (mobileInfo == null) {
            mobileInfo = new MobileInfo();
            mobileInfo.setClient(getClient());
            mobileInfo.setVersion_code(getVersionCode(context));
            mobileInfo.setVersion_name(getVersionName(context));
            mobileInfo.setDevice(getDevice());
            mobileInfo.setSdk(getSdk());
            mobileInfo.setImei(getImei(context));
            mobileInfo.setChannel(getChannel(context));
            mobileInfo.setMac(getMacAddress(context));
        }
        return mobileInfo;
    }

    /**
     * 同 getMobileInfo，请求头里的设备信息
     */
    public static MobileInfo getDeviceInfo(Context context) {
        return getMobileInfo(context);
    }

    /**
     * 客户端名称（"android"），请求参数 client 的默认值
     */
    public static String getClientName() {
        return MobileInfo.getClientName();
    }

    public static String getClient() {
        return "2";
    }

    private static String getMetaData(Context context, String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                // If the bundle lacks the key, get returns null and toString throws. The
                // NullPointerException is caught below and the empty string is returned.
                value = appInfo.metaData.get(name).toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String md5(String string) {
        byte[] hash;
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            hash = md.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < hash.length; i++) {
                // Java bytes are signed, so adding 256 maps -1 to 255, written "ff". Values under
                // 16 get a leading zero, so 10 becomes "0a". This keeps every byte at two hex
                // characters and the whole digest at 32.
                int value = hash[i];
                if (value < 0) {
                    value += 256;
                }
                if (Integer.toHexString(value).length() < 2) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(value));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSign(String url, String kv) {
        String signString = new StringBuilder()
                .append(kv)
                .append("&url=")
                .append(MobileUtils.md5(url))
                .append("&p=SIGN_SALT_PLACEHOLDER").toString();
        // The input is kv, then "&url=" and the MD5 of the URL, then a fixed suffix. It is hashed
        // twice and characters 5 to 20 of the 32-character hex are kept, giving a 16-character
        // signature.
        return MobileUtils.md5(MobileUtils.md5(signString)).substring(5, 21);
    }

    public static String getChannel(Context context) {
        // The manifest meta-data named channel, or an empty string when absent, is passed to
        // ChannelUtils as its second argument.
        String channel = ChannelUtils.getChannel(context, getMetaData(context, "channel"));
        Log.v("MobileUtils", "Channel : " + channel);
        return channel;
    }

    /*排除联想K51c78和索尼设备*/
    public static boolean isSupportedDevice() {
        return !isLenovoK51c78() && !isSonyDevice();
    }

    private static String getVersionCode(Context context) {
        // "1" is returned when the package lookup throws, because every exception is swallowed.
        String versionCode = "1";
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static boolean isLenovoK51c78() {
        // Lowercasing and removing spaces lets model strings that differ in case or spacing still
        // match the fixed token.
        return Build.MODEL.toLowerCase().replace(" ", "").contains("lenovok51c78");
    }
    
    private static String getVersionName(Context context) {
        String versionCode = "";
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static boolean isSonyDevice() {
        return Build.BRAND.toLowerCase().replace(" ", "").contains("sony");
    }

    private static String getDevice() {
        return Build.MODEL;
    }

    private static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    private static String getSdk() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wiFiInfo = wifiManager.getConnectionInfo();
        return wiFiInfo.getMacAddress();
    }
}
