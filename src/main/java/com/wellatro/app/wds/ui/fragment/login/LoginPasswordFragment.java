/*
 * Runs phone-and-password login with a selectable country code. onClick checks both fields before
 * login builds the account/login request. The reply either stores the user in AppCache and opens
 * the next page, or offers to switch to code login. That offer casts getParentFragment to
 * LoginTabFragment and passes a phone number to its showPhoneLogin, so this fragment relies on
 * being hosted inside that tab fragment.
 */
package com.wellatro.app.wds.ui.fragment.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.CountryInfo;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.request.StatisticsReporter;
import com.wellatro.app.wds.model.dialog.DialogClickListener;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.model.utils.ValidateUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.dialog.CountrySelectorDialogFragment;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;

import java.util.HashMap;

/**
 * 密码登录
 */
public class LoginPasswordFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout contentLayout;
    private TextView countryCodeView;
    private CustomEditText mobileEdit;
    private CustomEditText passwordEdit;
    private TextView loginButton;
    private TextView tosView;
    /**
     * Selected country. It is set to the default in initListener and replaced by the country
     * dialog; a null value sends an empty country code.
     */
    private CountryInfo country;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_password;
    }

    @Override
    protected void initView() {
        contentLayout = (LinearLayout) getRootView().findViewById(R.id.content);
        countryCodeView = (TextView) getRootView().findViewById(R.id.tv_country_code);
        mobileEdit = (CustomEditText) getRootView().findViewById(R.id.et_mobile);
        passwordEdit = (CustomEditText) getRootView().findViewById(R.id.et_psw);
        loginButton = (TextView) getRootView().findViewById(R.id.tv_login);
        tosView = (TextView) getRootView().findViewById(R.id.tv_tos);
    }

    @Override
    protected void initData() {
        countryCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        tosView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        TextHelper.setUnderlinedSuffix(getActivity(), tosView, R.string.login_tos);
        passwordEdit.setPasswordMode();
        // Needs the views from initView, since setCountry writes the label.
        setCountry(CountryInfo.defaultCountry());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_country_code:
                showCountryDialog();
                break;
            case R.id.tv_login:
                // Validation gates both hideKeyboard and the request. A failed check only shows a
                // toast.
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

    /**
     * Same order as the code login: phone first, then password, showing only the first empty
     * field's hint. A field holding only spaces counts as empty.
     */
    private boolean checkInput() {
        boolean result = false;
        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            DialogUtils.showToast(getActivity(), mobileEdit.getHint());
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            DialogUtils.showToast(getActivity(), passwordEdit.getHint());
        } else {
            result = true;
        }
        return result;
    }

    private void showCountryDialog() {
        // Opens with the current country preselected, and the user's choice comes back through
        // setCountry.
        CountrySelectorDialogFragment.show(getChildFragmentManager(), country,
                new CountrySelectorDialogFragment.OnCountrySelectedListener() {
                    @Override
                    public void onSelected(CountryInfo info) {
                        setCountry(info);
                    }
                });
    }

    private void login() {
        // Final so the dialog callbacks below can offer this number to the code-login tab.
        final String phone = mobileEdit.getText().toString().trim();
        HashMap<String, String> params = new HashMap<>();
        params.put("country_code", country != null ? country.getCode() : "");
        params.put("phone", phone);
        // The password is trimmed too, so leading or trailing spaces never reach the server.
        params.put("password", passwordEdit.getText().toString().trim());

        // The loading indicator shows once the request is queued, and both callbacks hide it
        // before anything else.
        sendRequest("account/login", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo response) {
                hideLoading();

                if (response.isSuccess()) {
                    UserInfo userInfo = UserInfo.parse(response.getData());
                    if (userInfo != null) {
                        // Same routing as code login. A bound phone and a new user opens the
                        // support page; a bound phone and an existing user only stores the user;
                        // no bound phone stores the user with setUserInfo(userInfo, false) and
                        // opens the skip page. All three save the login type, broadcast a refresh
                        // and report close.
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

                            StatisticsReporter.reportClose();
                        } else {
                            DialogUtils.showToast(getActivity(), getString(R.string.toast_login_failed));
                        }
                    } else {
                        // Here a successful reply that cannot be parsed into a user asks whether
                        // to try code login instead. Confirming hands the typed phone over
                        // unchanged.
                        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_use_nopsw),
                                getString(R.string.try_again), getString(R.string.txt_ok), new DialogClickListener() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        ((LoginTabFragment) getParentFragment()).showPhoneLogin(phone);
                                    }
                                });
                    }
                } else {
                    // On a server failure, the server's message is embedded in the prompt offering
                    // code login instead.
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_format_use_nopsw, response.getMessage()),
                            getString(R.string.try_again), getString(R.string.txt_ok), new DialogClickListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    // Only an all-digit entry is carried over. For example,
                                    // "5551234" is passed on, while "abc123" becomes an empty
                                    // string.
                                    String noPhonePar = "";
                                    if (ValidateUtils.isDigits(phone)) {
                                        noPhonePar = phone;
                                    }
                                    ((LoginTabFragment) getParentFragment()).showPhoneLogin(noPhonePar);
                                }
                            });
                }
            }
        });

        showLoadingById(R.string.is_login);
    }

    /**
     * Public so the host can preselect a country. Code "44" and name "United Kingdom" read
     * "+44(United Kingdom)". A null argument clears the field but leaves the old label.
     */
    public void setCountry(CountryInfo country) {
        this.country = country;
        if (country != null) {
            countryCodeView.setText(String.format("+%s(%s)", country.getCode(), country.getCountry()));
        }
    }

}
