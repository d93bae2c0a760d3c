/*
 * Tests creating a project and filling its verification forms through the app's screens.
 * categories() resets the app, logs in a new user with an approved real name and opens the
 * category page. newUser and newProject write JSON records straight into the backend's store under
 * the first free id from a fixed base, and checklist opens a project's verification checklist. The
 * tests type into forms, choose from wheel pickers with wheel() and add photos with
 * AppDriver.pickPhoto. They then check the parameters sent (via last), the records the backend
 * stored and that uploaded images exist.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.back;
import static com.wellatro.app.wds.AppDriver.follow;
import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.AppDriver.opened;
import static com.wellatro.app.wds.AppDriver.start;
import static com.wellatro.app.wds.Views.click;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.list;
import static com.wellatro.app.wds.Views.right;
import static com.wellatro.app.wds.Views.row;
import static com.wellatro.app.wds.Views.rows;
import static com.wellatro.app.wds.Views.tapDialog;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.texts;
import static com.wellatro.app.wds.Views.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.ProjectDetailActivity;
import com.wellatro.app.wds.ui.dialog.AddressDialog;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.project.ProjectCreateFragment;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.dialog.BankSelectorDialogFragment;
import com.wellatro.app.wds.ui.dialog.HospitalDialog;
import com.wellatro.app.wds.ui.fragment.my.CustomerServiceFragment;
import com.wellatro.app.wds.ui.fragment.reward.AddRewardFragment;
import com.wellatro.app.wds.ui.fragment.reward.AuthInfoFragment;
import com.wellatro.app.wds.ui.fragment.reward.FounderRelationFragment;
import com.wellatro.app.wds.ui.fragment.reward.FundUseFragment;
import com.wellatro.app.wds.ui.fragment.reward.RecipientInfoFragment;
import com.wellatro.app.wds.ui.fragment.reward.RewardListFragment;
import com.wellatro.app.wds.ui.fragment.reward.WithdrawAccountFragment;
import com.wellatro.app.wds.ui.fragment.reward.ProjectCategoryFragment;
import com.wellatro.app.address.wheel.WheelView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs of "Project creation & management": choosing a category, creating, rewards, verification forms. */
@RunWith(RobolectricTestRunner.class)
public class ProjectCreationJobsTest {
    /** Taps the add tile of an image strip (the last row of its list). */
    static void addImage(RecyclerView strip) {
        // The add tile is the last row. An empty strip has 1 row, so index 0 is tapped, and after
        // one photo the strip has 2 rows.
        row(strip, rows(strip) - 1).performClick();
    }

    /** Turns a wheel of a picker dialog to the row at index. */
    static void wheel(View dialogView, int id, int index) {
        ((WheelView) dialogView.findViewById(id)).setCurrentItem(index);
    }

    /** Opens the category page from the centre button of the main screen (a new user logged in). */
    static ProjectCategoryFragment categories() {
        // Resets the app on its own, so each caller reaches the category page as a fresh user with
        // an approved real name.
        newUser(AppDriver.reset(), true);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.iv_center).performClick();
        // opened returns the fragment of this class in the page that the tap opened.
        return opened(main, ProjectCategoryFragment.class);
    }

    /** The category row with this title. */
    static View category(ProjectCategoryFragment page, String title) {
        RecyclerView rv = list(page.getView());
        // Compares each row's tv_name against the title in list order and returns the first match.
        for (int i = 0; i < rows(rv); i++) if (title.equals(text(row(rv, i), R.id.tv_name))) return row(rv, i);
        // Fails the test with the missing title when no row matches.
        throw new AssertionError("no category " + title);
    }

    /** The view under root (a form built in code) whose hint is this. */
    static TextView withHint(View root, String hint) {
        // A missing hint is compared as "", so a hintless TextView matches only an empty hint.
        // contentEquals compares the CharSequence hint by its characters.
        if (root instanceof TextView && hint.contentEquals(((TextView) root).getHint() == null ? "" : ((TextView) root).getHint())) return (TextView) root;
        // Searches depth-first in child order and returns the first match. EditText is a TextView,
        // so input fields are found too.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = withHint(g.getChildAt(i), hint);
                if (t != null) return t;
            }
        }
        // null means no view under root has this hint.
        return null;
    }

    /** A new user of the stand-in, logged in, with an approved real name when asked. */
    static String newUser(Backend b, boolean realname) {
        // Takes the first id from 70000 that no user has; if 70000 and 70001 exist, the id is
        // 70002.
        int n = 70000;
        while (b.store.users.containsKey(String.valueOf(n))) n++;
        String id = String.valueOf(n);
        JsonObject u = new JsonObject();
        // n % 10000 formatted to four digits, for example 70002 to "0002", is appended to fixed
        // prefixes. The mobile and credential numbers therefore vary with the id.
        for (String[] kv : new String[][]{{"id", id}, {"username", "wds_139" + n}, {"nickname", "发起人" + n}, {"mobile", "1390007" + String.format("%04d", n % 10000)},
                {"country_code", "86"}, {"password", "123456"}, {"icon", b.url() + "img/u" + n + ".png"}, {"gender", "男"},
                {"province", "北京"}, {"city", "北京"}, {"status", "1"}, {"ctime", "2020-01-01 00:00:00"}}) u.addProperty(kv[0], kv[1]);
        u.add("third", new JsonObject());
        // Only a realname user gets this nested record, which the founder form later reads back.
        if (realname) {
            JsonObject rn = new JsonObject();
            for (String[] kv : new String[][]{{"realname", "赵" + n}, {"type", "1"}, {"credential", "11010119800101" + String.format("%04d", n % 10000)},
                    {"front_side", b.url() + "img/f" + n + ".png"}, {"back_side", b.url() + "img/b" + n + ".png"}, {"if_show", "1"}}) rn.addProperty(kv[0], kv[1]);
            u.add("realname", rn);
        }
        // The record is put into the store before AppDriver.login(id) is called with its id.
        b.store.users.put(id, u);
        AppDriver.login(id);
        return id;
    }

    /** A going project of the user in the stand-in (category as ProjectType keys), started a day ago. */
    static String newProject(Backend b, String uid, String category, String title) {
        // Takes the first project id from 80000 that is unused, in the same way as newUser.
        int n = 80000;
        while (b.store.projects.containsKey(String.valueOf(n))) n++;
        String id = String.valueOf(n);
        JsonObject p = new JsonObject();
        for (String[] kv : new String[][]{{"id", id}, {"user_id", uid}, {"category", category}, {"name", title}, {"content", title + "，谢谢大家。"},
                {"goal", "10000"}, {"province", "北京"}, {"city", "北京"}, {"topic_id", ""}, {"fund_use", ""}, {"status_code", "100"}, {"if_show", "1"}})
            p.addProperty(kv[0], kv[1]);
        // Times are in seconds, so a day is 86400. With now = 1,000,000, start is 913,600 and end
        // is 913,600 + 2,592,000 = 3,505,600.
        long start = com.wellatro.app.wds.backend.Store.now() - 86400;
        p.addProperty("start", start);
        p.addProperty("end", start + 30 * 86400L);
        p.addProperty("days", 30);
        // The project's logo is an array holding one image URL under the backend's url().
        com.google.gson.JsonArray logo = new com.google.gson.JsonArray();
        logo.add(b.url() + "img/p" + id + ".png");
        p.add("logo", logo);
        b.store.projects.put(id, p);
        return id;
    }

    /** The verification checklist of a project, opened as the app opens it from the management sheet. */
    static AuthInfoFragment checklist(ProjectType type, String pid) {
        // Opens the project page through Navigator as the management sheet does and returns the
        // checklist fragment that appears.
        MainActivity main = start(MainActivity.class, new Intent());
        Navigator.openProjectFragment(main, type, pid, true);
        return opened(main, AuthInfoFragment.class);
    }

    // ---- jobs ----

    @Test
    public void chooseACategory() {
        // Four categories must be listed in this order. Tapping the fan-support one opens the
        // create page with that title and with the reward row visible.
        ProjectCategoryFragment page = categories();
        RecyclerView rv = list(page.getView());
        List<String> names = new ArrayList<>();
        // Each entry joins a row's name and detail with "/", so one list comparison checks both
        // texts and their order.
        for (int i = 0; i < rows(rv); i++) names.add(text(row(rv, i), R.id.tv_name) + "/" + text(row(rv, i), R.id.tv_detail));
        assertEquals(List.of("普通筹款/为梦想、为生活发起筹款", "粉丝应援/为喜欢的明星应援", "爱心筹款/帮助身边需要帮助的人",
                "大病救助/为重病患者筹集医疗费"), names);
        category(page, "粉丝应援").performClick();
        ProjectCreateFragment create = opened(page.getActivity(), ProjectCreateFragment.class);
        assertEquals("粉丝应援", text(create.getView(), R.id.toolbar_title));
        assertEquals(View.VISIBLE, create.getView().findViewById(R.id.view_reward).getVisibility());
    }

    /**
     * Fills the create form of the charity category and picks a place and a fund use. Without a
     * title, the commit button is disabled and tapping it shows a message with no upload. With a
     * title, add_product carries the form's values, the logo image is uploaded and the checklist
     * opens for the new project.
     */
    @Test
    public void createAFundraisingProject() throws Exception {
        Backend b = AppDriver.reset();
        ProjectCategoryFragment page = categories();
        category(page, "爱心筹款").performClick();
        ProjectCreateFragment create = opened(page.getActivity(), ProjectCreateFragment.class);
        Activity a = create.getActivity();
        View v = create.getView();
        assertEquals("下一步，填写验证信息", text(v, R.id.tv_commit));

        type(v, R.id.et_content, "帮邻居家的孩子交学费。");
        type(v, R.id.et_money, "5000");
        type(v, R.id.et_days, "30");
        addImage((RecyclerView) v.findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(a, false);
        // The strip goes from the add tile alone to one photo plus the add tile.
        assertEquals(2, rows((RecyclerView) v.findViewById(R.id.recycler_view)));

        click(v, R.id.tv_location);
        AddressDialog address = find(a, AddressDialog.class);
        // Only the province wheel is turned, to index 2; the city wheel is left as it is.
        wheel(address.getView(), R.id.wheel_province, 2);
        click(address.getView(), R.id.tv_ok);
        assertEquals("浙江 杭州", text(v, R.id.tv_location));

        click(v, R.id.tv_money_purpose);
        SelectorDialog fundUse = find(a, SelectorDialog.class);
        wheel(fundUse.getView(), R.id.wheelView, 1);
        click(fundUse.getView(), R.id.tv_ok);
        assertEquals("动物保护", text(v, R.id.tv_money_purpose));

        // the app's own check: no title, no upload and no request
        assertFalse(v.findViewById(R.id.tv_commit).isEnabled());
        // The upload count before the tap; the same count after it shows that no image was sent.
        int uploads = b.requests("main/update_pic").size();
        click(v, R.id.tv_commit);
        assertEquals("请输入项目标题", dialogText());
        assertEquals(uploads, b.requests("main/update_pic").size());
        // Closes the message dialog with its OK button so the form can be used again.
        tapDialog(R.id.btn_ok_1);

        type(v, R.id.et_title, "邻居孩子的学费");
        click(v, R.id.tv_commit);
        Map<String, String> sent = last("main/add_product");
        // Joining the sent fields with "|" puts every mismatch into one failure message. The
        // expected values are the ones the app sends for the choices made above.
        assertEquals("邻居孩子的学费|5000|30|2|浙江|杭州|2", sent.get("title") + "|" + sent.get("goal") + "|" + sent.get("effet_day")
                + "|" + sent.get("category") + "|" + sent.get("province") + "|" + sent.get("city") + "|" + sent.get("fund_use"));
        // Finds the new project in the store by its name; get() throws if none was saved.
        JsonObject p = b.store.projects.values().stream().filter(x -> "邻居孩子的学费".equals(x.get("name").getAsString())).findFirst().get();
        // A non-null upload shows that the logo URL points to an image the backend received.
        assertNotNull(b.upload(p.getAsJsonArray("logo").get(0).getAsString()));

        // a lovely project goes on to its verification checklist
        AuthInfoFragment auth = opened(a, AuthInfoFragment.class);
        assertEquals(p.get("id").getAsString(), auth.getArguments().getString("project_id"));
        // For this category the founder relation row is shown; in verificationChecklist it is
        // hidden for category "3".
        assertEquals(View.VISIBLE, auth.getView().findViewById(R.id.view_founder_relation).getVisibility());
    }

    /**
     * The place comes from the location client instead of the picker. A reward is added through
     * the reward list, and the reward's photo must not touch the create page's photo strip.
     * Committing must save the project in that city and save the reward with money 20.00 and its
     * image. The project's detail page opens afterwards.
     */
    @Test
    public void defineRewardsWhileCreating() throws Exception {
        Backend b = AppDriver.reset();
        // the place comes from the device's location this time
        BDLocation here = new BDLocation();
        here.setProvince("上海");
        here.setCity("上海");
        // The create page reads this fix while it opens, so it is set before categories().
        LocationClient.setLocation(here);
        ProjectCategoryFragment page = categories();
        category(page, "普通筹款").performClick();
        ProjectCreateFragment create = opened(page.getActivity(), ProjectCreateFragment.class);
        // Clears both the client's fix and the app's cached location right after the page has read
        // them, so later steps and tests do not get this city.
        LocationClient.setLocation(null);
        com.wellatro.app.wds.session.AppCache.setLocationInfo(null);
        View v = create.getView();
        assertEquals("上海 上海", text(v, R.id.tv_location));
        type(v, R.id.et_title, "社区电影夜");
        type(v, R.id.et_content, "每月在小区放一场露天电影。");
        type(v, R.id.et_money, "3000");
        type(v, R.id.et_days, "20");
        addImage((RecyclerView) v.findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(create.getActivity(), false);
        ((android.widget.CheckBox) v.findViewById(R.id.check_show_reward)).setChecked(true);
        // The show-rewards box is checked first, and then the rewards row opens the reward list.
        click(v, R.id.ll_rewards);
        RewardListFragment rewards = opened(create.getActivity(), RewardListFragment.class);

        // On the empty reward list, tv_commit opens the add-reward form.
        click(rewards.getView(), R.id.tv_commit);
        AddRewardFragment add = opened(rewards.getActivity(), AddRewardFragment.class);
        type(add.getView(), R.id.et_money, "20");
        type(add.getView(), R.id.et_content, "电影票两张");
        addImage((RecyclerView) add.getView().findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(add.getActivity(), false);
        click(add.getView(), R.id.tv_save);
        assertTrue(add.getActivity().isFinishing());
        // The add page has finished; back returns control to the reward list activity.
        back(add.getActivity(), rewards.getActivity());
        RecyclerView rv = list(rewards.getView());
        assertEquals(1, rows(rv));
        assertEquals("电影票两张", text(row(rv, 0), R.id.tv_content));
        // the photo of the create page was not touched by the reward's photo
        assertEquals(2, rows((RecyclerView) v.findViewById(R.id.recycler_view)));

        back(rewards.getActivity(), create.getActivity());
        // The create page counts the saved reward after the user returns to it.
        assertEquals("已添加1个回报", text(v, R.id.tv_reward_num));
        click(v, R.id.tv_commit);
        JsonObject p = b.store.projects.values().stream().filter(x -> "社区电影夜".equals(x.get("name").getAsString())).findFirst().get();
        // The reward belongs to the new project through pro_id matching the project's id.
        JsonObject reward = b.store.rewards.values().stream().filter(r -> p.get("id").getAsString().equals(r.get("pro_id").getAsString())).findFirst().get();
        assertEquals("上海", p.get("city").getAsString());
        // The typed "20" is stored as "20.00".
        assertEquals("20.00|电影票两张", reward.get("money").getAsString() + "|" + reward.get("content").getAsString());
        assertNotNull(b.upload(reward.getAsJsonArray("rew_logo").get(0).getAsString()));
        // a normal project opens its detail page
        Activity detail = follow(create.getActivity());
        assertTrue(detail instanceof ProjectDetailActivity);
        assertEquals(p.get("id").getAsString(), detail.getIntent().getStringExtra("project_id"));
        assertTrue(texts(detail).contains("社区电影夜"));
    }

    @Test
    public void aProjectWithNoPlaceIsCreated() throws Exception {
        AppDriver.reset();
        com.wellatro.app.wds.session.AppCache.setLocationInfo(null); // no pick and no location fix
        ProjectCategoryFragment page = categories();
        category(page, "普通筹款").performClick();
        ProjectCreateFragment create = opened(page.getActivity(), ProjectCreateFragment.class);
        View v = create.getView();
        type(v, R.id.et_title, "楼道换新灯");
        type(v, R.id.et_content, "给老楼的楼道换上感应灯。");
        type(v, R.id.et_money, "800");
        type(v, R.id.et_days, "10");
        addImage((RecyclerView) v.findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(create.getActivity(), false);
        click(v, R.id.tv_commit);
        // The key must be absent from the request, not merely empty, when no place was picked or
        // located.
        assertFalse(last("main/add_product").containsKey("province"));
        assertTrue(follow(create.getActivity()) instanceof ProjectDetailActivity);
    }

    /**
     * A category "3" project has fund use set to status "0" and its payout account to "1". The
     * checklist requests the status list for this project, hides the founder row and shows these
     * four labels. Tapping a form under review shows a toast and opens nothing. An approved form
     * opens read-only, and its button leads to customer service without sending any request.
     */
    @Test
    public void verificationChecklist() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "3", "奶奶的手术费");
        // Together with the approved real name from newUser(b, true), these statuses give the four
        // labels asserted below; the recipient form has no status set.
        b.setFormStatus(pid, "fund_use", "0");
        b.setFormStatus(pid, "withdraw_account", "1");
        AuthInfoFragment auth = checklist(ProjectType.TYPE_SAVE, pid);
        View v = auth.getView();
        assertEquals(pid, last("product/auth_status_list").get("pro_id"));
        assertEquals(View.GONE, v.findViewById(R.id.view_founder_relation).getVisibility());
        // right(v, id) reads the status text on the right of each checklist row.
        assertEquals("已通过|未提交|审核中|已通过", right(v, R.id.view_realname_info) + "|" + right(v, R.id.view_recieve_person)
                + "|" + right(v, R.id.view_money_use) + "|" + right(v, R.id.view_withdraw_account));
        // a form in review cannot be opened
        click(v, R.id.view_money_use);
        // The toast uses its own view, so the text is read from R.id.toast_text inside it.
        assertEquals("资料审核中，暂不能修改", text(org.robolectric.shadows.ShadowToast.getLatestToast().getView(), R.id.toast_text));
        // The same activity coming back means the tap opened no page.
        assertTrue(follow(auth.getActivity()) == auth.getActivity());
        // an approved form is read-only and offers customer service instead
        click(v, R.id.view_withdraw_account);
        WithdrawAccountFragment account = opened(auth.getActivity(), WithdrawAccountFragment.class);
        assertEquals("申请修改", text(account.getView(), R.id.tv_commit));
        // If the request count is unchanged after the tap, no update of the account was sent.
        int sent = b.requests("product/deal_withdraw_account_info").size();
        click(account.getView(), R.id.tv_commit);
        opened(account.getActivity(), CustomerServiceFragment.class);
        assertEquals(sent, b.requests("product/deal_withdraw_account_info").size());
    }

    /**
     * A category "2" project's founder form starts with the commit button disabled. Keeping the
     * picker's first choice means oneself and shows the real name on record. Choosing index 1
     * shows the organisation section, and its name plus one proof photo enable commit. The stored
     * record and the checklist label are then checked.
     */
    @Test
    public void founderRelation() throws Exception {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "2", "帮同事的女儿治病");
        AuthInfoFragment auth = checklist(ProjectType.TYPE_LOVELY, pid);
        click(auth.getView(), R.id.view_founder_relation);
        FounderRelationFragment form = opened(auth.getActivity(), FounderRelationFragment.class);
        View v = form.getView();
        Activity a = form.getActivity();
        assertFalse(v.findViewById(R.id.tv_commit).isEnabled());
        // oneself: the real name on record is shown
        click(v, R.id.tv_founder_relation);
        // Confirms without turning the wheel, so its first item is chosen.
        click(find(a, SelectorDialog.class).getView(), R.id.tv_ok);
        assertEquals("本人", text(v, R.id.tv_founder_relation));
        // Compared with the real name that newUser stored for this user.
        assertEquals(b.store.users.get(uid).getAsJsonObject("realname").get("realname").getAsString(), text(v, R.id.tv_my_real_name));
        // an organisation: its name and a photo of its proof
        click(v, R.id.tv_founder_relation);
        SelectorDialog relation = find(a, SelectorDialog.class);
        wheel(relation.getView(), R.id.wheelView, 1);
        click(relation.getView(), R.id.tv_ok);
        assertEquals("单位", text(v, R.id.tv_founder_relation));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_org_info).getVisibility());
        type(v, R.id.et_org_name, "星光公益基金会");
        addImage((RecyclerView) v.findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(a, false);
        assertTrue(v.findViewById(R.id.tv_commit).isEnabled());
        click(v, R.id.tv_commit);
        assertEquals("提交成功", dialogText());
        JsonObject rec = b.store.recipients.get(pid);
        // The wheel's index 1 is stored as type "2", together with the typed name and the choice's
        // text.
        assertEquals("2|星光公益基金会|单位", rec.get("type").getAsString() + "|" + rec.get("org_name").getAsString() + "|" + rec.get("relationship_text").getAsString());
        assertNotNull(b.upload(rec.getAsJsonArray("other_pic").get(0).getAsString()));
        tapDialog(R.id.btn_ok_1);
        back(a, auth.getActivity());
        // After returning, the checklist shows the founder form as under review.
        assertEquals("审核中", right(auth.getView(), R.id.view_founder_relation));
    }

    /**
     * Fills the beneficiary form with a relationship, a name and a different credential type. The
     * upload title must change to match that type. The record must then store the wheel choices as
     * codes, the credential number, the public flag and both photos.
     */
    @Test
    public void beneficiaryInfo() throws Exception {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "3", "父亲的透析费");
        AuthInfoFragment auth = checklist(ProjectType.TYPE_SAVE, pid);
        click(auth.getView(), R.id.view_recieve_person);
        RecipientInfoFragment form = opened(auth.getActivity(), RecipientInfoFragment.class);
        View v = form.getView();
        Activity a = form.getActivity();
        click(v, R.id.tv_founder_relation);
        SelectorDialog relation = find(a, SelectorDialog.class);
        wheel(relation.getView(), R.id.wheelView, 2);
        click(relation.getView(), R.id.tv_ok);
        assertEquals("父母", text(v, R.id.tv_founder_relation));
        type(v, R.id.et_real_name, "钱大山");
        click(v, R.id.tv_certificate_type);
        SelectorDialog credential = find(a, SelectorDialog.class);
        wheel(credential.getView(), R.id.wheelView, 1);
        click(credential.getView(), R.id.tv_ok);
        assertEquals("护照", text(v, R.id.tv_certificate_type));
        assertEquals("上传护照个人信息页", text(v, R.id.tv_title_uploadimage));
        type(v, R.id.et_certificate_num, "E12345678");
        click(v, R.id.img_one);
        AppDriver.pickPhoto(a, false);
        // One credential photo is not enough. The button becomes enabled once a strip photo is
        // added and the public box is checked.
        assertFalse(v.findViewById(R.id.tv_commit).isEnabled());
        addImage((RecyclerView) v.findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(a, false);
        ((android.widget.CheckBox) v.findViewById(R.id.check_image_public)).setChecked(true);
        assertTrue(v.findViewById(R.id.tv_commit).isEnabled());
        click(v, R.id.tv_commit);
        assertEquals("提交成功", dialogText());
        JsonObject rec = b.store.recipients.get(pid);
        // Wheel index 2 for the relationship is stored as "3", and index 1 for the credential type
        // as "2"; if_open "1" comes from the checked box.
        assertEquals("3|钱大山|2|E12345678|1", rec.get("type").getAsString() + "|" + rec.get("recipients_name").getAsString() + "|"
                + rec.get("credential_type").getAsString() + "|" + rec.get("credential").getAsString() + "|" + rec.get("if_open").getAsString());
        assertNotNull(b.upload(rec.getAsJsonArray("credential_pic").get(0).getAsString()));
        assertNotNull(b.upload(rec.getAsJsonArray("other_pic").get(0).getAsString()));
    }

    /**
     * Tapping hospital before any city is chosen first asks for an address. Accepting the address
     * picker as it is gives the city shown. The next tap opens the hospital picker. With a disease
     * and a diagnosis photo, the form submits and the backend stores hospital, disease and city,
     * plus the uploaded photo.
     */
    @Test
    public void fundUseDiagnosisAndHospital() throws Exception {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "3", "小宇的化疗费");
        AuthInfoFragment auth = checklist(ProjectType.TYPE_SAVE, pid);
        click(auth.getView(), R.id.view_money_use);
        FundUseFragment form = opened(auth.getActivity(), FundUseFragment.class);
        View v = form.getView();
        Activity a = form.getActivity();
        // a hospital needs a city first: the app asks for the address, then opens its picker
        click(v, R.id.tv_hospital);
        // Confirming the prompt opens the address picker instead of the hospital list.
        tapDialog(R.id.btn_ok_1);
        // Confirms the address picker with its wheels left where they are.
        click(find(a, AddressDialog.class).getView(), R.id.tv_ok);
        assertEquals("北京 北京", text(v, R.id.tv_address));
        // With a city now set, the same tap opens the hospital picker.
        click(v, R.id.tv_hospital);
        HospitalDialog hospitals = find(a, HospitalDialog.class);
        wheel(hospitals.getView(), R.id.wheelView, 1);
        click(hospitals.getView(), R.id.tv_ok);
        assertEquals("北京儿童医院", text(v, R.id.tv_hospital));
        type(v, R.id.et_ill, "急性淋巴细胞白血病");
        addImage((RecyclerView) v.findViewById(R.id.recycler_view));
        AppDriver.pickPhoto(a, false);
        assertTrue(v.findViewById(R.id.tv_commit).isEnabled());
        click(v, R.id.tv_commit);
        assertEquals("提交成功", dialogText());
        JsonObject fu = b.store.fundUses.get(pid);
        assertEquals("北京儿童医院|急性淋巴细胞白血病|北京", fu.get("hospital_name").getAsString() + "|" + fu.get("disease").getAsString()
                + "|" + fu.get("city").getAsString());
        assertNotNull(b.upload(fu.getAsJsonArray("diagnose_pic").get(0).getAsString()));
    }

    /**
     * The payout form is built in code, so its fields are found by hint. Name and card number
     * alone leave commit disabled, and choosing a bank and typing a branch enable it. The stored
     * account carries the bank's code and name, and the checklist then shows the form as under
     * review.
     */
    @Test
    public void payoutAccount() {
        Backend b = AppDriver.reset();
        String uid = newUser(b, true);
        String pid = newProject(b, uid, "2", "流浪狗救助站");
        AuthInfoFragment auth = checklist(ProjectType.TYPE_LOVELY, pid);
        click(auth.getView(), R.id.view_withdraw_account);
        WithdrawAccountFragment form = opened(auth.getActivity(), WithdrawAccountFragment.class);
        View v = form.getView();
        assertFalse(v.findViewById(R.id.tv_commit).isEnabled());
        // withHint returns null if no view has this hint, and this call would then throw a
        // NullPointerException.
        withHint(v, "开户人姓名").setText("孙小明");
        withHint(v, "银行卡号").setText("6222020200112233");
        assertFalse(v.findViewById(R.id.tv_commit).isEnabled());
        // The bank field opens a picker when tapped; settle lets the picker appear before it is
        // looked up.
        withHint(v, "选择银行").performClick();
        AppDriver.settle();
        BankSelectorDialogFragment banks = find(form.getActivity(), BankSelectorDialogFragment.class);
        wheel(banks.getView(), R.id.wheelView, 1);
        click(banks.getView(), R.id.tv_ok);
        assertEquals("中国工商银行", withHint(v, "选择银行").getText().toString());
        withHint(v, "开户支行").setText("海淀支行");
        assertTrue(v.findViewById(R.id.tv_commit).isEnabled());
        click(v, R.id.tv_commit);
        assertEquals("提交成功", dialogText());
        JsonObject wa = b.store.withdrawAccounts.get(pid);
        // bank_type holds the chosen bank's code, "1002" for wheel index 1, and bank_type_text
        // holds the name shown in the field.
        assertEquals("孙小明|6222020200112233|1002|中国工商银行|海淀支行", wa.get("bank_username").getAsString() + "|" + wa.get("bank_account").getAsString()
                + "|" + wa.get("bank_type").getAsString() + "|" + wa.get("bank_type_text").getAsString() + "|" + wa.get("bank_branch_name").getAsString());
        tapDialog(R.id.btn_ok_1);
        back(form.getActivity(), auth.getActivity());
        // The checklist row for the payout account now reads as under review.
        assertEquals("审核中", right(auth.getView(), R.id.view_withdraw_account));
    }
}
