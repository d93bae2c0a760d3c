/*
 * Drives the settings and help screens end to end under Robolectric, checking both what the
 * screens show and what the test backend recorded. Most tests copy a fresh backend user, log in,
 * open the main screen's "my" tab and its settings item, then click through the pages. After a
 * click that sends a request, a test calls AppDriver.settle before it asserts. Page changes are
 * reached through AppDriver.follow from the current activity. The shared counter gives each run
 * distinct user ids and phone numbers.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.Views.clickText;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.right;
import static com.wellatro.app.wds.Views.row;
import static com.wellatro.app.wds.Views.rows;
import static com.wellatro.app.wds.Views.tapDialog;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.TestActivity;
import com.wellatro.app.wds.ui.fragment.WebFragment;
import com.wellatro.app.wds.ui.fragment.login.BindPhoneFragment;
import com.wellatro.app.wds.ui.fragment.login.ThirdLoginFragment;
import com.wellatro.app.wds.ui.fragment.my.CustomerServiceFragment;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.fragment.settings.AboutFragment;
import com.wellatro.app.wds.ui.fragment.settings.AccountSafeFragment;
import com.wellatro.app.wds.ui.fragment.settings.HelpFragment;
import com.wellatro.app.wds.ui.fragment.settings.SettingsFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "Settings & help" jobs, from the "my" tab's settings item against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Seeded from nanoTime modulo 100000 and static, so numbers differ between runs and never
     * repeat between tests in one JVM; with a seed of 41234, user() gives id "841235" and phone
     * "13600041236".
     */
    private static final AtomicInteger IDS = new AtomicInteger((int) (System.nanoTime() % 100000));
    /**
     * Replaced before every test by AppDriver.reset; tests read its store, its recorded requests
     * and the codes it sent.
     */
    private Backend b;
    /**
     * Created by the first openSettings call of a test and reused afterwards, so logOut can still
     * find MyFragment on it after settings closes.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // A reset per test keeps users, requests and bindings from an earlier test out of this
        // one's assertions.
        b = AppDriver.reset();
    }

    @Test
    public void settings() {
        String uid = user();
        // Set before login so that the settings page, when it loads real-name info, gets status
        // "0" and shows the pending label checked below.
        b.setRealnameStatus(uid, "0");
        AppDriver.login(uid);
        View v = openSettings().getView();
        // Proves the page asked for the logged-in user's real-name info when it opened.
        assertEquals(uid, last("user/realname_info").get("user_id"));
        assertEquals("审核中", right(v, R.id.view_realname));
        assertEquals("未授权", right(v, R.id.view_zima));
        assertEquals("退出登录", text(v, R.id.tv_logout));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_logout).getVisibility());

        // logged out, the page offers no logout and account security asks for a login first
        AppCache.logout();
        // Reopening goes through the same main activity, now with no user in the cache.
        View out = openSettings().getView();
        assertEquals(View.GONE, out.findViewById(R.id.tv_logout).getVisibility());
        out.findViewById(R.id.view_account_safe).performClick();
        // Account security on a logged-out page leads to the third-party login page rather than
        // the security page.
        assertNotNull(find(AppDriver.follow(activity(out)), ThirdLoginFragment.class));
    }

    @Test
    public void accountSecurityAndChangeBoundPhone() {
        String uid = user();
        AppDriver.login(uid);
        AccountSafeFragment safe = accountSafe();
        View v = safe.getView();
        // The security page loads its rows through user/platform_list for the current user.
        assertEquals(uid, last("user/platform_list").get("user_id"));
        // The phone row must show the mobile stored for this user in the backend.
        assertEquals(b.store.users.get(uid).get("mobile").getAsString(), right(v, R.id.view_phone));
        assertEquals("未绑定", right(v, R.id.view_wechat));

        v.findViewById(R.id.view_phone).performClick();
        // The click starts a new activity; follow returns it so the bind fragment can be found on
        // it.
        Activity page = AppDriver.follow(safe.getActivity());
        View bind = find(page, BindPhoneFragment.class).getView();
        assertTrue(texts(bind).contains("更换手机号"));
        // the app's own checks: the phone first, then the code
        bind.findViewById(R.id.tv_verify).performClick();
        // Verify with an empty phone field is refused with a dialog whose text equals the field's
        // hint.
        assertEquals(((CustomEditText) bind.findViewById(R.id.et_mobile)).getHint().toString(), dialogText());
        // A fresh number with prefix 137; a counter value of 42 gives "13700000042".
        String phone = String.format("137%08d", IDS.incrementAndGet());
        ((CustomEditText) bind.findViewById(R.id.et_mobile)).setText(phone);
        bind.findViewById(R.id.tv_get_capcha).performClick();
        // Lets the code request finish, so b.lastCode can return the code that was sent to this
        // phone.
        AppDriver.settle();
        ((EditText) bind.findViewById(R.id.et_capcha)).setText(b.lastCode(phone));
        bind.findViewById(R.id.tv_verify).performClick();
        AppDriver.settle();

        // The new phone must reach the backend, the cached user info and the still-open security
        // page, and the bind page must close.
        assertEquals(phone, b.store.users.get(uid).get("mobile").getAsString());
        assertEquals(phone, AppCache.getUserInfo().getMobile());
        assertTrue(page.isFinishing());
        assertEquals(phone, right(v, R.id.view_phone));
    }

    @Test
    public void bindAndUnbindWechatQqWeibo() {
        String uid = user();
        // Each platform is unbound across the backend before this user logs in and binds it.
        AppDriver.unbindEverywhere("weixin");
        AppDriver.unbindEverywhere("qq");
        AppDriver.unbindEverywhere("weibo");
        AppDriver.login(uid);
        AccountSafeFragment safe = accountSafe();
        Activity page = safe.getActivity();
        View v = safe.getView();

        v.findViewById(R.id.view_wechat).performClick();
        // WeChat (its stand-in) answers through the app's wxapi.WXEntryActivity with a code
        assertEquals("com.wellatro.app.wds.wxapi.WXEntryActivity",
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        // Following into the started activity and settling lets its binding request go out.
        AppDriver.follow(page);
        AppDriver.settle();
        // Platform codes as recorded by the backend: weixin "4", qq "2", weibo "1".
        assertEquals("4", last("account/api_binding").get("platform"));
        v.findViewById(R.id.view_qq).performClick();
        AppDriver.settle();
        assertEquals("2", last("account/api_binding").get("platform"));
        v.findViewById(R.id.view_weibo).performClick();
        AppDriver.settle();
        assertEquals("1", last("account/api_binding").get("platform"));

        JsonObject third = b.store.users.get(uid).getAsJsonObject("third");
        assertTrue(third.toString(), third.has("weixin") && third.has("qq") && third.has("weibo"));
        // the WeChat profile (its icon too) goes with the binding
        assertFalse(third.getAsJsonObject("weixin").get("openid").getAsString().isEmpty());
        // The WeChat icon stored with the binding must be served from the backend's own url.
        assertTrue(third.toString(), third.getAsJsonObject("weixin").get("icon").getAsString().startsWith(b.url()));
        for (int id : new int[]{R.id.view_wechat, R.id.view_qq, R.id.view_weibo}) {
            assertEquals("已绑定", right(v, id));
        }

        // a bound row asks first, then unbinds
        v.findViewById(R.id.view_qq).performClick();
        assertTrue(dialogText(), dialogText().contains("QQ"));
        // Presses the button with this label in the latest dialog's view tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解除绑定");
        AppDriver.settle();
        assertEquals("2", last("account/api_unbinding").get("platform"));
        // Only the qq binding is removed; the wechat row stays bound.
        assertFalse(b.store.users.get(uid).getAsJsonObject("third").has("qq"));
        assertEquals("未绑定", right(v, R.id.view_qq));
        assertEquals("已绑定", right(v, R.id.view_wechat));
    }

    @Test
    public void contactCustomerService() throws Exception {
        String uid = user();
        AppDriver.login(uid);
        View s = openSettings().getView();
        s.findViewById(R.id.view_kefu).performClick();
        CustomerServiceFragment service = find(AppDriver.follow(activity(s)), CustomerServiceFragment.class);
        Activity page = service.getActivity();
        View v = service.getView();
        // Counted first so the check after the two refused submits proves neither one sent a
        // request.
        int sent = b.requests("main/contact_service").size();

        // the app's own checks: empty text with no image, then too short a text
        v.findViewById(R.id.submit).performClick();
        assertEquals("请输入反馈内容", dialogText());
        ((EditText) v.findViewById(R.id.et_content)).setText("太慢");
        v.findViewById(R.id.submit).performClick();
        assertEquals("反馈内容太短了", dialogText());
        // Neither refused submit may reach the backend.
        assertEquals(sent, b.requests("main/contact_service").size());

        // an image from the album, then the text
        RecyclerView images = v.findViewById(R.id.recycler_view);
        // Clicking the first row and picking one album photo grows the image list to two rows.
        row(images, 0).performClick();
        AppDriver.pickPhoto(page, false);
        assertEquals(2, rows(images));
        ((EditText) v.findViewById(R.id.et_content)).setText("  提现一直在处理中，请帮忙看看  ");
        v.findViewById(R.id.submit).performClick();
        AppDriver.settle();

        String content = last("main/contact_service").get("content");
        assertTrue(content, content.startsWith("提现一直在处理中，请帮忙看看<img src=\""));
        // Takes what lies between the first and last double quote, so it assumes a single img tag;
        // for text<img src="U"> it yields U.
        String url = content.substring(content.indexOf('"') + 1, content.lastIndexOf('"'));
        // A non-null upload shows the picked image was uploaded to the backend under that url.
        assertNotNull(url, b.upload(url));
        assertTrue(b.store.messages.toString().contains("提现一直在处理中"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void faq() {
        // Runs without a login; the help list opens from settings all the same.
        View s = openSettings().getView();
        s.findViewById(R.id.view_help).performClick();
        HelpFragment help = find(AppDriver.follow(activity(s)), HelpFragment.class);
        RecyclerView rv = ((PagingRecyclerView) help.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        // Every seeded FAQ entry appears as one row, and the first request asks for page index
        // "0".
        assertEquals(b.store.seed.getAsJsonArray("faq").size(), rows(rv));
        assertTrue(texts(row(rv, 0)).toString(), texts(row(rv, 0)).contains("如何发起项目？"));
        assertEquals("0", last("main/faq_list").get("page_index"));
        assertTrue(texts(help.getView()).contains("帮助中心"));
    }

    @Test
    public void clearCache() throws Exception {
        // External storage is mounted so the app's cache directories resolve under its root.
        AppDriver.mountExternalStorage();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File temp = new File(root + AppCache.tempDirPath, "poster.jpg");
        File images = new File(root + AppCache.imageLoaderDirPath, "img1");
        for (File f : new File[]{temp, images}) {
            f.getParentFile().mkdirs();
            // Each file holds 600 KiB (614400 bytes), so the cache size shown is not empty.
            Files.write(f.toPath(), new byte[600 * 1024]);
        }
        View s = openSettings().getView();
        // Read before clearing; the same text must appear in the done dialog and must differ from
        // the label afterwards.
        String size = right(s, R.id.view_clear);
        assertFalse(size.isEmpty());
        s.findViewById(R.id.view_clear).performClick();
        assertEquals("确定清除缓存吗？", dialogText());
        tapDialog(R.id.btn_ok);
        assertFalse(temp.exists());
        assertFalse(images.exists());
        assertEquals("已清除" + size + "缓存", dialogText());
        assertFalse(size.equals(right(s, R.id.view_clear)));
    }

    @Test
    public void aboutRateAndTerms() {
        View s = openSettings().getView();
        s.findViewById(R.id.view_about).performClick();
        AboutFragment about = find(AppDriver.follow(activity(s)), AboutFragment.class);
        View v = about.getView();
        assertEquals("众筹 APP 2.1.0", text(v, R.id.tv_app_name));

        v.findViewById(R.id.view_pingfen).performClick();
        AppDriver.follow(about.getActivity());
        // AppDriver.outside collects intents sent outside the app; the last one is the rating
        // request.
        Intent market = AppDriver.outside.get(AppDriver.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.wellatro.app.wds"), market.getData());

        v.findViewById(R.id.view_tos).performClick();
        WebFragment web = find(AppDriver.follow(about.getActivity()), WebFragment.class);
        // The terms page loads its URL in a WebView, read back through the shadow.
        assertEquals(API.URL_WELLATRO_TOS(), shadowOf(find(web.getView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void logOut() {
        AppDriver.login(user());
        SettingsFragment settings = openSettings();
        View s = settings.getView();
        s.findViewById(R.id.tv_logout).performClick();
        assertEquals("确定退出登录吗？", dialogText());
        tapDialog(R.id.btn_ok);
        assertFalse(AppCache.isLogin());
        // Logout clears the login, closes the settings activity and switches the "my" tab to its
        // logged-out layout.
        assertTrue(settings.getActivity().isFinishing());
        View my = find(main, MyFragment.class).getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.ll_login_no).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.ll_login_yes).getVisibility());
    }

    @Test
    public void switchBackendHost() {
        // Kept to compare against; the finally block restores the default host.
        String standIn = API.HOST;
        try {
            AppDriver.login(user());
            TestActivity screen = AppDriver.start(TestActivity.class, new Intent());
            EditText host = screen.findViewById(R.id.et_host);
            // the field shows the host in use; OK on it changes nothing
            assertEquals(standIn, host.getText().toString());
            screen.findViewById(R.id.btn_ok).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(standIn, API.HOST);
            assertTrue(AppCache.isLogin());

            // an empty host is refused
            screen = AppDriver.start(TestActivity.class, new Intent());
            host = screen.findViewById(R.id.et_host);
            // A host of only spaces is treated as empty and refused without closing the screen.
            host.setText("   ");
            screen.findViewById(R.id.btn_ok).performClick();
            assertEquals("Please input host!", dialogText());
            assertFalse(screen.isFinishing());
            assertEquals(standIn, API.HOST);

            // A different host ending in the API version, entered padded with spaces; the saved
            // value must be trimmed.
            String other = "http://127.0.0.1:9/" + API.API_VERSION;
            host.setText(" " + other + " ");
            screen.findViewById(R.id.btn_ok).performClick();
            assertEquals(other, API.HOST);
            // The new host is stored in the internal file "host_name" as well as in API.HOST.
            assertEquals(other, InternalFileUtils.readFile("host_name", screen));
            // Changing the host logs the user out.
            assertFalse(AppCache.isLogin());
            assertTrue(screen.isFinishing());
        } finally {
            // Clears the stored host and resets, even if an assertion failed, so later tests use
            // the default backend.
            InternalFileUtils.writeFile("host_name", "", RuntimeEnvironment.getApplication());
            AppDriver.reset();
        }
    }

    // ---- helpers ----

    /** A fresh user of the stand-in (a copy of user 2 with its own id and phone, no bindings). */
    private String user() {
        // Two counter values per user, one for the id and one for the phone, so neither can match
        // an earlier user.
        String id = "8" + IDS.incrementAndGet();
        // Copies user "2" under the new id and phone, carrying over its realname and zhima
        // entries.
        AppDriver.copyUser("2", id, String.format("136%08d", IDS.incrementAndGet()), "realname", "zhima");
        return id;
    }

    /** The "my" tab of the main screen, then its settings item. */
    private SettingsFragment openSettings() {
        // Starts the main activity only once per test, so repeated calls reuse it.
        if (main == null) main = AppDriver.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_my).performClick();
        // Settle after choosing the tab lets MyFragment finish loading before its settings item is
        // clicked.
        AppDriver.settle();
        find(main, MyFragment.class).getView().findViewById(R.id.view_settings).performClick();
        SettingsFragment f = find(AppDriver.follow(main), SettingsFragment.class);
        assertNotNull(f);
        return f;
    }

    private AccountSafeFragment accountSafe() {
        // Account security is reached from the settings page the same way a user would reach it.
        View s = openSettings().getView();
        s.findViewById(R.id.view_account_safe).performClick();
        AccountSafeFragment f = find(AppDriver.follow(activity(s)), AccountSafeFragment.class);
        assertNotNull(f);
        return f;
    }

    private static Activity activity(View v) {
        // The cast assumes the view was inflated with its hosting activity as context, which lets
        // tests follow from whichever page they are on.
        return (Activity) v.getContext();
    }
}
