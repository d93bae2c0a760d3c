/*
 * Robolectric tests drive the project detail screen the way a user would, and check both what the
 * screen shows and what reached the Backend. Each test resets the Backend with AppDriver.reset,
 * logs a user in if it needs one, opens a project page from one MainActivity through the open
 * helper, and clicks views. It then calls AppDriver.settle so queued work finishes before it
 * asserts. AppDriver.follow returns the activity that the last navigation started. last(endpoint)
 * reads the parameters of the newest request to that endpoint, and b.requests(endpoint) counts
 * them, so a test can show that a check in the app stopped a request.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.header;
import static com.wellatro.app.wds.Views.row;
import static com.wellatro.app.wds.Views.rows;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.gson.JsonObject;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.Views;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.activity.ActiveDetailActivity;
import com.wellatro.app.wds.ui.activity.ImagePagerActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.dialog.ReportDialogFragment;
import com.wellatro.app.wds.ui.dialog.ShareDialog;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.login.ThirdLoginFragment;
import com.wellatro.app.wds.ui.fragment.my.CustomerServiceFragment;
import com.wellatro.app.wds.ui.fragment.my.OtherUserInfoFragment;
import com.wellatro.app.wds.ui.fragment.project.ConfirmListFragment;
import com.wellatro.app.wds.ui.fragment.project.ConfirmedProjectFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectDetailFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectUpdateFragment;
import com.wellatro.app.wds.ui.fragment.project.ReportFragment;
import com.wellatro.app.wds.ui.fragment.project.SignInCalendarFragment;
import com.wellatro.app.wds.ui.fragment.project.SignInShareFragment;
import com.wellatro.app.wds.ui.fragment.project.SubmitConfirmFragment;
import com.wellatro.app.wds.ui.fragment.project.SupporterListFragment;
import com.wellatro.app.wds.ui.fragment.project.SupporterListFragment2;
import com.wellatro.app.wds.ui.fragment.project.SupporterListFragment3;
import com.wellatro.app.wds.ui.fragment.project.SupporterListFragment4;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of "Project detail": the page, following, comments, reports, profiles, lists, vouching. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailJobsTest {
    /**
     * The screen every page is opened from. JUnit 4 makes a new instance for each test method, so
     * this is null at the start of every test until open or projectPageWithoutNetwork creates it.
     */
    private MainActivity main;

    @Test
    public void projectDetailPage() {
        // The texts expected below are those that project 1 has in the Backend's data right after
        // reset, so they change if that data changes.
        AppDriver.reset();
        Activity page = open("1");
        View header = header(page);
        assertEquals("山区孩子的新书包", text(header, R.id.tv_title));
        assertEquals("￥60", text(header, R.id.tv_money_yichou));
        assertEquals("2人支持", text(header, R.id.tv_support_people));
        assertEquals("评论（2）", text(header, R.id.tv_comments_title));
        // backers (product/backer_list), the latest update, comments (product/comment_list), newest first
        assertEquals(2, ((RecyclerView) header.findViewById(R.id.recycler_view_supports)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_update).getVisibility());
        assertEquals("已经采购了第一批书包，谢谢大家！", text(header.findViewById(R.id.item_update), R.id.tv_content));
        // list is the comments RecyclerView inside ProjectDetailFragment's view. The counters and
        // the update live in the separate header view read above.
        RecyclerView list = list(page);
        assertEquals(2, rows(list));
        // Row 0 holds the newer comment, which matches the newest-first order.
        assertTrue(texts(row(list, 0)).contains("已支持，希望早日达成目标。"));
        assertTrue(texts(row(list, 1)).contains("加油，孩子们！"));
        // the update's image opens full screen
        header.findViewById(R.id.iv_one_image).performClick();
        // follow returns the activity that the image click started.
        Activity images = AppDriver.follow(page);
        assertTrue(images instanceof ImagePagerActivity);
        // project 2's owner (user 1) is real-name verified: the badge shows
        assertEquals(View.VISIBLE, header(open("2")).findViewById(R.id.real_name_icon).getVisibility());
        // an unknown project: the stand-in's refusal
        open("999");
        // Opening a missing id shows the Backend's refusal in a dialog. dialogText reads that
        // dialog; the activity returned by open is not used.
        assertEquals("项目不存在", dialogText());
    }

    @Test
    public void refreshCountersAfterPayment() {
        Backend b = AppDriver.reset();
        // Project 12 starts with no backers, so a single paid order moves the counter from 0 to 1.
        Activity page = open("12");
        assertEquals("0人支持", text(header(page), R.id.tv_support_people));
        // an order of user 2 is paid meanwhile; the pay screen's refresh 24 syncs the counters
        JsonObject order = new JsonObject();
        synchronized (b) {
            order.addProperty("order_id", "900012");
            order.addProperty("user_id", "2");
            order.addProperty("pro_id", "12");
            order.addProperty("rew_id", "");
            order.addProperty("money", "25.00");
            order.addProperty("pay", "alipay");
            order.addProperty("paid", false);
            // The order is stored unpaid and is flipped by markPaid below, as a payment would do.
            // ctime is in whole seconds since the epoch.
            order.addProperty("ctime", System.currentTimeMillis() / 1000);
            b.store.orders.put("900012", order);
        }
        // Only the stored order changes here, and the open page is not told. The counters stay
        // stale until the broadcast below.
        b.markPaid("900012");
        // Refresh type 24 makes the page request product/sync_data for its own project and redraw
        // the counters from the answer.
        RefreshBroadcaster.sendRefreshType24(page);
        AppDriver.settle();
        assertEquals("12", last("product/sync_data").get("pro_id"));
        assertEquals("1人支持", text(header(page), R.id.tv_support_people));
        // The order's money "25.00" is shown without decimals.
        assertEquals("￥25", text(header(page), R.id.tv_money_yichou));
    }

    @Test
    public void followOrUnfollowProject() {
        Backend b = AppDriver.reset();
        Activity page = open("6");
        // While logged out, the follow tap leads to the login screen instead of sending a request.
        page.findViewById(R.id.focus).performClick();
        assertNotNull(find(AppDriver.follow(page), ThirdLoginFragment.class));

        AppDriver.login("2");
        // The page is opened again after login so that it belongs to user 2.
        page = open("6");
        page.findViewById(R.id.focus).performClick();
        AppDriver.settle();
        // Follows are kept as "userId:projectId" strings, here user 2 and project 6.
        assertTrue(b.store.favors.contains("2:6"));
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("关注成功"));
        // the next answer says followed: the icon shows it; a second tap unfollows
        page = open("6");
        // The icon is checked by the resource id its drawable was created from; R.drawable.focus
        // is the followed state.
        assertEquals(R.drawable.focus, shadowOf(((ImageView) page.findViewById(R.id.focus_img)).getDrawable()).getCreatedFromResId());
        // The same button toggles, so with "2:6" recorded the second tap removes it.
        page.findViewById(R.id.focus).performClick();
        AppDriver.settle();
        assertFalse(b.store.favors.contains("2:6"));
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("已取消关注"));
    }

    @Test
    public void commentOrReply() {
        Backend b = AppDriver.reset();
        AppDriver.login("3");
        Activity page = open("7");
        // The count is taken before any send, so the two rejected attempts below can be shown to
        // add no main/add_comment request.
        int sent = b.requests("main/add_comment").size();
        page.findViewById(R.id.comment).performClick();
        // The input field sits inside view_input, which the comment button brings up.
        EditText input = page.findViewById(R.id.view_input).findViewById(R.id.et_content);
        // the app's checks: empty, then too short
        page.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容", dialogText());
        // A single character is not empty but is below the app's minimum length. Neither case
        // reaches the Backend, as the count check shows.
        input.setText("好");
        page.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容太短了", dialogText());
        assertEquals(sent, b.requests("main/add_comment").size());

        input.setText("期待工作室开业，加油！");
        page.findViewById(R.id.btn_send).performClick();
        AppDriver.settle();
        // Project 7 had no comments, so the title counter moves to 1.
        assertEquals("评论（1）", text(header(page), R.id.tv_comments_title));
        RecyclerView list = list(page);
        assertTrue(texts(row(list, 0)).contains("期待工作室开业，加油！"));
        // The newest stored comment is the one just sent; a reply must name its id as to_comid.
        String commentId = b.store.comments.get(b.store.comments.size() - 1).get("id").getAsString();

        // a reply to that comment
        AppDriver.login("2");
        page = open("7");
        list = list(page);
        // The comment icon on the row puts the shared input into reply mode for that comment.
        row(list, 0).findViewById(R.id.iv_comment).performClick();
        ((EditText) page.findViewById(R.id.view_input).findViewById(R.id.et_content)).setText("谢谢支持，一起加油！");
        page.findViewById(R.id.btn_send).performClick();
        AppDriver.settle();
        assertEquals(commentId, last("main/add_comment").get("to_comid"));
        // the next answer holds both, the reply under its comment
        page = open("7");
        // The reply is matched as a substring of the joined texts, so it passes even when its view
        // holds more than the reply alone.
        List<String> shown = texts(row(list(page), 0));
        assertTrue(shown.toString(), shown.contains("期待工作室开业，加油！"));
        assertTrue(shown.toString(), shown.toString().contains("谢谢支持，一起加油！"));
    }

    @Test
    public void reportCommentOrProject() {
        Backend b = AppDriver.reset();
        AppDriver.login("4");
        // User 4 reports on project 1, whose comments come from other users.
        FragmentActivity page = (FragmentActivity) open("1");
        // a comment: its "more" icon opens the report sheet; a reason sends the report at once
        row(list(page), 0).findViewById(R.id.iv_more).performClick();
        AppDriver.settle();
        ReportDialogFragment sheet = find(page, ReportDialogFragment.class);
        RecyclerView reasons = sheet.getDialog().findViewById(R.id.recycler_view);
        // Five reasons are offered. Tapping one sends main/report at once, and the first one's
        // text becomes the report's reason.
        assertEquals(5, rows(reasons));
        row(reasons, 0).performClick();
        AppDriver.settle();
        Map<String, String> report = last("main/report");
        assertEquals("虚假信息", report.get("reason"));
        // A non-empty report_comid shows that the report names the reported comment, not only the
        // project.
        assertFalse(report.get("report_comid").isEmpty());
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());

        // the project: share sheet → report → "more" → the report form
        page.findViewById(R.id.share).performClick();
        AppDriver.settle();
        ShareDialog share = find(page, ShareDialog.class);
        RecyclerView local = share.getDialog().findViewById(R.id.recycler_view_local);
        // The report entry is found by its text, not by a fixed index, and any row with that text
        // is clicked.
        for (int i = 0; i < rows(local); i++) {
            View item = row(local, i);
            if (texts(item).contains("举报")) item.performClick();
        }
        AppDriver.settle();
        ReportDialogFragment projectSheet = find(page, ReportDialogFragment.class);
        RecyclerView projectReasons = projectSheet.getDialog().findViewById(R.id.recycler_view);
        // The last reason row opens the free-text report form instead of sending.
        row(projectReasons, rows(projectReasons) - 1).performClick();
        Activity form = AppDriver.follow(page);
        ReportFragment reportForm = find(form, ReportFragment.class);
        // The count is taken before the empty submit, to show that the empty form sends nothing.
        int sent = b.requests("main/report").size();
        form.findViewById(R.id.tv_commit).performClick();
        // The error for an empty form is the same text as the input's hint.
        assertEquals(((EditText) form.findViewById(R.id.et_content)).getHint().toString(), dialogText());
        assertEquals(sent, b.requests("main/report").size());
        ((EditText) form.findViewById(R.id.et_content)).setText("  图片与描述不符  ");
        form.findViewById(R.id.tv_commit).performClick();
        AppDriver.settle();
        report = last("main/report");
        assertEquals("图片与描述不符", report.get("reason"));
        assertEquals("1", report.get("pro_id"));
        assertNotNull(reportForm);
    }

    @Test
    public void openCreatorCommenterOrBackerProfile() {
        AppDriver.reset();
        Activity page = open("1");
        header(page).findViewById(R.id.tv_nickname).performClick();
        // profileOf reads the user id passed to the profile screen. Project 1's creator is user 3,
        // and the first comment is by user 2.
        assertEquals("3", profileOf(AppDriver.follow(page)));
        row(list(page), 0).findViewById(R.id.tv_name).performClick();
        assertEquals("2", profileOf(AppDriver.follow(page)));
        row((RecyclerView) header(page).findViewById(R.id.recycler_view_supports), 0).findViewById(R.id.iv_icon).performClick();
        String backer = profileOf(AppDriver.follow(page));
        // The test does not fix the order of the backer avatars, so either of project 1's two
        // backers is accepted.
        assertTrue(backer, backer.equals("1") || backer.equals("2"));
    }

    @Test
    public void allProjectUpdates() {
        Backend b = AppDriver.reset();
        Activity page = open("4");
        header(page).findViewById(R.id.tv_more_update).performClick();
        Activity all = AppDriver.follow(page);
        ProjectUpdateFragment updates = find(all, ProjectUpdateFragment.class);
        // The update list is requested for the project whose page opened it.
        assertEquals("4", last("product/update_list").get("pro_id"));
        // PagingRecyclerView wraps a RecyclerView, and getRecyclerView returns the inner one whose
        // rows are counted.
        RecyclerView list = ((PagingRecyclerView) updates.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        assertEquals(2, rows(list));
        // The later update is row 0.
        assertTrue(texts(row(list, 0)).contains("第一首歌录完了！"));
        assertTrue(texts(row(list, 1)).contains("录音棚已经订好了。"));
    }

    @Test
    public void backerList() {
        AppDriver.reset();
        Activity page = open("1");
        header(page).findViewById(R.id.support_layout).performClick();
        Activity backers = AppDriver.follow(page);
        // For project 1, the backer area opens the plain backer list. Project 3 in
        // supporterRankings opens ranking tabs instead.
        SupporterListFragment3 list = find(backers, SupporterListFragment3.class);
        RecyclerView rv = ((PagingRecyclerView) list.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        assertEquals(2, rows(rv));
        // each backer by the name and the sum the list shows (username, money)
        assertEquals("[wds_13800000002, ￥50.00]", texts(row(rv, 0)).toString());
        assertEquals("[wds_13800000001, ￥10.00]", texts(row(rv, 1)).toString());
    }

    @Test
    public void supporterRankings() {
        Backend b = AppDriver.reset();
        Activity page = open("3");
        header(page).findViewById(R.id.support_layout).performClick();
        Activity ranks = AppDriver.follow(page);
        SupporterListFragment4 tabs = find(ranks, SupporterListFragment4.class);
        assertNotNull(tabs);
        SupporterListFragment2 amount = find(ranks, SupporterListFragment2.class);
        RecyclerView rv = ((PagingRecyclerView) amount.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        // The amount ranking's first row shows the largest backer's sum, which contains 66.
        assertTrue(texts(row(rv, 0)).toString(), texts(row(rv, 0)).toString().contains("66"));
        // Counting "day" requests before the tab switch lets the test prove that the switch sends
        // exactly one more.
        int days = (int) b.requests("product/backer_ranking_list").stream().filter(q -> "day".equals(q.get("type"))).count();
        ((ViewPager) ranks.findViewById(R.id.vp_square)).setCurrentItem(1);
        AppDriver.settle();
        assertEquals("day", last("product/backer_ranking_list").get("type"));
        assertEquals(days + 1, b.requests("product/backer_ranking_list").stream().filter(q -> "day".equals(q.get("type"))).count());
        // The second tab hosts SupporterListFragment.
        assertNotNull(find(ranks, SupporterListFragment.class));

        // a second page of backers is appended, and the list the share captures keeps the top 20
        synchronized (b) {
            for (int i = 0; i < 21; i++) {
                // Users get ids "8800" to "88020" and mobiles "13888001000" to "13888001020", so
                // every copy is distinct.
                AppDriver.copyUser("2", "880" + i, "1388800" + (1000 + i));
                JsonObject o = b.store.orders.get("100001").deepCopy();
                o.addProperty("user_id", "880" + i);
                o.addProperty("pro_id", "3");
                b.store.orders.put("880" + i, o);
            }
        }
        // The added users and orders are removed in finally, so they go away even when an
        // assertion fails.
        try {
            page = open("3");
            header(page).findViewById(R.id.support_layout).performClick();
            amount = find(AppDriver.follow(page), SupporterListFragment2.class);
            rv = ((PagingRecyclerView) amount.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
            // The first page holds 20 rows, even though more backers exist.
            assertEquals(20, Views.rows(rv));
            // The list scrolls to its last row, then a dragging-to-idle scroll state change is fed
            // to it. setScrollState is not public, so it is called through ReflectionHelpers; the
            // paging view loads the next page on that change.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            AppDriver.settle();
            for (int state : new int[]{RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_IDLE}) {
                ReflectionHelpers.callInstanceMethod(rv, "setScrollState", ReflectionHelpers.ClassParameter.from(int.class, state));
            }
            AppDriver.settle();
            // 23 rows, the first 20 plus the 3 on the second page.
            assertEquals(23, Views.rows(rv));
            ListView shared = amount.getView().findViewById(R.id.listView);
            // ListView's adapter also counts header and footer views, so they are subtracted to
            // get the 20 entries the share keeps.
            assertEquals(20, shared.getAdapter().getCount() - shared.getHeaderViewsCount() - shared.getFooterViewsCount());
        } finally {
            synchronized (b) {
                for (int i = 0; i < 21; i++) {
                    b.store.orders.remove("880" + i);
                    b.store.users.remove("880" + i);
                }
            }
        }
    }

    @Test
    public void vouchAndReadConfirmations() {
        Backend b = AppDriver.reset();
        AppDriver.login("4");
        Activity page = open("9");
        // User 4 opens the vouch screen of project 9.
        header(page).findViewById(R.id.confirmed).performClick();
        FragmentActivity vouch = (FragmentActivity) AppDriver.follow(page);
        assertNotNull(find(vouch, ConfirmedProjectFragment.class));
        SubmitConfirmFragment form = find(vouch, SubmitConfirmFragment.class);
        View v = form.getView();
        // The submit form is visible because user 4 has not vouched for this project yet.
        assertEquals(View.VISIBLE, v.findViewById(R.id.submit_layout).getVisibility());
        // the app's check: the relation first
        ((EditText) v.findViewById(R.id.et_content)).setText("他是我多年的邻居，情况属实。");
        v.findViewById(R.id.submit).performClick();
        // The relation is checked before anything is sent, even with the text filled in.
        assertEquals("请选择您与发起人的关系", dialogText());
        v.findViewById(R.id.relation).performClick();
        AppDriver.settle();
        SelectorDialog relations = find(vouch, SelectorDialog.class);
        // OK without moving the selector takes its first entry, which is shown as "亲人" and sent as
        // relation_type "1".
        relations.getDialog().findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        assertEquals("亲人", text(v, R.id.relation));
        v.findViewById(R.id.submit).performClick();
        AppDriver.settle();
        assertEquals("1", last("product/add_reference_info").get("relation_type"));
        // After a successful submit, the form gives way to confirm_layout, which shows the saved
        // text.
        assertEquals(View.VISIBLE, v.findViewById(R.id.confirm_layout).getVisibility());
        assertEquals("他是我多年的邻居，情况属实。", text(v, R.id.confirm_content));
        // the confirmations tab reads it back
        ((ViewPager) vouch.findViewById(R.id.vp_square)).setCurrentItem(1);
        AppDriver.settle();
        ConfirmListFragment confirmations = find(vouch, ConfirmListFragment.class);
        RecyclerView rv = ((PagingRecyclerView) confirmations.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        assertTrue(texts(row(rv, 0)).contains("他是我多年的邻居，情况属实。"));
        // opened again from the page, it shows the saved confirmation (product/my_reference)
        page = open("9");
        header(page).findViewById(R.id.confirmed).performClick();
        FragmentActivity again = (FragmentActivity) AppDriver.follow(page);
        View v2 = find(again, SubmitConfirmFragment.class).getView();
        assertEquals(View.VISIBLE, v2.findViewById(R.id.confirm_layout).getVisibility());
        assertEquals("亲人", text(v2, R.id.confirm_relation));
    }

    @Test
    public void signInPoster() throws Exception {
        AppDriver.reset();
        // External storage is mounted so the poster image has somewhere to be written.
        AppDriver.mountExternalStorage();
        AppDriver.login("1");
        Activity page = open("3");
        header(page).findViewById(R.id.calendar).performClick();
        Activity calendar = AppDriver.follow(page);
        assertNotNull(find(calendar, SignInCalendarFragment.class));
        // The local button opens the poster screen as a new activity from the calendar.
        calendar.findViewById(R.id.local).performClick();
        AppDriver.settle();
        Activity poster = AppDriver.follow(calendar);
        SignInShareFragment share = find(poster, SignInShareFragment.class);
        assertNotNull(share);
        assertTrue(texts(poster).toString(), texts(poster).contains("生日应援大屏"));
        // One second of virtual time lets the delayed save run. The poster screen then finishes
        // and shows the success dialog.
        AppDriver.advance(1000);
        assertTrue(poster.isFinishing());
        assertEquals("保存成功", dialogText());

        // a poster that cannot be written (a file stands where the folder should) is not reported saved
        AppDriver.withScreenshotsUnwritable(() -> {
            // Dialogs shown before this point are counted, so shownSince only looks at later ones.
            int shown = ShadowDialog.getShownDialogs().size();
            calendar.findViewById(R.id.local).performClick();
            AppDriver.settle();
            Activity again = AppDriver.follow(calendar);
            AppDriver.advance(1000);
            assertTrue(again.isFinishing());
            // The failed save must not show the success text, although the screen still finishes.
            assertFalse(Views.shownSince(shown, "保存成功"));
        });
    }

    @Test
    public void openProjectTopic() {
        AppDriver.reset();
        Activity page = open("1");
        View topic = page.findViewById(R.id.ll_active_info);
        assertEquals(View.VISIBLE, topic.getVisibility());
        // The activity name is looked up from the whole window, not from the header.
        assertEquals("参与活动：春日公益季", text(page.getWindow().getDecorView(), R.id.tv_active_name));
        topic.performClick();
        Activity active = AppDriver.follow(page);
        assertTrue(active instanceof ActiveDetailActivity);
    }

    @Test
    public void complainAboutProject() {
        AppDriver.reset();
        Activity page = open("1");
        // Logged out, the complaint button leads to login.
        header(page).findViewById(R.id.complaints).performClick();
        assertNotNull(find(AppDriver.follow(page), ThirdLoginFragment.class));
        AppDriver.login("2");
        // The same page is reused after login. The button now opens customer service.
        header(page).findViewById(R.id.complaints).performClick();
        assertNotNull(find(AppDriver.follow(page), CustomerServiceFragment.class));
    }

    @Test
    public void projectPageWithoutNetwork() {
        AppDriver.reset();
        main = AppDriver.start(MainActivity.class, null);
        // Nothing normally listens on port 9 of the loopback address, so every request fails with
        // a network error.
        API.HOST = API.getHost("http://127.0.0.1:9/");
        try {
            open("1");
            assertEquals("网络错误，请稍后重试", dialogText());
        } finally {
            // reset runs in finally, so the test ends with the same reset it started with even
            // when the assertion fails.
            AppDriver.reset();
        }
    }

    // ---- helpers ----

    /** Opens a project's page as a banner or link does (Navigator.openProjectDetailById), from the main screen. */
    private Activity open(String projectId) {
        // The main screen is created once per test and reused by later calls.
        if (main == null) main = AppDriver.start(MainActivity.class, null);
        Navigator.openProjectDetailById(main, projectId, false);
        // follow returns the project page the navigation started.
        return AppDriver.follow(main);
    }

    /**
     * The comments list of the page, found under ProjectDetailFragment's view.
     */
    private static RecyclerView list(Activity page) {
        return Views.list(find(page, ProjectDetailFragment.class).getView());
    }

    /**
     * The profile screen gets the shown user's id as its "userId_id" argument.
     */
    private static String profileOf(Activity a) {
        return find(a, OtherUserInfoFragment.class).getArguments().getString("userId_id");
    }
}
