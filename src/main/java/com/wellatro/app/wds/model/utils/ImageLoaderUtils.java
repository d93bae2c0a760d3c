/*
 * Wraps the shared Universal Image Loader behind a lazily created singleton and builds fresh
 * display options on each call. The display methods show the given placeholder while loading, for
 * an empty URI and on failure. They decode as RGB_565 with EXIF orientation applied, cache in
 * memory, and queue the request on the loader asynchronously. The listener variants also let the
 * caller choose disk caching and observe progress. loadBitmap instead decodes synchronously with
 * options from getDisplayOptions, which never caches on disk. As the library requires, the
 * ImageLoader must be initialised with a configuration before any of these methods run.
 */
package com.wellatro.app.wds.model.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private static ImageLoaderUtils instance = null;
	
	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists. The inner
	 * test stops two threads that both saw null from each creating an instance.
	 */
	public static ImageLoaderUtils getInstance(){
		if(instance == null){
			synchronized (ImageLoaderUtils.class) {
				if(instance == null){
					instance = new ImageLoaderUtils();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Blocks the calling thread until the bitmap is decoded or loading fails, and caches the
	 * result in memory only.
	 */
	public Bitmap loadBitmap(String url){
		return imageLoader.loadImageSync(url, getDisplayOptions());
	}
	
	public void displayImage(String url , ImageView imageView, int defaultResId ){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId)
		.showImageForEmptyUri(defaultResId)
        .showImageOnFail(defaultResId)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		// Passing false to ImageViewAware makes the loader size the decode from the view's layout
		// parameters rather than checking its actual measured size.
		imageLoader.displayImage(url, new ImageViewAware(imageView, false), options);
	}
	
	public void displayImageWithListener(String url, ImageView imageView, int defaultResId, boolean cacheOnDisk, ImageLoadingListener listener ){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId)
		.showImageForEmptyUri(defaultResId)
        .showImageOnFail(defaultResId)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .cacheInMemory(true)
        .cacheOnDisk(cacheOnDisk)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		imageLoader.displayImage(url, new ImageViewAware(imageView, false), options, listener);
	}
	
	/**
	 * Reassigned on every getDisplayOptions call, so each call returns a newly built options
	 * object.
	 */
	DisplayImageOptions options;
	public DisplayImageOptions getDisplayOptions(){
		options = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .cacheInMemory(true)
        .cacheOnDisk(false)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		return options;
	}
	
	public void displayImageWithListenerAlt(String url, ImageView imageView, int defaultResId, boolean cacheOnDisk, ImageLoadingListener listener ){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId)
		.showImageForEmptyUri(defaultResId)
        .showImageOnFail(defaultResId)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .cacheInMemory(true)
        .cacheOnDisk(cacheOnDisk)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		imageLoader.displayImage(url, new ImageViewAware(imageView, false), options, listener);
	}
	
}
