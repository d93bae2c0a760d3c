/*
 * Robolectric tests that drive the user-centre screens through AppDriver against a fake Backend,
 * then check both the shown views and the backend's store. Each test first calls AppDriver.reset
 * and keeps the returned Backend, then edits its store (users, orders, favors, relations) where a
 * test needs a known starting state. The test then logs in and opens the "my" tab through myTab.
 * It then clicks views and calls AppDriver.settle, so that posted work runs before the assertions.
 * countOf reads the backend's request log, so a test can prove that a rejected edit sent nothing.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.opened;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.fragment;
import static com.wellatro.app.wds.Views.right;
import static com.wellatro.app.wds.Views.text;
import static com.wellatro.app.wds.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.my.OtherUserInfoFragment;
import com.wellatro.app.wds.ui.fragment.my.project.BackProductListFragment;
import com.wellatro.app.wds.ui.fragment.my.project.FavoriteProjectFragment;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectCreatedFragment;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.fragment.my.EditUserInfoFragment;
import com.wellatro.app.wds.ui.fragment.my.profile.GenderFragment;
import com.wellatro.app.wds.ui.fragment.my.profile.NicknameFragment;
import com.wellatro.app.wds.ui.fragment.my.profile.SignFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.ui.activity.ImagePagerActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.fragment.login.ThirdLoginFragment;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    /** Starts the app's main screen and taps its "my" tab; returns MainActivity. */
    static MainActivity myTab() {
        MainActivity main = AppDriver.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_my).performClick();
        AppDriver.settle();
        return main;
    }

    @Test
    public void myUserCentre() {
        Backend b = AppDriver.reset();
        // Set before login so that the real_name_icon check below can expect the icon to be
        // visible for user 1.
        b.setRealnameStatus("1", "1");
        AppDriver.login("1");
        MainActivity main = myTab();
        View v = fragment(main, MyFragment.class).getView();
        assertEquals("小林", text(v, R.id.tv_name));
        assertEquals("喜欢帮助别人", text(v, R.id.tv_sign));
        // The expected order count is derived from the fixture instead of being hard-coded: it
        // counts user 1's orders whose "paid" flag is true. For example, 3 orders with 2 paid
        // gives an expected "2".
        long paid = b.store.orders.values().stream()
                .filter(o -> "1".equals(o.get("user_id").getAsString()) && o.get("paid").getAsBoolean()).count();
        assertEquals(String.valueOf(paid), right(v, R.id.view_order));
        assertEquals(View.VISIBLE, v.findViewById(R.id.real_name_data).findViewById(R.id.real_name_icon).getVisibility());
        // the loaded avatar is drawn round
        ImageView avatar = v.findViewById(R.id.iv_icon);
        // The deadline is 20 s of wall-clock time, not simulated time. Each pass advances 500 ms
        // until the image loader has set a CircleDrawable. Once the deadline passes, the assertion
        // fails.
        for (long deadline = System.currentTimeMillis() + 20_000; !(avatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable); ) {
            assertTrue("avatar not shown round", System.currentTimeMillis() < deadline);
            AppDriver.advance(500);
        }

        v.findViewById(R.id.iv_icon).performClick();
        // Tapping the avatar starts another activity, whose intent must carry exactly the stored
        // icon URL as a one-item image_urls list.
        Activity pager = AppDriver.follow(main);
        assertTrue(pager instanceof ImagePagerActivity);
        assertEquals(List.of(b.store.users.get("1").get("icon").getAsString()),
                pager.getIntent().getStringArrayListExtra("image_urls"));
    }

    @Test
    public void editProfile() throws Exception {
        Backend b = AppDriver.reset();
        AppDriver.login("4");
        MainActivity main = myTab();
        fragment(main, MyFragment.class).getView().findViewById(R.id.iv_edit).performClick();
        EditUserInfoFragment edit = opened(main, EditUserInfoFragment.class);
        Activity editPage = edit.getActivity();
        View v = edit.getView();

        v.findViewById(R.id.ll_icon).performClick();
        // After picking, the user's stored icon must resolve through b.upload. AppCache must
        // already hold that same URL, so the cache is updated without a reload.
        AppDriver.pickPhoto(editPage, false);
        String icon = b.store.users.get("4").get("icon").getAsString();
        assertTrue(icon, b.upload(icon) != null);
        assertEquals(icon, AppCache.getUserInfo().getIcon());

        v.findViewById(R.id.view_nickname).performClick();
        NicknameFragment nick = opened(editPage, NicknameFragment.class);
        CustomEditText nickEdit = nick.getView().findViewById(R.id.edit_mail);
        nickEdit.setText("");
        // This snapshot of nickname requests proves that the empty nickname is rejected locally,
        // with a dialog and no request sent.
        int sent = countOf(b, "nickname");
        nick.getView().findViewById(R.id.btn_right).performClick();
        assertEquals("请输入昵称，最多16个字", dialogText());
        assertEquals(sent, countOf(b, "nickname"));
        nickEdit.setText("米粒儿");
        nick.getView().findViewById(R.id.btn_right).performClick();
        AppDriver.settle();
        // A successful save finishes the nickname page's activity.
        assertTrue(nick.getActivity().isFinishing());

        v.findViewById(R.id.view_gander).performClick();
        GenderFragment gender = opened(editPage, GenderFragment.class);
        gender.getView().findViewById(R.id.radio_man).performClick();
        AppDriver.settle();

        // January 1 of next year is in the future whenever the test runs. It must show the
        // birthday error and send no birthday request.
        int birthdays = countOf(b, "birthday");
        v.findViewById(R.id.view_birthday).performClick();
        DatePickerDialog future = (DatePickerDialog) ShadowDialog.getLatestDialog();
        future.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        future.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_birthday_error), dialogText());
        assertEquals(birthdays, countOf(b, "birthday"));

        v.findViewById(R.id.view_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (1999, 2, 5) is March 5th, stored as
        // 1999-03-05.
        picker.updateDate(1999, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();

        v.findViewById(R.id.ll_sign).performClick();
        SignFragment sign = opened(editPage, SignFragment.class);
        ((EditText) sign.getView().findViewById(R.id.edit_input)).setText("多多关照");
        sign.getView().findViewById(R.id.btn_right).performClick();
        AppDriver.settle();

        JsonObject u = b.store.users.get("4");
        // All four stored fields are joined into one string, so a failing assertion shows every
        // value at once.
        assertEquals("米粒儿|男|1999-03-05|多多关照", u.get("nickname").getAsString() + "|" + u.get("gender").getAsString()
                + "|" + u.get("birthday").getAsString() + "|" + u.get("user_content").getAsString());
        assertEquals("米粒儿", right(v, R.id.view_nickname));
        assertEquals("男", right(v, R.id.view_gander));
        assertEquals("1999-03-05", right(v, R.id.view_birthday));
        assertEquals("多多关照", text(v, R.id.tv_sign));
        // MyFragment on the first activity must also show the new nickname and sign without the
        // tab being reopened.
        View my = fragment(main, MyFragment.class).getView();
        assertEquals("米粒儿", text(my, R.id.tv_name));
        assertEquals("多多关照", text(my, R.id.tv_sign));
    }

    @Test
    public void myFavouriteProjects() {
        Backend b = AppDriver.reset();
        // This leaves exactly two entries with the "2:" prefix, matching the count of "2" expected
        // for user 2 below.
        b.store.favors.removeIf(f -> f.startsWith("2:"));
        b.store.favors.add("2:4");
        b.store.favors.add("2:5");
        // Before any login, tapping the favourites row leads to ThirdLoginFragment. After login,
        // myTab starts a fresh MainActivity.
        MainActivity out = myTab();
        fragment(out, MyFragment.class).getView().findViewById(R.id.view_focus).performClick();
        opened(out, ThirdLoginFragment.class); // logged out: the login hub
        AppDriver.login("2");
        MainActivity main = myTab();
        View my = fragment(main, MyFragment.class).getView();
        assertEquals("2", right(my, R.id.view_focus));
        my.findViewById(R.id.view_focus).performClick();
        FavoriteProjectFragment favs = opened(main, FavoriteProjectFragment.class);
        // List equality also fixes the order in which the two titles appear.
        assertEquals(Arrays.asList("流浪猫过冬计划", "独立乐队首张专辑"), texts(favs.getView(), R.id.tv_title));
    }

    @Test
    public void anotherUsersProfileFollowAndProjects() {
        Backend b = AppDriver.reset();
        // Removing the relation makes "follow" start from the not-followed state. The store check
        // after each click then shows that a request changed it.
        b.store.relations.remove("2>3");
        AppDriver.login("2");
        MainActivity main = myTab();
        Navigator.openUserPage(main, "3");
        OtherUserInfoFragment other = opened(main, OtherUserInfoFragment.class);
        View v = other.getView();
        assertEquals("老王", text(v, R.id.tv_name));
        // These counts come from the reset fixture for user 3.
        assertEquals("1", right(v, R.id.view_project_support));
        assertEquals("4", right(v, R.id.view_project_create));

        v.findViewById(R.id.tv_focus).performClick();
        AppDriver.settle();
        assertTrue(b.store.relations.contains("2>3"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_focus_cancel).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tv_focus).getVisibility());
        v.findViewById(R.id.tv_focus_cancel).performClick();
        AppDriver.settle();
        assertFalse(b.store.relations.contains("2>3"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_focus).getVisibility());

        // The project lists open inside the other user's page, not in main, so that activity is
        // captured before the clicks.
        Activity page = other.getActivity();
        v.findViewById(R.id.view_project_support).performClick();
        BackProductListFragment backed = opened(page, BackProductListFragment.class);
        assertEquals(Arrays.asList("独立乐队首张专辑"), texts(backed.getView(), R.id.tv_title));
        v.findViewById(R.id.view_project_create).performClick();
        ProjectCreatedFragment created = opened(page, ProjectCreatedFragment.class);
        // Only the size and one title are checked, so the order of created projects is not fixed.
        assertEquals(4, texts(created.getView(), R.id.tv_title).size());
        assertTrue(texts(created.getView(), R.id.tv_title).contains("山区孩子的新书包"));
    }

    /**
     * Counts logged user/update_person_info requests that carry the field's key, whatever its
     * value. Tests compare the count before and after an action.
     */
    private static int countOf(Backend b, String field) {
        return (int) b.requests("user/update_person_info").stream().filter(r -> r.containsKey(field)).count();
    }
}
