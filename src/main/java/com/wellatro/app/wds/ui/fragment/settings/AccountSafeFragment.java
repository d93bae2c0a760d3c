/*
 * Shows the account-security settings screen with phone, password and email rows plus WeChat, QQ
 * and Weibo binding rows. On setup it paints the rows from the cached user and third-party info,
 * then fetches the server's platform list, caches it and repaints through refreshBindState.
 * Tapping an unbound platform row starts that platform's login. The login callback, or a posted
 * message carrying a WeChat code, fills the shared fields openId, loginType, nickname and icon,
 * and bindPlatform then sends them. Tapping a bound row asks for confirmation and unbinds by
 * platform code, and after either request succeeds the list is reloaded so the rows follow server
 * state.
 */
package com.wellatro.app.wds.ui.fragment.settings;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.userinfo.ThirdInfo;
import com.wellatro.app.wds.bean.userinfo.ThirdItem;
import com.wellatro.app.wds.model.async.StringLoadTask;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.third.qq.QQHelper;
import com.wellatro.app.wds.model.third.weibo.WeiboHelper;
import com.wellatro.app.wds.model.third.wechat.WechatHelper;
import com.wellatro.app.wds.model.utils.AppUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.activity.CommonBaseActivity;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.ViewSettingItem;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

/**
 * 账户安全
 */

public class AccountSafeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in initView; initData and refreshAccountItems dereference them without null checks,
     * so initView must run before those.
     */
    private ViewSettingItem phoneItem, pswItem, emailItem, wechatItem, qqItem, weiboItem;
    /**
     * Starts as an empty ThirdInfo so onClick can query bind state before the first platform list
     * arrives; refreshBindState replaces it only with a non-null value.
     */
    private ThirdInfo thirdInfo = new ThirdInfo();

    /**
     * A null argument leaves both the stored info and the rows untouched, as happens when the
     * cache is empty or the server data does not parse.
     */
    private void refreshBindState(ThirdInfo thirdInfo) {
        if (thirdInfo != null) {
            this.thirdInfo = thirdInfo;
            setBindItemState(wechatItem, thirdInfo.hasBindWechat());
            setBindItemState(qqItem, thirdInfo.hasBindQQ());
            setBindItemState(weiboItem, thirdInfo.hasBindWeibo());
        }
    }

    /**
     * Platform codes used by callers are 1 for Weibo, 2 for QQ and 4 for WeChat, the same values
     * the bind paths store in loginType.
     */
    private void unbindPlatform(int platform) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", platform + "");
        sendRequest("account/api_unbinding", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                // On failure the loading UI is dismissed and the server message shown; on success
                // loading stays up, because loadPlatformList shows it again and its response hides
                // it.
                if (!baseInfo.isSuccess()) {
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                    hideLoading();
                } else {
                    DialogUtils.showMessage(getActivity(), getString(R.string.unbind_success));
                    loadPlatformList();
                }
            }
        });
        showLoadingById(R.string.loading_unbinding);
    }

    @Override
    public void onRefresh(int messageWhat, Bundle bundle) {
        // Case 2 repaints the phone and email rows from the cache, cases 15 and 16 close the
        // loading dialog and show a confirmation, and case 9 carries a WeChat auth code that leads
        // to binding.
        switch (messageWhat) {
            case 2:
                refreshAccountItems();
                break;
            case 15:
                DialogUtils.dismissLoading();
                DialogUtils.showMessage(getActivity(), getString(R.string.tips_change_mail_sended), false);
                break;
            case 16:
                DialogUtils.dismissLoading();
                DialogUtils.showMessage(getActivity(), getString(R.string.tips_password_changed), false);
                break;
            case 9:
                // The bundle is read without a null check, so message 9 must arrive with a bundle.
                wechatCode = bundle.getString("wechat_code");
                loginType = 4;
                // exchange the WeChat auth code for the openid used in binding
                StringLoadTask.start(getActivity(), wechatCode, new StringLoadTask.StringLoadListener() {
                    @Override
                    public void onStart() {
                        showLoadingById(R.string.is_loading);
                    }

                    @Override
                    public void onResult(String result) {
                        loginType = 4;
                        nickname = WechatHelper.nickname;
                        icon = WechatHelper.iconUrl;
                        // The task's result string becomes the openid; nickname and icon come from
                        // static fields of WechatHelper, and bindPlatform then sends all of them.
                        openId = result;
                        bindPlatform();
                    }
                });
                break;
        }
    }

    /**
     * isSuccess means bound: a bound row shows txt_bind in black, and an unbound row shows
     * txt_unbind with text and arrow in the primary button colour. A null row is ignored.
     */
    public void setBindItemState(ViewSettingItem settingItem, boolean isSuccess) {
        if (settingItem != null) {
            if (isSuccess) {
                settingItem.setRightStr(R.string.txt_bind);
                settingItem.setRightTextBlack();
                settingItem.setRightArrowTint(ContextCompat.getColor(getActivity(), R.color.txt_black));
            } else {
                settingItem.setRightStr(R.string.txt_unbind);
                settingItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary));
                settingItem.setRightArrowTint(ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary));
            }
        }
    }

    @Override
    protected void initView() {
        View view = getRootView();
        phoneItem = (ViewSettingItem) view.findViewById(R.id.view_phone);
        pswItem = (ViewSettingItem) view.findViewById(R.id.view_psw);
        emailItem = (ViewSettingItem) view.findViewById(R.id.view_email);
        wechatItem = (ViewSettingItem) view.findViewById(R.id.view_wechat);
        qqItem = (ViewSettingItem) view.findViewById(R.id.view_qq);
        weiboItem = (ViewSettingItem) view.findViewById(R.id.view_weibo);
    }

    @Override
    protected void initData() {
        phoneItem.setOnClickListener(this);
        pswItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        weiboItem.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        //判断是否绑定手机号或邮箱
        if (AppCache.isLogin()) {
            if (AppCache.getUserInfo().hasBindPhone() || AppCache.getUserInfo().hasBindEmail())
                pswItem.setVisibility(View.VISIBLE);
            else pswItem.setVisibility(View.GONE);
        }
        pswItem.setVisibility(View.GONE);
        emailItem.setVisibility(View.GONE);
        // Paints the bind rows from the cache first so the screen has a state before the network
        // list arrives; loadPlatformList later replaces it with the server's answer.
        refreshBindState(AppCache.getThirdInfo());
        refreshAccountItems();
        loadPlatformList();
    }

    /**
     * Does nothing when logged out. A bound phone shows the mobile number and a bound email shows
     * the address in black; an unbound row shows txt_unbind in the primary colour.
     */
    private void refreshAccountItems() {
        if (AppCache.isLogin()) {
            if (!AppCache.getUserInfo().hasBindPhone()) {
                phoneItem.setRightStr(R.string.txt_unbind);
                phoneItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary));
                phoneItem.setRightArrowTint(ContextCompat.getColor(getContext(), R.color.btn_colorPrimary));
            } else {
                phoneItem.setRightStr(AppCache.getUserInfo().getMobile());
                phoneItem.setRightArrowTint(ContextCompat.getColor(getContext(), R.color.txt_black));
            }
            if (!AppCache.getUserInfo().hasBindEmail()) {
                emailItem.setRightStr(R.string.txt_unbind);
                emailItem.setRightStrColor(ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary));
                emailItem.setRightArrowTint(ContextCompat.getColor(getContext(), R.color.btn_colorPrimary));
            } else {
                emailItem.setRightStr(AppCache.getUserInfo().getEmail());
                emailItem.setRightArrowTint(ContextCompat.getColor(getContext(), R.color.txt_black));
                emailItem.setRightTextBlack();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_safe;
    }

    @Override
    public void onClick(View view) {
        // The password and email rows have this listener but no case here, so tapping them does
        // nothing.
        switch (view.getId()) {
            case R.id.view_phone:
                Navigator.openSkipPage(getActivity(), true);
                break;
            case R.id.view_wechat:
                // Unbound starts the WeChat flow. Bound asks for confirmation using the WeChat
                // nickname, falling back to the app nickname when it is empty, then unbinds with
                // code 4.
                if (!thirdInfo.hasBindWechat()) bindWechat();
                else {
                    String nicknameWechat = thirdInfo.getNicknameWechat();
                    if (TextUtils.isEmpty(nicknameWechat)) nicknameWechat = AppCache.getNickname();
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.format_tips_unbind, nicknameWechat, getString(R.string.wechat)),
                            getString(R.string.btn_unbind), getString(R.string.cancel), new DialogCallback() {
                        @Override
                        public void onSelect(int result) {
                            unbindPlatform(4);
                        }
                    });
                }
                break;
            case R.id.view_qq:
                // Same pattern as WeChat, using the QQ nickname and unbind code 2.
                if (!thirdInfo.hasBindQQ()) bindQQ();
                else {
                    String nicknameQQ = thirdInfo.getNicknameQQ();
                    if (TextUtils.isEmpty(nicknameQQ)) nicknameQQ = AppCache.getNickname();
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.format_tips_unbind, nicknameQQ, getString(R.string.qq)),
                            getString(R.string.btn_unbind), getString(R.string.cancel), new DialogCallback() {
                        @Override
                        public void onSelect(int result) {
                            unbindPlatform(2);
                        }
                    });
                }
                break;
            case R.id.view_weibo:
                // Same pattern again, using the Weibo nickname and unbind code 1.
                if (!thirdInfo.hasBindWeibo()) {
                    bindWeibo();
                } else {
                    String nickname = thirdInfo.getNicknameWeibo();
                    if (TextUtils.isEmpty(nickname)) nickname = AppCache.getNickname();
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.format_tips_unbind, nickname, getString(R.string.weibo)),
                            getString(R.string.btn_unbind), getString(R.string.cancel), new DialogCallback() {
                        @Override
                        public void onSelect(int result) {
                            unbindPlatform(1);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any loading indicator when the fragment leaves the foreground.
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the loading that the bind paths show before handing off to an installed platform
        // app, once the user comes back.
        hideLoading();
    }

    /**
     * Clears any earlier Weibo session, then logs in. Only result 1 proceeds: the uid, screen name
     * and profile image are copied into the shared fields and bindPlatform is called.
     */
    private void bindWeibo() {
        ThirdPartyHelper.logoutWeibo(getActivity());
        ThirdPartyHelper.loginWeibo((CommonBaseActivity) getActivity(), new DialogCallback() {
            @Override
            public void onSelect(int result) {
                if (result == 1) {
                    Oauth2AccessToken token = ThirdPartyHelper.getWeiboToken(getActivity());
                    // Without a token, openId keeps whatever value an earlier flow left in it.
                    if (token != null) {
                        openId = token.getUid();
                    }
                    loginType = 1;
                    nickname = WeiboHelper.screenName;
                    icon = WeiboHelper.profileImageUrl;
                    bindPlatform();
                }
            }
        });
        // Loading is shown only when the Weibo package is installed; onResume hides it again.
        if (AppUtils.isPackageInstalled(getActivity(), "com.sina.weibo")) {
            showLoadingById(R.string.is_login);
        }
    }

    /**
     * Mirrors bindWeibo for QQ: logs out, logs in, and on result 1 takes the openid from the
     * Tencent instance and sets loginType 2 before binding.
     */
    private void bindQQ() {
        ThirdPartyHelper.logoutQq(getActivity());
        ThirdPartyHelper.loginQq(getActivity(), new DialogCallback() {
            @Override
            public void onSelect(int result) {
                if (result == 1) {
                    Tencent tencent = ThirdPartyHelper.getTencent(getActivity());
                    if (tencent != null) {
                        openId = tencent.getOpenId();
                    }
                    loginType = 2;
                    nickname = QQHelper.nickname;
                    icon = QQHelper.iconUrl;
                    bindPlatform();
                }
            }
        });
        if (AppUtils.isPackageInstalled(getActivity(), "com.tencent.mobileqq")) {
            showLoadingById(R.string.is_login);
        }
    }

    /**
     * Shared by all three bind flows: each login callback writes these fields and bindPlatform
     * reads them, so they hold the latest login's values.
     */
    private String wechatCode;
    private String openId;
    private int loginType;
    private String nickname;
    private String wechatUnionId;
    private String icon;

    /**
     * Registers no callback here; binding proceeds when message 9 arrives in onRefresh with the
     * WeChat code.
     */
    private void bindWechat() {

        ThirdPartyHelper.initShare(getActivity());
        ThirdPartyHelper.release(getActivity());
        if (AppUtils.isPackageInstalled(getActivity(), "com.tencent.mm")) {
            showLoadingById(R.string.is_login);
        }
    }

    /**
     * Sends no parameters. On success the parsed ThirdInfo is cached in AppCache and painted;
     * request errors only hide loading.
     */
    private void loadPlatformList() {
        HashMap<String, String> params = new HashMap<>();
        sendRequest("user/platform_list", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                // Any exception while handling the response is swallowed, leaving the rows as they
                // were.
                try {
                    hideLoading();
                    if (!baseInfo.isSuccess()) {
                        DialogUtils.dismissLoading();
                        DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                    } else {
                        ThirdInfo thirdInfo = ThirdInfo.parse(baseInfo.getData());
                        if (thirdInfo != null) {
                            AppCache.setThirdInfo(thirdInfo);
                        }
                        refreshBindState(thirdInfo);
                    }
                } catch (Exception ignored) {

                }
            }
        });
        showLoadingById(R.string.is_loading);
    }

    /**
     * WechatHelper.unionId is sent for every platform, alongside the shared fields set by the most
     * recent login.
     */
    private void bindPlatform() {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", loginType + "");
        params.put("openid", openId);
        params.put("unionid", WechatHelper.unionId);
        params.put("icon", icon);
        params.put("nickname", nickname);
        sendRequest("account/api_binding", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (!baseInfo.isSuccess()) {
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                    hideLoading();
                } else {
                    ThirdItem thirdItem = new ThirdItem();
                    thirdItem.setIcon(icon);
                    thirdItem.setNickname(nickname);
                    thirdItem.setOpenid(openId);
                    thirdItem.setLoginType(loginType);

                    DialogUtils.showMessage(getActivity(), getString(R.string.bind_success));
                    // Reloads the list so the rows show the new bound state; that response also
                    // hides the loading dialog.
                    loadPlatformList();
                }
            }
        });
        showLoadingById(R.string.loading_binding);
    }
}
