/*
 * Builds a looping frame animation by decoding each of the 40 frame resources into its own bitmap,
 * and tears it down by stopping it and recycling those bitmaps. createLoadingAnimation and
 * releaseAnimation are meant to be paired. Once released, the animation's frame bitmaps are
 * recycled and it should not be drawn again.
 */
package com.wellatro.app.wds.model.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;

/**
 * 加载中的逐帧动画（i_f1 ~ i_f40）。
 * 每次创建都自己解码帧图，不与资源缓存共用位图，所以用完要 releaseAnimation 回收。
 */
public class LoadingAnimations {

    /**
     * Milliseconds per frame; with all 40 frames decoded, one loop lasts 40 × 30 = 1200 ms.
     */
    private static final int FRAME_DURATION = 30;

    private static final int[] FRAMES = {
            R.drawable.i_f1, R.drawable.i_f2, R.drawable.i_f3, R.drawable.i_f4, R.drawable.i_f5,
            R.drawable.i_f6, R.drawable.i_f7, R.drawable.i_f8, R.drawable.i_f9, R.drawable.i_f10,
            R.drawable.i_f11, R.drawable.i_f12, R.drawable.i_f13, R.drawable.i_f14, R.drawable.i_f15,
            R.drawable.i_f16, R.drawable.i_f17, R.drawable.i_f18, R.drawable.i_f19, R.drawable.i_f20,
            R.drawable.i_f21, R.drawable.i_f22, R.drawable.i_f23, R.drawable.i_f24, R.drawable.i_f25,
            R.drawable.i_f26, R.drawable.i_f27, R.drawable.i_f28, R.drawable.i_f29, R.drawable.i_f30,
            R.drawable.i_f31, R.drawable.i_f32, R.drawable.i_f33, R.drawable.i_f34, R.drawable.i_f35,
            R.drawable.i_f36, R.drawable.i_f37, R.drawable.i_f38, R.drawable.i_f39, R.drawable.i_f40};

    public static AnimationDrawable createLoadingAnimation() {
        AnimationDrawable animation = new AnimationDrawable();
        Resources resources = App.getInstance().getResources();
        for (int frame : FRAMES) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, frame);
            // A frame that fails to decode is skipped rather than added empty, so the loop just
            // gets shorter.
            if (bitmap != null) {
                animation.addFrame(new BitmapDrawable(resources, bitmap), FRAME_DURATION);
            }
        }
        animation.setOneShot(false);
        return animation;
    }

    /**
     * 停止动画并回收帧图。null 时什么也不做
     */
    public static void releaseAnimation(AnimationDrawable animation) {
        if (animation == null) {
            return;
        }
        animation.stop();
        // Clearing callbacks detaches the animation and its frames from the view that hosted them
        // before their bitmaps are recycled.
        animation.setCallback(null);
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            Drawable frame = animation.getFrame(i);
            if (frame instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
                // The recycled check lets release run twice on the same animation without error.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            if (frame != null) {
                frame.setCallback(null);
            }
        }
    }
}
