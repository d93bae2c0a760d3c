package com.wellatro.app.wds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import com.google.gson.JsonObject;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.third.wechat.WechatHelper;
import com.wellatro.app.wds.model.utils.ScreenshotUtils;
import com.wellatro.app.wds.session.AppCache;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Drives the app under Robolectric as Android would: the backend stand-in serves the API, answers
 * are delivered on the paused main looper, and activities the app starts are started in turn.
 */
public final class AppDriver {
    private static Backend backend;

    /** Intents of activities outside the app (browser, market, share) seen by {@link #follow}. */
    public static final List<Intent> outside = new ArrayList<>();

    /** Activities started here, with their controllers, so the one left behind is paused and resumed as Android does. */
    private static final Map<Activity, ActivityController<? extends Activity>> live = new HashMap<>();

    private AppDriver() {
    }

    /**
     * The backend stand-in (one per JVM), with API.HOST pointed at it, and WeChat's sign-in
     * service (https://api.weixin.qq.com) routed to it inside this run.
     */
    public static Backend backend() {
        if (backend == null) {
            backend = Backend.start();
        }
        API.HOST = API.getHost(backend.url());
        System.setProperty("wds.wechat.host", backend.url());
        routeWechat();
        return backend;
    }

    /**
     * A fresh start for a test: the stand-in is pointed at, nobody is logged in, nothing was started,
     * and WechatHelper is dropped: it keeps the IWXAPI made with the first activity it was given, which
     * in this JVM may be an earlier test's, so WeChat's answers would not reach this test's app.
     */
    public static Backend reset() {
        Backend b = backend();
        AppCache.setUserInfo(null, false);
        outside.clear();
        live.clear();
        try {
            Field wechat = WechatHelper.class.getDeclaredField("instance");
            wechat.setAccessible(true);
            wechat.set(null, null);
            WechatHelper.unionId = null; // a fresh start: no WeChat sign-in in this process yet
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return b;
    }

    /** The form fields of the last request the stand-in got on path (there must be one). */
    public static Map<String, String> last(String path) {
        List<Map<String, String>> l = backend.requests(path);
        if (l.isEmpty()) throw new AssertionError("nothing sent to " + path);
        return l.get(l.size() - 1);
    }

    /** A new user of the stand-in: a copy of user `of` with this id and phone, no third-party bindings, without the fields dropped. */
    public static JsonObject copyUser(String of, String id, String mobile, String... drop) {
        synchronized (backend) {
            JsonObject u = backend.store.users.get(of).deepCopy();
            u.addProperty("id", id);
            u.addProperty("mobile", mobile);
            u.add("third", new JsonObject());
            for (String field : drop) u.remove(field);
            backend.store.users.put(id, u);
            return u;
        }
    }

    /** No user of the stand-in has this third-party login (weixin, qq, weibo) bound any more. */
    public static void unbindEverywhere(String key) {
        synchronized (backend) {
            for (JsonObject u : backend.store.users.values()) u.getAsJsonObject("third").remove(key);
        }
    }

    /** External storage as on a device with its card in (Robolectric starts each test without it mounted). */
    public static void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the steps while a plain file stands where the app's screenshot folder should be, so no screenshot can be written. */
    public static void withScreenshotsUnwritable(Runnable steps) throws IOException {
        File dir = new File(ScreenshotUtils.getScreenshotDir(RuntimeEnvironment.getApplication()));
        File kept = new File(dir.getPath() + ".kept");
        if (!dir.renameTo(kept) || !dir.createNewFile()) throw new IOException("screenshot folder not replaced: " + dir);
        try {
            steps.run();
        } finally {
            if (!dir.delete() || !kept.renameTo(dir)) throw new IOException("screenshot folder not restored: " + dir);
        }
    }

    /** Logs the stand-in's user in as the app keeps a login (the user and token in AppCache). */
    public static UserInfo login(String userId) {
        UserInfo user = UserInfo.parse(backend().session(userId));
        AppCache.setUserInfo(user);
        return user;
    }

    private static void routeWechat() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!"api.weixin.qq.com".equals(u.getHost())) {
                        throw new IOException("no network in this run: " + u.getHost());
                    }
                    return new URL(System.getProperty("wds.wechat.host") + u.getFile().substring(1)).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set once in the JVM; the host is read from the system property on each call
        }
    }

    /** Runs what the main looper gets until it has been quiet for a while (network answers included). */
    public static void settle() {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15_000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            main.idle();
            main.poll(100);
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
        main.idle();
    }

    /** Advances the main looper's clock by ms, in steps, settling after each. */
    public static void advance(long ms) {
        for (long t = 0; t < ms; t += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, ms - t)));
            settle();
        }
    }

    /** Starts an activity of the app the way the system would, and settles. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        live.put(c.get(), c);
        settle();
        return c.get();
    }

    /**
     * Starts each activity of the app that was asked for since the last call, in order (pausing the
     * one it covers, when started here), and returns the last one (or current when none was asked
     * for). Others go to {@link #outside}.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) {
        Intent next;
        while ((next = nextStarted()) != null) {
            String cls = next.getComponent() != null ? next.getComponent().getClassName() : null;
            if (cls == null || !cls.startsWith(RuntimeEnvironment.getApplication().getPackageName())) {
                outside.add(next);
                continue;
            }
            if (live.containsKey(current)) live.get(current).pause();
            try {
                current = start((Class<? extends Activity>) Class.forName(cls), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /** Follows (see {@link #follow}) and returns the fragment of this class on the activity reached; fails when none. */
    public static <T extends Fragment> T opened(Activity from, Class<T> cls) {
        return Views.fragment(follow(from), cls);
    }

    /** The top activity has finished (or back was pressed on it): it goes away and `to` comes back. */
    public static void back(Activity top, Activity to) {
        live.remove(top).pause().stop().destroy();
        live.get(to).resume();
        settle();
    }

    /** Destroys the screens that have finished, as Android does (their receivers go with them). */
    public static void closeFinished() {
        live.entrySet().removeIf(e -> e.getKey().isFinishing() && e.getValue().pause().stop().destroy() != null);
    }

    /** The next activity the app asked to start (taken from the queue), or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Forgets the activities asked for so far, without starting them. */
    public static void drainStarted() {
        while (nextStarted() != null) {
            // screens that a screen starts by itself are not followed
        }
    }

    /** Writes a small PNG to file, as a camera or gallery leaves one. */
    public static File writeImage(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Picks a photo in the app's camera/album chooser (the latest dialog) and hands the result back
     * through onActivityResult as Android would: the album gives a new file's uri, the camera writes
     * the file where EXTRA_OUTPUT points; a crop request (if the app asks for one) is answered OK.
     * Returns the intents the app started for a result: the pick's, then the crop's (null if none).
     */
    public static Intent[] pickPhoto(Activity a, boolean camera) throws IOException {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(camera ? 0 : 1);
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Intent data = null;
        if (camera) {
            Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writeImage(new File(out.getPath()));
        } else {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + System.nanoTime() + ".png");
            data = new Intent().setData(Uri.fromFile(writeImage(f)));
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
        settle();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        if (crop != null) shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
        settle();
        return new Intent[]{pick.intent, crop == null ? null : crop.intent};
    }
}
