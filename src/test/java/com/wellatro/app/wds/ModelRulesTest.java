/*
 * Checks three rules under the app's screens, under Robolectric: how links are parsed and routed
 * to screens, how ResponseUtil.parseArray builds typed items from a JSON array, and how
 * PreferencesCookieStore keeps cookies. The link tests start an activity whose intent data is the
 * link, then read where the app went through AppDriver.follow, which starts the app's own
 * activities and puts any other intent in AppDriver.outside, or through nextStarted, which takes
 * the next queued start without running it. Each link test calls AppDriver.reset first, so
 * activities, outside intents and logins left by earlier tests do not count.
 */
package com.wellatro.app.wds;

import static com.wellatro.app.wds.AppDriver.drainStarted;
import static com.wellatro.app.wds.AppDriver.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.wellatro.app.wds.api.PreferencesCookieStore;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.ad.splash.SplashAdItem;
import com.wellatro.app.wds.model.ad.splash.SplashAdListener;
import com.wellatro.app.wds.model.deeplink.DeeplinkParser;
import com.wellatro.app.wds.ui.activity.DeeplinkActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.ProjectDetailActivity;
import com.wellatro.app.wds.ui.activity.SplashActivity;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules under the jobs: the wds:// link parse, typed list parsing, the kept cookie store. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * An explicit intent for cls carrying uri as its data, as a link reaches the app.
     */
    private static Intent link(Class<?> cls, String uri) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).setData(Uri.parse(uri));
    }

    @Test
    public void deeplinkWithPageAndIdOpensItsScreen() {
        AppDriver.reset();
        String id = "1";
        MainActivity main = AppDriver.start(MainActivity.class, link(MainActivity.class, "wds://project?id=" + id));
        // follow starts the screen MainActivity asked for while handling the link, and the link's
        // id must arrive as the project_id extra.
        Activity next = AppDriver.follow(main);
        assertTrue(next instanceof ProjectDetailActivity);
        assertEquals(id, next.getIntent().getExtras().getString("project_id"));

        // A page with no id is handled inside MainActivity by swapping its content fragment rather
        // than by starting another screen.
        main = AppDriver.start(MainActivity.class, link(MainActivity.class, "wds://my"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof MyFragment);

        // DeeplinkActivity: "ucenter" with id opens that user's page (in DetailActivity)
        drainStarted();
        // The start queue was drained just before, so the one entry read below is what this link
        // asked for; DeeplinkActivity finishes itself, so its target is taken from the queue
        // instead of being followed.
        DeeplinkActivity dl = AppDriver.start(DeeplinkActivity.class, link(DeeplinkActivity.class, "wds://ucenter?id=3"));
        assertTrue(dl.isFinishing());
        Intent user = nextStarted();
        assertNotNull(user);
        assertEquals("com.wellatro.app.wds.ui.activity.DetailActivity", user.getComponent().getClassName());
    }

    @Test
    public void deeplinkWithoutPageOnlyLaunchesTheApp() {
        AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, link(MainActivity.class, "wds://?id=5"));
        drainStarted();
        assertEquals(MainActivity.class, AppDriver.follow(main).getClass());
        // With no page in the link, the main screen keeps its home fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_content)
                instanceof com.wellatro.app.wds.ui.fragment.home.HomeFragment);

        DeeplinkActivity dl = AppDriver.start(DeeplinkActivity.class, link(DeeplinkActivity.class, "wds://?id=5"));
        assertTrue(dl.isFinishing());
        Intent launch = nextStarted();
        assertNotNull(launch);
        String cls = launch.getComponent().getClassName();
        // The link is handed on unchanged to the app's entry screen, which may be either of two
        // classes.
        assertTrue(cls, cls.endsWith(".MainActivity") || cls.endsWith(".GuideActivity"));
        assertEquals("wds://?id=5", String.valueOf(launch.getData()));
    }

    @Test
    public void splashAdLinkOfAnotherSchemeOpensOutside() throws Exception {
        AppDriver.reset();
        SplashActivity splash = AppDriver.start(SplashActivity.class, null);
        // The listener field is private, so it is read by reflection to call onAdClicked directly.
        Field f = SplashActivity.class.getDeclaredField("adListener");
        f.setAccessible(true);
        SplashAdListener ad = (SplashAdListener) f.get(splash);
        // The start queue and the outside list are emptied so that only what the click causes is
        // counted.
        drainStarted();
        AppDriver.outside.clear();

        SplashAdItem item = new SplashAdItem();
        item.setLink("https://www.example.com/topic/page?id=7");
        ad.onAdClicked(item);
        // A link of another scheme still brings up the main screen with no data, and is opened
        // once by an ACTION_VIEW intent outside the app.
        Activity main = AppDriver.follow(splash);
        assertTrue(main instanceof MainActivity);
        assertNull(main.getIntent().getData());
        assertEquals(1, AppDriver.outside.size());
        assertEquals(Intent.ACTION_VIEW, AppDriver.outside.get(0).getAction());
        assertEquals(item.getLink(), String.valueOf(AppDriver.outside.get(0).getData()));

        // the same parse of a wds link goes through the main screen
        item.setLink("wds://project?id=1");
        ad.onAdClicked(item);
        // Cleared after the click but before follow, since only follow adds to outside.
        AppDriver.outside.clear();
        Activity routed = AppDriver.follow(splash);
        assertTrue(AppDriver.outside.isEmpty());
        assertTrue(routed instanceof ProjectDetailActivity);

        // the web page's own rules read the same parse
        DeeplinkParser.DeeplinkData web = DeeplinkParser.getInstance()
                .parse(Uri.parse("http://m.example.com/u/detail?user_id=42"));
        assertEquals("http", web.getProtocol());
        assertEquals("detail", web.getPage());
        assertEquals("42", web.getUserId());
        assertTrue(DeeplinkParser.isLoginUrl("http://m.example.com/account/login?from=app"));
        // A null Uri parses to null rather than throwing.
        assertNull(DeeplinkParser.getInstance().parse((Uri) null));
    }

    @Test
    public void parseArrayBuildsATypedList() {
        // The first item has only an id; the second adds a list field and an empty object field.
        List<ResponseProjectList.ProjectItem> list = ResponseUtil.parseArray(
                "[{\"id\":\"11\"},{\"id\":\"12\",\"logo\":[\"a.jpg\",\"b.jpg\"],\"button_list\":{}}]", ResponseProjectList.ProjectItem.class);
        assertEquals(2, list.size());
        ResponseProjectList.ProjectItem second = list.get(1);
        assertEquals("12", second.getId());
        assertEquals("b.jpg", second.getLogo().get(1));
        // An empty JSON object for button_list gives an empty collection, not null.
        assertTrue(second.getButton_list().isEmpty());
        // Malformed and empty input both give null rather than an exception or an empty list.
        assertNull(ResponseUtil.parseArray("{not json", ResponseProjectList.ProjectItem.class));
        assertNull(ResponseUtil.parseArray("", ResponseProjectList.ProjectItem.class));
    }

    @Test
    public void cookieStoreKeepsSessionCookieAcrossInstances() {
        PreferencesCookieStore store = new PreferencesCookieStore(RuntimeEnvironment.getApplication());
        // Cleared first, so the counts below hold whatever the store already kept.
        store.clear();
        BasicClientCookie session = new BasicClientCookie("wds_session", "tok-1");
        session.setDomain("127.0.0.1");
        session.setPath("/");
        store.addCookie(session);

        // A second instance on the same context sees the cookie, so it was persisted and not only
        // held in the first instance's memory.
        List<Cookie> kept = new PreferencesCookieStore(RuntimeEnvironment.getApplication()).getCookies();
        assertEquals(1, kept.size());
        assertEquals("wds_session", kept.get(0).getName());
        assertEquals("tok-1", kept.get(0).getValue());
        assertEquals("127.0.0.1", kept.get(0).getDomain());
        // No expiry date makes it a session cookie, and it is still kept.
        assertNull(kept.get(0).getExpiryDate());

        // an expired cookie of the same name and domain deletes it, for later instances too
        BasicClientCookie gone = new BasicClientCookie("wds_session", "");
        gone.setDomain("127.0.0.1");
        // An expiry one second in the past makes the cookie already expired.
        gone.setExpiryDate(new Date(System.currentTimeMillis() - 1000));
        store.addCookie(gone);
        assertTrue(new PreferencesCookieStore(RuntimeEnvironment.getApplication()).getCookies().isEmpty());

        // Re-added and then cleared, to show that clear also empties what later instances load.
        store.addCookie(session);
        store.clear();
        assertTrue(new PreferencesCookieStore(RuntimeEnvironment.getApplication()).getCookies().isEmpty());
    }
}
