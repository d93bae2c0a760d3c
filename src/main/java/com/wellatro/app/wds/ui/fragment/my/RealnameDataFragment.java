/*
 * Loads the current user's real-name verification record and shows the name, document type and
 * document number in read-only text views. initListener calls loadRealnameInfo, which requests
 * "user/realname_info" with no parameters and fills the fields only on success; the change link
 * opens the verification page.
 */
package com.wellatro.app.wds.ui.fragment.my;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ConfirmInfo;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.HashMap;

public class RealnameDataFragment extends BaseFragment implements View.OnClickListener {

    private TextView realNameText;
    private TextView documentTypeText;
    private TextView certificateNumText;
    private TextView changeText;
    private RelativeLayout contentLayout;

    public RealnameDataFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_real_name_data_fragment;
    }

    @Override
    protected void initView() {
        realNameText = (TextView) findView(R.id.real_name_text);
        // The three text views are disabled, so they only display the values filled in by
        // loadRealnameInfo.
        realNameText.setEnabled(false);
        documentTypeText = (TextView) findView(R.id.document_type);
        documentTypeText.setEnabled(false);
        certificateNumText = (TextView) findView(R.id.certificate_num_text);
        certificateNumText.setEnabled(false);
        changeText = (TextView) findView(R.id.change);
        // The content block is revealed only after a successful response.
        contentLayout = (RelativeLayout) findView(R.id.ll_content);
    }


    @Override
    protected void initData() {
        changeText.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        loadRealnameInfo();
    }

    private void loadRealnameInfo() {
        sendRequest("user/realname_info", new HashMap<String, String>(), new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport error hides the indicator and shows the network-error tips; the
                // content stays hidden.
                hideLoading();
                DialogUtils.showErrorTips(getActivity(), getString(R.string.tips_net_error), true);
            }

            @Override
            public void onResponse(BaseInfo response) {
                try {
                    hideLoading();
                    if (!response.isSuccess()) {
                        DialogUtils.dismissDialog();
                        DialogUtils.showTips(getActivity(), response.getMessage());
                    } else {
                        // The block becomes visible before parsing, so a null parse result shows
                        // it with empty fields.
                        contentLayout.setVisibility(View.VISIBLE);
                        ConfirmInfo confirmInfo = ConfirmInfo.parseObject(response.getData());
                        if (confirmInfo != null) {
                            realNameText.setText(confirmInfo.getRealname());
                            documentTypeText.setText(confirmInfo.getCredential_desc());
                            certificateNumText.setText(confirmInfo.getCredential());
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        // The loading indicator is shown after the request is queued; both callbacks hide it.
        showLoadingById(R.string.is_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change:
                // Opens the verification page so the user can submit new real-name data.
                Navigator.openAuthPage(getActivity());
                break;
            default:
                break;
        }
    }
}
