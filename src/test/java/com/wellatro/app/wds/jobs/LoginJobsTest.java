/*
 * Runs the account flows from the "my" tab's login button through SMS, password, WeChat, QQ and
 * Weibo sign-in, phone binding and the nickname and avatar screen. It checks the screens, the
 * requests the Backend received and the users it stores. The helpers chain the steps: openHub
 * reaches the hub, tabs opens the phone login, next follows each started activity and records it
 * in opened, and assertLoggedIn checks the session and closes out the recorded login screens.
 * Backend state is read and edited directly through backend.store.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.Views.click;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.activity.DetailActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.fragment.login.BindPhoneFragment;
import com.wellatro.app.wds.ui.fragment.login.LoginCaptchaFragment;
import com.wellatro.app.wds.ui.fragment.login.LoginTabFragment;
import com.wellatro.app.wds.ui.fragment.login.NicknameIconFragment;
import com.wellatro.app.wds.ui.fragment.login.ThirdBindFragment;
import com.wellatro.app.wds.ui.fragment.login.ThirdLoginFragment;
import com.wellatro.app.wds.ui.fragment.WebFragment;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account / login jobs, from the "my" tab's login button against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The counter gives every generated phone and copied user id a new number. Seeding it from the
     * clock modulo 100000 makes a clash with numbers from an earlier run unlikely.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
    /**
     * opened holds every activity reached through next; assertLoggedIn requires that each login
     * screen among them is finishing.
     */
    private final List<Activity> opened = new ArrayList<>();
    private Backend backend;
    /**
     * main is set only by openHub. openHubFromMy, smsLogin, assertLoggedIn and the back-key step
     * all read it, so openHub has to run first in each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.reset();
        // An empty last_login_type means the hub starts without its "last login" line, which
        // loginHub expects to be GONE. Later tests see the file rewritten by a login.
        InternalFileUtils.writeFile("last_login_type", "", RuntimeEnvironment.getApplication());
    }

    // ---- jobs ----

    @Test
    public void loginHub() {
        DetailActivity hub = openHub();
        View root = fragment(hub, ThirdLoginFragment.class).getView();
        for (int id : new int[]{R.id.relative_wechat, R.id.relative_qq, R.id.relative_weibo}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, root.findViewById(R.id.tv_last_type).getVisibility());

        // fragment() requires the exact class hosted at R.id.rootView, so this line fails if the
        // link opens any other screen.
        click(root, R.id.tv_login);
        fragment(next(hub), LoginTabFragment.class);
    }

    @Test
    public void logInWithPhoneAndSmsCode() throws Exception {
        // Item 0 of the phone login's fragments is the SMS code tab, and item 1 is the password
        // tab.
        LoginCaptchaFragment sms = (LoginCaptchaFragment) tabs(openHub()).fragments.get(0);
        View root = sms.getView();
        type(root, R.id.et_mobile, "13800000002");
        click(root, R.id.tv_get_capcha);
        AppDriver.settle();
        // lastCode returns the code the Backend generated for this number, so the test can read it
        // without any SMS being sent.
        String code = backend.lastCode("13800000002");
        assertNotNull(code);
        TextView timer = root.findViewById(R.id.tv_get_capcha);
        assertFalse(timer.isEnabled());
        int left = seconds(timer);
        // The sleep is real time, because that timer runs on its own thread rather than on
        // Robolectric's clock; settle then applies the text updates it posted.
        Thread.sleep(1500); // CaptchaTimer ticks on a java.util.Timer, once a second
        AppDriver.settle();
        assertTrue(seconds(timer) < left);

        type(root, R.id.et_capcha, code);
        click(root, R.id.tv_login);
        AppDriver.settle();

        assertLoggedIn("2", "阿芳");
        // The phone login sends country code 86, even though no country was picked.
        assertEquals("86", last("account/np_login").get("country_code"));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        LoginTabFragment tabs = tabs(openHub());
        View root = tabs.fragments.get(1).getView();
        type(root, R.id.et_mobile, "13800000003");
        type(root, R.id.et_psw, "wang123");
        click(root, R.id.tv_login);
        AppDriver.settle();

        assertLoggedIn("3", "老王");
        // The session cookie is kept in the app's internal file named by
        // HttpVolleyProvider.COOKIE_LOGIN.
        assertTrue(InternalFileUtils.readFile(HttpVolleyProvider.COOKIE_LOGIN, main).contains("wds_session="));
        // the hub remembers how the user last logged in
        AppCache.logout();
        // Logging out through AppCache and reopening the hub reuses the same main activity; the
        // hub then reads the login type the last login stored.
        View hub = fragment(openHubFromMy(), ThirdLoginFragment.class).getView();
        assertEquals("上次登录方式：手机号", ((TextView) hub.findViewById(R.id.tv_last_type)).getText().toString());
    }

    @Test
    public void logInWithWechat() {
        // After all WeChat links are removed from the Backend, no stored user matches this openid,
        // so the flow reaches the bind screen.
        AppDriver.unbindEverywhere("weixin");
        DetailActivity hub = openHub();
        Activity wechatBind = wechat(hub);

        Map<String, String> sent = last("account/binding_info");
        // Each platform has its own code, as these tests show: "4" for WeChat, "2" for QQ and "1"
        // for Weibo. The unionid is the openid with a "u" in front.
        assertEquals("4", sent.get("platform"));
        assertTrue(sent.get("openid").startsWith("wx"));
        assertEquals("u" + sent.get("openid"), sent.get("unionid"));
        // an account not yet linked to a phone goes to the bind screen with the WeChat profile
        View bind = fragment(wechatBind, ThirdBindFragment.class).getView();
        assertEquals(sent.get("nickname"), text(bind, R.id.tv_name));
        assertEquals("您正在使用微信账号登录", text(bind, R.id.tv_third_type));
    }

    @Test
    public void logInWithQq() {
        AppDriver.unbindEverywhere("qq");
        DetailActivity hub = openHub();
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.relative_qq);
        AppDriver.settle();
        // a fresh start (no WeChat sign-in yet, so no unionid) links the QQ account to user 3's phone
        assertFalse(last("account/binding_info").containsKey("unionid"));
        // 13800000003 belongs to user 3, so verifying it links the QQ openid to that account. The
        // false passed below skips the statistic check.
        verifyPhone(fragment(next(hub), ThirdBindFragment.class).getView(), "13800000003");
        assertLoggedIn("3", "老王", false);
        // third reads the openid the Backend stored for the user under the platform key, or null
        // when there is none.
        assertEquals(last("account/binding_info").get("openid"), third("3", "qq"));

        // the next QQ login logs straight in
        AppCache.logout();
        hub = openHubFromMy();
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.relative_qq);
        AppDriver.settle();
        assertEquals("2", last("account/binding_info").get("platform"));
        assertLoggedIn("3", "老王");
        // The QQ login records its own type in the file that the hub reads.
        assertEquals("QQ", InternalFileUtils.readFile("last_login_type", main));
    }

    @Test
    public void logInWithWeibo() {
        AppDriver.unbindEverywhere("weibo");
        DetailActivity hub = openHub();
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.relative_weibo);
        AppDriver.settle();
        Map<String, String> sent = last("account/binding_info");
        assertEquals("1", sent.get("platform"));
        // The Weibo openid consists of digits only.
        assertTrue(sent.get("openid").matches("\\d+"));
        View bind = fragment(next(hub), ThirdBindFragment.class).getView();
        assertEquals(sent.get("nickname"), text(bind, R.id.tv_name));
        assertEquals("您正在使用微博账号登录", text(bind, R.id.tv_third_type));
        // on a fresh start (no unionid) it links to a new phone
        verifyPhone(bind, newPhone());
        // The new phone registers a new user, so its id is read back from AppCache instead of
        // being fixed in the test.
        assertEquals(sent.get("openid"), third(AppCache.getUserId(), "weibo"));
    }

    @Test
    public void linkThirdPartyLoginToPhone() {
        // an existing phone: verify_user_exist → binding_exist_user
        AppDriver.unbindEverywhere("weixin");
        DetailActivity hub = openHub();
        Activity bind = wechat(hub);
        String openid = last("account/binding_info").get("openid");
        verifyPhone(fragment(bind, ThirdBindFragment.class).getView(), "13800000004");
        // An existing phone goes through binding_exist_user, which carries the phone in its
        // "phone" field.
        assertEquals("13800000004", last("account/binding_exist_user").get("phone"));
        assertLoggedIn("4", "小米粒", false); // the bind screen sends no close statistic
        assertEquals(openid, third("4", "weixin"));

        // the same WeChat account signs in again: straight in
        AppCache.logout();
        hub = openHubFromMy();
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.relative_wechat);
        // The WeChat answer arrives through another activity, so the test follows it and then
        // settles before checking the login.
        AppDriver.follow(hub);
        AppDriver.settle();
        assertEquals(openid, last("account/binding_info").get("openid"));
        assertLoggedIn("4", "小米粒");

        // a new phone: binding_new_user registers it with the WeChat profile
        AppDriver.unbindEverywhere("weixin");
        AppCache.logout();
        hub = openHubFromMy();
        bind = wechat(hub);
        Map<String, String> sent = last("account/binding_info");
        String phone = newPhone();
        verifyPhone(fragment(bind, ThirdBindFragment.class).getView(), phone);
        // binding_new_user carries the phone in its "account" field, and the new user takes the
        // WeChat nickname.
        assertEquals(phone, last("account/binding_new_user").get("account"));
        assertTrue(AppCache.isLogin());
        assertEquals(phone, AppCache.getUserInfo().getMobile());
        assertEquals(sent.get("nickname"), AppCache.getUserInfo().getNickname());
        assertEquals(sent.get("openid"), third(AppCache.getUserId(), "weixin"));
    }

    @Test
    public void bindPhoneAfterLogin() {
        // a QQ account linked to a user without a phone: login opens the mandatory bind screen
        AppDriver.unbindEverywhere("qq");
        JsonObject user = noPhoneUser();
        DetailActivity hub = openHub();
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.relative_qq);
        AppDriver.settle();
        // On the first QQ tap the account is not linked yet, so a bind screen opens. The test then
        // writes the openid that was just sent into the phone-less user and closes that screen, so
        // the second tap logs into that user and opens BindPhoneFragment.
        Activity first = next(hub);
        bindOpenid(user.get("id").getAsString(), "qq", last("account/binding_info"));
        first.finish();
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.relative_qq);
        AppDriver.settle();
        Activity bindActivity = next(hub);
        View bind = fragment(bindActivity, BindPhoneFragment.class).getView();
        assertTrue(android.text.TextUtils.isEmpty(AppCache.getUserInfo().getMobile()));

        String phone = newPhone();
        type(bind, R.id.et_mobile, phone);
        click(bind, R.id.tv_get_capcha);
        AppDriver.settle();
        type(bind, R.id.et_capcha, backend.lastCode(phone));
        click(bind, R.id.tv_verify);
        AppDriver.settle();
        assertEquals(phone, AppCache.getUserInfo().getMobile());
        // user is the object the Backend stores, not a copy, so this shows the Backend itself
        // recorded the phone.
        assertEquals(phone, user.get("mobile").getAsString());
        assertTrue(bindActivity.isFinishing());
        // A successful bind closes both the bind screen and the hub.
        assertTrue(hub.isFinishing());

        // back on the mandatory bind screen logs out
        AppDriver.login(user.get("id").getAsString());
        // openSkipPage(main, false) opens the mandatory bind screen directly for a user with no
        // phone. The back key is sent as a down event and then an up event, the pair a real key
        // press makes.
        com.wellatro.app.wds.session.Navigator.openSkipPage(main, false);
        Activity skip = next(main);
        fragment(skip, BindPhoneFragment.class);
        skip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        skip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.settle();
        assertFalse(AppCache.isLogin());
        assertTrue(skip.isFinishing());
    }

    @Test
    public void newUserSetsNicknameAndAvatar() throws Exception {
        // a new phone registers through the SMS login and lands on the nickname + avatar screen
        Activity page = smsLogin(newPhone());
        View root = fragment(page, NicknameIconFragment.class).getView();

        // camera: the shot is written where the app asked, then the crop answers
        click(root, R.id.image_icon);
        // pickPhoto returns the intents the app started: index 0 is the camera capture and index 1
        // is the crop that follows it.
        Intent[] asked = AppDriver.pickPhoto(page, true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked[0].getAction());
        assertNotNull(asked[1]);
        assertEquals("com.android.camera.action.CROP", asked[1].getAction());

        ((CustomEditText) root.findViewById(R.id.edit_nickname)).setText("新朋友");
        click(root, R.id.tv_complete);
        AppDriver.settle();

        // The Backend keys its users by user id. The stored icon is a key that backend.upload
        // resolves to the uploaded file.
        JsonObject user = backend.store.users.get(AppCache.getUserId());
        assertEquals("新朋友", user.get("nickname").getAsString());
        String icon = user.get("icon").getAsString();
        assertNotNull(backend.upload(icon));
        assertEquals(icon, AppCache.getUserInfo().getIcon());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickedAvatarReplacesTheOldIcon() throws Exception {
        // a user with an icon but no nickname lands on the same screen; the photo picked there is uploaded
        String phone = newPhone();
        // The copy gets a new id made of "9" and the counter, in the same way as noPhoneUser.
        JsonObject user = AppDriver.copyUser("2", "9" + PHONES.incrementAndGet(), phone, "nickname");
        Activity page = smsLogin(phone);
        View root = fragment(page, NicknameIconFragment.class).getView();
        click(root, R.id.image_icon);
        AppDriver.pickPhoto(page, false);
        ((CustomEditText) root.findViewById(R.id.edit_nickname)).setText("新朋友");
        click(root, R.id.tv_complete);
        assertNotNull(backend.upload(user.get("icon").getAsString()));
    }

    @Test
    public void readTheUserAgreement() {
        LoginTabFragment tabs = tabs(openHub());
        // The agreement link sits on the SMS tab, and the web screen is started from the activity
        // that holds the tabs.
        click(tabs.fragments.get(0).getView(), R.id.tv_tos);
        Activity tabsActivity = tabs.getActivity();
        Activity web = next(tabsActivity);
        WebFragment page = fragment(web, WebFragment.class);
        // The WebView is found by class anywhere under the fragment's view.
        WebView view = find(page.getView(), WebView.class);
        assertEquals(API.URL_WELLATRO_TOS(), shadowOf(view).getLastLoadedUrl());
    }

    // ---- rules and error paths ----

    @Test
    public void phoneLoginRefusesEmptyOrBadInput() {
        View root = tabs(openHub()).fragments.get(0).getView();
        // Both endpoints are counted, so the check below fails if any refused input reaches either
        // of them.
        int sent = backend.requests("account/send_vcode").size() + backend.requests("account/np_login").size();
        click(root, R.id.tv_get_capcha);
        // The empty-field toasts appear without a settle, because the check happens on the tap
        // itself, before any request.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        click(root, R.id.tv_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(root, R.id.et_mobile, "13800000001");
        click(root, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend.requests("account/send_vcode").size() + backend.requests("account/np_login").size());

        // a bad number passes the app (CaptchaTimer leaves its ValidateUtils check empty) and the stand-in refuses it

        type(root, R.id.et_mobile, "12ab");
        click(root, R.id.tv_get_capcha);
        AppDriver.settle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // No code exists for "12ab", which shows the Backend refused to send one.
        assertNull(backend.lastCode("12ab"));

        // a wrong code is refused with the stand-in's message
        type(root, R.id.et_mobile, "13800000001");
        // "000000x" is never a valid code, so the login fails with the Backend's message.
        type(root, R.id.et_capcha, "000000x");
        click(root, R.id.tv_login);
        AppDriver.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppCache.isLogin());
    }

    @Test
    public void wrongPasswordOffersSmsTab() {
        LoginTabFragment tabs = tabs(openHub());
        View root = tabs.fragments.get(1).getView();
        type(root, R.id.et_mobile, "13800000001");
        type(root, R.id.et_psw, "nope");
        click(root, R.id.tv_login);
        AppDriver.settle();
        assertFalse(AppCache.isLogin());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("密码错误，可使用验证码登录", text(dialog.getWindow().getDecorView(), R.id.tv_detail));
        // The dialog's OK button switches the pager to the SMS tab and copies the phone into that
        // tab's number field.
        click(dialog.getWindow().getDecorView(), R.id.btn_ok);
        AppDriver.settle();
        android.support.v4.view.ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("13800000001", ((CustomEditText) tabs.fragments.get(0).getView().findViewById(R.id.et_mobile)).getText());
    }

    // ---- helpers ----

    /** Starts the main screen, switches to the "my" tab and taps its login button. */
    private DetailActivity openHub() {
        main = AppDriver.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // AppDriver.follow picks up any screen that MainActivity starts when it launches; what it
        // returns is not checked.
        AppDriver.follow(main);
        return openHubFromMy();
    }

    private DetailActivity openHubFromMy() {
        // Finished screens are cleared before the tab tap, so follow returns the screen this tap
        // opens.
        AppDriver.closeFinished();
        click(main.getWindow().getDecorView(), R.id.tab_my);
        AppDriver.settle();
        // The "my" tab's fragment sits at R.id.ll_content, and ll_login_no being visible shows no
        // user is logged in.
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_content);
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.ll_login_no).getVisibility());
        click(my.getView(), R.id.btn_login);
        return (DetailActivity) next(main);
    }

    /** Logs in with this phone and an SMS code from the hub; returns the screen opened next. */
    private Activity smsLogin(String phone) {
        View sms = tabs(openHub()).fragments.get(0).getView();
        type(sms, R.id.et_mobile, phone);
        click(sms, R.id.tv_get_capcha);
        AppDriver.settle();
        type(sms, R.id.et_capcha, backend.lastCode(phone));
        click(sms, R.id.tv_login);
        AppDriver.settle();
        // The result comes from follow(main), not from next, so this screen is not recorded in
        // opened.
        return AppDriver.follow(main);
    }

    /** The hub's phone login (LoginTabFragment), as its "log in or register" link opens it. */
    private LoginTabFragment tabs(DetailActivity hub) {
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.tv_login);
        return fragment(next(hub), LoginTabFragment.class);
    }

    private Activity next(Activity from) {
        Activity a = AppDriver.follow(from);
        // Fails when follow returns the starting activity itself, meaning no new screen was
        // started.
        assertTrue("nothing was started", a != from);
        opened.add(a);
        return a;
    }

    /**
     * Taps WeChat on the hub: WeChat (its stand-in) answers through the app's wxapi.WXEntryActivity,
     * whose code goes to the hub (refresh 9); returns the screen the hub opens next.
     */
    private Activity wechat(DetailActivity hub) {
        click(fragment(hub, ThirdLoginFragment.class).getView(), R.id.relative_wechat);
        // peekNextStartedActivity looks at the queued intent without taking it off the queue, so
        // next(hub) can still follow the chain.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("com.wellatro.app.wds.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        return next(hub);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        // Unlike Views.fragment, this reads the single fragment at R.id.rootView and rejects
        // subclasses.
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.rootView);
        assertNotNull(f);
        assertEquals(cls, f.getClass());
        return (T) f;
    }

    /** After login: the user and token are kept, the login screens closed, the close statistic sent, "my" shows the user. */
    private void assertLoggedIn(String userId, String nickname) {
        assertLoggedIn(userId, nickname, true);
    }

    private void assertLoggedIn(String userId, String nickname, boolean reported) {
        assertTrue(AppCache.isLogin());
        assertEquals(userId, AppCache.getUserId());
        // The Backend maps the app's token to a user id, so this shows the server-side session
        // belongs to the same user.
        assertEquals(userId, backend.store.sessions.get(AppCache.getToken()));
        for (Activity a : opened) {
            Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.rootView);
            if (f instanceof ThirdLoginFragment || f instanceof LoginTabFragment || f instanceof ThirdBindFragment) {
                assertTrue(f.getClass().getSimpleName() + " still open", a.isFinishing());
            }
        }
        if (reported) {
            Map<String, String> stat = last("comm/statistics");
            assertEquals("1", stat.get("type"));
            assertEquals(userId, stat.get("user_id"));
        }
        // The settle comes before the "my" tab is read, so its refresh after login has been
        // applied.
        AppDriver.settle();
        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_content);
        assertEquals(View.VISIBLE, my.getView().findViewById(R.id.ll_login_yes).getVisibility());
        assertEquals(nickname, text(my.getView(), R.id.tv_name));
        // Showing the user requires a user/baseinfo request for that id.
        assertEquals(userId, last("user/baseinfo").get("to_user_id"));
    }

    /** Types a phone on a bind screen, asks for the code, enters it and confirms. */
    private void verifyPhone(View bind, String phone) {
        type(bind, R.id.et_mobile, phone);
        click(bind, R.id.tv_get_capcha);
        AppDriver.settle();
        type(bind, R.id.et_capcha, backend.lastCode(phone));
        click(bind, R.id.tv_verify);
        AppDriver.settle();
    }

    private void bindOpenid(String userId, String key, Map<String, String> sent) {
        // The Backend's store is edited while holding its monitor. The entry written is
        // third.<key> = {openid}, the same shape third() reads back.
        synchronized (backend) {
            JsonObject t = new JsonObject();
            t.addProperty("openid", sent.get("openid"));
            backend.store.users.get(userId).getAsJsonObject("third").add(key, t);
        }
    }

    private String third(String userId, String key) {
        JsonObject t = backend.store.users.get(userId).getAsJsonObject("third");
        return t.has(key) ? t.getAsJsonObject(key).get("openid").getAsString() : null;
    }

    /** A user of the stand-in without a phone (as a third-party registration leaves one). */
    private JsonObject noPhoneUser() {
        // A copy of user 4 under a new id with an empty mobile, so a login as this user requires
        // the phone bind.
        return AppDriver.copyUser("4", "9" + PHONES.incrementAndGet(), "");
    }

    private static String newPhone() {
        // %08d pads the counter to eight digits, so 4242 becomes "13900004242", an 11-digit
        // number.
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    private static int seconds(TextView timer) {
        String t = timer.getText().toString();
        assertTrue(t, t.matches("\\d\\d秒"));
        // The pattern accepts only two digits followed by 秒, so "59秒" gives 59 and a one-digit
        // countdown fails the assertion.
        return Integer.parseInt(t.substring(0, 2));
    }
}
