/*
 * Singleton facade that forwards plain and avatar display requests to ImageManager with the normal
 * or circle shape. It also declares the Type enum that ImageManager uses to pick how a loaded
 * bitmap is drawn.
 */
package com.wellatro.app.wds.model.image;

import android.widget.ImageView;

public class ImageLoader {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ImageLoader instance = new ImageLoader();

    public enum Type {
        TYPE_NORMAL,
        TYPE_CIRCLE,
        TYPE_ROUNDCIRCLE,
        TYPE_ROUNDCIRCLE_TOP
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * 显示图片，同 ImageManager.display
     */
    public void displayImage(String uri, ImageView imageView, int defaultBg, int errorBg) {
        ImageManager.getInstance().display(uri, imageView, defaultBg, errorBg);
    }

    /**
     * 显示头像（圆形），同 ImageManager.displayCircle
     */
    public void displayAvatar(String uri, ImageView imageView, int defaultBg, int errorBg) {
        ImageManager.getInstance().displayCircle(uri, imageView, defaultBg, errorBg);
    }
}
