/*
 * Drives the app under Robolectric through supporting a project, from the detail page's support
 * button to a paid order. The flow goes through a reward list or an amount dialog, then the pay
 * page, the payment SDK's answer, and the success and share screens. Each test starts with
 * AppDriver.reset() and a login, then clicks views. AppDriver.follow returns the activity a click
 * opened and AppDriver.settle lets pending work run. The Backend object holds the rewards, orders
 * and request log that the assertions read. PayTask.setNextResultStatus and
 * WXAPIFactory.setNextPayResult set the next payment outcome, and payAndMarkPaid marks the new
 * order paid.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.texts;
import static com.wellatro.app.wds.Views.withText;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.activity.ProjectDetailActivity;
import com.wellatro.app.wds.ui.dialog.PayDialog;
import com.wellatro.app.wds.ui.fragment.my.order.UserOrderFragment;
import com.wellatro.app.wds.ui.fragment.pay.PayFragment;
import com.wellatro.app.wds.ui.fragment.pay.PaySuccessFragment;
import com.wellatro.app.wds.ui.fragment.pay.ShareDialog;
import com.wellatro.app.wds.ui.fragment.project.ProjectDetailFragment;
import com.wellatro.app.wds.ui.fragment.reward.ChooseRewardListFragment;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Support & payment jobs: from a project's detail page (btn_support) to a paid order. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * Picks the second reward of project 1 and checks that the pay page carries its amount and id.
     * Then three rewards are added below it and the list is scrolled so the chosen row's view is
     * gone; the pay page must still show reward 2.
     */
    @Test
    public void pickAReward() {
        Backend b = AppDriver.reset();
        AppDriver.login("1");
        ProjectDetailActivity detail = detail("1");
        detail.findViewById(R.id.btn_support).performClick();
        // The cast is needed because only FragmentActivity gives the support fragment manager that
        // holds the reward list fragment.
        FragmentActivity page = (FragmentActivity) AppDriver.follow(detail);
        ChooseRewardListFragment choose = find(page.getSupportFragmentManager(), ChooseRewardListFragment.class);
        assertNotNull(choose);
        // containsAll checks only that these strings appear among the list's texts; other text may
        // be there too.
        assertTrue(texts(choose.getView()).containsAll(List.of("选择回报", "孩子们亲手写的感谢信一封", "孩子们画的明信片一套")));
        RecyclerView list = ((PagingRecyclerView) choose.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        // Position 1 is the second row. The assertions below expect it to be reward id "2" priced
        // 50.00.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_reward_title).performClick();
        // Lets the selection's UI update run before support is tapped.
        AppDriver.settle();
        choose.getView().findViewById(R.id.tv_support).performClick();
        PayFragment pay = payFragment(AppDriver.follow(page));
        assertEquals("￥50.00", text(pay, R.id.tv_money));
        assertEquals("2", pay.getArguments().getString("reward_id"));

        // the chosen reward scrolled out of sight, below three more, is still the one supported
        synchronized (b) {
            // Each copy of reward 2 gets a new id and money 100.00, so the list grows by three
            // rows. The change is made while holding b's monitor, so it does not interleave with
            // other code that locks b.
            for (String id : new String[]{"901", "902", "903"}) {
                // deepCopy keeps the id and money edits from changing reward 2's own object.
                JsonObject more = b.store.rewards.get("2").deepCopy();
                more.addProperty("id", id);
                more.addProperty("money", "100.00");
                b.store.rewards.put(id, more);
            }
        }
        // The finally block removes the three added rewards even when a step or assertion inside
        // fails.
        try {
            detail.findViewById(R.id.btn_support).performClick();
            page = (FragmentActivity) AppDriver.follow(detail);
            choose = find(page.getSupportFragmentManager(), ChooseRewardListFragment.class);
            list = ((PagingRecyclerView) choose.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
            list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_reward_title).performClick();
            AppDriver.settle();
            // Scrolls to the last row so the row at position 1 leaves the screen; the assertNull
            // below proves its view is gone before support is tapped.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppDriver.settle();
            assertNull(list.getLayoutManager().findViewByPosition(1));
            choose.getView().findViewById(R.id.tv_support).performClick();
            pay = payFragment(AppDriver.follow(page));
        } finally {
            synchronized (b) {
                // Removing keys through keySet() removes those entries from the map itself.
                b.store.rewards.keySet().removeAll(List.of("901", "902", "903"));
            }
        }
        // Still 50.00 and id "2", not the 100.00 of the rows that were on screen.
        assertEquals("￥50.00", text(pay, R.id.tv_money));
        assertEquals("2", pay.getArguments().getString("reward_id"));
    }

    /**
     * Types amounts into the first reward row's own amount field. 5 and 6000 are refused with a
     * dialog and leave the user on the page, and 12 reaches the pay page. Reward 1 then gets num
     * "1" just for the pay tap. The app must show the sold-out toast, create no order and keep the
     * pay page open.
     */
    @Test
    public void rewardAmountOutOfRangeOrSoldOutIsRefused() {
        Backend b = AppDriver.reset();
        AppDriver.login("1");
        ProjectDetailActivity detail = detail("1");
        detail.findViewById(R.id.btn_support).performClick();
        FragmentActivity page = (FragmentActivity) AppDriver.follow(detail);
        ChooseRewardListFragment choose = find(page.getSupportFragmentManager(), ChooseRewardListFragment.class);
        View row = ((PagingRecyclerView) choose.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView()
                .getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.ll_default).performClick();
        EditText money = row.findViewById(R.id.et_money);
        // Each pair is an amount to type and a text the refusal dialog must contain.
        String[][] refused = {{"5", "支持金额不能少于10.0元"}, {"6000", "金额不能超过5000.00元"}};
        for (String[] c : refused) {
            money.setText(c[0]);
            choose.getView().findViewById(R.id.tv_support).performClick();
            AppDriver.settle();
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(c[1]));
            // follow returns the same page when the tap opened nothing, which is how a refusal
            // shows here.
            assertSame(page, AppDriver.follow(page));
        }
        money.setText("12");
        choose.getView().findViewById(R.id.tv_support).performClick();
        PayFragment pay = payFragment(AppDriver.follow(page));
        assertEquals("￥12.00", text(pay, R.id.tv_money));

        // the reward sold out meanwhile: the stand-in refuses the order and the app shows why
        JsonObject reward = b.store.rewards.get("1");
        // If the last order id is unchanged after the tap, no order was created.
        String before = b.lastOrderId();
        // The finally block puts num back to "0" even if the tap throws.
        reward.addProperty("num", "1");
        try {
            pay.getView().findViewById(R.id.tv_pay).performClick();
            AppDriver.settle();
        } finally {
            reward.addProperty("num", "0");
        }
        assertEquals("该回报已售罄", ShadowToast.getTextOfLatestToast());
        assertEquals(before, b.lastOrderId());
        assertFalse(pay.getActivity().isFinishing());
    }

    /**
     * Project 5 shows six preset amounts, and the second preset must give 20.00 on the pay page
     * and on its button. Typed amounts below the minimum or cleared are refused with a toast and
     * no navigation. 8.5 is shown as 8.50.
     */
    @Test
    public void supportWithAPresetOrTypedAmount() {
        AppDriver.reset();
        AppDriver.login("1");
        ProjectDetailActivity detail = detail("5");
        PayDialog dialog = payDialog(detail);
        RecyclerView presets = dialog.getView().findViewById(R.id.recycler_view);
        assertEquals(6, presets.getAdapter().getItemCount());
        presets.getLayoutManager().findViewByPosition(1).performClick();
        dialog.getView().findViewById(R.id.tv_pay).performClick();
        PayFragment pay = payFragment(AppDriver.follow(detail));
        assertEquals("￥20.00", text(pay, R.id.tv_money));
        assertEquals("确认支付20.00元", text(pay, R.id.tv_pay));

        // typed: below the minimum of 0.1, or typed then cleared, is refused; a valid amount goes on with two decimals
        dialog = payDialog(detail);
        // Each case types "8" and then the tested value, so the empty case is a field that held
        // text and was cleared.
        for (String typed : new String[]{"0.05", ""}) {
            ((EditText) dialog.getView().findViewById(R.id.et_money)).setText("8");
            ((EditText) dialog.getView().findViewById(R.id.et_money)).setText(typed);
            dialog.getView().findViewById(R.id.tv_pay).performClick();
            AppDriver.settle();
            assertEquals("请输入支持金额", ShadowToast.getTextOfLatestToast());
            assertSame(detail, AppDriver.follow(detail));
        }
        ((EditText) dialog.getView().findViewById(R.id.et_money)).setText("8.5");
        dialog.getView().findViewById(R.id.tv_pay).performClick();
        assertEquals("￥8.50", text(payFragment(AppDriver.follow(detail)), R.id.tv_money));
    }

    /**
     * The first pay tap has no success status set: an order is made but stays unpaid, a failure
     * toast appears and no success page opens. After status "9000" is set, the order is paid with
     * "alipay", the success page shows the amount and the pay activity finishes.
     */
    @Test
    public void payWithAlipay() {
        Backend b = AppDriver.reset();
        AppDriver.login("1");
        PayFragment pay = typedPayment(detail("5"), "6");
        pay.getView().findViewById(R.id.radio_alipay).performClick();
        pay.getView().findViewById(R.id.tv_pay).performClick();
        AppDriver.settle();
        // last("pay") gives the parameters of the most recent "pay" request; the typed "6" must be
        // sent as "6.00".
        Map<String, String> req = last("pay");
        assertEquals("alipay", req.get("pay"));
        assertEquals("6.00", req.get("money"));
        assertEquals("5", req.get("pro_id"));
        assertFalse(b.isPaid(b.lastOrderId()));
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(find(AppDriver.follow(pay.getActivity()), PaySuccessFragment.class));

        PayTask.setNextResultStatus("9000");
        String paid = payAndMarkPaid(b, pay);
        assertEquals("alipay", b.store.orders.get(paid).get("pay").getAsString());
        PaySuccessFragment success = find(AppDriver.follow(pay.getActivity()), PaySuccessFragment.class);
        // The success page shows the amount without decimals, "￥6", while the request carried
        // "6.00".
        assertEquals("￥6", text(success, R.id.tv_pay_money));
        assertTrue(pay.getActivity().isFinishing());
    }

    /**
     * Pay is tapped without choosing a method, and the request must carry "weixin". The failure
     * toast is checked after follow has run. After setNextPayResult(0), the next attempt must
     * reach the success page.
     */
    @Test
    public void payWithWechatPay() throws Exception {
        Backend b = AppDriver.reset();
        AppDriver.login("1");
        PayFragment pay = typedPayment(detail("5"), "7");
        pay.getView().findViewById(R.id.tv_pay).performClick();
        AppDriver.settle();
        assertEquals("weixin", last("pay").get("pay"));
        assertFalse(b.isPaid(b.lastOrderId()));
        AppDriver.follow(pay.getActivity());
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.getActivity().isFinishing());

        WXAPIFactory.setNextPayResult(0);
        payAndMarkPaid(b, pay);
        PaySuccessFragment success = find(AppDriver.follow(pay.getActivity()), PaySuccessFragment.class);
        assertEquals("￥7", text(success, R.id.tv_pay_money));
        assertTrue(pay.getActivity().isFinishing());
    }

    /**
     * After a paid order of 12 on project 8, the success page appears at once and the share dialog
     * only after 2000 ms. The detail page sends one more product/sync_data request and its raised
     * amount grows by 12. The order then shows in the user's order list by its id.
     */
    @Test
    public void paymentSuccessThenShare() throws Exception {
        Backend b = AppDriver.reset();
        AppDriver.login("1");
        ProjectDetailActivity detail = detail("8");
        TextView raised = detail.findViewById(R.id.tv_money_yichou);
        // amount keeps only digits and dots, so "￥1,234.50" becomes "1234.50" and then 1234.5.
        double before = amount(raised.getText());
        // Counting the earlier sync requests lets the check below look for exactly one new one.
        int syncs = b.requests("product/sync_data").size();
        PayFragment pay = typedPayment(detail, "12");
        WXAPIFactory.setNextPayResult(0);
        String order = payAndMarkPaid(b, pay);
        Activity page = AppDriver.follow(pay.getActivity());
        PaySuccessFragment success = find(page, PaySuccessFragment.class);
        assertNotNull(success);
        assertNull(find(page, ShareDialog.class));
        // Moves the app's clock 2000 ms. The share dialog was absent before and must be present
        // after.
        AppDriver.advance(2000);
        ShareDialog share = find(page, ShareDialog.class);
        assertNotNull(share);
        assertEquals("演唱会应援花篮", ((TextView) share.getView().findViewById(R.id.tv_content_title)).getText().toString());

        // the detail page refreshed its counters (refresh 24 → product/sync_data)
        assertEquals(syncs + 1, b.requests("product/sync_data").size());
        // The 0.001 delta absorbs double rounding, for example 1234.5 + 12.
        assertEquals(before + 12, amount(raised.getText()), 0.001);

        // the order shows in the user's orders
        Navigator.openOrderPage(page);
        Activity ordersPage = AppDriver.follow(page);
        // Tapping the tab with this text loads the full order list before the fragment is read.
        withText(ordersPage.getWindow().getDecorView(), "全部订单").performClick();
        AppDriver.settle();
        UserOrderFragment orders = find(ordersPage, UserOrderFragment.class);
        assertTrue(texts(orders.getView()).contains("订单号：" + order));
    }

    /** Taps pay; once the stand-in made the order, it is marked paid (the payment service's notice). */
    private static String payAndMarkPaid(Backend b, PayFragment pay) {
        // Compares this id with the last order id afterwards to detect the order the tap creates.
        String before = b.lastOrderId();
        pay.getView().findViewById(R.id.tv_pay).performClick();
        // Gives the order 10 seconds of wall-clock time to appear while the loop yields the
        // thread. If no order appears in that time, the assertNotEquals below fails.
        long deadline = System.currentTimeMillis() + 10_000;
        // Objects.equals also handles before being null when no order exists yet.
        while (Objects.equals(before, b.lastOrderId()) && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        String order = b.lastOrderId();
        assertNotEquals(before, order);
        b.markPaid(order);
        // After the order is marked paid, settle lets the app process the paid result before the
        // caller looks at pages.
        AppDriver.settle();
        return order;
    }

    /**
     * Starts the detail activity through an explicit intent whose "project_id" extra selects the
     * project.
     */
    private static ProjectDetailActivity detail(String projectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class);
        intent.putExtra("project_id", projectId);
        return AppDriver.start(ProjectDetailActivity.class, intent);
    }

    private static PayDialog payDialog(ProjectDetailActivity detail) {
        detail.findViewById(R.id.btn_support).performClick();
        AppDriver.settle();
        PayDialog dialog = null;
        // Keeps the last PayDialog that is still added. When payDialog is called again on the same
        // page, an earlier dialog that was removed is skipped.
        for (Fragment f : find(detail, ProjectDetailFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof PayDialog && f.isAdded()) dialog = (PayDialog) f;
        }
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Opens the amount dialog, types the amount, taps pay and returns the pay fragment of the page
     * that opened.
     */
    private static PayFragment typedPayment(ProjectDetailActivity detail, String money) {
        PayDialog dialog = payDialog(detail);
        ((EditText) dialog.getView().findViewById(R.id.et_money)).setText(money);
        dialog.getView().findViewById(R.id.tv_pay).performClick();
        return payFragment(AppDriver.follow(detail));
    }

    private static PayFragment payFragment(Activity page) {
        PayFragment pay = find(page, PayFragment.class);
        assertNotNull(pay);
        return pay;
    }

    /**
     * Throws NumberFormatException if the text holds no digits, and may also throw if it has more
     * than one dot.
     */
    private static double amount(CharSequence text) {
        return Double.parseDouble(text.toString().replaceAll("[^0-9.]", ""));
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
