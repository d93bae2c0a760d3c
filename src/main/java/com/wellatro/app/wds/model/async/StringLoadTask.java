/*
 * Fetches a value with ThirdPartyHelper.getPlatformValue for the activity and key on a background
 * thread and passes the string to the listener on the main thread, after onStart. Because
 * currentTask is static, only the latest call reports: start cancels an unfinished task, and a
 * cancelled AsyncTask does not run onPostExecute.
 */
package com.wellatro.app.wds.model.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.wellatro.app.wds.model.third.ThirdPartyHelper;

public class StringLoadTask extends AsyncTask {
    private static StringLoadTask currentTask;

    public static void start(Activity activity, String key, StringLoadListener listener) {
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }

        currentTask = new StringLoadTask(activity, key);
        currentTask.setListener(listener);
        // A String[] argument becomes the varargs array itself, which keeps the String[] cast in
        // doInBackground valid; execute() with no arguments would pass an Object[] and fail.
        currentTask.execute(new String[0]);
    }

    public interface StringLoadListener {
        void onStart();
        void onResult(String result);
    }

    private Activity activity;
    private String key;
    private StringLoadListener listener;

    public StringLoadTask(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    protected String loadString(String... input) {
        String result = ThirdPartyHelper.getPlatformValue(activity, key);

        return result;
    }

    protected void onLoadResult(String result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void setListener(StringLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return loadString((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoadResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onStart();
        }
    }
}
