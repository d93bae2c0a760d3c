/*
 * Shows a project's withdrawal account in a LayoutWithdrawAccount view and submits changes to it.
 * Setup reads project_id and project_audit_state from the arguments, sets the editable state and
 * loads the saved account into the view. The view reports its validity through a listener that
 * enables or disables the commit button. Commit sends the view's current account to the server,
 * except when the audit state is "1": then the form is read-only and commit opens the auth page.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.request.WithdrawAccountInfo;
import com.wellatro.app.wds.bean.response.ResponseWithdrawInfo;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.LayoutWithdrawAccount;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

/**
 * 提现账户
 */
public class WithdrawAccountFragment extends BaseFragment implements View.OnClickListener {

    // 根容器
    private LinearLayout layoutRoot;
    // 工具条
    private CommonToolbar toolbar;
    // 滑动面板
    private ScrollView scrollView;

    // 提现账户
    private LayoutWithdrawAccount withdrawAccountView;

    // 提交按钮
    private TextView commitView;

    // 项目id
    private String projectId;
    /**
     * Audit state from the arguments. "1" makes the form read-only and turns commit into opening
     * the auth page.
     */
    private String auditState;

    /**
     * Keeps the commit button matched to the account view's last validity report. The null check
     * covers reports that arrive before initView has found the button.
     */
    private LayoutWithdrawAccount.WithdrawDataChangeListener dataChangeListener = new LayoutWithdrawAccount.WithdrawDataChangeListener() {
        @Override
        public void onDataChanged(boolean isValid) {
            if (commitView != null) {
                commitView.setEnabled(isValid);
            }
        }
    };

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Sends the toolbar's back arrow through the same exit handling as the hardware back
            // key.
            onKeyEvent(KeyEvent.KEYCODE_BACK, null);
        }
    };

    private void setFormEnabled(boolean enabled) {
        // When locked, the account view is disabled but marked clickable. The commit label
        // switches between btn_commit and apply_change.
        withdrawAccountView.setClickable(!enabled);
        withdrawAccountView.setEnabled(enabled);
        commitView.setText(enabled ? R.string.btn_commit : R.string.apply_change);
    }

    private boolean hasUnsavedInput() {
        boolean hasChanged = false;
        return hasChanged;
    }

    /**
     * Sends the account for projectId. A failed result shows the server's message and a successful
     * one shows submit_success. Loading is shown after the call starts and hidden in both
     * callbacks.
     */
    public void submitWithdrawAccount(WithdrawAccountInfo info) {
        API_ACCOUNT.product_deal_withdraw_account_info(this, projectId, info, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo response) {
                hideLoading();
                if (!response.isSuccess()) {
                    DialogUtils.showMessage(getActivity(), response.getMessage());
                } else {
                    DialogUtils.showMessage(getActivity(), getString(R.string.submit_success), true);
                }
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
                // Like the load request, a failed submit tells the user about the network error.
                DialogUtils.showMessage(getActivity(), getString(R.string.network_error));
            }
        });
        showLoadingById(R.string.is_loading);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is always consumed, and the activity finishes either at once or after confirmation,
        // depending on hasUnsavedInput.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedInput()) {
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_exit_create_project), new DialogCallback() {
                    @Override
                    public void onConfirm(int index) {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                });
            } else {
                if (getActivity() != null)
                    getActivity().finish();
            }
            result = true;
        } else {
            result = super.onKeyEvent(keyCode, event);
        }
        return result;
    }

    @Override
    protected void initView() {
        View rootView = getRootView();
        layoutRoot = (LinearLayout) rootView.findViewById(R.id.rootView);
        toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        withdrawAccountView = (LayoutWithdrawAccount) rootView.findViewById(R.id.withdraw_account);
        commitView = (TextView) rootView.findViewById(R.id.tv_commit);
    }

    @Override
    protected void initData() {

        toolbar.setNavigationOnClickListener(navigationClickListener);
        // The account view gets this fragment and the validity listener here, before initListener
        // starts loading data into it.
        withdrawAccountView.setBaseFragment(this);
        withdrawAccountView.setOnDataChangeListener(dataChangeListener);
        commitView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // 1、从参数中获取项目id。
        if (getArguments() != null) {
            projectId = getArguments().getString("project_id");
            auditState = getArguments().getString("project_audit_state");
        }

        setFormEnabled(true);
        if (!"-1".equalsIgnoreCase(auditState) && "2".equalsIgnoreCase(auditState)) {}

        if ("1".equalsIgnoreCase(auditState)){
            setFormEnabled(false);
        }

        loadWithdrawAccount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_withdraw_account;
    }

    public void loadWithdrawAccount() {
        // Fills the view only when the response succeeds and parses to a non-null record. A server
        // failure shows its message; a network error only hides loading.
        API_ACCOUNT.product_withdraw_account_info(this, projectId, new VolleyListener() {

            @Override
            public void onResponse(BaseInfo response) {
                hideLoading();
                if (response.isSuccess()) {
                    ResponseWithdrawInfo info = ResponseWithdrawInfo.parse(response.getData());
                    if (info != null) {
                        withdrawAccountView.setWithdrawAccount(info.toWithdrawAccountInfo());
                    }
                } else {
                    DialogUtils.showMessage(getActivity(), response.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
            }
        });
        showLoadingById(R.string.is_loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:

                if ("1".equalsIgnoreCase(auditState)){
                    Navigator.openAuthPage(getActivity());
                    break;
                }

                // Submits whatever the view currently holds. The button is enabled only while the
                // view's last report was valid.
                if (withdrawAccountView != null) {
                    submitWithdrawAccount(withdrawAccountView.getWithdrawAccount());
                }
                break;
        }
    }

}
