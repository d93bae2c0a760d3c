/*
 * Binds or changes the signed-in user's mobile number using a country code, the number and an SMS
 * captcha. Tapping get-captcha calls CaptchaTimer.requestCaptcha, whose callback runs sendVcode,
 * and only a successful send starts the countdown; any edit to the number resets it. Verify posts
 * the trimmed number and captcha through account_update_mobile, stores the result in AppCache and
 * sends a default refresh broadcast, and a refresh with flag 2 closes the screen. When can_skip is
 * false, the title reads as binding, and leaving by the back key or the toolbar logs the user out.
 */
package com.wellatro.app.wds.ui.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.CaptchaTimer;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.dialog.CountrySelectorDialogFragment;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;
import com.wellatro.app.wds.ui.view.RoundedImageView;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

public class BindPhoneFragment extends BaseFragment implements View.OnClickListener{
    private CommonToolbar toolbar;

    /**
     * Starts as CountryInfo.defaultCountry. It becomes null only through setCountry(null), and
     * getCountryCode then sends "".
     */
    private CountryInfo country;
    private TextView countryCodeView, getCaptchaView, verifyView, nameView;
    private CaptchaTimer captchaTimer;
    private CustomEditText mobileEdit;
    private EditText captchaEdit;
    private LinearLayout contentLayout;
    /**
     * Stays true when there are no arguments. When arguments exist, Bundle.getBoolean yields false
     * for a missing "can_skip" key, so arguments without that key make binding mandatory.
     */
    private boolean canSkip = true;
    private RoundedImageView iconView;

    /**
     * The request is queued first and the loading dialog shown after it, and both callbacks hide
     * the dialog. The countdown starts only on success, so a failed send does not start it.
     */
    private void sendVcode(String country_code,String mobile) {
        API_ACCOUNT.account_send_vcode(country_code, mobile, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }

                @Override
                public void onResponse(BaseInfo baseInfo) {
                    hideLoading();
                    if (!baseInfo.isSuccess()) {
                        DialogUtils.dismissLoading();
                        DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                    } else {
                        captchaTimer.startCountdown();
                    }
                }
        });
        showLoadingById(R.string.loading_verify);
    }

    /**
     * country_code and mobile are final because the success callback writes mobile into the cached
     * user info.
     */
    private void updateMobile(final String country_code,final String mobile,String code) {
        API_ACCOUNT.account_update_mobile(country_code,mobile,code,
                new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                    }
                    @Override
                    public void onResponse(BaseInfo baseInfo) {
                        hideLoading();
                        if (!baseInfo.isSuccess()) {
                            // A failure whose data is "-301" shows the message with a confirm
                            // callback that opens the message page and finishes the activity.
                            // Every other failure shows a plain message.
                            if("-301".equalsIgnoreCase(baseInfo.getData())){
                                DialogUtils.showMessage(getActivity(), baseInfo.getMessage(), new DialogCallback() {
                                    @Override
                                    public void onConfirm(int which) {
                                        Navigator.openMessagePage(getActivity());
                                        getActivity().finish();
                                    }
                                });
                            }else{
                                DialogUtils.dismissLoading();
                                DialogUtils.showMessage(getActivity(), baseInfo.getMessage(), false);
                            }
                        } else {
                            // The parsed user info replaces the cached one only when parsing
                            // succeeds. In either case the cached user's mobile is then set to the
                            // submitted number.
                            UserInfo userInfo = UserInfo.parse(baseInfo.getData());
                            if(userInfo!=null){
                                AppCache.setUserInfo(userInfo);
                            }
                            if(AppCache.getUserInfo()!=null){
                                AppCache.getUserInfo().setMobile(mobile);
                            }
                            RefreshBroadcaster.sendDefaultRefresh(getActivity());
                        }
                    }
                }
        );

        showLoadingById(R.string.is_loading);
    }

    /**
     * Checks the mobile field and then the captcha field, showing the first empty field's hint as
     * the message and returning false. Only emptiness after trimming is checked, not the format.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
            DialogUtils.showMessage(getActivity(), mobileEdit.getHint());
            return false;
        }

        if (TextUtils.isEmpty(captchaEdit.getText().toString().trim())) {
            DialogUtils.showMessage(getActivity(), captchaEdit.getHint().toString().trim());
            return false;
        }
        return true;
    }


    private String getCountryCode(){
        return country!=null? country.getCode():"";
    }

    private void showCountryDialog() {
        CountrySelectorDialogFragment.show(getChildFragmentManager(), country, new CountrySelectorDialogFragment.OnCountrySelectedListener() {
            @Override
            public void onSelected(CountryInfo info) {
                setCountry(info);
            }
        });
    }

    @Override
    protected void onRefresh(int flag, Bundle bundle) {
        // Flag 2 closes the host activity, and the null check covers a fragment that is no longer
        // attached.
        if(flag==2&&getActivity()!=null){
            getActivity().finish();
        }
    }

    /**
     * A null argument clears country but leaves the label showing the previous country. For code
     * "44", the label reads "+44（" followed by the country name and a full-width closing
     * parenthesis.
     */
    public void setCountry(CountryInfo countryInfo) {
        country = countryInfo;
        if (countryInfo != null) {
            countryCodeView.setText(String.format("+%s（%s）", countryInfo.getCode(), countryInfo.getCountry()));
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // When skipping is not allowed, the back key logs out first, and the result of super is
        // returned unchanged either way.
        if(keyCode == KeyEvent.KEYCODE_BACK && !canSkip){
            AppCache.logout();
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    protected void initView() {
        View view = getRootView();
        toolbar = (CommonToolbar) view.findViewById(R.id.toolbar);
        contentLayout = (LinearLayout)view.findViewById(R.id.content);
        countryCodeView = (TextView) view.findViewById(R.id.tv_country_code);
        mobileEdit = (CustomEditText) view.findViewById(R.id.et_mobile);
        captchaEdit = (EditText) view.findViewById(R.id.et_capcha);
        getCaptchaView = (TextView) view.findViewById(R.id.tv_get_capcha);
        verifyView = (TextView) view.findViewById(R.id.tv_verify);
        nameView = (TextView)view.findViewById(R.id.tv_name);
        iconView = (RoundedImageView) view.findViewById(R.id.iv_icon);
    }

    @Override
    protected void initData() {
        countryCodeView.setOnClickListener(this);
        verifyView.setOnClickListener(this);
        getCaptchaView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        setCountry(CountryInfo.defaultCountry());
        // The timer is given the captcha text view, and its callback receives the code and number
        // that were passed to requestCaptcha.
        captchaTimer = new CaptchaTimer(getActivity(), getCaptchaView, new CaptchaTimer.CaptchaListener() {
            @Override
            public void onCaptcha(String countryCode, String mobile) {
                sendVcode(countryCode,mobile);
            }
        });
        mobileEdit.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the number resets a running countdown, so the countdown never
                // belongs to a number different from the one shown.
                captchaTimer.resetCountdown();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        UserInfo userInfo = AppCache.getUserInfo();
        if(userInfo!=null) {
            // The header shows the cached avatar and name, with default_icon passed for both image
            // fallbacks.
            ImageManager.getInstance().displayCircle(userInfo.getIcon(), iconView, R.drawable.default_icon, R.drawable.default_icon);
            nameView.setText(userInfo.getShowName());
        }
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        Bundle bundle = getArguments();
        if(bundle!=null){
            canSkip = bundle.getBoolean("can_skip");
        }
        // The title tells apart mandatory binding (canSkip false) from changing an existing
        // number.
        if(!canSkip){
            toolbar.setTitle(getString(R.string.title_bind));
        }else{
            toolbar.setTitle(getString(R.string.title_update_phone));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same logout rule as the back key before closing the activity.
                if(!canSkip){
                    AppCache.logout();
                }
                getActivity().finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_bind_phone;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before initListener created the timer, and the
        // countdown is reset before super tears the view down.
        if (captchaTimer != null) {
            captchaTimer.resetCountdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_country_code:
                showCountryDialog();
                break;
            case R.id.tv_verify:
                if(checkInput()) {
                    // The mobile and the captcha are both sent trimmed. checkInput
                    // checked only that the trimmed mobile is not empty.
                    updateMobile(getCountryCode(),
                            mobileEdit.getText().toString().trim(),
                            captchaEdit.getText().toString().trim());
                }
                break;
            case R.id.tv_get_capcha:
                // Requires only a non-empty trimmed number here; the captcha field is not checked.
                if (TextUtils.isEmpty(mobileEdit.getText().toString().trim())) {
                    DialogUtils.showMessage(getActivity(), mobileEdit.getHint());
                } else {
                    captchaTimer.requestCaptcha(getCountryCode(), mobileEdit.getText().toString().trim());
                }
                break;
            case R.id.tv_tos:
                Navigator.openTermsPage(getActivity());
                break;
        }
    }
}
