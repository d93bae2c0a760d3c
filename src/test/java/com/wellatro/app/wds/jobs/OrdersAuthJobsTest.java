/*
 * Robolectric tests that drive the app's "my" tab through order lists, real-name verification and
 * Zhima credit authorization, then check both the screens and the backend store. Each test starts
 * with AppDriver.reset, which returns the Backend whose store it seeds, then logs a user in, opens
 * MainActivity on the my tab and clicks through views. Assertions read displayed texts and
 * dialogs, then the store or its recorded requests. The private helpers find child fragments,
 * shown views by id in layout order, adapters wrapped inside RecyclerViews, and the gauge's
 * settled value, read by reflection. AppDriver.settle or advance runs after clicks whose effects
 * the next assertion reads.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.opened;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.fragment;
import static com.wellatro.app.wds.Views.right;
import static com.wellatro.app.wds.Views.tapDialog;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.texts;
import static com.wellatro.app.wds.Views.withText;
import static com.wellatro.app.wds.jobs.UserCentreJobsTest.myTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.adapter.order.BackProductAdapter;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.fragment.my.OtherUserInfoFragment;
import com.wellatro.app.wds.ui.fragment.my.RealNameDataFragment;
import com.wellatro.app.wds.ui.fragment.my.RealnameDataFragment;
import com.wellatro.app.wds.ui.fragment.my.RealnameFragment;
import com.wellatro.app.wds.ui.fragment.my.RealnameOtherFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.MobileFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ScoreFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ZhimaAuthFragment;
import com.wellatro.app.wds.ui.fragment.my.order.BackProductFragment;
import com.wellatro.app.wds.ui.fragment.my.order.OrderTabFragment;
import com.wellatro.app.wds.ui.fragment.my.order.UserOrderFragment;
import com.wellatro.app.wds.ui.fragment.my.project.MyProjectOrdersFragment;
import com.wellatro.app.wds.ui.view.NewCreditSesameView;
import com.wellatro.recyclerview.RecyclerViewAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersAuthJobsTest {

    /**
     * Returns the first child fragment of parent that is an instance of cls, scanning the child
     * fragment manager's list in order. If none matches it throws an AssertionError naming the
     * class and the parent, so a page that never opened fails at this lookup.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        throw new AssertionError("no " + cls.getSimpleName() + " in " + parent);
    }

    /** The shown views with this id under root, in screen order (after texts() laid it out). */
    private static List<View> views(View root, int id) {
        // The returned list is discarded; the call is made only for its effect on the tree, so
        // that collect's isShown checks see the same views texts would report.
        texts(root, id);
        List<View> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    /**
     * Depth-first pre-order walk: a parent comes before its children, and children in index order.
     * A view is added only when its id matches and isShown is true, which per the View API needs
     * the view and every ancestor to be visible.
     */
    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is a RecyclerViewAdapter
     * wrapping an inner adapter of type cls. A RecyclerView that does not match is still searched
     * below, since it is a ViewGroup. Returns null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <A> A adapter(View v, Class<A> cls) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof RecyclerViewAdapter) {
            Object inner = ((RecyclerViewAdapter) ((RecyclerView) v).getAdapter()).getInnerAdapter();
            if (cls.isInstance(inner)) return (A) inner;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                A a = adapter(((ViewGroup) v).getChildAt(i), cls);
                if (a != null) return a;
            }
        return null;
    }

    /** The score the gauge shows once its animation has run. */
    private static int gauge(ScoreFragment score) throws Exception {
        // Moves the clock 2500 ms so the gauge's animation has finished, then reads the private
        // displayValue field from the view_score view.
        AppDriver.advance(2500);
        Field f = NewCreditSesameView.class.getDeclaredField("displayValue");
        f.setAccessible(true);
        return f.getInt(score.getView().findViewById(R.id.view_score));
    }

    @Test
    public void myOrdersBackedProjectsAndAllOrders() {
        AppDriver.reset();
        AppDriver.login("1");
        MainActivity main = myTab();
        fragment(main, MyFragment.class).getView().findViewById(R.id.view_order).performClick();
        OrderTabFragment tabs = opened(main, OrderTabFragment.class);
        View backed = child(tabs, BackProductFragment.class).getView();
        List<String> titles = texts(backed, R.id.tv_title);
        assertTrue(titles.toString(), titles.containsAll(List.of("生日应援大屏", "山区孩子的新书包", "独立乐队首张专辑")));
        // Before any row is expanded, the tab shows project titles but no order numbers.
        assertTrue(texts(backed, R.id.tv_orderId).isEmpty());

        // The title's index in texts is reused to pick that row's check_more view; this holds only
        // while each row shows exactly one title and one check_more, both in the same layout
        // order.
        views(backed, R.id.check_more).get(titles.indexOf("独立乐队首张专辑")).performClick();
        AppDriver.settle();
        // Sorted because only the set of order numbers matters, not the order they render in.
        assertEquals(List.of("订单号：100007", "订单号：100008"), sorted(texts(backed, R.id.tv_orderId)));

        withText(tabs.getView(), "全部订单").performClick();
        AppDriver.settle();
        List<String> all = texts(child(tabs, UserOrderFragment.class).getView(), R.id.tv_orderId);
        // containsAll allows other orders in the list; the four listed orders span more than one
        // project.
        assertTrue(all.toString(), all.containsAll(List.of("订单号：100001", "订单号：100004", "订单号：100007", "订单号：100008")));
    }

    /**
     * Sorts the given list in place by natural String order, using a null comparator, and returns
     * that same list, so the caller's list is changed.
     */
    private static List<String> sorted(List<String> l) {
        l.sort(null);
        return l;
    }

    @Test
    public void myOrdersForOneProject() {
        AppDriver.reset();
        AppDriver.login("1");
        MainActivity main = myTab();
        fragment(main, MyFragment.class).getView().findViewById(R.id.view_order).performClick();
        OrderTabFragment tabs = opened(main, OrderTabFragment.class);
        View backed = child(tabs, BackProductFragment.class).getView();
        // Row index taken from the rendered titles; getItem(row) below assumes adapter positions
        // match that order one to one.
        int row = texts(backed, R.id.tv_title).indexOf("独立乐队首张专辑");
        // the project a row's orders open, as UserOrderAdapter hands it to the navigator
        ProjectInfo project = adapter(backed, BackProductAdapter.class).getItem(row);
        // Opens the project page through the Navigator directly rather than through a click, then
        // checks that it lists only that project's two orders.
        Navigator.openProjectEdit(tabs.getActivity(), project);
        View orders = opened(tabs.getActivity(), MyProjectOrdersFragment.class).getView();
        assertEquals("独立乐队首张专辑", text(orders, R.id.tv_project_name));
        assertEquals(List.of("订单号：100007", "订单号：100008"), sorted(texts(orders, R.id.tv_orderId)));
    }

    @Test
    public void emptyOrderListLeadsBackToMainScreen() {
        // User 4's record is deep-copied so the edits below stay off user 4. The copy gets its own
        // id and mobile and is stored under the key "no-orders".
        Backend b = AppDriver.reset();
        JsonObject u = b.store.users.get("4").deepCopy();
        u.addProperty("id", "no-orders");
        u.addProperty("mobile", "13800000099");
        b.store.users.put("no-orders", u);
        AppDriver.login("no-orders");
        MainActivity main = myTab();
        fragment(main, MyFragment.class).getView().findViewById(R.id.view_order).performClick();
        OrderTabFragment tabs = opened(main, OrderTabFragment.class);
        View backed = child(tabs, BackProductFragment.class).getView();
        assertTrue(texts(backed, R.id.tv_title).isEmpty());
        // With no titles listed, the first shown btn_to_project is the empty-state button;
        // following the activity it starts must land on MainActivity.
        views(backed, R.id.btn_to_project).get(0).performClick();
        assertTrue(AppDriver.follow(tabs.getActivity()) instanceof MainActivity);
    }

    @Test
    public void realNameVerification() throws Exception {
        Backend b = AppDriver.reset();
        // Seeds user 3 with status "-1", which the my tab must show as 未提交.
        b.setRealnameStatus("3", "-1");
        AppDriver.login("3");
        MainActivity main = myTab();
        View my = fragment(main, MyFragment.class).getView();
        assertEquals("未提交", right(my, R.id.real_name_data));
        my.findViewById(R.id.real_name_data).performClick();
        RealNameDataFragment form = opened(main, RealNameDataFragment.class);
        View v = form.getView();
        Activity page = form.getActivity();
        // Commit stays disabled until name, document type, number and both photos are filled; it
        // is checked again after the last photo.
        assertFalse(v.findViewById(R.id.tv_commit).isEnabled());

        ((EditText) v.findViewById(R.id.real_name_edit)).setText("王大山");
        v.findViewById(R.id.certificate_type).performClick();
        AppDriver.settle();
        View selector = child(form, com.wellatro.app.wds.ui.dialog.SelectorDialog.class).getView();
        ((com.wellatro.app.address.wheel.WheelView) selector.findViewById(R.id.wheelView)).setCurrentItem(1);
        selector.findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        assertEquals("护照", text(v, R.id.certificate_type));
        ((EditText) v.findViewById(R.id.certificate_num_edit)).setText("E12345678");
        v.findViewById(R.id.img_one).performClick();
        AppDriver.pickPhoto(page, true);
        v.findViewById(R.id.img_two).performClick();
        AppDriver.pickPhoto(page, false);
        assertTrue(v.findViewById(R.id.tv_commit).isEnabled());

        // Submitting shows a success dialog; confirming it finishes the form's activity.
        v.findViewById(R.id.tv_commit).performClick();
        AppDriver.settle();
        assertEquals("提交成功", dialogText());
        tapDialog(R.id.btn_ok_1);
        assertTrue(page.isFinishing());
        JsonObject rn = b.store.users.get("3").getAsJsonObject("realname");
        // The four stored fields are joined into one string so a single assertion reports all of
        // them; after submission if_show is "0", and the my tab reads 审核中.
        assertEquals("王大山|2|E12345678|0", rn.get("realname").getAsString() + "|" + rn.get("type").getAsString()
                + "|" + rn.get("credential").getAsString() + "|" + rn.get("if_show").getAsString());
        // Both stored photo URLs must resolve to files the backend received, via b.upload.
        assertNotNull(b.upload(rn.get("front_side").getAsString()));
        assertNotNull(b.upload(rn.get("back_side").getAsString()));
        assertEquals("审核中", right(my, R.id.real_name_data));
    }

    @Test
    public void realNameRejectedIsRefilledAndInReviewIsNotReopened() {
        Backend b = AppDriver.reset();
        // Writes a full record with if_show "2" straight into the store rather than through
        // setRealnameStatus; the my tab must show it as 未通过, and the form must open prefilled.
        b.store.users.get("3").add("realname", JsonParser.parseString("{\"realname\":\"王大山\",\"type\":\"2\","
                + "\"credential\":\"E12345678\",\"front_side\":\"" + b.url() + "img/f.png\",\"back_side\":\""
                + b.url() + "img/b.png\",\"if_show\":\"2\"}"));
        AppDriver.login("3");
        MainActivity main = myTab();
        View my = fragment(main, MyFragment.class).getView();
        assertEquals("未通过", right(my, R.id.real_name_data));
        my.findViewById(R.id.real_name_data).performClick();
        RealNameDataFragment form = opened(main, RealNameDataFragment.class);
        View v = form.getView();
        assertEquals("王大山", text(v, R.id.real_name_edit));
        assertEquals("护照", text(v, R.id.certificate_type));
        assertEquals("E12345678", text(v, R.id.certificate_num_edit));
        // Resubmitting the prefilled form unchanged resets if_show to "0".
        v.findViewById(R.id.tv_commit).performClick();
        AppDriver.settle();
        tapDialog(R.id.btn_ok_1);
        assertEquals("0", b.store.users.get("3").getAsJsonObject("realname").get("if_show").getAsString());
        assertEquals("审核中", right(my, R.id.real_name_data));

        // A second click while in review shows a toast, and follow(main) returning main means no
        // new screen was started.
        my.findViewById(R.id.real_name_data).performClick();
        assertEquals("资料审核中，请耐心等待", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
        assertTrue(AppDriver.follow(main) == main);
    }

    @Test
    public void approvedRealNameRecord() {
        Backend b = AppDriver.reset();
        // Status "1" for user 1 shows the badge icon, and the click opens RealnameDataFragment, a
        // different class from the form's RealNameDataFragment.
        b.setRealnameStatus("1", "1");
        AppDriver.login("1");
        MainActivity main = myTab();
        View my = fragment(main, MyFragment.class).getView();
        assertEquals(View.VISIBLE, my.findViewById(R.id.real_name_data).findViewById(R.id.real_name_icon).getVisibility());
        my.findViewById(R.id.real_name_data).performClick();
        View v = opened(main, RealnameDataFragment.class).getView();
        assertEquals("林一", text(v, R.id.real_name_text));
        assertEquals("身份证", text(v, R.id.document_type));
        assertEquals("110101199005120011", text(v, R.id.certificate_num_text));
    }

    @Test
    public void verifiedAsNotice() {
        Backend b = AppDriver.reset();
        b.setRealnameStatus("1", "1");
        AppDriver.login("1");
        MainActivity main = myTab();
        // Opens the real-name page directly with an empty argument; for user 1's approved record
        // it shows the completed-verification notice.
        Navigator.openRealName(main, "");
        assertEquals("您已完成实名认证：林一", text(opened(main, RealnameFragment.class).getView(), R.id.tv_name));
    }

    @Test
    public void anotherUsersRealNameBadge() {
        Backend b = AppDriver.reset();
        // User 2 views two profiles: user 1, set to "1", has the badge checked and opens the
        // details page; user 3, set to "-1", gets a dialog instead.
        b.setRealnameStatus("1", "1");
        b.setRealnameStatus("3", "-1");
        AppDriver.login("2");
        MainActivity main = myTab();
        Navigator.openUserPage(main, "1");
        View v = opened(main, OtherUserInfoFragment.class).getView();
        assertTrue(((CheckBox) v.findViewById(R.id.check_realname)).isChecked());
        v.findViewById(R.id.view_realname).performClick();
        opened(main, RealnameOtherFragment.class);

        Navigator.openUserPage(main, "3");
        View other = opened(main, OtherUserInfoFragment.class).getView();
        assertFalse(((CheckBox) other.findViewById(R.id.check_realname)).isChecked());
        other.findViewById(R.id.view_realname).performClick();
        assertEquals("对方还没有实名认证", dialogText());
    }

    @Test
    public void authorizeZhimaCredit() throws Exception {
        Backend b = AppDriver.reset();
        // Clears user 2's zhima flag and seeds a zhima_score of 688, which the gauge must show
        // once authorization succeeds.
        b.store.users.get("2").remove("zhima");
        b.store.users.get("2").addProperty("zhima_score", "688");
        AppDriver.login("2");
        MainActivity main = myTab();
        Navigator.openZhimaScoreUser(main, true, "2");
        ZhimaAuthFragment auth = opened(main, ZhimaAuthFragment.class);
        View phone = child(auth, MobileFragment.class).getView();
        assertFalse(phone.findViewById(R.id.et_phone).isEnabled());

        // the ID page refuses an empty name before anything is sent
        int sent = b.requests("user/zhima_auth").size();
        ((android.support.v4.view.ViewPager) auth.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        auth.getView().findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入真实姓名", dialogText());
        tapDialog(R.id.btn_ok_1);
        assertEquals(sent, b.requests("user/zhima_auth").size());

        ((android.support.v4.view.ViewPager) auth.getView().findViewById(R.id.viewpager)).setCurrentItem(0);
        // Page 0 submits by phone: the latest request must carry identityType 1 and user 2's
        // mobile.
        auth.getView().findViewById(R.id.tv_commit).performClick();
        AppDriver.settle();
        List<java.util.Map<String, String>> asked = b.requests("user/zhima_auth");
        assertEquals("1|13800000002", asked.get(asked.size() - 1).get("identityType") + "|" + asked.get(asked.size() - 1).get("mobileNo"));
        // Success must set the flag in the store and in AppCache, open ScoreFragment, and finish
        // the authorization activity.
        assertTrue(b.store.users.get("2").get("zhima").getAsBoolean());
        assertTrue(AppCache.getUserInfo().hasZhimaAuth());
        ScoreFragment score = opened(auth.getActivity(), ScoreFragment.class);
        assertEquals(688, gauge(score));
        assertTrue(auth.getActivity().isFinishing());
    }

    @Test
    public void anotherUsersZhimaScore() throws Exception {
        // Users 1 and 4 get zhima set to true while user 3 loses it, so viewer 4 sees one profile
        // with an authorized score and one without.
        Backend b = AppDriver.reset();
        b.store.users.get("1").addProperty("zhima", true);
        b.store.users.get("4").addProperty("zhima", true);
        b.store.users.get("3").remove("zhima");
        AppDriver.login("4");
        MainActivity main = myTab();
        Navigator.openUserPage(main, "3");
        View noZhima = opened(main, OtherUserInfoFragment.class).getView();
        noZhima.findViewById(R.id.view_zhima).performClick();
        // A profile without authorization gets a dialog, not a score.
        assertEquals("对方还没有授权芝麻信用", dialogText());

        Navigator.openUserPage(main, "1");
        OtherUserInfoFragment other = opened(main, OtherUserInfoFragment.class);
        assertTrue(((CheckBox) other.getView().findViewById(R.id.check_zhima)).isChecked());
        other.getView().findViewById(R.id.view_zhima).performClick();
        // Viewing another user's score needs confirmation through btn_ok, after which the gauge
        // settles at 712.
        assertEquals("确定查看对方的芝麻信用分吗？", dialogText());
        tapDialog(R.id.btn_ok);
        assertEquals(712, gauge(opened(other.getActivity(), ScoreFragment.class)));
    }
}
