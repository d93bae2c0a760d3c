/*
 * Runs phone-plus-verification-code login. The user picks a country, types a number, requests a
 * code and then submits it. Every button click goes through onClick, which checks the fields and
 * then either asks the CaptchaTimer for a code or calls login. The timer's callback sends the code
 * request through sendVerifyCode, and a successful reply starts the countdown, while edits to the
 * phone number reset it. The selected country and any preset phone are kept in fields so they can
 * be set before or after the views exist, and login's reply stores the user in AppCache and routes
 * to the next page.
 */
package com.wellatro.app.wds.ui.fragment.login;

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
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.request.StatisticsReporter;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.CaptchaTimer;
import com.wellatro.app.wds.model.utils.MobileUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.dialog.CountrySelectorDialogFragment;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;

import java.util.HashMap;

/**
 * 验证码登录
 */
public class LoginCaptchaFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout contentLayout;
    private TextView countryCodeView;
    private CustomEditText mobileEdit;
    private EditText captchaEdit;
    private TextView captchaButton;
    private TextView loginButton;
    private TextView tosView;
    /**
     * Currently selected country. It is null only after setCountry(null); requests then send an
     * empty country code, and the label keeps its previous text.
     */
    private CountryInfo country;
    /**
     * Phone handed in through setPhone, kept so initListener can fill the field when setPhone ran
     * before the views were built.
     */
    private String presetPhone;
    /**
     * Created in initListener and cancelled in onDestroyView. onClick, sendVerifyCode and the
     * phone text watcher all reach it through this field.
     */
    private CaptchaTimer captchaTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_no_password;
    }

    @Override
    protected void initView() {
        contentLayout = (LinearLayout) getRootView().findViewById(R.id.content);
        countryCodeView = (TextView) getRootView().findViewById(R.id.tv_country_code);
        mobileEdit = (CustomEditText) getRootView().findViewById(R.id.et_mobile);
        captchaEdit = (EditText) getRootView().findViewById(R.id.et_capcha);
        captchaButton = (TextView) getRootView().findViewById(R.id.tv_get_capcha);
        loginButton = (TextView) getRootView().findViewById(R.id.tv_login);
        tosView = (TextView) getRootView().findViewById(R.id.tv_tos);
    }

    @Override
    protected void initData() {
        countryCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        tosView.setOnClickListener(this);
        captchaButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        TextHelper.setUnderlinedSuffix(getActivity(), tosView, R.string.login_tos);
        mobileEdit.setInputType(35);
        // setCountry writes to countryCodeView, so this call needs initView to have run first.
        setCountry(CountryInfo.defaultCountry());
        // The timer drives the code button, and its onCaptcha callback is the only route into
        // sendVerifyCode in this class.
        captchaTimer = new CaptchaTimer(getActivity(), captchaButton, new CaptchaTimer.CaptchaListener() {
            @Override
            public void onCaptcha(String code, String phone) {
                sendVerifyCode(code, phone);
            }
        });

        // Each change to the phone field resets the countdown that a successful code request
        // started.
        mobileEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (captchaTimer != null) {
                    captchaTimer.resetCountdown();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies a phone given through setPhone before the view existed; setPhone handles the
        // opposite order itself.
        if (!TextUtils.isEmpty(presetPhone)) {
            mobileEdit.setText(presetPhone);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer together with the view it was built around.
        captchaTimer.cancelTimer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_country_code:
                showCountryDialog();
                break;
            case R.id.tv_get_capcha:
                // Only presence is checked here. The trimmed number goes to the timer with the
                // code from getCountryCode, which is "" when no country is set.
                if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    DialogUtils.showToast(getActivity(), mobileEdit.getHint());
                } else {
                    captchaTimer.requestCaptcha(getCountryCode(), mobileEdit.getText().toString().trim());
                }
                break;
            case R.id.tv_login:
                // The keyboard is hidden and the request sent only when both fields are filled.
                if (checkInput()) {
                    hideKeyboard();
                    login();
                }
                break;
            case R.id.tv_tos:
                Navigator.openTermsPage(getActivity());
                break;
            default:
                break;
        }
    }

    private String getCountryCode() {
        // Falls back to an empty string when no country is selected.
        return country != null ? country.getCode() : "";
    }

    /**
     * Checks the phone first, then the code, and shows only the first missing field's hint.
     * Trimming means a field holding only spaces counts as empty.
     */
    private boolean checkInput() {
        boolean result = false;
        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            DialogUtils.showToast(getActivity(), mobileEdit.getHint());
        } else if (TextUtils.isEmpty(captchaEdit.getText().toString().trim())) {
            DialogUtils.showToast(getActivity(), captchaEdit.getHint().toString().trim());
        } else {
            result = true;
        }
        return result;
    }

    private void showCountryDialog() {
        CountrySelectorDialogFragment.show(getChildFragmentManager(), country,
                new CountrySelectorDialogFragment.OnCountrySelectedListener() {
                    @Override
                    public void onSelected(CountryInfo info) {
                        setCountry(info);
                    }
                });
    }

    private void login() {
        HashMap<String, String> params = new HashMap<>();
        params.put("country_code", country != null ? country.getCode() : "");
        params.put("phone", mobileEdit.getText().toString().trim());
        params.put("client", MobileUtils.getClient());
        params.put("verify", captchaEdit.getText().toString().trim());

        // The loading indicator is shown after the request is queued and hidden first thing in
        // both callbacks.
        sendRequest("account/np_login", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo response) {
                hideLoading();

                // A successful reply that UserInfo.parse cannot turn into a user falls through
                // with no message, with the loading indicator already hidden.
                if (response.isSuccess()) {
                    UserInfo userInfo = UserInfo.parse(response.getData());
                    if (userInfo != null) {
                        // There are three logged-in outcomes. A bound phone and a new user stores
                        // the user and opens the support page. A bound phone and an existing user
                        // only stores the user. No bound phone stores the user through
                        // setUserInfo(userInfo, false) and opens the skip page. Each outcome saves
                        // the login type and broadcasts a refresh.
                        if (userInfo.hasLogin()) {
                            if (userInfo.hasBindPhone()) {
                                if (userInfo.isNewUser()) {
                                    AppCache.setUserInfo(userInfo);
                                    AppCache.saveLastLoginType(R.string.login_wellatro);
                                    Navigator.openSupportPage(getActivity());
                                    RefreshBroadcaster.sendDefaultRefresh(getActivity());
                                } else {
                                    AppCache.setUserInfo(userInfo);
                                    AppCache.saveLastLoginType(R.string.login_wellatro);
                                    RefreshBroadcaster.sendDefaultRefresh(getActivity());
                                }
                            } else {
                                AppCache.setUserInfo(userInfo, false);
                                AppCache.saveLastLoginType(R.string.login_wellatro);
                                Navigator.openSkipPage(getActivity(), false);
                                RefreshBroadcaster.sendDefaultRefresh(getActivity());
                            }

                            // Runs after any of the three logged-in outcomes, but not on the
                            // login-failed toast.
                            StatisticsReporter.reportClose();
                        } else {
                            DialogUtils.showToast(getActivity(), getString(R.string.toast_login_failed));
                        }
                    }
                } else {
                    // Clears any toast still showing before the server's message is displayed.
                    DialogUtils.cancelToast();
                    DialogUtils.showToast(getActivity(), response.getMessage());
                }
            }
        });

        showLoadingById(R.string.is_login);
    }

    /**
     * code and phone come from the timer's callback. Success starts the countdown; failure shows
     * the server message and does not start it.
     */
    private void sendVerifyCode(String code, String phone) {
        API_ACCOUNT.account_send_vcode(code, phone, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo response) {
                hideLoading();

                if (response.isSuccess()) {
                    captchaTimer.startCountdown();
                } else {
                    DialogUtils.cancelToast();
                    DialogUtils.showToast(getActivity(), response.getMessage());
                }
            }
        });

        showLoadingById(R.string.loading_verify);
    }

    /**
     * Public so a parent can set the country. For example, code "1" and name "Canada" show
     * "+1(Canada)". It writes the label, so initView must already have run.
     */
    public void setCountry(CountryInfo country) {
        this.country = country;
        if (country != null) {
            countryCodeView.setText(String.format("+%s(%s)", country.getCode(), country.getCountry()));
        }
    }

    /**
     * Works in either order relative to view creation: the phone is stored for initListener and,
     * once the field exists, also written straight into it.
     */
    public void setPhone(String phone) {
        presetPhone = phone;
        if (mobileEdit != null) {
            mobileEdit.setText(presetPhone);
        }
    }

}
