package com.wellatro.app.wds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.session.AppCache;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Drives the app under Robolectric as Android would: the backend stand-in serves the API, answers
 * are delivered on the paused main looper, and activities the app starts are started in turn.
 */
public final class AppDriver {
    private static Backend backend;

    /** Intents of activities outside the app (browser, market, share) seen by {@link #follow}. */
    public static final List<Intent> outside = new ArrayList<>();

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

    /** A fresh start for a test: the stand-in is pointed at, nobody is logged in, nothing was started. */
    public static Backend reset() {
        Backend b = backend();
        AppCache.setUserInfo(null, false);
        outside.clear();
        return b;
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
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Starts each activity of the app that was asked for since the last call, in order, and
     * returns the last one (or current when none was asked for). Others go to {@link #outside}.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            String cls = next.getComponent() != null ? next.getComponent().getClassName() : null;
            if (cls == null || !cls.startsWith(RuntimeEnvironment.getApplication().getPackageName())) {
                outside.add(next);
                continue;
            }
            try {
                current = start((Class<? extends Activity>) Class.forName(cls), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }
}
