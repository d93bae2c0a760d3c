/*
 * Drives the app's share sheets, pickers and background reporting through real activities,
 * fragments and dialogs under Robolectric, and checks the outcome in three places: the requests
 * recorded by the Backend from AppDriver.reset, the share SDK classes' last request, and the views
 * themselves. Each test gets that backend in setUp and starts MainActivity lazily through
 * whichever helper first needs it, then reuses it for the rest of the test. The share helper taps
 * a page's share button, settles, and hands the sheet to click, which searches the sheet's two
 * lists for a title. Work done off the main thread, such as captured pictures and saved files, is
 * awaited with until, which advances the looper in 500 ms steps under a 20 s wall-clock limit.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.header;
import static com.wellatro.app.wds.Views.row;
import static com.wellatro.app.wds.Views.rows;
import static com.wellatro.app.wds.Views.tapDialog;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.wellatro.app.address.wheel.WheelView;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.Views;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.backend.Store;
import com.wellatro.app.wds.model.utils.ScreenshotUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.activity.DetailActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.SplashActivity;
import com.wellatro.app.wds.ui.activity.WeiboShareResponseActivity;
import com.wellatro.app.wds.ui.dialog.CountrySelectorDialogFragment;
import com.wellatro.app.wds.ui.dialog.ProjectManageDialog;
import com.wellatro.app.wds.ui.dialog.ReportDialogFragment;
import com.wellatro.app.wds.ui.dialog.ShareDialog;
import com.wellatro.app.wds.ui.dialog.AddressDialog;
import com.wellatro.app.wds.ui.dialog.HospitalDialog;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.login.BindPhoneFragment;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectCreatedFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectShareFragment;
import com.wellatro.app.wds.ui.fragment.project.SignInCalendarFragment;
import com.wellatro.app.wds.ui.fragment.project.SupportShareFragment;
import com.wellatro.app.wds.ui.fragment.project.SupporterListFragment4;
import com.wellatro.app.wds.ui.fragment.reward.FounderRelationFragment;
import com.wellatro.app.wds.ui.fragment.reward.FundUseFragment;
import com.wellatro.app.wds.ui.fragment.reward.RecipientInfoFragment;
import com.wellatro.app.wds.ui.fragment.settings.SettingsFragment;
import com.wellatro.app.wds.ui.fragment.topic.TopicFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "Sharing" and "Pickers and background" jobs, from the app's screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SharingPickersJobsTest {
    /**
     * Counter behind every generated order id, user id and phone number. It is seeded from
     * nanoTime modulo 100000, so it starts between 0 and 99999, and each incrementAndGet call
     * returns a new value; for example a seed of 41230 makes the next call return 41231. It is
     * static, so it keeps counting across tests run in the same JVM.
     */
    private static final AtomicInteger IDS = new AtomicInteger((int) (System.nanoTime() % 100000));
    /**
     * Backend returned by AppDriver.reset; the tests read its recorded requests and its store from
     * it.
     */
    private Backend b;
    /**
     * Null at the start of each test, because JUnit makes a new instance per test method; it is
     * set by the first helper that needs the main screen and reused after that.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test, so the counts and the last(...) lookups below only see requests
        // made from this point on.
        b = AppDriver.reset();
        // The save tests below count files in the ScreenshotUtils directory, which needs the
        // storage set up here.
        AppDriver.mountExternalStorage();
    }

    // ---- sharing ----

    @Test
    public void shareAProject() {
        // User 2 is logged in, so the link the app builds carries from=2, as the expected url
        // shows.
        AppDriver.login("2");
        Activity page = open("1");
        // Expected link for project 1 as shared by user 2 with type 0; the WeChat, QQ, Weibo, SMS
        // and chooser checks all compare against it.
        String url = b.url() + "web/p/1.html?from=2&type=0";
        String content = "我发现了一个好项目“山区孩子的新书包”，一起来支持吧！";

        share(page, "微信好友");
        // Opening the sheet asks main/share_info for the share data, with type "0" for an ordinary
        // project.
        assertEquals("0", last("main/share_info").get("type"));
        SendMessageToWX.Req wx = WXAPIFactory.getLastShareReq();
        // Scene 0 is what the 微信好友 item sends; 朋友圈 below sends scene 1.
        assertEquals(0, wx.scene);
        assertEquals(url, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
        assertEquals("山区孩子的新书包", wx.message.title);
        share(page, "朋友圈");
        assertEquals(1, WXAPIFactory.getLastShareReq().scene);
        AppDriver.follow(page); // WeChat answers through the app's wxapi.WXEntryActivity

        share(page, "QQ好友");
        // The same Tencent call path serves both QQ items; isLastShareToQzone tells QQ friend
        // (false) from Qzone (true).
        assertFalse(Tencent.isLastShareToQzone());
        assertEquals(url, Tencent.getLastShareParams().getString("targetUrl"));
        share(page, "QQ空间");
        assertTrue(Tencent.isLastShareToQzone());
        assertEquals(content, Tencent.getLastShareParams().getString("summary"));

        share(page, "新浪微博");
        // The Weibo item starts WeiboShareResponseActivity inside the app; if the assertion fails
        // its message appends AppDriver.outside to show what was started instead.
        Activity weibo = AppDriver.follow(page);
        assertTrue(String.valueOf(weibo) + AppDriver.outside, weibo instanceof WeiboShareResponseActivity);
        // Settles first, because the Weibo request is read only after that activity has run.
        AppDriver.settle();
        SendMultiMessageToWeiboRequest sent = (SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest();
        // Weibo receives one text made of the summary, a space and the link, plus a picture.
        assertEquals(content + " " + url, sent.multiMessage.textObject.text);
        assertNotNull(sent.multiMessage.imageObject);
        // The response activity finishes itself once the request is sent.
        assertTrue(weibo.isFinishing());

        share(page, "复制链接");
        // 复制链接 writes the link as the first item of the primary clip and shows the 链接已复制 toast.
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        share(page, "短信");
        share(page, "邮件");
        share(page, "更多");
        AppDriver.follow(page);
        // Exactly three outside intents are expected by now (SMS, mail and the system chooser);
        // outside(...) then picks each by its data.
        assertEquals(3, AppDriver.outside.size());
        // SMS and the chooser carry the same summary-plus-link text as Weibo; mail carries only
        // the project title as its subject.
        assertEquals(content + " " + url, outside("smsto:").getStringExtra("sms_body"));
        assertEquals("山区孩子的新书包", outside("mailto:").getStringExtra(Intent.EXTRA_SUBJECT));
        // Intent.createChooser keeps the real intent in EXTRA_INTENT, so the text is read from the
        // wrapped intent.
        Intent text = outside(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(content + " " + url, text.getStringExtra(Intent.EXTRA_TEXT));

        share(page, "举报");
        // On a project's sheet 举报 opens the report dialog rather than sharing.
        assertNotNull(find(page, ReportDialogFragment.class));
    }

    /**
     * A topic is opened by id, not logged in; its share_info request carries type "1" and the
     * topic_id, and QQ gets the topic's web/t/ page and its title.
     */
    @Test
    public void shareATopic() {
        if (main == null) main = AppDriver.start(MainActivity.class, new Intent());
        Navigator.openActiveDetailById(main, "1");
        Activity topic = AppDriver.follow(main);
        assertNotNull(find(topic, TopicFragment.class));
        topic.findViewById(R.id.iv_share).performClick();
        AppDriver.settle();
        Map<String, String> asked = last("main/share_info");
        assertEquals("1", asked.get("type"));
        assertEquals("1", asked.get("topic_id"));
        ShareDialog sheet = find(topic, ShareDialog.class);
        // a topic offers no report
        assertFalse(texts(sheet.getDialog().getWindow().getDecorView()).contains("举报"));
        click(sheet, "QQ好友");
        assertEquals(b.url() + "web/t/1.html", Tencent.getLastShareParams().getString("targetUrl"));
        assertEquals("春日公益季", Tencent.getLastShareParams().getString("title"));
    }

    /**
     * User 1 opens My, then the projects they created, takes the first row and matches it back to
     * the store to learn that project's id and topic.
     */
    @Test
    public void shareMyOwnProject() {
        AppDriver.login("1");
        MainActivity m = myTab();
        find(m, MyFragment.class).getView().findViewById(R.id.view_project).performClick();
        ProjectCreatedFragment created = find(AppDriver.follow(m), ProjectCreatedFragment.class);
        RecyclerView list = ((PagingRecyclerView) created.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        View first = row(list, 0);
        String name = ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
        // Finds the store project whose name equals the row's title; findFirst().get() throws
        // NoSuchElementException if no name matches, and with duplicate names the first in the
        // map's iteration order is taken.
        JsonObject project = b.store.projects.values().stream().filter(p -> name.equals(p.get("name").getAsString())).findFirst().get();
        // The withdrawals button on the row opens ProjectManageDialog, whose first row is asserted
        // to be the 分享 action.
        first.findViewById(R.id.tv_withdrawals).performClick();
        AppDriver.settle();
        ProjectManageDialog manage = find(created.getActivity(), ProjectManageDialog.class);
        View shareButton = row(manage.getDialog().findViewById(R.id.recycler_view), 0);
        assertTrue(texts(shareButton).contains("分享"));
        shareButton.performClick();
        AppDriver.settle();

        Map<String, String> asked = last("main/share_info");
        // A project counts as in a topic only when topic_id is present and non-empty; a project
        // with topic_id "" is asked with type "2", one with a topic id with type "3".
        boolean inTopic = project.has("topic_id") && !project.get("topic_id").getAsString().isEmpty();
        assertEquals(inTopic ? "3" : "2", asked.get("type"));
        ShareDialog sheet = find(created.getActivity(), ShareDialog.class);
        // a picture share offers no "save" among the platforms
        assertFalse(texts(sheet.getDialog().findViewById(R.id.recycler_view)).contains("保存到相册"));
        click(sheet, "微信好友");
        // The link carries from=1 for user 1 and the same type the sheet asked with, e.g. project
        // 5 outside any topic gives web/p/5.html?from=1&type=2.
        assertEquals(b.url() + "web/p/" + project.get("id").getAsString() + ".html?from=1&type=" + asked.get("type"),
                ((WXWebpageObject) WXAPIFactory.getLastShareReq().message.mediaObject).webpageUrl);
    }

    /**
     * The ranking's share asks with type "11", and 微信好友 sends a captured picture instead of a web
     * page.
     */
    @Test
    public void shareASupporterRanking() {
        Activity ranks = ranking();
        ranks.findViewById(R.id.share).performClick();
        AppDriver.settle();
        assertEquals("11", last("main/share_info").get("type"));
        ShareDialog sheet = find(ranks, ShareDialog.class);
        click(sheet, "微信好友");
        // the ranking is captured and sent to WeChat as a picture
        until(() -> WXAPIFactory.getLastShareReq() != null
                && WXAPIFactory.getLastShareReq().message.mediaObject instanceof WXImageObject);
        // Scene 0: the friends item, not 朋友圈.
        assertEquals(0, WXAPIFactory.getLastShareReq().scene);
    }

    /**
     * Saving the ranking opens an activity holding SupportShareFragment that writes the picture
     * and finishes itself; one more file must appear and 保存成功 must be shown.
     */
    @Test
    public void supporterRankingImageSaved() {
        Activity ranks = ranking();
        // Counted before saving so the check depends only on the new file, not on files earlier
        // tests left in the folder.
        int saved = screenshots();
        ranks.findViewById(R.id.share).performClick();
        AppDriver.settle();
        click(find(ranks, ShareDialog.class), "保存到相册");
        Activity image = AppDriver.follow(ranks);
        assertNotNull(find(image, SupportShareFragment.class));
        // The file is written on its own thread, so the test waits for the activity to finish
        // instead of settling once.
        until(image::isFinishing);
        assertEquals(saved + 1, screenshots());
        assertEquals("保存成功", dialogText());
    }

    /**
     * The same save flow for project 4's poster, followed by a run in which the screenshot folder
     * cannot be written.
     */
    @Test
    public void projectPosterSaved() throws Exception {
        Activity page = open("4");
        int saved = screenshots();
        share(page, "保存到相册");
        Activity poster = AppDriver.follow(page);
        ProjectShareFragment shareFragment = find(poster, ProjectShareFragment.class);
        // The poster fragment shows project 4's title.
        assertEquals("独立乐队首张专辑", ((TextView) shareFragment.getView().findViewById(R.id.share_tv_title)).getText().toString());
        until(poster::isFinishing);
        assertEquals(saved + 1, screenshots());
        assertEquals("保存成功", dialogText());

        // a poster that cannot be written (a file stands where the folder should) is not reported saved
        AppDriver.withScreenshotsUnwritable(() -> {
            // Dialogs already shown are counted first, so shownSince only looks at later ones;
            // without this the first run's 保存成功 would make the assertion fail.
            int shown = ShadowDialog.getShownDialogs().size();
            share(page, "保存到相册");
            Activity again = AppDriver.follow(page);
            until(again::isFinishing);
            assertFalse(Views.shownSince(shown, "保存成功"));
        });
    }

    /**
     * Seeds two paid orders for a fresh user on consecutive days so the calendar shows a two-day
     * streak, then shares it to WeChat friends, 朋友圈 and Weibo.
     */
    @Test
    public void signInCalendarAndItsShare() {
        String uid = user();
        // d = 0 and d = 1 give pay times of now and now minus 86400 seconds, one day apart, which
        // is what the 连续支持了2天 text expects.
        for (int d = 0; d < 2; d++) {
            // deepCopy keeps the template order 100004 in the store unchanged while the copy gets
            // its own id, user and time.
            JsonObject o = b.store.orders.get("100004").deepCopy();
            // "7" plus the counter keeps each seeded order id distinct within the run.
            String id = "7" + IDS.incrementAndGet();
            o.addProperty("order_id", id);
            o.addProperty("user_id", uid);
            o.addProperty("pay_time", Store.now() - d * 86400L);
            // Store edits in these tests are made while holding the backend's monitor.
            synchronized (b) {
                b.store.orders.put(id, o);
            }
        }
        AppDriver.login(uid);
        Activity page = open("3");
        header(page).findViewById(R.id.calendar).performClick();
        Activity calendar = AppDriver.follow(page);
        assertNotNull(find(calendar, SignInCalendarFragment.class));
        Map<String, String> asked = last("user/calendar");
        // Both values are joined so one assertion checks them, e.g. "61234|3" for user 61234 and
        // project 3.
        assertEquals(uid + "|3", asked.get("to_user_id") + "|" + asked.get("pro_id"));
        assertEquals("阿芳为\"生日应援大屏\"连续支持了2天", text(calendar, R.id.share_content));

        calendar.findViewById(R.id.weixin).performClick();
        AppDriver.settle();
        // The calendar's WeChat button shares with type "9", sending a picture to scene 0; friend
        // then sends scene 1.
        assertEquals("9", last("main/share_info").get("type"));
        until(() -> WXAPIFactory.getLastShareReq() != null && WXAPIFactory.getLastShareReq().message.mediaObject instanceof WXImageObject
                && WXAPIFactory.getLastShareReq().scene == 0);
        calendar.findViewById(R.id.friend).performClick();
        until(() -> WXAPIFactory.getLastShareReq().scene == 1);
        AppDriver.follow(calendar); // WeChat answers through the app's wxapi.WXEntryActivity
        calendar.findViewById(R.id.weibo).performClick();
        // Weibo's activity is started only after the picture is ready, so the test waits until one
        // is queued (peek does not consume it) before follow takes it.
        until(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(AppDriver.follow(calendar) instanceof WeiboShareResponseActivity);
        assertNotNull(((SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest()).multiMessage.imageObject);
    }

    // ---- pickers ----

    @Test
    public void provinceCityDistrictAndHospital() {
        // User 1 edits project 6's fund-use form, where the hospital picker depends on the address
        // picked first.
        AppDriver.login("1");
        FundUseFragment form = fundUse("6");
        View v = form.getView();
        // a hospital needs its city first
        v.findViewById(R.id.tv_hospital).performClick();
        // Tapping the hospital before any area shows a prompt, and its button opens the address
        // picker.
        assertEquals("请选择医院所在地区", dialogText());
        tapDialog(R.id.btn_ok_1);
        AddressDialog address = find(form.getActivity(), AddressDialog.class);
        View d = address.getView();
        ((WheelView) d.findViewById(R.id.wheel_province)).setCurrentItem(2);
        // Province wheel at index 2 with the other wheels left as they open gives 浙江 杭州.
        d.findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        assertEquals("浙江 杭州", text(v, R.id.tv_address));

        v.findViewById(R.id.tv_hospital).performClick();
        AppDriver.settle();
        // The hospital list is then requested for the chosen city, here city id 3301.
        assertEquals("3301", last("main/hospital_list").get("city_id"));
        HospitalDialog hospitals = find(form.getActivity(), HospitalDialog.class);
        // Confirming without moving the wheel takes the hospital it opens on.
        hospitals.getView().findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        assertEquals("浙江大学医学院附属第一医院", text(v, R.id.tv_hospital));
    }

    /**
     * Two SelectorDialogs: the founder relation read from an asset file, and the recipient
     * relation loaded from the server list request.
     */
    @Test
    public void serverAndAssetLists() {
        AppDriver.login("1");
        if (main == null) main = AppDriver.start(MainActivity.class, new Intent());
        // an asset list: the founder's relation
        Navigator.openProjectAuditDetail(main, "6", "-1");
        FounderRelationFragment founder = find(AppDriver.follow(main), FounderRelationFragment.class);
        founder.getView().findViewById(R.id.tv_founder_relation).performClick();
        AppDriver.settle();
        SelectorDialog assets = find(founder.getActivity(), SelectorDialog.class);
        ((WheelView) assets.getView().findViewById(R.id.wheelView)).setCurrentItem(1);
        assets.getView().findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        // The expected title is read from the same asset file, so the check follows whatever
        // element 1 of that JSON array holds rather than a fixed string.
        String asset = com.wellatro.app.wds.model.utils.AssetReader.readAssetFile(founder.getActivity(), "selector/founder_relation_list.txt");
        assertEquals(com.google.gson.JsonParser.parseString(asset).getAsJsonArray().get(1).getAsJsonObject().get("title").getAsString(),
                text(founder.getView(), R.id.tv_founder_relation));

        // a server list (main/recipients_relationship_list): the recipient's relation
        Navigator.openProjectAuditState(main, "6", "-1");
        RecipientInfoFragment recipient = find(AppDriver.follow(main), RecipientInfoFragment.class);
        recipient.getView().findViewById(R.id.tv_founder_relation).performClick();
        AppDriver.settle();
        SelectorDialog server = find(recipient.getActivity(), SelectorDialog.class);
        ((WheelView) server.getView().findViewById(R.id.wheelView)).setCurrentItem(3);
        server.getView().findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        // Index 3 of the server's list is 夫妻.
        assertEquals("夫妻", text(recipient.getView(), R.id.tv_founder_relation));
        // Proves the recipient list came from a request, not from an asset.
        assertFalse(b.requests("main/recipients_relationship_list").isEmpty());
    }

    /**
     * A fresh user binds a phone with the country code picked on the wheel; the code must reach
     * the send_vcode request and end up stored on the user.
     */
    @Test
    public void countryCallingCode() {
        String uid = user();
        AppDriver.login(uid);
        if (main == null) main = AppDriver.start(MainActivity.class, new Intent());
        // openSkipPage(main, true) leads to BindPhoneFragment.
        Navigator.openSkipPage(main, true);
        BindPhoneFragment bind = find(AppDriver.follow(main), BindPhoneFragment.class);
        View v = bind.getView();
        v.findViewById(R.id.tv_country_code).performClick();
        AppDriver.settle();
        CountrySelectorDialogFragment picker = find(bind.getActivity(), CountrySelectorDialogFragment.class);
        ((WheelView) picker.getView().findViewById(R.id.wheelView)).setCurrentItem(1);
        picker.getView().findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        // Code and name come from two parallel arrays at the same index 1, and the label is + then
        // the code then the name in full-width brackets.
        String code = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.arr_country_code)[1];
        String name = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.arr_country_name)[1];
        assertEquals("+" + code + "（" + name + "）", text(v, R.id.tv_country_code));

        // A nine-digit number: "5" then the counter zero-padded to eight digits, e.g. 41231 gives
        // 500041231, so each call gets another number.
        String phone = String.format("5%08d", IDS.incrementAndGet());
        ((CustomEditText) v.findViewById(R.id.et_mobile)).setText(phone);
        v.findViewById(R.id.tv_get_capcha).performClick();
        AppDriver.settle();
        assertEquals(code, last("account/send_vcode").get("country_code"));
        ((EditText) v.findViewById(R.id.et_capcha)).setText(b.lastCode(phone));
        v.findViewById(R.id.tv_verify).performClick();
        AppDriver.settle();
        assertEquals(code, b.store.users.get(uid).get("country_code").getAsString());
    }

    // ---- background ----

    @Test
    public void pageAnalytics() {
        // Clears recorded events so only this test's are checked.
        MobclickAgent.clearEvents();
        MainActivity m = myTab();
        find(m, MyFragment.class).getView().findViewById(R.id.view_settings).performClick();
        // the settings screen, started as the system would, then left
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent started by the settings button is built into a real activity here, since the
        // tap only records the start.
        org.robolectric.android.controller.ActivityController<DetailActivity> settings =
                org.robolectric.Robolectric.buildActivity(DetailActivity.class, next).setup();
        AppDriver.settle();
        assertNotNull(find(settings.get(), SettingsFragment.class));
        List<String> events = MobclickAgent.getEvents();
        // Activities are logged as resume:/pause: plus the full class name, fragments as
        // pageStart:/pageEnd: plus the simple name.
        assertTrue(events.toString(), events.contains("resume:" + MainActivity.class.getName()));
        assertTrue(events.toString(), events.contains("pageStart:MyFragment"));
        assertTrue(events.toString(), events.contains("resume:" + DetailActivity.class.getName()));
        assertTrue(events.toString(), events.contains("pageStart:SettingsFragment"));
        // Cleared again so the pause step's events are checked alone.
        MobclickAgent.clearEvents();
        settings.pause();
        events = MobclickAgent.getEvents();
        assertTrue(events.toString(), events.contains("pageEnd:SettingsFragment"));
        assertTrue(events.toString(), events.contains("pause:" + DetailActivity.class.getName()));
    }

    /**
     * Starting the splash sends one comm/statistics report of type "0" carrying the user id, an
     * android_ system version and the app version.
     */
    @Test
    public void usageStatistics() {
        String uid = user();
        AppDriver.login(uid);
        // Baseline count, so the check holds whatever earlier steps reported.
        int sent = b.requests("comm/statistics").size();
        AppDriver.start(SplashActivity.class, new Intent());
        List<Map<String, String>> stats = b.requests("comm/statistics");
        assertEquals(sent + 1, stats.size());
        Map<String, String> open = stats.get(stats.size() - 1);
        assertEquals("0", open.get("type"));
        assertEquals(uid, open.get("user_id"));
        assertTrue(open.toString(), open.get("sys_version").startsWith("android_"));
        assertEquals("wds_2.1.0", open.get("app_version"));
    }

    // ---- helpers ----

    /** A fresh user of the stand-in (a copy of user 2 with its own id and phone, no bindings). */
    private String user() {
        // The id is "6" plus one counter value and the phone "135" plus the next value padded to
        // eight digits; e.g. counter 41230 gives id 641231 and phone 13500041232.
        String id = "6" + IDS.incrementAndGet();
        AppDriver.copyUser("2", id, String.format("135%08d", IDS.incrementAndGet()), "zhima");
        return id;
    }

    /**
     * Starts the main screen if needed and switches to the My tab.
     */
    private MainActivity myTab() {
        if (main == null) main = AppDriver.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_my).performClick();
        AppDriver.settle();
        return main;
    }

    /** A project's page as a banner or link opens it (Navigator.openProjectDetailById). */
    private Activity open(String projectId) {
        // The Navigator call starts the page from the main screen, so follow returns that page.
        if (main == null) main = AppDriver.start(MainActivity.class, new Intent());
        Navigator.openProjectDetailById(main, projectId, false);
        return AppDriver.follow(main);
    }

    /** Project 3's supporter rankings (its amount tab), from the project's page. */
    private Activity ranking() {
        // The header's supporter area opens the ranking list.
        Activity page = open("3");
        header(page).findViewById(R.id.support_layout).performClick();
        Activity ranks = AppDriver.follow(page);
        assertNotNull(find(ranks, SupporterListFragment4.class));
        return ranks;
    }

    private FundUseFragment fundUse(String projectId) {
        if (main == null) main = AppDriver.start(MainActivity.class, new Intent());
        // Opens project projectId's audit screen with "-1" as passed, expecting the fund-use form.
        Navigator.openProjectAudit(main, projectId, "-1");
        FundUseFragment f = find(AppDriver.follow(main), FundUseFragment.class);
        assertNotNull(f);
        return f;
    }

    /** Taps the page's share button and, on the share sheet, the item with this title. */
    private void share(Activity page, String title) {
        // Reopens the sheet on every call, so each share starts from a fresh sheet.
        page.findViewById(R.id.share).performClick();
        AppDriver.settle();
        click(find(page, ShareDialog.class), title);
    }

    /**
     * Searches recycler_view, then recycler_view_local, and clicks the first row whose texts
     * contain title; with none it throws AssertionError. The null check gives a clear message
     * before getDialog would throw.
     */
    private static void click(ShareDialog sheet, String title) {
        assertNotNull("no share sheet", sheet);
        for (int id : new int[]{R.id.recycler_view, R.id.recycler_view_local}) {
            RecyclerView rv = sheet.getDialog().findViewById(id);
            for (int i = 0; i < rows(rv); i++) {
                View item = row(rv, i);
                if (texts(item).contains(title)) {
                    item.performClick();
                    AppDriver.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no " + title + " on the share sheet");
    }

    /** Advances the looper clock (timers, image loads, snapshots written on their own thread) until done. */
    private static void until(BooleanSupplier done) {
        // The deadline is wall-clock time while each loop advances the looper by 500 ms, so a
        // condition that never holds fails with "timed out" instead of hanging.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            AppDriver.advance(500);
        }
    }

    /** The intent to an outside app with this data (null: the system share chooser). */
    private static Intent outside(String data) {
        // The first match wins; null picks the ACTION_CHOOSER intent, any other value must equal
        // the intent's data string exactly, e.g. "smsto:".
        for (Intent i : AppDriver.outside) {
            if (data == null ? Intent.ACTION_CHOOSER.equals(i.getAction()) : data.equals(i.getDataString())) return i;
        }
        throw new AssertionError("no intent for " + data + " in " + AppDriver.outside);
    }

    private static int screenshots() {
        // listFiles returns null when the folder does not exist, which counts as 0 files.
        File[] files = new File(ScreenshotUtils.getScreenshotDir(RuntimeEnvironment.getApplication())).listFiles();
        return files == null ? 0 : files.length;
    }
}
