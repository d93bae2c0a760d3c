/*
 * Reads picked or captured images from a Uri. decodeBitmap loads a downscaled Bitmap in two passes
 * over the content stream. getPath maps a file or content Uri to a filesystem path. bmpToByteArray
 * forwards to BitmapUtils.
 */
package com.wellatro.app.wds.model.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.wellatro.app.wds.model.utils.BitmapUtils;

import java.io.InputStream;

/**
 * 相册/相机图片的读取
 */
public class ImageUtils {

    /**
     * 解码时图片最长边的上限，超过的按2的幂缩小
     */
    private static final int MAX_SIZE = 1280;

    /**
     * 读取 uri 指向的图片。读不到时返回 null
     */
    public static Bitmap decodeBitmap(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only width and height without allocating pixels, which is why
            // the stream is opened twice.
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int sampleSize = 1;
            // Doubles until the longest side fits. For a 4000x3000 image: 4000/1 = 4000, then
            // 4000/2 = 2000, then 4000/4 = 1000, so sampleSize is 4 and the output is about
            // 1000x750. If bounds decoding failed, both sizes are -1 and sampleSize stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
                sampleSize *= 2;
            }
            // Fresh options clear inJustDecodeBounds; reusing the first object would again return
            // no pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = activity.getContentResolver().openInputStream(uri);
            // Gives null when the data is not a decodable image; a null stream ends in the catch
            // below and also returns null.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * uri 对应的本地文件路径：file 协议直接取路径，content 协议查媒体库的 DATA 列。取不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // No existence check is made; the path is returned as written in the Uri.
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Works only for providers that expose the DATA column; others throw or return no
                // row, and both cases give null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed even when the value is returned from inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 同 BitmapUtils.bitmapToPngBytes
     */
    public static byte[] bmpToByteArray(Bitmap bm, boolean recycle) {
        return BitmapUtils.bitmapToPngBytes(bm, recycle);
    }
}
