/*
 * Edits the nickname. The field is prefilled with the cached display name and limited to 16
 * characters. The toolbar's right button validates the text and sends it to
 * user/update_person_info. On success the cached UserInfo nickname is set and a default refresh
 * broadcast is sent, and onRefresh with request code 2 closes the hosting activity.
 * nicknameWatcher cuts longer input down to 16 characters.
 */
package com.wellatro.app.wds.ui.fragment.my.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.model.utils.ValidateUtils;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.HashMap;

/**
 * 修改昵称
 */
public class NicknameFragment extends BaseFragment implements View.OnClickListener{

    private CommonToolbar toolbar;
    private LinearLayout contentLayout;
    private CustomEditText nicknameEdit;
    private Button rightButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_nickname;
    }

    @Override
    public void onRefresh(int requestCode, Bundle data) {
        switch (requestCode) {
            case 2:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        View view = getRootView();
        toolbar = (CommonToolbar) view.findViewById(R.id.toolbar);
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        nicknameEdit = (CustomEditText) view.findViewById(R.id.edit_mail);
        // The submit button comes from the toolbar, which is why onClick matches it by btn_right.
        rightButton = toolbar.getBtnRight();
    }

    @Override
    protected void initData() {
        // Sets the field's character limit to 16, the same limit nicknameWatcher applies.
        nicknameEdit.setMax_count(16);
    }

    @Override
    protected void initListener() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        // Without a right button in the toolbar, nothing here submits the nickname.
        if(rightButton!=null) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }
        nicknameEdit.setHint(getString(R.string.hint_nickname));
        UserInfo item = AppCache.getUserInfo();
        if (item != null) {
            nicknameEdit.setText(item.getShowName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                if(checkNickname()){
                    updateNickname();
                }
                break;
        }
    }

    /**
     * A positive value from validateNickname is the string resource of the message to show; only
     * when that check passes is emptiness checked, with the hint as the message. Returns true only
     * when both checks pass.
     */
    private boolean checkNickname() {
        boolean result = false;
        int resId = ValidateUtils.validateNickname(nicknameEdit.getText());
        if (resId > 0) {
            DialogUtils.getInstance();
            DialogUtils.showTips(getActivity(), getString(resId), false);
        } else if (TextUtils.isEmpty(nicknameEdit.getText())) {
            DialogUtils.getInstance();
            DialogUtils.showTips(getActivity(), getString(R.string.hint_nickname));
        } else {
            result = true;
        }
        return result;
    }

    private void updateNickname() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The field's text at send time is what the server receives.
        params.put("nickname", nicknameEdit.getText());
        sendRequest("user/update_person_info", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo result) {
                dismissLoading();
                if (!result.isSuccess()) {
                    DialogUtils.getInstance();
                    DialogUtils.showTips(getActivity(), result.getMessage());
                } else {
                    if (AppCache.getUserInfo() != null) {
                        // The field is read again when the reply arrives, so the cache stores
                        // whatever the field holds at that moment.
                        AppCache.getUserInfo().setNickname(nicknameEdit.getText());
                        RefreshBroadcaster.sendDefaultRefresh(getActivity());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                DialogUtils.showTips(getActivity(), getString(R.string.tips_edit_fail));
            }
        });
        // Loading is shown after the request is queued, and both callbacks dismiss it.
        showLoadingById(R.string.is_loading);
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text longer than 16 characters is cut to its first 16 with the cursor at the end;
            // e.g. a pasted 20-character name keeps characters 0 to 15. The setText call runs this
            // method again with 16 characters, which fails the check and stops there.
            if (!TextUtils.isEmpty(s) && s.length() > 16) {
                DialogUtils.showTips(getActivity(), getString(R.string.toast_nickname));
                nicknameEdit.setText(s.subSequence(0, 16).toString());
                nicknameEdit.setSelection(16);
            }
        }
    };

}
