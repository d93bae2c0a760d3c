/*
 * Supplies the mobile number for the phone tab of the authorization pager. When a logged-in user
 * has a cached number, it shows a masked copy and disables the field and its title; otherwise the
 * user types a number. getMobile prefers the cached, unmasked number and falls back to the trimmed
 * input, so callers never receive the masked text.
 */
package com.wellatro.app.wds.ui.fragment.my.auth;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.ValidateUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

public class MobileFragment extends BaseFragment {

    private EditText phoneEdit;  // 手机号
    /**
     * Unmasked number from the cache. It is empty when logged out or when the profile has none,
     * which selects the editable branch.
     */
    private String mobile;
    private TextView phoneTitle;

    @Override
    protected void initView() {
        phoneTitle = (TextView) findView(R.id.tv_phone_title);
        phoneEdit = (EditText) findView(R.id.et_phone);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mobile = AppCache.isLogin() ? AppCache.getUserInfo().getMobile() : "";
        if (!TextUtils.isEmpty(mobile)) {
            phoneEdit.setText(ValidateUtils.maskPhone(mobile));
            phoneEdit.setEnabled(false);
            phoneTitle.setEnabled(false);
        } else {
            phoneEdit.setEnabled(true);
            phoneTitle.setEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zhima_phone;
    }

    public String getMobile() {
        return TextUtils.isEmpty(mobile) ? phoneEdit.getText().toString().trim(): mobile;
    }
}
