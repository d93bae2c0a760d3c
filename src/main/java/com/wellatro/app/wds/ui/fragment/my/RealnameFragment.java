/*
 * Tells the user they are already real-name verified and shows their name in a formatted message.
 * The name comes from the "real_name" argument; only when that is empty does loadRealnameInfo
 * fetch it from "user/realname_info" and redraw the message.
 */
package com.wellatro.app.wds.ui.fragment.my;

import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ConfirmInfo;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.HashMap;

/**
 * 实名认证界面
 */
public class RealnameFragment extends BaseFragment {

    private TextView nameText;
    /**
     * Starts empty so the formatted message never receives null before the server answers.
     */
    private String realName = "";
    private ConfirmInfo confirmInfo;

    public RealnameFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_realname_my;
    }

    @Override
    protected void initView() {
        nameText = (TextView) findView(R.id.tv_name);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            // A missing key yields the "" default, which triggers the server lookup below.
            realName = getArguments().getString("real_name", "");
        }
        // The message is drawn at once, with an empty name when none was passed.
        nameText.setText(getString(R.string.format_tips_have_realname, realName));
        if (TextUtils.isEmpty(realName)) {
            loadRealnameInfo();
        }
    }

    private void loadRealnameInfo() {
        sendRequest("user/realname_info", new HashMap<String, String>(), new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                DialogUtils.showErrorTips(getActivity(), getString(R.string.tips_net_error), true);
            }

            @Override
            public void onResponse(BaseInfo response) {
                try {
                    if (!response.isSuccess()) {
                        DialogUtils.dismissDialog();
                        DialogUtils.showTips(getActivity(), response.getMessage());
                        return;
                    }
                    confirmInfo = ConfirmInfo.parseObject(response.getData());
                    // Redraws with the current name before checking the parse result, so a null
                    // result leaves the message unchanged.
                    nameText.setText(getString(R.string.format_tips_have_realname, realName));
                    if (confirmInfo != null) {
                        // The server's name replaces the empty argument value and is kept in the
                        // field.
                        realName = confirmInfo.getRealname();
                        nameText.setText(getString(R.string.format_tips_have_realname, realName));
                    }
                } catch (Exception e) {

                }
                // Reached after a successful parse or a swallowed exception.
                hideLoading();
            }
        });
        // The loading indicator is shown after the request is queued.
        showLoadingById(R.string.is_loading);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
