package com.wellatro.app.wds.model.image;

public class ImageLoader {
    /**
     * Shape types accepted by ImageManager.displayImage.
     */
    public enum Type {
        TYPE_NORMAL,
        TYPE_CIRCLE,
        TYPE_ROUNDCIRCLE,
        TYPE_ROUNDCIRCLE_TOP
    }
}
