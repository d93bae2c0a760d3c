/*
 * Shows another user's public profile and lets the viewer follow or unfollow them. initListener
 * reads the target id and calls loadUserInfo, which fetches "user/baseinfo" and hands the parsed
 * result to bindUserCenter; that stores it and fills the avatar, name, badges, follow buttons and
 * project counters through bindBaseUserInfo. onClick opens the related pages with getTargetUserId,
 * and the follow buttons call updateRelation, which posts to "main/update_relation", writes the
 * returned relation into the stored userCenter and rebinds it. The realname and zhima rows act on
 * whatever the last bind left in their checkboxes.
 */
package com.wellatro.app.wds.ui.fragment.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvovio.framework.activity.BaseActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.request.ZhimaScoreRequest;
import com.wellatro.app.wds.bean.response.ResponseUserCenter;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.dialog.DialogClickListener;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ZhimaScoreDialog;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectCreatedFragment;
import com.wellatro.app.wds.ui.view.RoundedImageView;
import com.wellatro.app.wds.ui.view.ViewSettingItem;

import java.util.HashMap;
import java.util.List;

/**
 * 他人用户信息界面
 */
public class OtherUserInfoFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout loginYesLayout;
    private RoundedImageView avatarImage;
    private ImageView verifiedIcon;
    private TextView nameText;
    private TextView genderText;
    private TextView signText;
    private TextView focusText;
    private TextView focusCancelText;
    private ImageView backIcon;
    private ViewSettingItem supportItem;
    private ViewSettingItem createItem;
    private ViewSettingItem focusItem;
    private CheckBox realnameCheck;
    private CheckBox zhimaCheck;
    private LinearLayout realnameLayout;
    private LinearLayout zhimaLayout;

    /**
     * Target id read from the "userId_id" argument; used as the request key and as the fallback in
     * getTargetUserId. It stays null when no arguments are supplied.
     */
    private String userId;
    /**
     * Last successfully bound response; updateRelation needs it to apply a new relation, and does
     * nothing with the result while it is still null.
     */
    private ResponseUserCenter userCenter;
    /**
     * Starts as an empty object rather than null, so getTargetUserId can fall back to userId
     * before the profile has loaded; bindBaseUserInfo replaces it only with non-null values.
     */
    private ResponseUserCenter.Base_UserInfo baseUserInfo = new ResponseUserCenter.Base_UserInfo();

    public OtherUserInfoFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo_other;
    }

    @Override
    protected void initView() {
        // Every view lookup happens here; initData and initListener dereference these fields, so
        // they need this method to have run first.
        View view = getRootView();
        loginYesLayout = (LinearLayout) view.findViewById(R.id.ll_login_yes);
        avatarImage = (RoundedImageView) view.findViewById(R.id.iv_icon);
        verifiedIcon = (ImageView) view.findViewById(R.id.iv_icon_v);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        genderText = (TextView) view.findViewById(R.id.tv_constellation_gender);
        signText = (TextView) view.findViewById(R.id.tv_sign);
        focusText = (TextView) view.findViewById(R.id.tv_focus);
        focusCancelText = (TextView) view.findViewById(R.id.tv_focus_cancel);
        backIcon = (ImageView) view.findViewById(R.id.iv_back);

        supportItem = (ViewSettingItem) view.findViewById(R.id.view_project_support);
        createItem = (ViewSettingItem) view.findViewById(R.id.view_project_create);
        focusItem = (ViewSettingItem) view.findViewById(R.id.view_focus);

        realnameCheck = (CheckBox) view.findViewById(R.id.check_realname);
        zhimaCheck = (CheckBox) view.findViewById(R.id.check_zhima);
        realnameLayout = (LinearLayout) view.findViewById(R.id.view_realname);
        zhimaLayout = (LinearLayout) view.findViewById(R.id.view_zhima);
    }

    @Override
    protected void initData() {
        // One listener handles every click; onClick tells the views apart by their ids.
        backIcon.setOnClickListener(this);
        supportItem.setOnClickListener(this);
        createItem.setOnClickListener(this);
        focusText.setOnClickListener(this);
        focusCancelText.setOnClickListener(this);
        focusItem.setOnClickListener(this);

        avatarImage.setOnClickListener(this);
        realnameLayout.setOnClickListener(this);
        zhimaLayout.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // The target id only comes from the arguments; everything else on the page is fetched from
        // the server.
        if (getArguments() != null) {
            userId = getArguments().getString("userId_id");
        }
        // Hides the badge and both follow buttons and clears the checkboxes until bindUserCenter
        // has real data to show.
        verifiedIcon.setVisibility(View.GONE);
        focusText.setVisibility(View.GONE);
        focusCancelText.setVisibility(View.GONE);
        // The checkboxes only display server state; making them unclickable stops the user
        // toggling them, so the row click handlers can trust isChecked.
        realnameCheck.setClickable(false);
        zhimaCheck.setClickable(false);
        realnameCheck.setChecked(false);
        zhimaCheck.setChecked(false);
        loadUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.view_project_support:
                // getTargetUserId prefers the id returned by the server over the argument, so
                // these pages open for the loaded profile.
                Navigator.openUserProjectList(getActivity(), getTargetUserId());
                break;
            case R.id.view_project_create:
                Navigator.openProjectCreated(getActivity(), getTargetUserId(), ProjectCreatedFragment.Type.TYPE_THEIRS);
                break;
            case R.id.view_focus:
                Navigator.openUserProjects(getActivity(), getTargetUserId());
                break;
            case R.id.tv_focus:
                // Following needs a session; without one the viewer is sent to the notice page and
                // no request is made.
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                    return;
                }
                // The flag only chooses the loading message; both buttons send the same request,
                // and the server's reply decides the new relation.
                updateRelation(false);
                break;
            case R.id.tv_focus_cancel:
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                    return;
                }
                updateRelation(true);
                break;
            case R.id.iv_icon:
                // bindBaseUserInfo stores the icon URL as a tag; when it stored null or a
                // non-String, tapping the avatar does nothing.
                Object obj = v.getTag(R.id.tag_data);
                if (obj instanceof String) {
                    Navigator.openImageUrl(getActivity(), (String) obj);
                }
                break;
            case R.id.view_realname:
                // An unchecked box means the target has no real-name verification, so a tip is
                // shown instead of opening the page.
                if (!realnameCheck.isChecked()) {
                    DialogUtils.showTips(getActivity(), getString(R.string.tips_without_realname));
                } else {
                    Navigator.openPrivacyPage(getActivity());
                }
                break;
            case R.id.view_zhima:
                // Checks run in order: the target must have zhima, the viewer must be logged in,
                // and then the viewer's own zhima auth picks between viewing the target's score
                // and being asked to authenticate first.
                if (!zhimaCheck.isChecked()) {
                    DialogUtils.showTips(getActivity(), getString(R.string.tips_without_zhima));
                } else if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                } else {
                    // AppCache describes the logged-in viewer, not the profile being shown.
                    if (AppCache.getUserInfo() != null && AppCache.getUserInfo().hasZhimaAuth()) {// 是否已经认证
                        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_search_other_zhima), getString(R.string.cancel),
                                getString(R.string.btn_see), new DialogClickListener() {
                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        // The dialog's request is built for the target id; its
                                        // start and end callbacks drive this fragment's loading
                                        // indicator.
                                        Navigator.showZhimaDialog((BaseActivity) getActivity(),
                                                ZhimaScoreRequest.createRequestType3(getTargetUserId()), new ZhimaScoreDialog.ScoreCallback() {
                                                    @Override
                                                    public void onRequestStart() {
                                                        showLoadingById(R.string.is_loading);
                                                    }

                                                    @Override
                                                    public void onRequestEnd() {
                                                        hideLoading();
                                                    }

                                                    @Override
                                                    public void onScoreSuccess() {

                                                    }
                                                });
                                    }
                                });
                    } else {
                        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_zhima_auth), getString(R.string.cancel),
                                getString(R.string.btn_zhima_auth), new DialogClickListener() {
                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        // Cancelling either dialog leaves the page unchanged;
                                        // confirming here opens the viewer's zhima authorization,
                                        // passing the target id along.
                                        Navigator.openZhimaScoreUser(getActivity(), true, getTargetUserId());
                                    }
                                });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定用户信息
     *
     * @param baseUserInfo
     */
    private void bindBaseUserInfo(ResponseUserCenter.Base_UserInfo baseUserInfo) {
        if (baseUserInfo != null) {
            this.baseUserInfo = baseUserInfo;
            // The same default drawable serves as placeholder and as error image.
            ImageManager.getInstance().displayCircle(this.baseUserInfo.getIcon(), avatarImage, R.drawable.default_icon, R.drawable.default_icon);
            // The icon URL goes into a tag so the avatar click in onClick can open the full image.
            avatarImage.setTag(R.id.tag_data, this.baseUserInfo.getIcon());

            String constellation = DateUtils.getZodiacByDate(this.baseUserInfo.getBirthday());
            nameText.setText(this.baseUserInfo.getNickname());
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            // The line is hidden only when both the constellation and the gender icon are missing;
            // an empty constellation with a gender icon still shows "| " followed by the icon.
            if (TextUtils.isEmpty(constellation) && this.baseUserInfo.getGenderImage() <= 0) {
                genderText.setVisibility(View.GONE);
            } else {
                genderText.setVisibility(View.VISIBLE);
                // A constellation of "Leo" is shown as "| Leo", with the gender drawable placed to
                // its right.
                genderText.setText(String.format("| %s", constellation));
                genderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.baseUserInfo.getGenderImage(), 0);
            }
            signText.setText(this.baseUserInfo.getUser_content());
        } else {
            // Clearing the tag disables the avatar click for a profile without base info.
            avatarImage.setTag(R.id.tag_data, null);
            genderText.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定用户中心
     *
     * @param userCenter
     */
    private void bindUserCenter(ResponseUserCenter userCenter) {
        if (userCenter != null) {
            // Kept so updateRelation can change it and rebind it later.
            this.userCenter = userCenter;
            bindBaseUserInfo(userCenter.getBase_userinfo());
            // Exactly one of the two buttons is shown, depending on whether the viewer already
            // follows this user.
            if (userCenter.isFocus()) {
                focusText.setVisibility(View.GONE);
                focusCancelText.setVisibility(View.VISIBLE);
            } else {
                focusText.setVisibility(View.VISIBLE);
                focusCancelText.setVisibility(View.GONE);
            }
            // Runs after the focus choice and overrides it, so the viewer never sees follow
            // buttons on their own profile.
            if (baseUserInfo == null || baseUserInfo.isMe()) {
                focusText.setVisibility(View.GONE);
                focusCancelText.setVisibility(View.GONE);
            }

            boolean hasRealname = userCenter.hasRealname();
            realnameCheck.setChecked(hasRealname);
            // Both verification rows stay clickable whatever their state; onClick reacts to the
            // checkbox value.
            realnameLayout.setEnabled(true);
            boolean hasZhima = userCenter.hasZhima();
            zhimaCheck.setChecked(hasZhima);
            zhimaLayout.setEnabled(true);

            // Counters are matched by comparing server titles with localized strings, ignoring
            // case; unknown titles and null entries are skipped, and if a title repeats, the last
            // count wins.
            List<ResponseUserCenter.Mess> mess = userCenter.getMess();
            if (mess != null) {
                for (ResponseUserCenter.Mess messBean : mess) {
                    if (messBean != null) {
                        if (getString(R.string.settings_project_supported).equalsIgnoreCase(messBean.getTitle())) {
                            supportItem.setRightStr(messBean.getCount());
                        } else if (getString(R.string.settings_project_create).equalsIgnoreCase(messBean.getTitle())) {
                            createItem.setRightStr(messBean.getCount());
                        } else if (getString(R.string.focus_project).equalsIgnoreCase(messBean.getTitle())) {
                            focusItem.setRightStr(messBean.getCount());
                        }
                    }
                }
            }

        }
    }

    /**
     * 关注、取关
     *
     * @param isCancel
     */
    private void updateRelation(final boolean isCancel) {
        // The target key is the argument userId, not getTargetUserId.
        HashMap<String, String> map = new HashMap<>();
        map.put("to_user_id", userId);
        sendRequest("main/update_relation", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo response) {
                try {
                    hideLoading();
                    // A failed response closes any dialog and shows the server message.
                    if (!response.isSuccess()) {
                        DialogUtils.dismissDialog();
                        DialogUtils.showTips(getActivity(), response.getMessage());
                    } else {
                        Gson gson = ResponseUtil.getGson();
                        // The data field is a JSON string holding the new relation value.
                        String relation = gson.fromJson(response.getData(), String.class);
                        if (userCenter != null) {
                            userCenter.setRelation(relation);
                            // Rebinding the whole center redraws the follow buttons, badges and
                            // counters from the updated relation.
                            bindUserCenter(userCenter);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or binding surfaces as a generic network-error
                    // tip.
                    DialogUtils.showTips(getActivity(), getString(R.string.tips_net_error));
                }
            }
        });
        // The loading indicator is shown after the request is queued; both callbacks hide it.
        showLoading(isCancel ? getString(R.string.loading_unfocus) : getString(R.string.loading_focus));
    }

    private String getTargetUserId() {
        // Example: with userId "u1" and a bound id of "u2", "u2" is returned; with an empty bound
        // id, "u1" is returned.
        return baseUserInfo != null && !TextUtils.isEmpty(baseUserInfo.getId()) ? baseUserInfo.getId() : userId;
    }

    private void loadUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("to_user_id", userId);
        sendRequest("user/baseinfo", map, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                // A transport error shows the error tips; a server-side failure only shows the
                // server's message.
                DialogUtils.showErrorTips(getActivity(), getString(R.string.tips_net_error), true);
            }

            @Override
            public void onResponse(BaseInfo response) {
                // A parse exception is caught and ignored, leaving the reset state from
                // initListener on screen.
                try {
                    hideLoading();
                    if (!response.isSuccess()) {
                        DialogUtils.dismissDialog();
                        DialogUtils.showTips(getActivity(), response.getMessage());
                    } else {
                        ResponseUserCenter userCenter = ResponseUserCenter.parse(response.getData());
                        // A null parse result binds nothing, so the page keeps its empty state.
                        if (userCenter != null) {
                            bindUserCenter(userCenter);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        showLoadingById(R.string.is_loading);
    }

}
