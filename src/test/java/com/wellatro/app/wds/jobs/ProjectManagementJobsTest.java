/*
 * Robolectric tests for a project creator's side: the list of created projects and the actions of
 * each project's management sheet. Each test resets the Backend and creates a user and projects
 * through ProjectCreationJobsTest's helpers, then adds paid orders with paidOrder. myProjects then
 * opens the list as a user would. rowOf and titles read that list, sheet opens a row's management
 * dialog and returns its button labels, and manage taps one button by its label. The tests check
 * the screens, the requests reported by last and b.requests, and the records left in b.store.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.back;
import static com.wellatro.app.wds.AppDriver.follow;
import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.AppDriver.opened;
import static com.wellatro.app.wds.AppDriver.start;
import static com.wellatro.app.wds.Views.click;
import static com.wellatro.app.wds.Views.clickText;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.list;
import static com.wellatro.app.wds.Views.row;
import static com.wellatro.app.wds.Views.rows;
import static com.wellatro.app.wds.Views.tapDialog;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.texts;
import static com.wellatro.app.wds.Views.type;
import static com.wellatro.app.wds.jobs.ProjectCreationJobsTest.addImage;
import static com.wellatro.app.wds.jobs.ProjectCreationJobsTest.newProject;
import static com.wellatro.app.wds.jobs.ProjectCreationJobsTest.newUser;
import static com.wellatro.app.wds.jobs.ProjectCreationJobsTest.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.backend.Store;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.ProjectDetailActivity;
import com.wellatro.app.wds.ui.dialog.BankSelectorDialogFragment;
import com.wellatro.app.wds.ui.dialog.ProjectManageDialog;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.fragment.my.RealNameDataFragment;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectCreatedFragment;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectOrderListFragment;
import com.wellatro.app.wds.ui.fragment.my.project.SendUpdateFragment;
import com.wellatro.app.wds.ui.fragment.my.project.WithdrawFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectCreateFragment;
import com.wellatro.app.wds.ui.fragment.reward.AddRewardFragment;
import com.wellatro.app.wds.ui.fragment.reward.AuthInfoFragment;
import com.wellatro.app.wds.ui.fragment.reward.RewardListFragment2;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of "Project creation & management" on created projects: my list and the management sheet's actions. */
@RunWith(RobolectricTestRunner.class)
public class ProjectManagementJobsTest {

    /** A paid order of user 2 for the project (and reward, if any) in the stand-in. */
    static void paidOrder(Backend b, String pid, String rewardId, String money) {
        // The id is "9", the project id and the current order count joined. For example, project
        // "5" with 3 orders gives "953". Each put raises the count, so two orders for one project
        // get different ids.
        JsonObject o = new JsonObject();
        String id = "9" + pid + b.store.orders.size();
        for (String[] kv : new String[][]{{"order_id", id}, {"user_id", "2"}, {"pro_id", pid}, {"rew_id", rewardId}, {"money", money}, {"pay", "alipay"}})
            o.addProperty(kv[0], kv[1]);
        // paid is a boolean, while every field set in the loop above is a string. The order was
        // created before it was paid, and both times lie before Store.now().
        o.addProperty("paid", true);
        o.addProperty("ctime", Store.now() - 3600);
        o.addProperty("pay_time", Store.now() - 3000);
        b.store.orders.put(id, o);
    }

    /** My tab → "my created projects", as the user opens it. */
    static ProjectCreatedFragment myProjects() {
        // A new MainActivity on each call, so the list is loaded again with the Backend's current
        // data.
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_my).performClick();
        AppDriver.settle();
        // The "my projects" entry on the My tab; opened returns the ProjectCreatedFragment that it
        // shows.
        click(find(main, MyFragment.class).getView(), R.id.view_project);
        return opened(main, ProjectCreatedFragment.class);
    }

    /** The list row of the project with this title (built and bound by the list's adapter). */
    static View rowOf(ProjectCreatedFragment page, String title) {
        // Returns null when no bound row has the title. Clicking on that null then fails the test.
        RecyclerView rv = list(page.getView());
        for (int i = 0; i < rows(rv); i++) if (title.equals(text(row(rv, i), R.id.tv_title))) return row(rv, i);
        return null;
    }

    /**
     * Titles come in list order, so tests can check both order and removal.
     */
    static List<String> titles(ProjectCreatedFragment page) {
        RecyclerView rv = list(page.getView());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(rv); i++) out.add(text(row(rv, i), R.id.tv_title));
        return out;
    }

    /** Opens the management sheet of a row and returns its button titles. */
    static List<String> sheet(ProjectCreatedFragment page, String title) {
        // The row's tv_withdrawals button opens ProjectManageDialog. Its buttons are TextView
        // rows, read top to bottom.
        click(rowOf(page, title), R.id.tv_withdrawals);
        RecyclerView buttons = find(page.getActivity(), ProjectManageDialog.class).getView().findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(buttons); i++) out.add(((android.widget.TextView) row(buttons, i)).getText().toString());
        return out;
    }

    /** Taps a button of the management sheet of a row. */
    static void manage(ProjectCreatedFragment page, String title, String button) {
        // The sheet is opened again and the button found by its label. The assertion fails with
        // the label's name when the sheet does not offer it.
        int i = sheet(page, title).indexOf(button);
        assertTrue(button, i >= 0);
        RecyclerView buttons = find(page.getActivity(), ProjectManageDialog.class).getView().findViewById(R.id.recycler_view);
        row(buttons, i).performClick();
        AppDriver.settle();
    }

    @Test
    public void myCreatedProjects() {
        Backend b = AppDriver.reset();
        // The flag is true here and false in withdrawIsRefusedWhileRealNameIsNotApproved.
        String uid = newUser(b, true);
        String first = newProject(b, uid, "4", "老街口述史");
        paidOrder(b, first, "", "120");
        newProject(b, uid, "2", "给山村小学修操场");
        ProjectCreatedFragment page = myProjects();
        // The list asks for the logged-in creator's projects by to_user_id.
        assertEquals(uid, last("user/create_product_list").get("to_user_id"));
        // The project created later comes first.
        assertEquals(List.of("给山村小学修操场", "老街口述史"), titles(page));
        View backed = rowOf(page, "老街口述史");
        assertEquals("进行中", text(backed, R.id.tv_state));
        assertTrue(text(backed, R.id.tv_money), text(backed, R.id.tv_money).contains("120"));
        // The backed project shows the orders button and no offline button. The fresh one without
        // orders shows the reverse.
        assertEquals(View.VISIBLE, backed.findViewById(R.id.tv_order).getVisibility());
        assertEquals(View.GONE, backed.findViewById(R.id.tv_offline).getVisibility());
        View fresh = rowOf(page, "给山村小学修操场");
        assertEquals(View.GONE, fresh.findViewById(R.id.tv_order).getVisibility());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.tv_offline).getVisibility());
        // a tap on the card opens the project's page
        fresh.findViewById(R.id.card_view).performClick();
        assertTrue(follow(page.getActivity()) instanceof ProjectDetailActivity);
    }

    @Test
    public void takeAProjectOffline() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "4", "旧物改造市集");
        ProjectCreatedFragment page = myProjects();
        click(rowOf(page, "旧物改造市集"), R.id.tv_offline);
        // Taking a project offline asks for confirmation first.
        assertEquals("下线后项目将不再展示，确定下线吗？", dialogText());
        tapDialog(R.id.btn_ok);
        assertEquals(pid, last("main/offline_product").get("pro_id"));
        assertEquals("项目已下线", dialogText());
        // Going offline sets if_show to "0" in the store.
        assertEquals("0", b.store.projects.get(pid).get("if_show").getAsString());
        // The list drops the project at once.
        assertEquals(List.of(), titles(page));
    }

    @Test
    public void managementSheet() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        newProject(b, uid, "4", "城市夜跑团");
        String ended = newProject(b, uid, "4", "河边植树");
        // Status "101" ends the project, which shrinks its sheet to the two actions checked at the
        // end.
        b.store.projects.get(ended).addProperty("status_code", "101");
        ProjectCreatedFragment page = myProjects();
        assertEquals(List.of("分享", "发布动态", "管理回报", "编辑项目", "完善认证", "提现", "结束并退款"), sheet(page, "城市夜跑团"));
        // Cancel dismisses the sheet, so find no longer returns it.
        click(find(page.getActivity(), ProjectManageDialog.class).getView(), R.id.tv_cancel);
        assertEquals(null, find(page.getActivity(), ProjectManageDialog.class));
        // an ended project only offers what is left to do
        assertEquals(List.of("分享", "提现"), sheet(page, "河边植树"));
    }

    @Test
    public void completeVerificationLater() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "2", "帮邻居修房子");
        ProjectCreatedFragment page = myProjects();
        manage(page, "帮邻居修房子", "完善认证");
        AuthInfoFragment auth = opened(page.getActivity(), AuthInfoFragment.class);
        // The verification screen loads its status for the chosen project.
        assertEquals(pid, last("product/auth_status_list").get("pro_id"));
        assertEquals(View.VISIBLE, auth.getView().findViewById(R.id.view_founder_relation).getVisibility());
        // opened from the management sheet: nothing to skip
        assertEquals(View.GONE, auth.getView().findViewById(R.id.ll_skip).getVisibility());
    }

    @Test
    public void withdrawRaisedMoney() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "4", "社区图书漂流");
        paidOrder(b, pid, "", "300");
        ProjectCreatedFragment page = myProjects();
        manage(page, "社区图书漂流", "提现");
        // still going: the app asks to end it first
        assertEquals("项目还在筹款中，确定结束并提现吗？", dialogText());
        tapDialog(R.id.btn_ok);
        // Closing type "1" ends and withdraws; endAProjectAndRefund sends "2".
        assertEquals("1", last("main/close_product").get("type"));
        WithdrawFragment withdraw = opened(page.getActivity(), WithdrawFragment.class);
        View v = withdraw.getView();
        String mobile = b.store.users.get(uid).get("mobile").getAsString();
        // Opening the withdraw screen sends a code to the creator's mobile.
        assertEquals(mobile, last("account/send_vcode").get("phone"));
        // an Alipay account filled in too, but the user chooses the bank card
        type(v, R.id.et_alipay_owner, "赵一");
        type(v, R.id.et_alipay_account, "zhao1@example.com");
        ((CheckBox) v.findViewById(R.id.check_bank)).setChecked(true);
        type(v, R.id.et_card_owner, "赵一");
        // the card number is typed with "0099" missing, then put in at its place
        EditText card = v.findViewById(R.id.et_bank_no);
        // The field groups digits in fours, so "622202028877" shows as "6222 0202 8877". Index 10,
        // which counts the spaces, falls before "8877". Each digit goes in at the cursor, which
        // moves past it, so "0099" lands in order.
        card.setText("622202028877");
        card.setSelection(10);
        for (String d : "0099".split("")) card.getText().insert(card.getSelectionStart(), d);
        assertEquals("6222 0202 0099 8877", card.getText().toString());
        type(v, R.id.et_bank_name, "西单支行");
        click(v, R.id.tv_bank);
        BankSelectorDialogFragment banks = find(withdraw.getActivity(), BankSelectorDialogFragment.class);
        // Wheel position 2 is the bank shown below, which is sent as bank_type "1003".
        wheel(banks.getView(), R.id.wheelView, 2);
        click(banks.getView(), R.id.tv_ok);
        assertEquals("中国建设银行", text(v, R.id.tv_bank));
        // Commit stays disabled until a verification code is typed.
        assertFalse(v.findViewById(R.id.tv_commit).isEnabled());
        // lastCode returns the code the Backend sent to that mobile.
        type(v, R.id.et_capcha, b.lastCode(mobile));
        assertTrue(v.findViewById(R.id.tv_commit).isEnabled());
        click(v, R.id.tv_commit);
        JsonObject w = b.store.withdraws.get(b.store.withdraws.size() - 1);
        // The fields are compared as one joined string. The card number is stored without spaces,
        // and the money is the order's "300" with two decimals.
        assertEquals(pid + "|300.00|6222020200998877|1003|赵一|1", w.get("pro_id").getAsString() + "|" + w.get("money").getAsString()
                + "|" + w.get("card").getAsString() + "|" + w.get("bank_type").getAsString() + "|" + w.get("name").getAsString()
                + "|" + w.get("pay_platform").getAsString());
        // Status "301" is what the store holds after the withdrawal.
        assertEquals("301", b.store.projects.get(pid).get("status_code").getAsString());
        tapDialog(R.id.btn_ok_1);
        assertTrue(withdraw.getActivity().isFinishing());
    }

    @Test
    public void withdrawIsRefusedWhileRealNameIsNotApproved() {
        Backend b = AppDriver.reset();
        // This creator has not passed real-name verification.
        String uid = newUser(b, false);
        String pid = newProject(b, uid, "4", "夏令营路费");
        b.store.projects.get(pid).addProperty("status_code", "101");
        paidOrder(b, pid, "", "80");
        ProjectCreatedFragment page = myProjects();
        manage(page, "夏令营路费", "提现");
        // The withdrawal is refused before any request, and the dialog's OK leads to the real-name
        // form.
        assertEquals("提现前需要先完成实名认证", dialogText());
        tapDialog(R.id.btn_ok);
        assertNotNull(opened(page.getActivity(), RealNameDataFragment.class));
        // in review: only a notice
        b.setRealnameStatus(uid, "0");
        ProjectCreatedFragment again = myProjects();
        manage(again, "夏令营路费", "提现");
        assertEquals("实名认证审核中，暂不能提现", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
        // No withdraw request was sent for this project in either case.
        assertTrue(b.requests("main/withdraw").stream().noneMatch(r -> pid.equals(r.get("pro_id"))));
    }

    @Test
    public void endAProjectAndRefund() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "4", "独立书店续命");
        paidOrder(b, pid, "", "50");
        ProjectCreatedFragment page = myProjects();
        manage(page, "独立书店续命", "结束并退款");
        assertEquals("项目还在筹款中，确定结束并退款吗？", dialogText());
        tapDialog(R.id.btn_ok);
        // Closing type "2" ends the project and refunds.
        assertEquals("2", last("main/close_product").get("type"));
        // Status "201" is the refunding state, which the row shows at once.
        assertEquals("201", b.store.projects.get(pid).get("status_code").getAsString());
        assertEquals("退款中", text(rowOf(page, "独立书店续命"), R.id.tv_state));
        // a refunding project has nothing left to manage
        assertEquals(List.of("分享"), sheet(page, "独立书店续命"));
    }

    @Test
    public void postAProjectUpdate() throws Exception {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "4", "社区菜园");
        ProjectCreatedFragment page = myProjects();
        manage(page, "社区菜园", "发布动态");
        SendUpdateFragment update = opened(page.getActivity(), SendUpdateFragment.class);
        View v = update.getView();
        // Submit stays disabled until there is content.
        assertFalse(v.findViewById(R.id.submit).isEnabled());
        type(v, R.id.et_content, "第一批菜苗已经种下。");
        // addImage opens the picker from the image grid, and pickPhoto answers it.
        addImage((RecyclerView) v.findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(update.getActivity(), false);
        click(v, R.id.submit);
        assertEquals("提交成功", dialogText());
        JsonObject u = b.store.updates.get(b.store.updates.size() - 1);
        assertEquals(pid + "|第一批菜苗已经种下。", u.get("pro_id").getAsString() + "|" + u.get("content").getAsString());
        // The first stored picture must refer to an upload the Backend received.
        assertNotNull(b.upload(u.getAsJsonArray("pics").get(0).getAsString()));
        tapDialog(R.id.btn_ok_1);
        assertTrue(update.getActivity().isFinishing());
    }

    @Test
    public void manageRewardsOfALiveProject() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "4", "手绘城市地图");
        JsonObject backedReward = new JsonObject();
        // The reward id is the project id with "1" added, so it differs from the ids of other
        // projects' rewards.
        String rid = pid + "1";
        for (String[] kv : new String[][]{{"id", rid}, {"pro_id", pid}, {"money", "30.00"}, {"title", "地图"}, {"content", "手绘地图一张"}, {"num", "0"}, {"reward_day", "30"}})
            backedReward.addProperty(kv[0], kv[1]);
        backedReward.add("rew_logo", new JsonArray());
        b.store.rewards.put(rid, backedReward);
        // A paid order on this reward makes it a backed reward, which the test later tries to
        // delete.
        paidOrder(b, pid, rid, "30");
        ProjectCreatedFragment page = myProjects();
        manage(page, "手绘城市地图", "管理回报");
        RewardListFragment2 rewards = opened(page.getActivity(), RewardListFragment2.class);
        RecyclerView rv = list(rewards.getView());
        assertEquals(pid, last("product/reward_list").get("pro_id"));
        assertEquals(1, rows(rv));

        click(rewards.getView(), R.id.tv_commit);
        AddRewardFragment add = opened(rewards.getActivity(), AddRewardFragment.class);
        type(add.getView(), R.id.et_money, "15");
        type(add.getView(), R.id.et_content, "明信片一套");
        click(add.getView(), R.id.tv_save);
        // The money "15" is sent as "15.00" for this project.
        assertEquals(pid + "|15.00", last("product/deal_reward").get("pro_id") + "|" + last("product/deal_reward").get("money"));
        // Going back reloads the list, which now holds the new reward.
        back(add.getActivity(), rewards.getActivity());
        assertEquals(2, rows(rv));
        // The new reward's id is looked up by its content, since the Backend assigned it.
        String newId = b.store.rewards.values().stream().filter(r -> "明信片一套".equals(r.get("content").getAsString())).findFirst().get().get("id").getAsString();

        // Row 1 is the new reward, and its delete dialog is confirmed by its "好的" button.
        click(row(rv, 1), R.id.tv_delete);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "好的");
        AppDriver.settle();
        assertEquals(newId, last("product/delete_reward").get("rew_id"));
        assertEquals("回报已删除", dialogText());
        assertFalse(b.store.rewards.containsKey(newId));
        assertEquals(1, rows(rv));
        // a reward someone has backed stays
        click(row(rv, 0), R.id.tv_delete);
        // Deleting the backed reward is refused, and it stays both in the store and in the list.
        tapDialog(R.id.btn_ok);
        assertEquals("该回报已有人支持，不能删除", dialogText());
        assertTrue(b.store.rewards.containsKey(rid));
        assertEquals(1, rows(rv));
    }

    @Test
    public void editAProject() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "4", "街角钢琴");
        ProjectCreatedFragment page = myProjects();
        manage(page, "街角钢琴", "编辑项目");
        ProjectCreateFragment edit = opened(page.getActivity(), ProjectCreateFragment.class);
        View v = edit.getView();
        // In edit mode the title bar, title field and commit button show the edit texts, and the
        // target amount cannot be changed.
        assertEquals("编辑项目|街角钢琴|保存", text(v, R.id.toolbar_title) + "|" + text(v, R.id.et_title) + "|" + text(v, R.id.tv_commit));
        assertFalse(v.findViewById(R.id.et_money).isEnabled());
        type(v, R.id.et_title, "街角的公共钢琴");
        type(v, R.id.et_content, "在街角放一架人人可弹的钢琴。");
        click(v, R.id.tv_commit);
        assertEquals(pid, last("main/update_product").get("pro_id"));
        assertEquals("项目修改成功", dialogText());
        assertEquals("街角的公共钢琴", b.store.projects.get(pid).get("name").getAsString());
        // the list shows the new title at once, and the project's page follows
        assertEquals(List.of("街角的公共钢琴"), titles(page));
        tapDialog(R.id.btn_ok_1);
        // After the success dialog, the edit screen opens the project's page with its id as the
        // "project_id" extra.
        Activity detail = follow(edit.getActivity());
        assertTrue(detail instanceof ProjectDetailActivity);
        assertEquals(pid, detail.getIntent().getStringExtra("project_id"));
        assertTrue(texts(detail).contains("街角的公共钢琴"));
    }

    @Test
    public void aProjectsOrders() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "4", "小区流动图书车");
        paidOrder(b, pid, "", "40");
        paidOrder(b, pid, "", "60");
        ProjectCreatedFragment page = myProjects();
        click(rowOf(page, "小区流动图书车"), R.id.tv_order);
        ProjectOrderListFragment orders = opened(page.getActivity(), ProjectOrderListFragment.class);
        assertEquals(pid, last("product/order_list").get("pro_id"));
        RecyclerView rv = list(orders.getView());
        assertEquals(2, rows(rv));
        // Row 0's nickname is that of user 2, who placed both orders.
        assertEquals("阿芳", text(row(rv, 0), R.id.tv_nickname));
        View header = rv.getLayoutManager().findViewByPosition(0);
        // The view at layout position 0 shows the project name and the count of its 2 orders.
        assertEquals("小区流动图书车|2", text(header, R.id.tv_project_name) + "|" + text(header, R.id.support_num));
    }
}
