/*
 * requestAd sends the ad request with statistic fields and screen size. The response picks a fresh
 * or stored SplashAdItem, then loadGifAd (Glide) or loadImageAd (image loader) adds a SplashAdView
 * to the container. Only a successful image load starts the one-second countdown and calls
 * onAdLoaded. The countdown's end and the skip label both call onCountdownFinished. Every failure
 * goes through notifyErrorDelayed, which holds the error until skipSecond seconds after requestAd.
 * release stops the timer and drops activity and container, which the timer and response paths
 * check before touching the UI.
 */
package com.wellatro.app.wds.model.ad.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.model.request.StatisticParams;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.session.AppCache;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public final class SplashAdLoader {
    public static final String TAG = SplashAdLoader.class.getSimpleName();
    private Activity activity;
    private SplashAdListener listener;
    private ViewGroup container;
    private SplashAdItem adItem;
    private SplashAdView adView;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds still to show on the skip label; each startCountdown resets it from skipSecond, and
     * it is counted below zero to end the countdown.
     */
    private int remainingSecond = 3;
    /**
     * Defaults to 3 and is replaced by the ad item's value before any image load, which also
     * changes how long errors are held.
     */
    private int skipSecond = 3; // 可以从广告信息中获取
    /**
     * Set by requestAd; notifyErrorDelayed measures elapsed time from it.
     */
    private long startTime;

    /**
     * The image reports a click; the skip label ends the splash as the countdown's end does. Clicks
     * on the root fall to default and are ignored here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_ad:
                    if (listener != null) {
                        listener.onAdClicked(adItem);
                    }
                    break;
                case R.id.tv_skip:
                    // The timer is cancelled before reporting so that it stops scheduling ticks
                    // once the user has skipped.
                    stopCountdown();
                    if (listener != null) {
                        listener.onCountdownFinished();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public SplashAdLoader(Activity act, ViewGroup container, SplashAdListener listener) {
        this.activity = act;
        this.container = container;
        this.listener = listener;
    }

    private void updateSkipSecond(int remainingSecond) {
        if (adView != null) {
            adView.setSkipSecond(remainingSecond);
        }
    }

    private void loadGifAd(String url) {

        adView = new SplashAdView(activity);
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(clickListener);
        container.addView(adView);

        adView.setVisibility(View.VISIBLE);
        // SOURCE makes Glide keep the original downloaded data in its disk cache rather than
        // resized results.
        Glide.with(activity)
                .load(url)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false from either callback leaves Glide to put the drawable, or
                    // its error handling, into the target itself.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (resource != null) {
                            adView.setVisibility(View.VISIBLE);

                            startCountdown();
                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                        } else {
                            notifyErrorDelayed("Load image null");
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        notifyErrorDelayed(e.toString());
                        return false;
                    }
                })
                .into(adView.getIvAd());

    }

    private void loadImageAd(String url) {
        adView = new SplashAdView(activity);
        // The view stays hidden until onLoadingComplete delivers a bitmap, so a cancelled, failed
        // or empty load never shows the ad.
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(clickListener);
        container.addView(adView);

        ImageLoaderUtils.getInstance().displayImageWithListenerAlt(url, adView.getIvAd(), 0, true, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                notifyErrorDelayed("Load image cancel");

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                if (bitmap != null) {
                    adView.setVisibility(View.VISIBLE);

                    startCountdown();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else {
                    notifyErrorDelayed("Load image null");
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                // Failure types not listed leave errMsg null, and it is passed to onAdError as
                // null.
                String errMsg = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        errMsg = App.getInstance().getString(R.string.image_error1);
                        break;
                    case DECODING_ERROR:
                        errMsg = App.getInstance().getString(R.string.image_error2);
                        break;
                    case NETWORK_DENIED:
                        errMsg = App.getInstance().getString(R.string.image_error3);
                        break;
                    case OUT_OF_MEMORY:
                        errMsg = App.getInstance().getString(R.string.image_error4);
                        break;
                    case UNKNOWN:
                        errMsg = App.getInstance().getString(R.string.image_error5);
                        break;
                    default:
                        break;
                }
                notifyErrorDelayed(errMsg);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
        });
    }

    private void startCountdown() {

        // Example with skipSecond 3: ticks at 0, 1, 2 and 3 s show 3, 2, 1 and 0. After showing 0
        // the value drops to -1, the task is cancelled and onCountdownFinished fires, about three
        // seconds after the start.
        remainingSecond = skipSecond;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks run on the Timer's own thread, so the label update is posted to the UI
                // thread. Ticks after release() or while the activity finishes are dropped.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSkipSecond(remainingSecond);
                        remainingSecond--;

                        Log.v(TAG, "second : " + remainingSecond);

                        if (remainingSecond < 0) {
                            // Only this task is cancelled; the Timer and its thread live on until
                            // stopCountdown.
                            timerTask.cancel();

                            if (listener != null) {
                                listener.onCountdownFinished();
                            }
                        }
                    }

                });
            }
        };

        // A timer left by an earlier countdown is reused; stopCountdown nulls it, so a later call
        // makes a new one.
        if (timer == null) {
            timer = new Timer();
        }

        timer.schedule(timerTask, 0, 1000);
    }

    private void notifyErrorDelayed(final String errMsg) {
        // Example with skipSecond 3: a failure 1200 ms after requestAd is reported 1800 ms later,
        // and one at 3500 ms is reported at once. The new Handler binds to the calling thread's
        // Looper, which that thread must have.
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime >= skipSecond * 1000) {
            notifyError(errMsg);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyError(errMsg);
                }
            }, skipSecond * 1000 - elapsedTime);
        }
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void notifyError(String errMsg) {
        if (listener != null) {
            listener.onAdError(errMsg);
        }
    }

    public void requestAd() {
        // Errors are timed from this moment; until it is set, startTime is 0 and any error would
        // be reported at once.
        startTime = System.currentTimeMillis();

        StatisticParams params = StatisticParams.create();
        params.setUserId(AppCache.getUserId());
        HashMap<String, String> map = params.toMap();
        // Screen width and height are sent as decimal strings alongside the statistic fields.
        map.put("screen_width", "" + App.getScreenWidth());
        map.put("screen_height", "" + App.getScreenHeight());

        API.sendAdRequest(TAG, "main/advert", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "onErrorResponse :" + error);
                notifyErrorDelayed(error.getMessage());
            }

            @Override
            public void onResponse(BaseInfo info) {
                Log.v(TAG, "onResponse");

                // On a failed response adItem keeps its previous value, which is null on the first
                // request.
                if (info.isSuccess()) {
                    adItem = SplashAdItem.parse(info.getData());
                }

                // A fresh item without a valid image URL, or outside its window, is replaced by
                // the stored copy. A usable fresh item overwrites the stored copy for later
                // launches.
                if (adItem == null || !URLUtil.isValidUrl(adItem.getPic()) || !adItem.isValidDate()) {
                    adItem = SplashAdItem.fromDisk();
                } else {
                    adItem.saveToDisk();
                }

                // Rechecks whichever item was chosen, since the stored copy may be missing or lack
                // a valid URL.
                if (adItem == null || !URLUtil.isValidUrl(adItem.getPic()) || !adItem.isValidDate()) {
                    notifyErrorDelayed("Invalid image url");
                } else {
                    skipSecond = adItem.getSkipSecond();

                    // release() may have run before the response arrived; then no view is built
                    // and no error is reported.
                    if (activity == null || container == null) {
                        return;
                    }
                    // 判断是否是gif图片
                    boolean isgif = adItem.getPic().toLowerCase().endsWith("gif");
                    // The test is a lowercase suffix check on the whole URL, so ".../a.GIF" goes
                    // to Glide while ".../a.gif?x=1" goes to the image loader.
                    if (isgif) {
                        loadGifAd(adItem.getPic());
                    } else {
                        loadImageAd(adItem.getPic());
                    }
                }
            }
        });
    }

    public void release() {
        // Leaves listener and adView in place, so an error post already queued by
        // notifyErrorDelayed still reaches the listener.
        stopCountdown();

        activity = null;
        container = null;
    }
}
