/*
 * Runs the settings screen: account-safety, real-name and Zhima rows, help pages, cache clearing,
 * about and logout. Each onResume calls refreshLoginState. For a logged-out user it resets the
 * rows; for a logged-in user it requests "user/realname_info" and sets the real-name and Zhima
 * rows. onStart recomputes the cache size shown on the clear row. realnameStatus is seeded from
 * the cached UserInfo in initListener, replaced by the server's if_show value when present, and
 * decides where a tap on the real-name row leads. Taps that need an account send logged-out users
 * to Navigator.openNoticePage instead.
 */
package com.wellatro.app.wds.ui.fragment.settings;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.torvovio.framework.activity.BaseActivity;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ConfirmInfo;
import com.wellatro.app.wds.bean.request.ZhimaScoreRequest;
import com.wellatro.app.wds.bean.response.ResponseAuthStatus;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.FileUtils;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ZhimaScoreDialog;
import com.wellatro.app.wds.ui.view.ViewSettingItem;

import java.util.HashMap;

/**
 * 我的信息 ,设置页面
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private ViewSettingItem realnameItem;
    private ViewSettingItem zhimaItem;
    private ViewSettingItem kefuItem;
    private ViewSettingItem helpItem;
    private ViewSettingItem clearItem;
    private ViewSettingItem aboutItem;
    private TextView logoutView;

    /**
     * Compared with "1" and "0" in onClick. Any other value, including null, falls through to the
     * real-type page.
     */
    private String realnameStatus;
    private ConfirmInfo confirmInfo;
    /**
     * cacheSize is the size just computed. lastCacheSize is the size shown before the next clear,
     * which clearCache reports in its message.
     */
    private String cacheSize;
    private String lastCacheSize;
    private ViewSettingItem accountSafeItem;

    @Override
    public void onRefresh(int action, Bundle extras) {
        switch (action) {
            // Action 2 finishes the hosting activity whenever one exists.
            case 2: {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }
        }
    }

    /**
     * Stores the state, then maps it to an int with ResponseAuthStatus.getStateName. Only values
     * above zero reach setRightState, so a state mapped to 0 or less leaves the row's state
     * display as it was.
     */
    private void updateRealnameState(String state) {
        realnameStatus = state;
        int realnameStr = ResponseAuthStatus.getStateName(state);
        if (realnameStr > 0) {
            realnameItem.setRightState(realnameStr);
        }
    }

    /**
     * Empties the app storage directory and the image-loader directory on external storage, then
     * measures the cache again. The message reports lastCacheSize, the size before clearing. Only
     * then does lastCacheSize take the new value, so a second clear reports what the first one
     * left behind. The image manager is reset afterwards.
     */
    private void clearCache() {
        FileUtils.clearDirectory(FileUtils.getStorageDir(getActivity(), false));
        FileUtils.clearDirectory(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + AppCache.imageLoaderDirPath);
        cacheSize = FileUtils.formatFileSize(FileUtils.getAppCacheSize());
        DialogUtils.showMessage(getActivity(), getString(R.string.toast_cleared, lastCacheSize));
        lastCacheSize = cacheSize;
        clearItem.setRightStr(cacheSize);
        ImageManager.getInstance().reset();
    }

    /**
     * Runs without a loading indicator. Network errors and any exception thrown while parsing or
     * updating views are silently dropped, which leaves the rows as refreshLoginState set them.
     */
    private void loadRealnameInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        sendRequest("user/realname_info", params,
                new VolleyListener() {

                    @Override
                    public void onResponse(BaseInfo baseInfo) {
                        try {
                            if (baseInfo.isSuccess()) {
                                confirmInfo = ConfirmInfo.parseObject(baseInfo.getData());
                                if (confirmInfo != null) {
                                    if (!TextUtils.isEmpty(confirmInfo.getIf_show())) {
                                        updateRealnameState(confirmInfo.getIf_show());
                                    }
                                    // The real name stored as a view tag is read back in onClick
                                    // when the status is "1" and passed to Navigator.openRealName.
                                    realnameItem.setTag(R.id.tag_data, confirmInfo.getRealname());
                                }
                            } else {
                                DialogUtils.dismissLoading();
                                DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
    }

    /**
     * For a logged-in user, AppCache.getUserInfo is used without a null check, so a login is
     * assumed to come with cached user info. updateRealnameState runs right away with the status
     * already held, before loadRealnameInfo's response arrives and possibly changes it.
     */
    private void refreshLoginState() {
        if (!AppCache.isLogin()) {
            logoutView.setText(R.string.login);
            // Logged out: the button is hidden even though its text is switched to "login", and
            // the real-name row goes back to its default look with an empty value.
            logoutView.setVisibility(View.GONE);
            realnameItem.resetToDefault();
            realnameItem.setRightStr("");
        } else {
            logoutView.setText(R.string.settings_logout);
            logoutView.setVisibility(View.VISIBLE);
            loadRealnameInfo();
            UserInfo userInfo = AppCache.getUserInfo();
            if (userInfo.hasZhimaAuth()) {
                zhimaItem.setRightStr(R.string.auth_yes);
                zhimaItem.setRightTxtAndArrawColor(ContextCompat.getColor(getActivity(), R.color.txt_black));
            } else {
                zhimaItem.setRightStr(R.string.auth_no);
                zhimaItem.setRightTxtAndArrawColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            }
            updateRealnameState(realnameStatus);
        }
    }

    @Override
    protected void initView() {
        View mainView = getRootView();
        accountSafeItem = (ViewSettingItem) mainView.findViewById(R.id.view_account_safe);
        realnameItem = (ViewSettingItem) mainView.findViewById(R.id.view_realname);
        zhimaItem = (ViewSettingItem) mainView.findViewById(R.id.view_zima);
        kefuItem = (ViewSettingItem) mainView.findViewById(R.id.view_kefu);
        helpItem = (ViewSettingItem) mainView.findViewById(R.id.view_help);
        clearItem = (ViewSettingItem) mainView.findViewById(R.id.view_clear);
        aboutItem = (ViewSettingItem) mainView.findViewById(R.id.view_about);
        logoutView = (TextView) mainView.findViewById(R.id.tv_logout);
    }

    @Override
    protected void initData() {
        kefuItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        clearItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        accountSafeItem.setOnClickListener(this);
        realnameItem.setOnClickListener(this);
        zhimaItem.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Seeds the real-name status from the cached user, so the row has a value before the first
        // server response.
        if (AppCache.isLogin()) {
            UserInfo user = AppCache.getUserInfo();
            realnameStatus = user.getRealname_status();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Protected rows return early for logged-out users, after opening the notice page,
            // instead of reaching their break.
            case R.id.view_account_safe: {
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                    return;
                }
                Navigator.openHelpPage(getActivity());
                break;
            }
            case R.id.view_realname: {
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                    return;
                }
                // "1" opens the real-name page with the name stored in the tag, "0" shows an "in
                // review" toast, and any other status opens the real-type page with that status.
                if ("1".equals(realnameStatus)) {
                    String realname = (String) v.getTag(R.id.tag_data);
                    Navigator.openRealName(getActivity(), realname);
                } else if ("0".equals(realnameStatus)) {
                    ToastUtils.showToast(getActivity(), R.string.in_the_review);
                } else {
                    Navigator.openRealType(getActivity(), realnameStatus);
                }
                break;
            }
            case R.id.view_zima: {
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                    return;
                }
                UserInfo userInfo = AppCache.getUserInfo();
                // An authorised user gets the score dialog for a type-2 request built from their
                // user id, with the loading indicator tied to the request's start and end.
                // Otherwise the Zhima score page opens for that user id.
                if (userInfo.hasZhimaAuth()) {
                    Navigator.showZhimaDialog((BaseActivity) getActivity(),
                            ZhimaScoreRequest.createRequestType2(AppCache.getUserId()),
                            new ZhimaScoreDialog.ScoreCallback() {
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
                } else {
                    Navigator.openZhimaScoreUser(getActivity(), true, AppCache.getUserId());
                }
                break;
            }
            case R.id.view_kefu: {
                Navigator.openAuthPage(getActivity());
                break;
            }
            case R.id.view_help: {
                Navigator.openCommentPage(getActivity());
                break;
            }
            case R.id.view_clear:
                // Clearing happens only after the user confirms in the dialog.
                DialogUtils.showConfirm(getActivity(), getString(R.string.boolean_clear_momery),
                        new DialogCallback() {

                            @Override
                            public void onConfirm(int which) {
                                clearCache();
                            }
                        });
                break;
            case R.id.view_about:
                Navigator.openAboutPage(getActivity());
                break;
            case R.id.tv_logout: {
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                    return;
                }
                // The logout confirmation is shown only while the fragment is attached. Confirming
                // calls AppCache.logout.
                if (isAdded()) {
                    DialogUtils.dismissLoading();
                    DialogUtils.showConfirm(getActivity(),
                            getString(R.string.boolean_exit), new DialogCallback() {
                                @Override
                                public void onConfirm(int which) {
                                    AppCache.logout();
                                }
                            });
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the rows follow login changes made on other pages.
        refreshLoginState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recomputed on every start. Setting lastCacheSize to the same value means the first clear
        // reports the size shown here.
        cacheSize = FileUtils.formatFileSize(FileUtils.getAppCacheSize());
        lastCacheSize = cacheSize;
        clearItem.setRightStr(cacheSize);
    }

}
