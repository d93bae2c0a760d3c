/*
 * Uploads a list of images one after another. uploadFrom starts a PicUploadTask for the entry at
 * index and moves to the next entry only from that task's completion callback. Entries that are
 * null or already hold a valid URL are skipped without a request. A returned URL is written back
 * into the ImageInfo. A server failure with a message stops the chain with onError, and reaching
 * the end calls onComplete.
 */
package com.wellatro.app.wds.model.async;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.response.ResponseUtil;

import java.util.HashMap;
import java.util.List;

public class ImageUploader {

    public interface ImageUploadListener {
        void onComplete();
        void onError(String msg);
        void onStep();
    }

    public static void uploadImages(Activity activity, List<ImageInfo> pics, final ImageUploadListener listener) {
        uploadImages(activity,pics,null,listener);
    }

    public static void uploadImages(Activity activity, List<ImageInfo> pics,HashMap<String, String> params,final ImageUploadListener listener) {
        // A null activity, null list or empty list completes at once with no upload.
        if (activity != null && pics != null && pics.size() > 0) {
            uploadFrom(activity, pics,params, 0, listener);
        } else {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private static void uploadFrom(final Activity activity, final List<ImageInfo> pics, final HashMap<String, String> params, final int index, final ImageUploadListener listener) {
        // A null activity ends the chain with no callback at all.
        if (activity != null) {
            if (pics != null && index < pics.size()) {
                final ImageInfo info = pics.get(index);

                if (info != null && !URLUtil.isValidUrl(info.getIamgeUrl())) {

                    PicUploadTask.start(activity, info.getPicUri(), API.getUpdate_pic_url(),params, new PicUploadTask.UploadCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(BaseInfo imageUrlInfo) {
                            if (imageUrlInfo != null) {
                                if (imageUrlInfo.isSuccess()) {
                                    // The data field is read as a JSON string holding the uploaded
                                    // image's URL.
                                    String url = ResponseUtil.getGson().fromJson(imageUrlInfo.getData(), String.class);
                                    info.setIamgeUrl(url);
                                } else {
                                    info.setIamgeUrl("");

                                    // A failure with no message clears the URL and the chain
                                    // continues. A null result leaves the entry untouched and also
                                    // continues.
                                    if (!TextUtils.isEmpty(imageUrlInfo.getMessage()) && listener != null) {
                                        listener.onError(imageUrlInfo.getMessage());
                                        return;
                                    }
                                }
                            }

                            if (index + 1 < pics.size()) {
                                uploadFrom(activity, pics, params, index + 1, listener);
                            } else {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                        }
                    });
                } else {
                    if (index + 1 < pics.size()) {
                        uploadFrom(activity, pics, params, index + 1, listener);
                    } else {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }
            } else {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            // onStep fires when each call returns, not when its upload ends. For an uploaded entry
            // that is right after the task starts. For skipped entries the nested calls finish
            // first, so with two already-uploaded entries the order is onComplete, then onStep for
            // index 1, then onStep for index 0.
            if (listener != null) {
                listener.onStep();
            }
        }
    }
}
