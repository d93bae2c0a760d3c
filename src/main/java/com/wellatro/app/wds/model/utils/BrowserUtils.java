/*
 * Hands a URL to whatever app can view it, does nothing for a null context or an empty URL, and
 * swallows the failure when no app can open it.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 用系统浏览器打开链接
 */
public class BrowserUtils {

    public static void openBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Starting an activity from a non-Activity context needs a new task.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // 没有能打开链接的应用
            e.printStackTrace();
        }
    }
}
