/*
 * Back-to-exit needing two presses, using one timestamp that every caller in the process shares.
 */
package com.wellatro.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.wellatro.app.wds.App;

/**
 * 返回键退出：2秒内按两次返回键才退出应用，第一次只提示。
 * 只处理 Activity 的返回键，其他 Context 不做任何事。
 */
public class ExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private static long lastPressedTime = 0;

    public static void handleBackPressed(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        long now = System.currentTimeMillis();
        // For example, presses at 10000 and 11500 ms are 1500 ms apart, so the app exits. A second
        // press at 12500 ms would instead show the toast and restart the window.
        if (now - lastPressedTime < EXIT_INTERVAL) {
            // Reset so that a later press starts over with the toast.
            lastPressedTime = 0;
            App.exitApp();
        } else {
            lastPressedTime = now;
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }
}
