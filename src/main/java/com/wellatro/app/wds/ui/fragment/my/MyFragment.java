/*
 * Shows the user-center screen: when logged in it fills a header from the cached UserInfo, then
 * requests "user/baseinfo" and rebinds the header, the real-name row and the order, project and
 * focus counters from the reply; when logged out it shows the login/register layout and clears
 * those rows. initView finds the views and registers for events, initData attaches click handling,
 * and initListener applies the "show_back" argument and runs the first refresh. realNameStatus,
 * set while binding the reply, decides where the real-name row leads. Any DataEvent received on
 * the event bus triggers a fresh request.
 */
package com.wellatro.app.wds.ui.fragment.my;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseUserCenter;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.event.DataEvent;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectCreatedFragment;
import com.wellatro.app.wds.ui.view.RoundedImageView;
import com.wellatro.app.wds.ui.view.ViewSettingItem;

import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout loginLayout;
    /**
     * Starts true and setBackButtonVisible can only switch it to false; initListener reads it to
     * set the back button's visibility.
     */
    private boolean backButtonVisible = true;
    private ImageView backButton;
    private RoundedImageView avatarView;
    private ImageView verifiedIcon;
    private TextView nameView;
    private TextView genderView;
    private TextView signView;
    private ImageView editIcon;
    private LinearLayout noLoginLayout;
    private ViewSettingItem orderItem;
    private ViewSettingItem projectItem;
    private ViewSettingItem accountSafeItem;
    private ViewSettingItem settingsItem;
    private ViewSettingItem realNameItem;
    /**
     * Real-name review status text from the latest reply ("1", "-1", "2", "0" or other); null
     * while logged out, and kept unchanged when a reply carries no status object.
     */
    private String realNameStatus;
    private ViewSettingItem focusItem;
    /**
     * Last non-null base info received; bindUserInfo reads the header fields from it.
     */
    private ResponseUserCenter.Base_UserInfo userBaseInfo;

    /**
     * Binds the server's base info to the header and copies it, with the two status strings, into
     * the cached UserInfo, saving the cache only when a cached user exists. A null base_userinfo
     * leaves the header as it is but clears the avatar tag, so tapping the avatar opens no image.
     */
    private void bindUserInfo(ResponseUserCenter.Base_UserInfo base_userinfo, String real_name_status, String zhima_auth_status) {
        if (base_userinfo != null) {
            userBaseInfo = base_userinfo;
            ImageManager.getInstance().displayCircle(userBaseInfo.getIcon(), avatarView, R.drawable.default_icon, R.drawable.default_icon);
            // The tag carries the icon URL that onClick reads in the iv_icon case to open the
            // full-size image.
            avatarView.setTag(R.id.tag_data, userBaseInfo.getIcon());
            String xz = DateUtils.getZodiacByDate(userBaseInfo.getBirthday());
            String name = userBaseInfo.getNickname();
            nameView.setText(name);
            // Removes any gender drawable that refreshLoginState put on the name; here the gender
            // icon goes on genderView instead.
            nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            // The line is hidden only when the zodiac text is empty and there is no gender
            // drawable id; for example an empty zodiac with gender image 0 hides it, while either
            // one present shows "| " plus the zodiac with the drawable on the right.
            if (TextUtils.isEmpty(xz) && userBaseInfo.getGenderImage()<=0) {
                genderView.setVisibility(View.GONE);
            } else {
                genderView.setVisibility(View.VISIBLE);
                genderView.setText(String.format("| %s", xz));
                genderView.setCompoundDrawablesWithIntrinsicBounds(0,0,userBaseInfo.getGenderImage(),0);
            }
            signView.setText(userBaseInfo.getUser_content());
            // real_name_status here is realNameStatus, which may still hold an earlier reply's
            // value if this reply had no status object.
            if(AppCache.getUserInfo() != null) {
                AppCache.getUserInfo().updateUserInfo(base_userinfo);
                AppCache.getUserInfo().setRealname_status(real_name_status);
                AppCache.getUserInfo().setZhima_auth_status(zhima_auth_status);
                AppCache.saveUserInfo(); // 保存刷新后的用户信息
            }
        } else {
            avatarView.setTag(R.id.tag_data, null);
        }
    }

    /**
     * get userCenter info and bind to view
     *
     * @param responseUserCenter
     */
    private void bindUserCenter(ResponseUserCenter responseUserCenter) {
        // Null replies are ignored, leaving the screen as last bound.
        if (responseUserCenter != null) {
            if (responseUserCenter.getRealname_info_status() != null) {
                realNameStatus = responseUserCenter.getRealname_info_status().getStatus();
                // Status is compared as text: "1" shows the verified state, "-1" the uncommitted
                // label, "2" the rejected label, and any other value, including "0", the reviewing
                // label.
                if ("1".equals(responseUserCenter.getRealname_info_status().getStatus())) {
                    realNameItem.showRealNameState();
                    realNameItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    realNameItem.setRightArrowTint(ContextCompat.getColor(getActivity(), R.color.txt_black));
                } else if ("-1".equals(responseUserCenter.getRealname_info_status().getStatus())) {
                    realNameItem.setRightStr(getString(R.string.uncommited));
                    realNameItem.setRightArrowTint(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    realNameItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                } else if ("2".equals(responseUserCenter.getRealname_info_status().getStatus())) {
                    realNameItem.setRightStr(getString(R.string.rejected));
                    realNameItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.title_dialog_report));
                    realNameItem.setRightArrowTint(ContextCompat.getColor(getActivity(), R.color.txt_black));
                    realNameItem.setRealNameArrow();
                } else {
                    realNameItem.setRightStr(getString(R.string.reviewing));
                    realNameItem.setRightArrowTint(ContextCompat.getColor(getActivity(), R.color.txt_black));
                    realNameItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.title_dialog_report));
                    realNameItem.setRealNameArrow();
                }

            }
            // Runs after the status branch so the cache is saved with the status just read.
            bindUserInfo(responseUserCenter.getBase_userinfo(), realNameStatus, responseUserCenter.getZhima_auth_status());

            // Counters are matched by title against localized strings, ignoring case, so a title
            // that matches none of the three leaves the rows unchanged; the count text is shown as
            // given.
            List<ResponseUserCenter.Mess> messes = responseUserCenter.getMess();
            if (messes != null) {
                for (ResponseUserCenter.Mess mess : messes) {
                    if (mess != null) {
                        if (getString(R.string.settings_order).equalsIgnoreCase(mess.getTitle()))
                            orderItem.setRightStr(mess.getCount());
                        else if (getString(R.string.settings_project_create).equalsIgnoreCase(mess.getTitle()))
                            projectItem.setRightStr(mess.getCount());
                        else if (getString(R.string.focus_project).equalsIgnoreCase(mess.getTitle()))
                            focusItem.setRightStr(mess.getCount());
                    }
                }
            }
        }
    }

    /**
     * Chooses between the logged-in and logged-out layouts on each call; the logged-in path shows
     * cached values at once and then requests fresh data, which the bind methods later write over.
     */
    private void refreshLoginState() {
        if (AppCache.isLogin()) {
            loginLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            UserInfo info = AppCache.getUserInfo();
            if (info != null) {
                ImageManager.getInstance().displayCircle(info.getIcon(), avatarView, R.drawable.default_icon, R.drawable.default_icon);
                // The name capped at 10 is used only when a zodiac follows it; with no zodiac the
                // full show name is used.
                String name = info.getShowNameMax10();
                String xz = DateUtils.getZodiacByDate(info.getBirthday());
                if (TextUtils.isEmpty(xz)) name = info.getShowName();
                StringBuilder stringBuilder = new StringBuilder();
                boolean addSplited = false;
                if (!TextUtils.isEmpty(name)) {
                    stringBuilder.append(name);
                }
                // Builds "name | zodiac", adding the separator only when a name precedes the
                // zodiac; for example "Amy" and "Leo" give "Amy | Leo".
                if (!TextUtils.isEmpty(xz)) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(" | ");
                        addSplited = true;
                    }
                    stringBuilder.append(xz);
                }
                // With a gender drawable but no separator yet, " | " is appended so the drawable
                // sits after it: "Amy" with no zodiac becomes "Amy | " followed by the icon, and
                // with no name either the text is just " | ".
                if (info.getGenderImage() > 0) {
                    if(!addSplited) stringBuilder.append(" | ");
                }
                nameView.setText(stringBuilder.toString());
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, info.getGenderImage(), 0);
                signView.setText(info.getUser_content());
            }
            //获取实名认证信息
            loadUserBaseInfo();
        } else {
            loginLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            // Logging out clears the stored status and counters so a later tap or login does not
            // reuse the previous user's values.
            realNameStatus = null;
            orderItem.setRightStr("");
            projectItem.setRightStr("");
            focusItem.setRightStr("");
            realNameItem.resetToDefault();
            realNameItem.setRightStr("");
        }
    }

    /**
     * 获取用户基本信息实名信息
     */
    private void loadUserBaseInfo() {
        // Requests base info for the logged-in user's own id; the reply feeds bindUserCenter,
        // which updates both the views and the cached UserInfo.
        HashMap<String, String> params = new HashMap<>();
        params.put("to_user_id", AppCache.getUserId());
        sendRequest("user/baseinfo", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                // Exceptions while parsing or binding are swallowed, leaving the views as they
                // were.
                try {
                    hideLoading();
                    if (info.isSuccess()) {
                        ResponseUserCenter usercenter = ResponseUserCenter.parse(info.getData());
                        if (usercenter != null) {
                            bindUserCenter(usercenter);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onRefresh(int flag, Bundle data) {
        // Only flag 2 is handled, by re-running refreshLoginState; other flags do nothing.
        switch (flag) {
            case 2: {
                refreshLoginState();
            }
            break;
        }
    }

    /**
     * Applies visibility to the back button at once when it exists; only false is remembered in
     * backButtonVisible, so a later true call shows the button without changing the flag.
     */
    public void setBackButtonVisible(boolean visible) {
        if (!visible) backButtonVisible = visible;
        if (backButton != null) backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy; onEventMainThread receives events in
        // between.
        EventUtils.INSTANCE.register(this);
        View rootView = getRootView();
        loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_yes);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_icon);
        verifiedIcon = (ImageView) rootView.findViewById(R.id.iv_icon_v);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        genderView = (TextView) rootView.findViewById(R.id.tv_constellation_gender);
        signView = (TextView) rootView.findViewById(R.id.tv_sign);
        editIcon = (ImageView) rootView.findViewById(R.id.iv_edit);
        noLoginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_no);
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        rootView.findViewById(R.id.btn_register).setOnClickListener(this);
        orderItem = (ViewSettingItem) rootView.findViewById(R.id.view_order);
        projectItem = (ViewSettingItem) rootView.findViewById(R.id.view_project);
        accountSafeItem = (ViewSettingItem) rootView.findViewById(R.id.view_account_safe);
        settingsItem = (ViewSettingItem) rootView.findViewById(R.id.view_settings);
        realNameItem = (ViewSettingItem) rootView.findViewById(R.id.real_name_data);
        focusItem = (ViewSettingItem) rootView.findViewById(R.id.view_focus);

    }

    @Override
    protected void initData() {
        // Relies on initView having assigned every field; all these listeners route to this
        // fragment's onClick.
        orderItem.setOnClickListener(this);
        projectItem.setOnClickListener(this);
        accountSafeItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        realNameItem.setOnClickListener(this);
        focusItem.setOnClickListener(this);
        avatarView.setOnClickListener(this); // 查看大图
    }

    @Override
    protected void initListener() {
        // Defaults to showing the back button when there are no arguments or no "show_back" key.
        boolean preBackVisible = true;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            preBackVisible = bundle.getBoolean("show_back", true);
        }
        setBackButtonVisible(preBackVisible);
        verifiedIcon.setVisibility(View.GONE);
        // Re-applies the flag: after setBackButtonVisible(false) this hides the button, and after
        // true it leaves it visible.
        if (backButton != null) backButton.setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
        refreshLoginState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void onClick(View v) {
        // Most rows send a logged-out user to the notice page instead of their target; the
        // login/register buttons always go there, and the settings row opens its page without a
        // login check.
        switch (v.getId()) {
            case R.id.btn_login:
            case R.id.btn_register:
                // 打开登录注册页面
                Navigator.openNoticePage(getActivity());
                break;
            case R.id.iv_edit: // 编辑，
                if (!AppCache.isLogin()) Navigator.openNoticePage(getActivity());
                else Navigator.openWalletPage(getActivity());
                break;
            case R.id.iv_back:
                if (isAdded()) getActivity().finish();
                break;

            case R.id.view_order: // 我的订单,需要登录才能打开，
                if (!AppCache.isLogin()) Navigator.openNoticePage(getActivity());
                else Navigator.openOrderPage(getActivity());
                break;
            case R.id.view_project:// 我创建的,需要登录才能打开，
                if (!AppCache.isLogin()) Navigator.openNoticePage(getActivity());
                else
                    Navigator.openProjectCreated(getActivity(), AppCache.getUserId(), ProjectCreatedFragment.Type.TYPE_MY);
                break;
            case R.id.view_focus:
                if (!AppCache.isLogin()) Navigator.openNoticePage(getActivity());
                else Navigator.openUserProjects(getActivity(), AppCache.getUserId());
                break;
            case R.id.real_name_data: //实名认证,需要登录才能打开，
                if (!AppCache.isLogin()) Navigator.openNoticePage(getActivity());
                else {
                    // An empty status, as after logout or before any reply, makes the tap do
                    // nothing; "0" shows a toast, and any value other than the four listed also
                    // does nothing.
                    if (!TextUtils.isEmpty(realNameStatus)) {
                        if ("1".equals(realNameStatus)) { //1审核通过
                            Navigator.openMyPage(getActivity());
                        } else if ("-1".equals(realNameStatus) //-1 未提交
                                || "2".equals(realNameStatus)) {//2 审核未通过
                            Navigator.openRealType(getActivity(), realNameStatus);
                        } else if ("0".equals(realNameStatus)) {//0审核中
                            ToastUtils.showToast(getActivity(), R.string.in_the_review);
                        }
                    }
                }
                break;
            case R.id.view_account_safe:
                if (!AppCache.isLogin()) Navigator.openNoticePage(getActivity());
                else Navigator.openHelpPage(getActivity());
                break;
            case R.id.view_settings:
                Navigator.openTrophyPage(getContext());
                break;
            case R.id.iv_icon: // 查看头像大图
                // The tag is set by bindUserInfo; when it is null or not a String, as after a
                // reply without base info, nothing opens.
                Object data = v.getTag(R.id.tag_data);
                if (data instanceof String) {
                    Navigator.openImageUrl(getActivity(), (String) data);
                }
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtils.INSTANCE.unregister(this);
    }

    /**
     * Any DataEvent reloads base info regardless of its content; null or other event types are
     * ignored.
     */
    public void onEventMainThread(Object event) {
        if (event != null && event instanceof DataEvent) {
            //刷新用户信息
            loadUserBaseInfo();
        }
    }
}
