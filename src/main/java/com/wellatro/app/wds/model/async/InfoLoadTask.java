/*
 * Runs ThirdPartyHelper.payByAlipay with the given activity and key on a background thread and
 * hands the BaseInfo to the listener on the main thread, after onStart. Only one task is tracked:
 * start cancels the previous one, and a cancelled AsyncTask skips onPostExecute, so that listener
 * never gets a result.
 */
package com.wellatro.app.wds.model.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;

public class InfoLoadTask extends AsyncTask {
    private static InfoLoadTask currentTask;

    public static void start(Activity activity, String key, InfoLoadListener listener) {
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }

        currentTask = new InfoLoadTask(activity, key);
        currentTask.setListener(listener);
        // A String[] argument becomes the varargs array itself, so the cast to String[] in
        // doInBackground succeeds. execute() with no arguments would pass an Object[], and the
        // cast would throw.
        currentTask.execute(new String[0]);
    }

    public interface InfoLoadListener {
        void onStart();
        void onResult(BaseInfo result);
    }

    private Activity activity;
    private String url;
    private InfoLoadListener listener;

    public InfoLoadTask(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    protected BaseInfo loadInfo(String... input) {
        return ThirdPartyHelper.payByAlipay(activity, url);
    }

    protected void onInfoResult(BaseInfo result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void setListener(InfoLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return loadInfo((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onInfoResult((BaseInfo) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onStart();
        }
    }
}
