/*
 * Lazily created singleton that owns a Volley request queue and renders images into ImageViews
 * through Universal Image Loader. The four public display variants differ only in the
 * ImageLoader.Type they pass to displayImage. That method picks a bitmap displayer, layers
 * placeholder and error drawables over shared base options, and hands the request to the library.
 * reset stops the queue and clears the instance, so the next getInstance builds a fresh one with a
 * new queue.
 */
package com.wellatro.app.wds.model.image;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;

public class ImageManager {
    private static ImageManager instance;
    /**
     * Built from the application context and exposed through getRequestQueue; the display methods
     * in this class never use it.
     */
    private RequestQueue requestQueue;

    private ImageManager() {
        requestQueue = Volley.newRequestQueue(App.getInstance());
    }

    public static ImageManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each building an instance.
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
     * All display variants funnel here. Calls are serialized on this instance. The loaded image is
     * drawn round for TYPE_CIRCLE and with rounded corners for TYPE_ROUNDCIRCLE; errorBg shows
     * when loading fails.
     */
    public synchronized void displayImage(String uri, ImageView imageView, int defaultBg, int errorBg, ImageLoader.Type type, boolean interceptAnim) {
        // Stays in place for TYPE_NORMAL and also for TYPE_ROUNDCIRCLE_TOP, which has no branch
        // below, so both draw the bitmap unshaped.
        BitmapDisplayer displayer = new SimpleBitmapDisplayer();
        if (type == ImageLoader.Type.TYPE_CIRCLE) {
            displayer = new CircleBitmapDisplayer();
        } else if (type == ImageLoader.Type.TYPE_ROUNDCIRCLE) {
            // The corner radius is the dp_4 dimension converted to pixels for the view's screen
            // density; this branch reads imageView, so it needs a non-null view.
            displayer = new RoundedBitmapDisplayer(imageView.getResources().getDimensionPixelSize(R.dimen.dp_4));
        }
        // cloneFrom copies the shared defaults first, so the later calls override only the
        // placeholder, empty-URI and failure images, disk caching and the displayer. Because empty
        // URIs use defaultBg, a null or empty uri leaves the loading placeholder showing.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderUtils.getInstance().getDisplayOptions())
                .showImageOnLoading(defaultBg)
                .showImageForEmptyUri(defaultBg)
                .showImageOnFail(errorBg)
                .cacheOnDisk(true)
                .displayer(displayer)
                .build();
        // The fully qualified name is needed because this package's own ImageLoader class shadows
        // the library's class of the same name.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView, false), options);
    }

    /**
     * Acts on the shared instance rather than on this object. The current queue is stopped before
     * the instance is dropped, and a caller still holding the old instance keeps its stopped
     * queue.
     */
    public void reset() {
        if (instance != null) {
            instance.requestQueue.stop();
        }
        instance = null;
    }
}
