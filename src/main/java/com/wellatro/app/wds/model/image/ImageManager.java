package com.wellatro.app.wds.model.image;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;

public class ImageManager {
    private static ImageManager instance;
    private RequestQueue requestQueue;

    /**
     * One Volley queue, created on first use from the application instance.
     */
    private ImageManager() {
        requestQueue = Volley.newRequestQueue(App.getInstance());
    }

    public static ImageManager getInstance() {
        // The second check inside the lock keeps two threads arriving together from both
        // constructing an instance.
        if (null == instance) {
            synchronized (ImageManager.class) {
                if (null == instance) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void display(String uri, ImageView imageView, int defaultBg, int errorBg) {
        displayImage(uri, imageView, defaultBg, errorBg, ImageLoader.Type.TYPE_NORMAL, true);
    }

    public void displayCircle(String uri, ImageView imageView, int defaultBg, int errorBg) {
        displayImage(uri, imageView, defaultBg, errorBg, ImageLoader.Type.TYPE_CIRCLE, true);
    }

    public void displayRoundCircle(String uri, ImageView imageView, int defaultBg, int errorBg) {
        displayImage(uri, imageView, defaultBg, errorBg, ImageLoader.Type.TYPE_ROUNDCIRCLE, true);
    }

    public void displayRoundCircleTop(String uri, ImageView imageView, int defaultBg, int errorBg) {
        displayImage(uri, imageView, defaultBg, errorBg, ImageLoader.Type.TYPE_ROUNDCIRCLE_TOP, true);
    }

    /**
     * All display variants funnel here. Calls are serialized on this instance and forwarded to
     * ImageLoaderUtils with the default background.
     */
    public synchronized void displayImage(String uri, ImageView imageView, int defaultBg, int errorBg, ImageLoader.Type type, boolean interceptAnim) {
        ImageLoaderUtils.getInstance().displayImage(uri, imageView, defaultBg);
    }

    /**
     * Drops the singleton. The next getInstance builds a new instance with its own request queue.
     */
    public void reset() {
        if (instance != null) {
            instance.requestQueue.stop();
        }
        instance = null;
    }
}
