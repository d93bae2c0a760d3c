package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.activity.ActiveDetailActivity;
import com.wellatro.app.wds.ui.activity.DeeplinkActivity;
import com.wellatro.app.wds.ui.activity.GuideActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.ProjectDetailActivity;
import com.wellatro.app.wds.ui.activity.SplashActivity;
import com.wellatro.app.wds.ui.dialog.common.CommonDialog;
import com.wellatro.app.wds.ui.fragment.GuideFragment;
import com.wellatro.app.wds.ui.fragment.home.HomeFragment;
import com.wellatro.app.wds.ui.fragment.login.ThirdLoginFragment;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.fragment.reward.ProjectCategoryFragment;
import com.wellatro.app.wds.ui.fragment.my.OtherUserInfoFragment;
import com.wellatro.app.wds.ui.view.ViewGuide;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start and the start & navigation jobs, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartNavigationJobsTest {
    /**
     * From AppDriver.reset before each test; its recorded requests and store are read and changed.
     */
    private Backend backend;
    /**
     * Cast to App for the first-launch flag.
     */
    private App app;

    @Before
    public void setUp() {
        backend = AppDriver.reset();
        app = (App) RuntimeEnvironment.getApplication();
    }

    // ---- jobs ----

    @Test
    public void firstLaunchGuidePager() {
        // Forces the flag so the guide shows its pager instead of forwarding.
        app.setFirstLaunch(true);
        GuideActivity guide = AppDriver.start(GuideActivity.class, launcher());
        GuideFragment pager = (GuideFragment) fragmentIn(guide, R.id.rootView);
        ViewPager viewPager = pager.getView().findViewById(R.id.viewPager);
        ViewGroup dots = pager.getView().findViewById(R.id.ll_dots);
        View start = pager.getView().findViewById(R.id.view_start);
        // Four pages, four dots with the first selected, the start view hidden, and the flag
        // already cleared by showing the guide once.
        assertEquals(4, viewPager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertDot(dots, 0);
        assertEquals(View.GONE, start.getVisibility());
        assertFalse(app.isFirstLaunch());

        // Index 3 is the last page; only there does the start view appear.
        viewPager.setCurrentItem(3);
        AppDriver.settle();
        assertDot(dots, 3);
        assertEquals(View.VISIBLE, start.getVisibility());
        // Found by title among the pager's children, since only the pages the adapter has made are
        // children and their order need not match the index.
        ViewGuide last = page(viewPager, app.getString(ViewGuide.titleResIds[3]));
        last.findViewById(R.id.tv_start).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(AppDriver.follow(guide) instanceof SplashActivity);

        // a later launch goes straight to the splash
        GuideActivity again = AppDriver.start(GuideActivity.class, launcher());
        // The flag was cleared above, so this launch finishes at once without a fragment and
        // starts the splash.
        assertTrue(again.isFinishing());
        assertNull(fragmentIn(again, R.id.rootView));
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashAdWithSkipAndCountdown() {
        // Baselines, so exactly one new report and one new advert request are expected from this
        // start.
        int reports = backend.requests("comm/statistics").size();
        int adverts = backend.requests("main/advert").size();
        SplashActivity splash = AppDriver.start(SplashActivity.class, new Intent());
        List<Map<String, String>> stats = backend.requests("comm/statistics");
        assertEquals(reports + 1, stats.size());
        // The report has type "0".
        assertEquals("0", stats.get(stats.size() - 1).get("type"));
        assertEquals(adverts + 1, backend.requests("main/advert").size());

        // Waits for the ad's own skip label to show and returns it; it starts with 跳过.
        TextView skip = until(() -> adSkip(splash) != null && adSkip(splash).getVisibility() == View.VISIBLE,
                () -> adSkip(splash));
        assertTrue(skip.getText().toString().startsWith("跳过"));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_ad).getVisibility());
        // The countdown runs to its end, leaving the label ending in 0, and the splash moves on to
        // the main screen.
        until(splash::isFinishing, () -> null);
        assertTrue(skip.getText().toString().endsWith("0"));
        assertTrue(AppDriver.follow(splash) instanceof MainActivity);

        // a tap on the label skips the rest of the countdown
        SplashActivity again = splashWithAd();
        // A tap finishes the splash at once without waiting out the count.
        adSkip(again).performClick();
        assertTrue(again.isFinishing());
        assertTrue(AppDriver.follow(again) instanceof MainActivity);
    }

    @Test
    public void splashClosedBeforeAdArrives() {
        // The advert request is still made even though the screen is destroyed before its answer.
        int adverts = backend.requests("main/advert").size();
        synchronized (backend) { // the stand-in answers once the screen has gone
            // The whole lifecycle runs while the backend's monitor is held, so the answer can only
            // arrive after destroy.
            Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().pause().stop().destroy();
        }
        AppDriver.settle(); // no crash on the late answer
        assertEquals(adverts + 1, backend.requests("main/advert").size());
    }

    @Test
    public void openTappedSplashAd() {
        // The store's link is kept and restored in finally so later tests see the ad unchanged.
        String link = backend.store.advert.get("link").getAsString();
        try {
            // an app link opens the main screen with it, which routes on to the project
            setAdLink("wds://project?id=1");
            SplashActivity splash = splashWithAd();
            splash.findViewById(R.id.iv_ad).performClick();
            Intent main = nextStarted();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("wds://project?id=1", main.getDataString());
            AppDriver.start(MainActivity.class, main);
            Intent detail = nextStarted();
            assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("1", detail.getExtras().getString("project_id"));

            // another scheme: the main screen beneath, the link in the browser
            String web = backend.url() + "web/topic1.html";
            // A web link shows the main screen and sends one ACTION_VIEW intent with the link to
            // the browser.
            setAdLink(web);
            splash = splashWithAd();
            splash.findViewById(R.id.iv_ad).performClick();
            assertTrue(AppDriver.follow(splash) instanceof MainActivity);
            assertEquals(1, AppDriver.outside.size());
            assertEquals(Intent.ACTION_VIEW, AppDriver.outside.get(0).getAction());
            assertEquals(web, AppDriver.outside.get(0).getDataString());
        } finally {
            setAdLink(link);
        }
    }

    @Test
    public void switchBottomTabs() {
        // No link: the main screen opens on home.
        MainActivity main = main(null);
        assertTrue(fragmentIn(main, R.id.ll_content) instanceof HomeFragment);
        main.findViewById(R.id.tab_my).performClick();
        AppDriver.settle();
        Fragment my = fragmentIn(main, R.id.ll_content);
        assertTrue(my instanceof MyFragment);
        // Logged out, My shows its logged-out area.
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.ll_login_no).getVisibility());
        main.findViewById(R.id.tab_index).performClick();
        AppDriver.settle();
        assertTrue(fragmentIn(main, R.id.ll_content) instanceof HomeFragment);

        // create: logged out it opens the login hub, logged in the category choice
        main.findViewById(R.id.iv_center).performClick();
        // The centre create button opens the login hub while logged out and the category choice
        // once user 1 is logged in, with home still under it.
        assertTrue(fragmentIn(AppDriver.follow(main), R.id.rootView) instanceof ThirdLoginFragment);
        AppDriver.login("1");
        main.findViewById(R.id.iv_center).performClick();
        assertTrue(fragmentIn(AppDriver.follow(main), R.id.rootView) instanceof ProjectCategoryFragment);
        assertTrue(fragmentIn(main, R.id.ll_content) instanceof HomeFragment);
    }

    @Test
    public void appUpdatePrompt() {
        // setLatestVersion takes the latest version and a second value: 0 gives an optional
        // prompt, 22 a forced one; (0, 0) is restored in finally.
        try {
            // up to date (the manifest's version 21): no prompt
            backend.setLatestVersion(21, 0);
            MainActivity main = main(null);
            // The version check is requested even when no prompt follows.
            assertFalse(backend.requests("main/update_version_info").isEmpty());
            assertNull(prompt());

            // optional: later keeps the app, now opens the download page in the browser
            backend.setLatestVersion(22, 0);
            main = main(null);
            // Optional prompt: the cancel button reads 稍后升级 and the detail holds the release text.
            assertEquals("稍后升级", dialogText(R.id.btn_cancel));
            assertTrue(dialogText(R.id.tv_detail).contains("修复了一些问题"));
            prompt().findViewById(R.id.btn_cancel).performClick();
            assertFalse(main.isFinishing());
            // Another main screen gives a fresh prompt for the other button.
            main = main(null);
            prompt().findViewById(R.id.btn_ok).performClick();
            AppDriver.follow(main);
            // Upgrading opens web/download.html in the browser.
            assertEquals(Intent.ACTION_VIEW, AppDriver.outside.get(0).getAction());
            assertEquals(backend.url() + "web/download.html", AppDriver.outside.get(0).getDataString());

            // forced: cancelling quits the app
            backend.setLatestVersion(22, 22);
            main = main(null);
            // Forced prompt: cancel becomes 退出应用 and finishes the main screen.
            assertEquals("退出应用", dialogText(R.id.btn_cancel));
            prompt().findViewById(R.id.btn_cancel).performClick();
            assertTrue(main.isFinishing());
        } finally {
            backend.setLatestVersion(0, 0);
        }
    }

    @Test
    public void hiddenModeSwitches() {
        try {
            // QQ and Weibo are switched off before the main screen starts so its hidden-mode
            // answer carries them; WeChat stays "1".
            synchronized (backend) {
                backend.store.hiddenMode.addProperty("qq", "0");
                backend.store.hiddenMode.addProperty("weibo", "0");
            }
            MainActivity main = main(null);
            // The cached hidden mode mirrors the answer, and the login hub then hides the QQ and
            // Weibo rows and keeps WeChat.
            assertEquals("0", AppCache.getHiddenMode().getQq());
            assertEquals("1", AppCache.getHiddenMode().getWeixin());
            main.findViewById(R.id.iv_center).performClick();
            View login = fragmentIn(AppDriver.follow(main), R.id.rootView).getView();
            assertEquals(View.GONE, login.findViewById(R.id.relative_qq).getVisibility());
            assertEquals(View.GONE, login.findViewById(R.id.relative_weibo).getVisibility());
            assertEquals(View.VISIBLE, login.findViewById(R.id.relative_wechat).getVisibility());
        } finally {
            // Restored to "1", the value the test assumes they had.
            synchronized (backend) {
                backend.store.hiddenMode.addProperty("qq", "1");
                backend.store.hiddenMode.addProperty("weibo", "1");
            }
        }
    }

    @Test
    public void backgroundLocation() {
        // Clears the cache so the values asserted come only from this fix.
        AppCache.setLocationInfo(null);
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeNetWorkLocation);
        fix.setProvince("浙江省");
        fix.setCity("杭州市");
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        try {
            // This fix is what the location client reports while the main screen starts; it is
            // cleared again in finally.
            LocationClient.setLocation(fix);
            main(null);
            assertEquals("浙江省", AppCache.getLocationInfo().getProvince());
            assertEquals("杭州市", AppCache.getLocationInfo().getCity());
            // Compared with a 1e-9 tolerance as doubles.
            assertEquals(120.15, AppCache.getLocationInfo().getLongitude(), 1e-9);
        } finally {
            LocationClient.setLocation(null);
        }
    }

    @Test
    public void handleAnExternalWdsLink() throws Exception {
        // the app not running (a new process: no screen yet): the link goes on through the guide
        // and the splash, and the main screen then routes it
        java.lang.reflect.Field screens = cn.torvovio.framework.activity.AppManager.class.getDeclaredField("instance");
        // AppManager's static instance is set to null so the app looks as if no screen is open.
        screens.setAccessible(true);
        screens.set(null, null);
        // Not a first launch, so the guide does not show its pager.
        app.setFirstLaunch(false);
        SplashActivity splash = (SplashActivity) deeplink("wds://project?id=2");
        until(splash::isFinishing, () -> null);
        Activity detail = AppDriver.follow(splash);
        assertTrue(detail instanceof ProjectDetailActivity);
        // The project id from the link reaches the detail's extras.
        assertEquals("2", detail.getIntent().getExtras().getString("project_id"));

        // login and ucenter open their pages directly
        assertTrue(fragmentIn(deeplink("wds://login"), R.id.rootView) instanceof ThirdLoginFragment);
        // With an id ucenter shows another user's page; without one, logged in, it shows the
        // user's own My page.
        assertTrue(fragmentIn(deeplink("wds://ucenter?id=2"), R.id.rootView) instanceof OtherUserInfoFragment);
        AppDriver.login("1");
        assertTrue(fragmentIn(deeplink("wds://ucenter"), R.id.rootView) instanceof MyFragment);

        // the rest go through the main screen while the app runs, which routes them
        main(null);
        // Project and topic links go to the main screen as data and come out as detail intents
        // with the id from the link.
        Intent project = viaMain("wds://project?id=2");
        assertEquals(ProjectDetailActivity.class.getName(), project.getComponent().getClassName());
        assertEquals("2", project.getExtras().getString("project_id"));
        Intent topic = viaMain("wds://topic?id=1");
        assertEquals(ActiveDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getExtras().getString("topic_id"));
        Activity my = deeplink("wds://my");
        assertTrue(my instanceof MainActivity);
        assertTrue(fragmentIn(my, R.id.ll_content) instanceof MyFragment);
    }

    @Test
    public void routeALinkOnTheMainScreen() {
        // the page of a web link is its path's last segment
        MainActivity main = main("http://example.org/app/my");
        // The link's last path segment my selects the My tab, and no other screen is started.
        assertTrue(fragmentIn(main, R.id.ll_content) instanceof MyFragment);
        assertNull(nextStarted());
        // a topic or project without an id, or an unknown page, stays on home
        for (String link : new String[] {"wds://topic", "wds://project", "wds://nothing?id=1"}) {
            // Each of these leaves home selected and starts nothing.
            main = main(link);
            assertTrue(fragmentIn(main, R.id.ll_content) instanceof HomeFragment);
            assertNull(link, nextStarted());
        }
        // A topic link with an id starts the topic detail.
        main = main("wds://topic?id=2");
        assertEquals(ActiveDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reLoginAfterSessionExpiry() {
        AppDriver.login("1");
        // User 1's session is expired on the backend, so the My tab's request meets it.
        backend.expireSessions("1");
        MainActivity main = main(null);
        main.findViewById(R.id.tab_my).performClick();
        AppDriver.settle();
        // The app logs the user out and shows the expiry prompt.
        assertFalse(AppCache.isLogin());
        assertEquals("登录已过期，请重新登录", dialogText(R.id.tv_detail));
        prompt().findViewById(R.id.btn_ok_1).performClick();

        Intent relogin = nextStarted();
        assertEquals("wds://login", relogin.getDataString());
        ResolveInfo target = app.getPackageManager().resolveActivity(relogin, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        // Given the resolved class so AppDriver.start gets an explicit intent.
        relogin.setClassName(app, target.activityInfo.name);
        Activity deeplink = AppDriver.start(DeeplinkActivity.class, relogin);
        assertTrue(fragmentIn(AppDriver.follow(deeplink), R.id.rootView) instanceof ThirdLoginFragment);
    }

    // ---- helpers ----

    private Intent launcher() {
        // The launcher intent, as the home screen would send it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private static Fragment fragmentIn(Activity activity, int containerId) {
        // Null when the container holds no fragment, which some assertions rely on.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
    }

    private MainActivity main(String link) {
        // Explicit intent; data is set only when link is non-null.
        Intent intent = new Intent(app, MainActivity.class);
        if (link != null) intent.setData(Uri.parse(link));
        MainActivity main = AppDriver.start(MainActivity.class, intent);
        return main;
    }

    /** Opens a link as the system would: through DeeplinkActivity, then the activities it starts. */
    private Activity deeplink(String link) {
        // DeeplinkActivity must finish itself, and follow returns the screen it started.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(app, DeeplinkActivity.class);
        Activity deeplink = AppDriver.start(DeeplinkActivity.class, intent);
        assertTrue(deeplink.isFinishing());
        return AppDriver.follow(deeplink);
    }

    /** A link DeeplinkActivity hands to the main screen: the screen the main screen then asks for. */
    private Intent viaMain(String link) {
        Activity deeplink = AppDriver.start(DeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, DeeplinkActivity.class));
        // DeeplinkActivity must start the main screen with the unchanged link as data; starting
        // that screen gives the intent returned here.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getDataString());
        AppDriver.start(MainActivity.class, main);
        return nextStarted();
    }

    private void setAdLink(String link) {
        // Changed while holding the backend's monitor, like other store edits.
        synchronized (backend) {
            backend.store.advert.addProperty("link", link);
        }
    }

    private SplashActivity splashWithAd() {
        SplashActivity splash = AppDriver.start(SplashActivity.class, new Intent());
        // Waits until the ad's skip label is visible.
        until(() -> adSkip(splash) != null && adSkip(splash).getVisibility() == View.VISIBLE, () -> null);
        return splash;
    }

    /** The ad view's skip label (the splash layout's own one stays hidden). */
    private static TextView adSkip(SplashActivity splash) {
        View ad = splash.findViewById(R.id.iv_ad);
        // Null until the ad view exists; the label is looked up in the ad's parent.
        return ad == null ? null : ((View) ad.getParent()).findViewById(R.id.tv_skip);
    }

    private static void assertDot(ViewGroup dots, int selected) {
        // Each dot is fetched by id i, so the dots carry ids 0 to n-1; the selected index must
        // show circle_selected and every other dot circle.
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = dots.findViewById(i);
            int res = shadowOf(dot.getDrawable()).getCreatedFromResId();
            assertEquals("dot " + i, i == selected ? R.drawable.circle_selected : R.drawable.circle, res);
        }
    }

    /**
     * Matches the title with contentEquals against each child's text; throws AssertionError when
     * no page matches.
     */
    private static ViewGuide page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v instanceof ViewGuide && title.contentEquals(((TextView) v.findViewById(R.id.tv_title)).getText())) {
                return (ViewGuide) v;
            }
        }
        throw new AssertionError("no page " + title);
    }

    /** The app's latest prompt (loading dialogs come and go beside it). */
    private static CommonDialog prompt() {
        // Keeps the last CommonDialog in show order; null if none was shown.
        CommonDialog last = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CommonDialog) last = (CommonDialog) d;
        }
        return last;
    }

    private static String dialogText(int id) {
        // Fails clearly when there is no prompt before reading the view with this id.
        assertNotNull(prompt());
        return ((TextView) prompt().findViewById(id)).getText().toString();
    }

    /** Settles (real time passes: image loads, the splash countdown's timer) until done, at most 20 s. */
    private static <T> T until(BooleanSupplier done, java.util.function.Supplier<T> result) {
        // Settles rather than advancing the clock, up to 20 s of wall-clock time, then returns
        // result's value.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            AppDriver.settle();
        }
        return result.get();
    }
}
