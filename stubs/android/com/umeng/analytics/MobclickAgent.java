// Stand-in for the Umeng analytics SDK's MobclickAgent. Nothing is sent anywhere: each page start
// and end, resume and pause is kept in memory, in order ("pageStart:<page>", "pageEnd:<page>",
// "resume:<context class>", "pause:<context class>"), so a test can read them (getEvents,
// clearEvents).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<String>();
    private static boolean debugMode;
    private static boolean activityDurationTrack = true;

    /** For tests: the events recorded so far. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /** For tests: forgets the events recorded so far. */
    public static synchronized void clearEvents() {
        events.clear();
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static synchronized void onResume(Context context) {
        events.add("resume:" + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        events.add("pause:" + context.getClass().getName());
    }

    public static synchronized void onPageStart(String pageName) {
        events.add("pageStart:" + pageName);
    }

    public static synchronized void onPageEnd(String pageName) {
        events.add("pageEnd:" + pageName);
    }
}
