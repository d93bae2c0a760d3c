/*
 * Resolves the app's distribution channel in order: a static in-memory copy, then a value saved in
 * the default SharedPreferences for the current versionCode, then the name of a META-INF entry in
 * the installed APK. A value found in the APK is saved together with the versionCode and cached.
 * If every source is empty, the caller's default is returned and nothing is stored, so the next
 * call searches again.
 */
package com.wellatro.app.wds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils {
    /**
     * 渠道
     */
    private static String channel;

    /**
     * 获取保存的渠道
     *
     * @return
     */
    private static String getSavedChannel(Context context) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        String channel;
        // A versionCode of -1 means the package lookup failed, and the saved value is then
        // ignored.
        int versionCode = getVersionCode(context);
        if (versionCode == -1) {
            channel = "";
        } else {
            int savedVersion = SP.getInt("cztchannel_version", -1);
            if (savedVersion == -1) {
                channel = "";
            } else {
                // A mismatch means the app was updated since saving, which forces a fresh read
                // from the APK.
                if (versionCode == savedVersion) {// 当前版本号与保存时的版本号相同
                    channel = SP.getString("cztchannel", "");
                } else {
                    channel = "";
                }
            }
        }
        return channel;
    }

    public static String getChannel(Context context, String defalutChannel) {
        if (!TextUtils.isEmpty(ChannelUtils.channel)) {
            return ChannelUtils.channel;
        }

        String channel = getSavedChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            return ChannelUtils.channel = channel;
        }

        channel = readChannelFromApk(context, "cztchannel");
        // The default is neither cached nor saved, so later calls rescan the APK.
        if (TextUtils.isEmpty(channel))
            return defalutChannel;
        saveChannel(context, channel);
        return ChannelUtils.channel = channel;
    }

    /**
     * 获取版本信息
     *
     * @param context
     * @return
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 从apk的META-INF中读取渠道
     */
    private static String readChannelFromApk(Context context, String channelPrefix) {
        String sourceDir = context.getApplicationInfo().sourceDir;

        String preKey = "META-INF/" + channelPrefix;
        String ret = "";
        ZipFile zipfile = null;
        try {

            zipfile = new ZipFile(sourceDir);

            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry whose name starts with the prefix wins; later matches are
                // ignored.
                if (entryName.startsWith(preKey)) {
                    ret = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split = ret.split("_");
        // With no match ret is "", which splits into one element, so "" is returned; a matching
        // name without an underscore also yields "".
        if (split == null || split.length < 2) {
            return "";
        }
        // Keeps everything after the first underscore: "META-INF/cztchannel_abc" gives "abc", and
        // "META-INF/cztchannel_a_b" gives "a_b".
        ret = ret.substring(split[0].length() + 1);
        return ret;
    }

    /**
     * 保存渠道号
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = SP.edit();
        editor.putString("cztchannel", channel);
        // Stores the versionCode alongside, so getSavedChannel accepts the value only for this
        // version.
        editor.putInt("cztchannel_version", getVersionCode(context));
        editor.commit();
    }
}
