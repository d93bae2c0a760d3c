/*
 * Drives a captcha send button. requestCaptcha stores the area code and phone and passes them to a
 * CaptchaListener. startCountdown disables the button and shows a 60 second countdown, ticked once
 * a second by a Timer and drawn on the UI thread. When the countdown ends, canSend becomes false,
 * so the next requestCaptcha first asks for confirmation in a dialog. resetCountdown restores the
 * initial label, sets canSend back to true and cancels the timer.
 */
package com.wellatro.app.wds.model.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CaptchaTimer {
    private Activity activity;
    private TextView button;

    private String phone;
    private String areaCode;

    private Timer timer;
    private int countdown;
    private TimerTask timerTask;
    private DecimalFormat formatter;
    /**
     * Starts true, so the first request notifies the listener without a dialog.
     */
    private boolean canSend = true;

    private CaptchaListener listener;

    public CaptchaTimer(Activity activity, TextView button, CaptchaListener listener) {
        this.activity = activity;
        this.button = button;
        // Pads the remaining seconds to two digits, e.g. 5 becomes "05".
        this.formatter = new DecimalFormat("00");
        this.timer = new Timer();
        this.listener = listener;
    }

    private void updateCountdownView(boolean start) {
        if (start) {
            button.setEnabled(false);
            button.setText(formatter.format(countdown) + App.getResString(R.string.second));
        } else {
            button.setEnabled(true);
            button.setText(R.string.resend);
        }
    }

    private void dispatchCaptcha() {
        String phoneAreaCode = "";
        if (!TextUtils.isEmpty(areaCode)) {
            phoneAreaCode = "+" + areaCode;
        }

        if (!ValidateUtils.isPlainNumber(phone)) {
        }

        notifyCaptchaListener();
    }

    private void notifyCaptchaListener() {
        if (listener != null) {
            listener.onCaptcha(areaCode, phone);
        }
    }

    public void startCountdown() {
        countdown = 60;
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // Ticks are skipped once the activity is finishing or gone, so views of a closing
                // screen are not touched, but the task stays scheduled.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The label is drawn before the decrement, so the first tick shows "60".
                        // On the sixtieth tick the count reaches 0, and the label switches to the
                        // resend text in the same UI run.
                        updateCountdownView(true);

                        countdown -= 1;
                        if (countdown <= 0) {
                            // Cancels only this task; the Timer itself stays usable for a later
                            // startCountdown.
                            timerTask.cancel();//计时结束
                            updateCountdownView(false);
                            canSend = false;
                        } else {
                            button.setEnabled(false);
                        }
                    }
                });
            }
        };

        // cancelTimer nulls the field, and a cancelled Timer cannot schedule again, so a fresh one
        // is created here.
        if (timer == null) {
            timer = new Timer();
        }
        // A delay of 0 makes the first tick run at once, then once every 1000 ms.
        timer.schedule(timerTask, 0, 1000);//定时任务
    }

    public void requestCaptcha(String areaCode, String phone) {
        // Both values are stored before branching, so the direct path and the dialog path both
        // send the latest phone and area code.
        this.phone = phone;
        this.areaCode = areaCode;
        if (canSend) {
            dispatchCaptcha();
        } else {
            DialogUtils.showConfirmDialog(activity, App.getResString(R.string.tips_resend), App.getResString(R.string.btn_resend), App.getResString(R.string.cancel), new DialogCallback() {
                @Override
                public void onClick(int flag) {
                    notifyCaptchaListener();
                }
            });
        }
    }

    public void resetCountdown() {
        canSend = true;
        if (button != null) {
            button.setText(activity.getString(R.string.btn_get_capcha));
            button.setEnabled(true);
        }
        cancelTimer();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Receives the area code and phone exactly as given to requestCaptcha.
     */
    public static interface CaptchaListener {
        public void onCaptcha(String areaCode, String phone);
    }
}
