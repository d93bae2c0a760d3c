/*
 * Application subclass that, in onCreate, stores itself in a static field, caches package name and
 * screen metrics statically, opens a private SharedPreferences, then sets up analytics, the log
 * switch and ImageLoader. The static helpers read those fields, so before onCreate they yield 0,
 * "" or null. The instance methods read and write boolean flags for first launch and guide tips;
 * setters do nothing and getters return their default while prefs is null.
 */
package com.wellatro.app.wds;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.multidex.MultiDex;

import cn.torvovio.framework.activity.AppManager;
import com.wellatro.app.wds.model.third.analytics.AnalyticsHelper;
import com.wellatro.app.wds.model.utils.LogUtils;

import com.wellatro.app.wds.session.AppCache;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;

public class App extends Application {

    private SharedPreferences prefs;

    /**
     * Set in onCreate; every static helper that uses it guards against null.
     */
    private static App instance;
    public static float density;

    public static int screenWidth;

    public static int screenHeight;

    public static String packageName = "";

    /**
     * Integer division: a width of 1081 gives 540.
     */
    public static int getHalfScreenWidth() {
        return screenWidth / 2;
    }

    /**
     * Gives "" when the instance is not yet set or the lookup throws.
     */
    public static String getResString(int resId) {
        try {
            if (instance != null)
                return instance.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * For example 10 dp at density 3.0 gives 30.0; before onCreate density is 0, so the result is
     * 0.
     */
    public static float dpToPx(int dp) {
        return dp * density;
    }

    public static App getInstance() {
        return instance;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        // Fills the width lazily if it is still 0 when an instance exists.
        if (screenWidth <= 0 && getInstance() != null) {
            screenWidth = getInstance().getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        AppManager.getInstance().finishAll();
    }

    /**
     * 是否第一次启动
     *
     * @param isFirstLauncher
     */
    public void setFirstLaunch(boolean isFirstLauncher) {
        if (prefs != null) {
            // commit writes synchronously; the key must match the one read by isFirstLaunch.
            prefs.edit().putBoolean("first_luncher_v20", isFirstLauncher).commit();
        }
    }

    /**
     * 是否显示项目列表页新手
     *
     * @param isHasShow
     */
    public void setHasShowTipsMain(boolean isHasShow) {
        if (prefs != null) {
            prefs.edit().putBoolean("has_show_tips_main", isHasShow).commit();
        }
    }

    /**
     * 是否项目详情页新手引导
     */
    public void setHasShowTipsTopicDetail(boolean isHasShow) {
        if (prefs != null) {
            prefs.edit().putBoolean("has_show_tips_topic_detail", isHasShow).commit();
        }
    }

    /**
     * 程序是否在前台
     *
     * @return
     */
    public boolean isInForeground() {
        // Foreground here means AppManager still holds at least one activity.
        return !AppManager.getInstance().isEmpty();
    }

    /**
     * 是否授权中心引导
     *
     * @param isHasShow
     */
    public void setHasShowTipsAuthinfo(boolean isHasShow) {
        if (prefs != null) {
            prefs.edit().putBoolean("has_show_tips_authinfo", isHasShow).commit();
        }
    }

    /**
     * 是否显示支持者主页新手引导
     */
    public void setHasShowTipsSupporter(boolean isHasShow) {
        if (prefs != null) {
            prefs.edit().putBoolean("has_show_tips_supporter", isHasShow).commit();
        }
    }

    /**
     * 是否显示粉丝列表新手引导
     */
    public void setHasShowTipsFans(boolean isHasShow) {
        if (prefs != null) {
            prefs.edit().putBoolean("has_show_tips_fans", isHasShow).commit();
        }
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstLaunch(false) is stored.
        return prefs != null ? prefs.getBoolean("first_luncher_v20", true) : true;
    }

    /**
     * 是否显示支持确认页新手引导
     */
    public void setHasShowTipsConfirm(boolean isHasShow) {
        if (prefs != null) {
            prefs.edit().putBoolean("has_show_tips_confirm", isHasShow).commit();
        }
    }

    /**
     * 是否显示项目列表页新手引导
     *
     * @return
     */
    public boolean isHasShowTipsMain() {
        // The tip getters default to false, meaning the guide has not been shown yet.
        return prefs != null ? prefs.getBoolean("has_show_tips_main", false) : false;
    }

    /**
     * 是否显示项目详情页新手引导
     *
     * @return
     */
    public boolean isHasShowTipsTopicDetail() {
        return prefs != null ? prefs.getBoolean("has_show_tips_topic_detail", false) : false;
    }

    /**
     * 是否显示授权中心新手引导
     *
     * @return
     */
    public boolean isHasShowTipsAuthinfo() {
        return prefs != null ? prefs.getBoolean("has_show_tips_authinfo", false) : false;
    }

    /**
     * 是否显示支持者主页新手引导
     *
     * @return
     */
    public boolean isHasShowTipsSupporter() {
        return prefs != null ? prefs.getBoolean("has_show_tips_supporter", false) : false;
    }

    /**
     * 是否显示粉丝列表新手引导
     *
     * @return
     */
    public boolean isHasShowTipsFans() {
        return prefs != null ? prefs.getBoolean("has_show_tips_fans", false) : false;
    }

    /**
     * 是否显支持确认页新手引导
     *
     * @return
     */
    public boolean isHasShowTipsConfirm() {
        return prefs != null ? prefs.getBoolean("has_show_tips_confirm", false) : false;
    }

    /**
     * 初始化ImageLoader
     */
    public void initImageLoader() {
        // 设置缓存的大小
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

        // Cache directory lives on external storage under AppCache's path; mkdirs also creates
        // missing parents and its result is not checked.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), AppCache.imageLoaderDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 创建配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCache(createDiskCache(cacheDir))
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(cacheSize)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .build();
        //初始化
        ImageLoader.getInstance().init(config);
    }

    /**
     * Size-limited disk cache in cacheDir; null lets the builder use its default disk cache.
     */
    private DiskCache createDiskCache(File cacheDir) {
        try {
            // Caps the disk cache at 50 MB, matching diskCacheSize in the builder, and names files
            // by a hash of the image URI.
            return new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //fix 64k方法数限制
        MultiDex.install(this);

        // The instance and metrics are set before analytics and ImageLoader start, so code they
        // trigger can already use the static helpers.
        instance = this;
        // Preferences file is named after the package and private to the app.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        //设置包名
        packageName = getPackageName();
        //设置density
        density = getResources().getDisplayMetrics().density;
        //设置宽、高
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        //统计初始化
        AnalyticsHelper.init(this, true);
        // The switch always reports false, so LogUtils is told logging is disabled.
        LogUtils.setLogSwitch(new LogUtils.LogSwitch() {
            @Override
            public boolean isEnabled() {
                return false;
            }
        });
        //ImageLoader初始化
        initImageLoader();

    }


}
