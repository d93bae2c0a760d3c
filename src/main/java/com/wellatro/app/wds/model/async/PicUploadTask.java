/*
 * Uploads one image in the background. uploadImage turns the Uri into bytes with PhotoHelper, adds
 * identity fields to the parameter map and posts through HttpUploader. The BaseInfo result reaches
 * the callback on the main thread. Because currentTask is static, a new start cancels an
 * unfinished upload, whose callback then never receives onComplete.
 */
package com.wellatro.app.wds.model.async;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.model.third.HttpUploader;
import com.wellatro.app.wds.model.third.upload.PhotoHelper;
import com.wellatro.app.wds.model.utils.MobileUtils;
import com.wellatro.app.wds.session.AppCache;

import java.util.HashMap;

public class PicUploadTask extends AsyncTask {
    private static PicUploadTask currentTask;

    public static void start(Activity activity, Uri picId, String uploadUrl, UploadCallback callback) {
        // Gets its own empty map, so callers of this overload share no parameters.
        PicUploadTask.start(activity, picId, uploadUrl, new HashMap<String, String>(), callback);
    }

    public static void start(Activity activity, Uri picId, String uploadUrl, HashMap<String, String> params, UploadCallback callback) {
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }

        currentTask = new PicUploadTask(activity, picId, uploadUrl, params);
        currentTask.setCallback(callback);
        // A String[] argument keeps the String[] cast in doInBackground valid.
        currentTask.execute(new String[0]);
    }

    public interface UploadCallback {
        void onStart();
        void onComplete(BaseInfo imageUrl);
    }

    private HashMap<String, String> params = new HashMap<String, String>();
    private Activity activity;
    private Uri uri;
    private UploadCallback callback;
    private String apiUrl;

    public PicUploadTask(Activity activity, Uri uri, String apiUrl, HashMap<String, String> params) {
        this.activity = activity;
        this.uri = uri;
        this.apiUrl = apiUrl;
        // The caller's map is stored as given, so keys added in uploadImage appear in it;
        // ImageUploader passes the same map for every upload.
        this.params = params;
    }

    protected BaseInfo uploadImage(String... input) {
        BaseInfo result = null;

        byte[] inputData = PhotoHelper.bitmapToBytes(activity, uri);

        // When bitmapToBytes returns null, no request is made and the callback receives null.
        if (inputData != null) {
            if(params == null){
                params = new HashMap<String, String>();
            }

            // A caller-supplied user_id or client is kept, while token is always overwritten.
            if (!params.containsKey("user_id")) {
                params.put("user_id", AppCache.getUserIdOrDefault());
            }
            if (!params.containsKey("client")) {
                params.put("client", MobileUtils.getClient());
            }
            params.put("token", AppCache.getUserIdOrZero());
            result = HttpUploader.upload(activity, apiUrl, inputData,params);
        }

        return result;
    }

    protected void onUploadResult(BaseInfo result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onComplete(result);
        }
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return uploadImage((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUploadResult((BaseInfo) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (callback != null) {
            callback.onStart();
        }
    }
}
