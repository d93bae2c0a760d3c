/*
 * Converts bitmaps to PNG bytes and builds small avatar previews from them. scaleBitmap shrinks a
 * bitmap so that its longer side is at most 200 pixels. toBitmap builds on scaleBitmap: it cuts
 * the centered square of the result into a circle on a transparent background.
 */
package com.wellatro.app.wds.model.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final int AVATAR_SIZE = 200;
    private static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return null;
        }
    };

    /**
     * Compresses into memory at PNG quality 100. When recycle is true, bm is recycled after
     * compressing, so the caller must not draw or reuse it afterwards.
     */
    public static byte[] bitmapToPngBytes(Bitmap bm, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Recycling happens only after compress, because compressing a recycled bitmap fails.
        if (recycle) {
            bm.recycle();
        }

        // The bytes are taken before close; closing a ByteArrayOutputStream has no effect on data
        // already written.
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * 头像预览：等比缩小到最长边不超过 AVATAR_SIZE，本来就小的原样返回。null 返回 null
     */
    public static Bitmap scaleBitmap(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        int max = Math.max(bm.getWidth(), bm.getHeight());
        if (max <= AVATAR_SIZE) {
            return bm;
        }
        // The scale keeps the aspect ratio, e.g. 800x400 gives 0.25 and a 200x100 result.
        // Math.max(1, ...) keeps a very thin side from rounding to 0: 1000x2 gives 200x0.4, which
        // rounds to 0 and is raised to 1.
        float scale = (float) AVATAR_SIZE / max;
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true);
    }

    /**
     * 头像预览：先同 scaleBitmap 缩小，再裁成居中的圆形（与 displayCircle 显示的网络头像一致）。null 返回 null
     */
    public static Bitmap toBitmap(Bitmap bm) {
        Bitmap source = scaleBitmap(bm);
        if (source == null) {
            return null;
        }
        // The output is a square of the shorter side. For a 200x100 source the size is 100 and the
        // x shift is -(200-100)/2 = -50, so the circle samples the middle 100 columns.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // Only the circle is painted; the corners of the new ARGB_8888 bitmap keep their initial
        // transparent pixels.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
