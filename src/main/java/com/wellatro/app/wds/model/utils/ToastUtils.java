/*
 * Shows toasts through one shared instance per kind, so a new message replaces the current one
 * instead of queuing. Setting enabled to false makes both show methods do nothing. The icon toast
 * is cancelled 1500 ms after its most recent show by a task on a static Handler, and each new show
 * pushes that deadline back.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatro.app.wds.R;

public class ToastUtils {
    private static Toast textToast;
    private static Toast iconToast;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, here the thread
     * that first loads this class.
     */
    private static Handler handler = new Handler();
    private static Runnable hideIconToastTask = new Runnable() {
        @Override
        public void run() {
            // Clearing the field makes the next call build a new Toast with the context then
            // passed in.
            iconToast.cancel();
            iconToast = null;
        }
    };

    public static boolean enabled = true;

    public static void showToast(Context context, int messageId) {
        showIconToast(context, messageId, R.drawable.icon_alert);
    }

    public static void showIconToast(Context context, int messageId, int iconId) {
        if (!enabled) {
            return;
        }

        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_item, null);
        ImageView iconView = (ImageView) toastView.findViewById(R.id.toast_img);
        iconView.setImageResource(iconId);

        TextView toastText = (TextView) toastView.findViewById(R.id.toast_text);
        toastText.setText(messageId);

        // The pending hide is removed before a new one is posted, so the 1500 ms always counts
        // from the newest call.
        handler.removeCallbacks(hideIconToastTask);

        if (iconToast == null) {
            iconToast = new Toast(context);
            iconToast.setDuration(Toast.LENGTH_SHORT);
            iconToast.setGravity(Gravity.FILL, 112, 0);
        }

        iconToast.setView(toastView);
        handler.postDelayed(hideIconToastTask, 1500);

        iconToast.show();
    }

    public static void showTextToast(Context context, String text) {
        if (!enabled) {
            return;
        }

        // Created once with the first context; later calls only change the text and show it again.
        if (textToast == null) {
            textToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        textToast.setText(text);
        textToast.show();
    }
}
