package com.wellatro.app.wds.model.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return null;
        }
    };

    /**
     * PNG is lossless, so quality 100 has no effect. With recycle true, the bitmap is unusable
     * once this returns; its bytes are already in the stream.
     */
    public static byte[] bitmapToPngBytes(Bitmap bm, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        if (recycle) {
            bm.recycle();
        }

        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }
}
