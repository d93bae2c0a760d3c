/*
 * Collects the real name and ID number for the identity tab. Setup requests user/realname_info,
 * and a successful ConfirmInfo fills the name and a masked credential. When a credential already
 * exists, all four views are disabled. getRealName and getCredential prefer the server values and
 * fall back to the trimmed field text, so the masked ID shown on screen is never what they return.
 */
package com.wellatro.app.wds.ui.fragment.my.auth;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ConfirmInfo;
import com.wellatro.app.wds.model.utils.ValidateUtils;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.HashMap;

public class RealNameFragment extends BaseFragment {
    private EditText nameEdit, idEdit; // 真实姓名 ，身份证号
    /**
     * These stay null until the request succeeds, and while null the getters read the edit fields
     * instead.
     */
    private String realName, credential; // 真实姓名, 证件号码
    private TextView nameTitle, idTitle;

    @Override
    protected void initView() {
        nameTitle = (TextView) findView(R.id.tv_name_title);
        idTitle = (TextView) findView(R.id.tv_id_title);
        nameEdit = (EditText) findView(R.id.et_name);
        idEdit = (EditText) findView(R.id.et_id);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        loadRealNameInfo();
    }

    /** 设置是否可输入 */
    private void setInputsEnabled(boolean enabled) {
        idTitle.setEnabled(enabled);
        nameTitle.setEnabled(enabled);
        nameEdit.setEnabled(enabled);
        idEdit.setEnabled(enabled);
    }

    /** 请求实名信息 */
    private void loadRealNameInfo() {
        HashMap<String, String> params = new HashMap<>();
        sendRequest("user/realname_info", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {}
            @Override
            public void onResponse(BaseInfo baseInfo) {
                // Any exception while parsing or binding is swallowed, and fields assigned before
                // it keep their values.
                try {
                    if (baseInfo.isSuccess()) {
                        ConfirmInfo confirmInfo = ConfirmInfo.parseObject(baseInfo.getData());
                        if (confirmInfo != null) {
                            // Inputs lock only when a credential is already on file; a known name
                            // alone leaves them editable.
                            setInputsEnabled(!confirmInfo.hasCredential());
                            realName = confirmInfo.getRealname();
                            nameEdit.setText(realName);
                            credential = confirmInfo.getCredential();
                            idEdit.setText(ValidateUtils.maskAccount(credential));
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zhima_id;
    }

    public String getRealName() {
        // The null check on nameEdit covers calls before initView. In that case this returns
        // realName as it is, which may be null.
        return TextUtils.isEmpty(realName) && nameEdit != null ? nameEdit.getText().toString().trim() : realName;
    }

    public String getCredential() {
        // Same fallback as getRealName. A stored credential always wins over the masked text in
        // idEdit.
        return TextUtils.isEmpty(credential) && idEdit != null ? idEdit.getText().toString().trim() : credential;
    }
}
