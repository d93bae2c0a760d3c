/*
 * Opens the SMS composer, the mail composer, the system share chooser, or a text share aimed at
 * one fixed app package, filling each Intent from ShareInfo or from plain text. Every launch goes
 * through start, which swallows the failure when no app can handle the Intent, so callers get no
 * error signal.
 */
package com.wellatro.app.wds.model.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.AppUtils;

/**
 * 通过系统 Intent 分享：短信、邮件、系统分享面板、支付宝好友
 */
public class ShareIntentHelper {

    /**
     * Used both for the installed check and as the Intent target, so the two always agree.
     */
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * 打开短信编辑，正文为 getSMSContent()
     */
    public static void shareBySms(Activity activity, ShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }
        // ACTION_SENDTO with a bare smsto: Uri limits handlers to messaging apps and leaves the
        // recipient empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", shareInfo.getSMSContent());
        start(activity, intent);
    }

    /**
     * 打开邮件编辑，主题为 getTitle()，正文为 getSMSContent()
     */
    public static void shareByEmail(Activity activity, ShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }
        // A mailto: Uri without an address lets the user pick the recipient; the body reuses the
        // SMS text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getSMSContent());
        start(activity, intent);
    }

    /**
     * 系统分享面板，分享纯文本
     */
    public static void shareBySystem(Activity activity, String content) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // A null chooser title leaves the system default title in place.
        start(activity, Intent.createChooser(intent, null));
    }

    /**
     * 把分享文本发给支付宝（选择好友在支付宝里完成）。没装支付宝时提示
     */
    public static void shareToAlipayFriend(Activity activity, ShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }
        // Checked first, so a missing app gives a toast instead of a silently failed launch.
        if (!AppUtils.isPackageInstalled(activity, ALIPAY_PACKAGE)) {
            DialogUtils.showToast(activity, "您还没有安装支付宝");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // setPackage restricts resolution to that one app, so no chooser appears.
        intent.setPackage(ALIPAY_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getSMSContent());
        start(activity, intent);
    }

    private static void start(Activity activity, Intent intent) {
        try {
            // Catches ActivityNotFoundException and any other launch error, only printing the
            // stack trace.
            activity.startActivity(intent);
        } catch (Exception e) {
            // 没有能处理的应用
            e.printStackTrace();
        }
    }
}
