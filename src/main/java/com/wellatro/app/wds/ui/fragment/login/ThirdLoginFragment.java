/*
 * Offers third-party sign-in through WeChat, QQ and Weibo, plus a link to the message page. Each
 * platform path fills the shared fields loginType, openId, nickname and avatarUrl, then calls
 * doThirdLogin, which posts them to account/binding_info. The result routes the user to the bind
 * page, to a skip page when no phone is bound, or to a stored session and a broadcast refresh. QQ
 * and Weibo report back through DialogCallback events, while onRefresh type 9 receives a WeChat
 * code and turns it into an open id with StringLoadTask. All four fields must be set before
 * doThirdLogin runs.
 */
package com.wellatro.app.wds.ui.fragment.login;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseHiddenMode;
import com.wellatro.app.wds.bean.userinfo.ThirdItem;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.async.StringLoadTask;
import com.wellatro.app.wds.model.request.StatisticsReporter;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.third.qq.QQHelper;
import com.wellatro.app.wds.model.third.weibo.WeiboHelper;
import com.wellatro.app.wds.model.third.wechat.WechatHelper;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.AppUtils;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.activity.CommonBaseActivity;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

public class ThirdLoginFragment extends BaseFragment implements View.OnClickListener {
    private CommonToolbar toolbar;
    private RelativeLayout wechatLayout, qqLayout, weiboLayout;
    private TextView loginText, lastTypeText;
    /**
     * The platform code sent to the server, as set by the handlers below: 1 for Weibo, 2 for QQ
     * and 4 for WeChat.
     */
    private int loginType;
    private String nickname, avatarUrl, openId, authCode;

    private void doThirdLogin() {
        // Callbacks can arrive after the fragment is detached, and without this check getActivity
        // would return null and getString would throw.
        if (ThirdLoginFragment.this.isAdded()) {
            HashMap<String, String> param = new HashMap<>();
            param.put("platform", loginType + "");
            param.put("openid", openId);
            // unionid is always read from WechatHelper, whichever platform set the other fields.
            param.put("unionid", WechatHelper.unionId);
            param.put("icon", avatarUrl);
            param.put("nickname", nickname);
            sendRequest("account/binding_info", param, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    DialogUtils.showToast(getActivity(), getString(R.string.toast_login_failed));
                }

                @Override
                public void onResponse(BaseInfo info) {
                    hideLoading();
                    // Built before the branch so both bind-page paths pass the same identity.
                    ThirdItem thirdInfo = new ThirdItem(openId, nickname, avatarUrl, loginType);
                    // isFailed is tested before isSuccess, so a response that is neither goes to
                    // the toast branch. A failed lookup sends the user to bind this identity.
                    if (info.isFailed()) {
                        Navigator.openThirdInfo(getActivity(), thirdInfo);
                    } else if (!info.isSuccess()) {
                        DialogUtils.getInstance().showToast(getActivity(), info.getMessage());
                    } else {
                        UserInfo userInfo = UserInfo.parse(info.getData());
                        if (userInfo != null) {
                            // A parsed user without a login counts as a failed login. With a
                            // login, the session is kept, the login type saved and the close
                            // reported, whether or not a phone is bound.
                            if (!userInfo.hasLogin()) {
                                DialogUtils.showToast(getActivity(), getString(R.string.toast_login_failed));
                            } else {
                                if (!userInfo.hasBindPhone()) {
                                    // With no bound phone, the user is cached with false as the
                                    // second argument, and the skip page opens instead of the
                                    // refresh broadcast.
                                    AppCache.setUserInfo(userInfo, false);
                                    AppCache.saveLastLoginType(ThirdItem.getLoginTypeRes(loginType));
                                    Navigator.openSkipPage(getActivity(), false);
                                } else {
                                    AppCache.setUserInfo(userInfo);
                                    AppCache.saveLastLoginType(ThirdItem.getLoginTypeRes(loginType));
                                    RefreshBroadcaster.sendDefaultRefresh(getActivity());
                                }
                                StatisticsReporter.reportClose();
                            }
                        } else {
                            // A success body that does not parse is handled like a missing
                            // binding.
                            Navigator.openThirdInfo(getActivity(), thirdInfo);
                        }
                    }
                }
            });
            showLoadingById(R.string.is_login);
        }
    }

    @Override
    protected void onRefresh(int type, Bundle data) {
        // Type 9 carries the WeChat code, which is resolved to an open id before logging in, and
        // the profile comes from WechatHelper's static fields. Type 2 closes the activity when one
        // is attached.
        if (type == 9) {
            authCode = data.getString("wechat_code");
            loginType = 4;
            StringLoadTask.start(getActivity(), authCode, new StringLoadTask.StringLoadListener() {
                @Override
                public void onStart() {
                    showLoadingById(R.string.is_loading);
                }

                @Override
                public void onResult(String result) {
                    // loginType is set again inside the callback so it holds 4 at the moment
                    // doThirdLogin reads it.
                    loginType = 4;
                    nickname = WechatHelper.nickname;
                    avatarUrl = WechatHelper.iconUrl;
                    openId = result;
                    doThirdLogin();
                }
            });
        } else if (type == 2 && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void initView() {
        View view = getRootView();
        toolbar = (CommonToolbar) view.findViewById(R.id.toolbar);
        wechatLayout = (RelativeLayout) view.findViewById(R.id.relative_wechat);
        qqLayout = (RelativeLayout) view.findViewById(R.id.relative_qq);
        weiboLayout = (RelativeLayout) view.findViewById(R.id.relative_weibo);
        loginText = (TextView) view.findViewById(R.id.tv_login);
        lastTypeText = (TextView) view.findViewById(R.id.tv_last_type);
    }

    @Override
    protected void initData() {
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        String loginString = getString(R.string.btn_login_or_register);
        SpannableStringBuilder style = new SpannableStringBuilder(loginString);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Colour and underline cover index 2 to the end, leaving the first two characters plain;
        // for example, a 6-character string gets spans over indices 2 to 5. The string needs at
        // least two characters, or setSpan throws.
        style.setSpan(foregroundColorSpan, 2, loginString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(underlineSpan, 2, loginString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginText.setText(style);
        // Reads text from the internal file last_login_type. Null or empty hides the hint;
        // otherwise the text is formatted into format_last_login_type.
        String lastType = InternalFileUtils.readFile(
                "last_login_type", getActivity());
        if (TextUtils.isEmpty(lastType)) {
            lastTypeText.setVisibility(View.GONE);
        } else {
            lastTypeText.setVisibility(View.VISIBLE);
            lastTypeText.setText(getString(R.string.format_last_login_type, lastType));
        }

        // Without a hidden-mode response, all three platform rows keep their layout visibility.
        // With one, each row is shown or removed by its own flag.
        ResponseHiddenMode info = AppCache.getHiddenMode();
        if (info != null) {
            wechatLayout.setVisibility(info.isShowWeixin() ? View.VISIBLE : View.GONE);
            weiboLayout.setVisibility(info.isShowWeibo() ? View.VISIBLE : View.GONE);
            qqLayout.setVisibility(info.isShowQq() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_third;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                Navigator.openMessagePage(getActivity());
                break;
            case R.id.relative_wechat:
                // The WeChat row calls initShare and then release, and shows the loading only when
                // the WeChat package is installed. No login result is handled in this branch, so
                // the code arrives through onRefresh type 9.
                ThirdPartyHelper.initShare(getActivity());
                ThirdPartyHelper.release(getActivity());
                if (AppUtils.isPackageInstalled(getActivity(), "com.tencent.mm")) {
                    showLoadingById(R.string.is_login);
                }
                break;
            case R.id.relative_qq:
                // The QQ logout runs before the login. Event 1 copies the open id from the Tencent
                // instance and the nickname and icon from QQHelper, then logs in; a null Tencent
                // leaves openId at its previous value.
                ThirdPartyHelper.logoutQq(getActivity());
                ThirdPartyHelper.loginQq(getActivity(), new DialogCallback() {
                    @Override
                    public void onEvent(int event) {
                        if (event == 1) {
                            Tencent tencent = ThirdPartyHelper.getTencent(getActivity());
                            loginType = 2;
                            if (tencent != null) {
                                openId = tencent.getOpenId();
                            }
                            nickname = QQHelper.nickname;
                            avatarUrl = QQHelper.iconUrl;
                            doThirdLogin();
                        }
                    }
                });
                if (AppUtils.isPackageInstalled(getActivity(), "com.tencent.mobileqq")) {
                    showLoadingById(R.string.is_login);
                }
                break;
            case R.id.relative_weibo:
                // Weibo follows the same pattern, using the token's uid as the open id. Event 2
                // hides the loading, and other events are ignored.
                ThirdPartyHelper.logoutWeibo(getActivity());
                ThirdPartyHelper.loginWeibo((CommonBaseActivity) getActivity(), new DialogCallback() {
                    @Override
                    public void onEvent(int event) {
                        if (event == 1) {
                            Oauth2AccessToken accessToken = ThirdPartyHelper.getWeiboToken(getActivity());
                            loginType = 1;
                            if (accessToken != null) {
                                openId = accessToken.getUid();
                            }
                            nickname = WeiboHelper.screenName;
                            avatarUrl = WeiboHelper.profileImageUrl;
                            doThirdLogin();
                        } else if (event == 2) {
                            hideLoading();
                        }
                    }
                });
                if (AppUtils.isPackageInstalled(getActivity(), "com.sina.weibo")) {
                    showLoadingById(R.string.is_login);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The loading shown before leaving for another app is hidden on pause and again on resume.
     * This keeps it from staying up when the user comes back without finishing login.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideLoading();
    }
}
