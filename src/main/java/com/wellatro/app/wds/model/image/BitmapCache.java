/*
 * Keeps decoded bitmaps keyed by URI string behind soft references, so the garbage collector can
 * reclaim them under memory pressure and the next request for that URI decodes the image again.
 */
package com.wellatro.app.wds.model.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.wellatro.app.wds.model.third.upload.PhotoHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于responder的图片缓存
 */
public class BitmapCache {
    /**
     * Shared static map; an entry whose bitmap was collected stays as an empty reference until the
     * same URI is loaded again and overwrites it.
     */
    private static Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    public static Bitmap loadBitmap(Activity responder, Uri uri) {
        if (uri == null || responder == null) {
            return null;
        }
        Bitmap mBitmap;

        SoftReference<Bitmap> softBitmap = cache.get(uri.toString());
        // A missing entry and a cleared reference both count as a miss, so either one triggers a
        // fresh decode through PhotoHelper.
        if (softBitmap == null || softBitmap.get() == null) {
            mBitmap = PhotoHelper.getBitmap(responder, uri);
            softBitmap = new SoftReference<Bitmap>(mBitmap);
            cache.put(uri.toString(), softBitmap);
        } else {
            mBitmap = softBitmap.get();
        }
        return mBitmap;
    }
}
