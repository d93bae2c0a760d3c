/*
 * Lets the user change gender with two radio buttons. The cached profile preselects a button, and
 * each click on a button sends that button's label text to user/update_person_info at once. On
 * success the cached UserInfo gender is updated and a default refresh broadcast is sent. onRefresh
 * closes the hosting activity when a refresh with request code 2 arrives.
 */
package com.wellatro.app.wds.ui.fragment.my.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.userinfo.UserInfo;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.HashMap;

/**
 * 修改性别
 */
public class GenderFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout contentLayout;
    private RadioGroup genderGroup;
    private RadioButton manButton;
    private RadioButton womanButton;

    /**
     * Holds the label text of the last clicked button; this text is what gets sent.
     */
    private String gender;

    @Override
    public void onRefresh(int requestCode, Bundle data) {
        // Other request codes are ignored; getActivity is checked because it can be null once the
        // fragment is detached.
        switch (requestCode) {
            case 2:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_change_gender;
    }

    @Override
    protected void initView() {
        View view = getRootView();
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        genderGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        manButton = (RadioButton) view.findViewById(R.id.radio_man);
        womanButton = (RadioButton) view.findViewById(R.id.radio_woman);
    }

    @Override
    protected void initData() {
        // Listeners go on the buttons rather than on the group, so clicking a button that is
        // already checked sends the update again.
        manButton.setOnClickListener(this);
        womanButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        genderGroup.check(0);
        UserInfo item = AppCache.getUserInfo();
        if (item != null) {
            // When no user is cached or neither flag is set, no button is checked.
            if(item.isMan()){
                manButton.setChecked(true);
            } else if(item.isWoman()){
                womanButton.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_man:
                gender = manButton.getText().toString();
                break;
            case R.id.radio_woman:
                gender = womanButton.getText().toString();
                break;
        }
        // An id that matches neither button leaves gender unchanged and still sends it.
        updateGender(gender);
    }

    /**
     * 修改性别
     */
    private void updateGender(final String gender) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gender", gender);
        // The request is queued before the loading dialog is shown, and both callbacks dismiss it.
        sendRequest("user/update_person_info", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo result) {
                dismissLoading();
                if (!result.isSuccess()) {
                    DialogUtils.getInstance();
                    DialogUtils.showTips(getActivity(), result.getMessage());
                } else {
                    // The cache changes only after the server accepts, and only when a user is
                    // cached; the broadcast is skipped otherwise.
                    if (AppCache.getUserInfo() != null) {
                        AppCache.getUserInfo().setGender(gender);
                        RefreshBroadcaster.sendDefaultRefresh(getActivity());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // Network errors show a generic edit-failed tip instead of a server message.
                DialogUtils.showTips(getActivity(), getString(R.string.tips_edit_fail));
            }
        });
        showLoadingById(R.string.is_loading);
    }
}
