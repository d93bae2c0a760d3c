/*
 * Binds a third-party account, passed in as a ThirdItem under the "third_info" argument, to a
 * phone number checked by a captcha code. The user picks a country, enters a number and asks for a
 * code. CaptchaTimer calls back into sendVerifyCode, whose success starts the countdown, and any
 * edit to the number resets it. Pressing verify runs checkInput and then verifyUserExist, whose
 * answer selects bindExistUser or bindNewUser. Both send the ThirdItem fields plus the phone,
 * captcha and country code, and on success store the returned user, record the login type and
 * broadcast a refresh.
 */
package com.wellatro.app.wds.ui.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.CountryInfo;
import com.wellatro.app.wds.bean.userinfo.ThirdItem;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.third.wechat.WechatHelper;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.CaptchaTimer;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.dialog.CountrySelectorDialogFragment;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.HashMap;

public class ThirdBindFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TextView countryCodeText, getCaptchaText, verifyText, tosText, thirdTypeText;
    private EditText captchaEdit;
    private CustomEditText mobileEdit;
    private TextView nameText;
    private RoundedImageView avatarView;
    /**
     * When null, every request sends an empty country_code. It is set to the default country in
     * initListener.
     */
    private CountryInfo country;
    /**
     * Read from the arguments in initListener. While it is null, both bind methods return without
     * sending anything.
     */
    private ThirdItem thirdItem;
    /**
     * Created in initListener. onClick and the phone text watcher use it without a null check, and
     * onDestroyView checks for null.
     */
    private CaptchaTimer verifyCodeTimer;

    /**
     * Asks the server to send a verify code for the country code and number. The countdown starts
     * only when the response reports success, so a failed send leaves the button usable. A failure
     * response shows the server message, and a network error just hides the loading.
     */
    private void sendVerifyCode(String code, String mobile) {
        API_ACCOUNT.account_send_vcode(code, mobile, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                hideLoading();
                if (!info.isSuccess()) {
                    DialogUtils.getInstance().showToast(getActivity(), info.getMessage());
                } else {
                    verifyCodeTimer.startCountdown();
                }
            }
        });
        // Shown after the request is queued. Volley delivers responses on the main thread, so no
        // callback can run before this method returns.
        showLoadingById(R.string.loading_verify);
    }

    /**
     * Registers a new account for the phone and links the third-party identity to it.
     * verifyUserExist calls it with an empty password, and unionid comes from WechatHelper's
     * static value whatever the platform.
     */
    private void bindNewUser(String password) {
        if (thirdItem != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("account", mobileEdit.getText().toString().trim());
            param.put("country_code", country != null ? country.getCode() : "");
            param.put("openid", thirdItem.getOpenid());
            param.put("unionid", WechatHelper.unionId);
            // The platform code goes as its decimal string; for example, 2 becomes "2".
            param.put("platform", thirdItem.getLoginType() + "");
            param.put("password", password);
            param.put("nickname", thirdItem.getNickname());
            param.put("icon", thirdItem.getIcon());
            param.put("verify", captchaEdit.getText().toString().trim());

            sendRequest("account/binding_new_user", param, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }

                @Override
                public void onResponse(BaseInfo info) {
                    try {
                        hideLoading();
                        if (!info.isSuccess()) {
                            // Only a failure whose data equals "-301" (case ignored) gets a
                            // dialog, and confirming it opens the message page and closes this
                            // activity. Other failures show the server message as a toast.
                            if ("-301".equalsIgnoreCase(info.getData())) {
                                DialogUtils.showDialog(getActivity(), info.getMessage(), new DialogCallback() {

                                    @Override
                                    public void onEvent(int event) {
                                        Navigator.openMessagePage(getActivity());
                                        getActivity().finish();

                                    }
                                });
                            } else {
                                DialogUtils.getInstance().showToast(getActivity(), info.getMessage(), false);
                            }
                        } else {
                            // The inner catch turns a parse error into a bind_fail toast. A null
                            // parse result does nothing visible and leaves the page open.
                            try {
                                UserInfo userInfo = UserInfo.parse(info.getData());
                                if (userInfo != null) {
                                    AppCache.setUserInfo(userInfo);
                                    AppCache.saveLastLoginType(thirdItem.getLoginTypeRes());
                                    RefreshBroadcaster.sendDefaultRefresh(getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogUtils.getInstance().showToast(getActivity(), getString(R.string.bind_fail));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            showLoadingById(R.string.is_loading);
        }
    }

    /**
     * Returns true only when both the phone and captcha fields are non-blank after trimming. The
     * phone is checked first and the first empty field's hint becomes the toast, so only one
     * message appears.
     */
    private boolean checkInput() {
        boolean result = false;
        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            DialogUtils.getInstance().showToast(getActivity(), mobileEdit.getHint());
        } else if (TextUtils.isEmpty(captchaEdit.getText().toString().trim())) {
            DialogUtils.getInstance().showToast(getActivity(), captchaEdit.getHint().toString().trim());
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns an empty string when no country is set, matching what the request builders send.
     */
    private String getCountryCode() {
        return country != null ? country.getCode() : "";
    }

    /**
     * The picker opens on the current country and routes the choice through setCountry, which
     * updates the label.
     */
    private void showCountryPicker() {
        CountrySelectorDialogFragment.show(
                getChildFragmentManager(), country, new CountrySelectorDialogFragment.OnCountrySelectedListener() {
                    @Override
                    public void onSelected(CountryInfo country) {
                        setCountry(country);
                    }
                });
    }

    /**
     * Sends the captcha with the phone, and the success data decides which bind follows. Data
     * "true" (case ignored) goes to bindExistUser; anything else, including null data, goes to
     * bindNewUser with no password. A failure dismisses any dialog and shows the message as a
     * toast.
     */
    private void verifyUserExist() {
        HashMap<String, String> param = new HashMap<>();
        param.put("verify", captchaEdit.getText().toString().trim());
        param.put("account", mobileEdit.getText().toString().trim());
        param.put("country_code", country != null ? country.getCode() : "");

        sendRequest("account/verify_user_exist", param, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                try {
                    hideLoading();
                    if (!info.isSuccess()) {
                        DialogUtils.getInstance().dismissDialog();
                        DialogUtils.getInstance().showToast(getActivity(), info.getMessage(), false);
                    } else {
                        if ("true".equalsIgnoreCase(info.getData())) {
                            bindExistUser();
                        } else {
                            bindNewUser("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }
        });
        showLoadingById(R.string.is_loading);
    }

    /**
     * Links the third-party identity to an existing phone account, sending the number under
     * "phone" rather than the "account" key bindNewUser uses. Success handling matches
     * bindNewUser, but a parse exception falls to the outer catch, which only logs and hides the
     * loading.
     */
    private void bindExistUser() {
        if (thirdItem != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("verify", captchaEdit.getText().toString().trim());
            param.put("platform", thirdItem.getLoginType() + "");
            param.put("openid", thirdItem.getOpenid());
            param.put("unionid", WechatHelper.unionId);
            param.put("nickname", thirdItem.getNickname());
            param.put("icon", thirdItem.getIcon());
            param.put("phone", mobileEdit.getText().toString().trim());
            param.put("country_code", country != null ? country.getCode() : "");

            sendRequest("account/binding_exist_user", param, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }

                @Override
                public void onResponse(BaseInfo info) {
                    try {
                        hideLoading();
                        if (!info.isSuccess()) {
                            if ("-301".equalsIgnoreCase(info.getData())) {
                                DialogUtils.showDialog(getActivity(), info.getMessage(), new DialogCallback() {

                                    @Override
                                    public void onEvent(int event) {
                                        Navigator.openMessagePage(getActivity());
                                        getActivity().finish();
                                    }

                                });
                            } else {
                                DialogUtils.getInstance().showToast(getActivity(), info.getMessage(), false);
                            }
                        } else {
                            UserInfo userInfo = UserInfo.parse(info.getData());
                            if (userInfo != null) {
                                AppCache.setUserInfo(userInfo);
                                AppCache.saveLastLoginType(thirdItem.getLoginTypeRes());
                                RefreshBroadcaster.sendDefaultRefresh(getActivity());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                    }
                }
            });
            showLoadingById(R.string.is_loading);
        }
    }

    /**
     * Type 2 closes the host activity; other types are ignored.
     */
    @Override
    protected void onRefresh(int type, Bundle data) {
        if (type == 2 && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Stores the country even when null, but updates the label only for a non-null one. For
     * example, code "44" with name "UK" shows as "+44（UK）", with full-width brackets.
     */
    public void setCountry(CountryInfo c) {
        country = c;
        if (c != null) {
            countryCodeText.setText(String.format("+%s（%s）", c.getCode(), c.getCountry()));
        }
    }

    @Override
    protected void initView() {
        // Assumes getRootView already holds the layout from getLayoutId; unlike the views below,
        // it is not null-checked.
        View view = getRootView();
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        countryCodeText = (TextView) view.findViewById(R.id.tv_country_code);
        mobileEdit = (CustomEditText) view.findViewById(R.id.et_mobile);
        captchaEdit = (EditText) view.findViewById(R.id.et_capcha);
        getCaptchaText = (TextView) view.findViewById(R.id.tv_get_capcha);
        verifyText = (TextView) view.findViewById(R.id.tv_verify);
        tosText = (TextView) view.findViewById(R.id.tv_tos);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        thirdTypeText = (TextView) view.findViewById(R.id.tv_third_type);
        avatarView = (RoundedImageView) view.findViewById(R.id.iv_icon);
    }

    @Override
    protected void initData() {
        // All four clickable views share onClick, which switches on the view id.
        countryCodeText.setOnClickListener(this);
        verifyText.setOnClickListener(this);
        tosText.setOnClickListener(this);
        getCaptchaText.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Fills the page from state: the default country, then the ThirdItem's avatar, nickname
        // and platform name, then the captcha timer and phone watcher.
        TextHelper.setUnderlinedSuffix(getActivity(),
                tosText, R.string.login_verify_tos);
        setCountry(CountryInfo.defaultCountry());
        // Missing arguments or a missing "third_info" entry leave thirdItem null. The header then
        // stays unfilled and both bind methods return without a request.
        if (getArguments() != null) {
            thirdItem = (ThirdItem) getArguments().getSerializable("third_info");
        }
        if (thirdItem != null) {
            ImageManager.getInstance().displayCircle(
                    thirdItem.getIcon(), avatarView, R.drawable.default_icon, R.drawable.default_icon);
            nameText.setText(thirdItem.getNickname());
            thirdTypeText.setText(getString(R.string.format_third_login,
                    getString(thirdItem.getLoginTypeRes())));
        }

        // The timer is given the get-captcha text view. requestCaptcha from onClick comes back
        // here with the country code and number, which go to sendVerifyCode.
        verifyCodeTimer = new CaptchaTimer(getActivity(), getCaptchaText,
                new CaptchaTimer.CaptchaListener() {
                    @Override
                    public void onCaptcha(String countryCode, String mobile) {
                        sendVerifyCode(countryCode, mobile);
                    }
                });

        mobileEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit to the number resets the captcha countdown, tying the timer to the
                // number now entered.
                verifyCodeTimer.resetCountdown();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_third_bind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country_code:
                showCountryPicker();
                break;
            // A blank number shows its hint as a toast. Otherwise the trimmed number and current
            // country code go to the timer.
            case R.id.tv_get_capcha:
                if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    DialogUtils.getInstance().showToast(getActivity(), mobileEdit.getHint());
                } else {
                    verifyCodeTimer.requestCaptcha(getCountryCode(),
                            mobileEdit.getText().toString().trim());
                }
                break;
            // Verification starts only when checkInput passes.
            case R.id.tv_verify:
                if (checkInput()) {
                    verifyUserExist();
                }
                break;
            case R.id.tv_tos:
                Navigator.openTermsPage(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the countdown before the view is torn down, since the timer was given
        // getCaptchaText. The null check covers a view destroyed before initListener ran.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.resetCountdown();
        }
        super.onDestroyView();
    }

}
