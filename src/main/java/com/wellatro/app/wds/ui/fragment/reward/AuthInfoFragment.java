/*
 * Lists the verification items a project needs (real name, recipient, founder relation, fund use,
 * withdrawal account), shows each one's review state and routes taps to the matching page. Which
 * optional items appear depends on the project type argument. The status set is fetched on every
 * onResume into authStatus; the status getters read it and return "-1" until a successful response
 * arrives, and refreshStatusViews repaints the items from it. A tips overlay is shown only if the
 * withdrawal item is visible and the App flag has not been set, and showing it sets that flag. The
 * skip row is hidden when the screen is opened from the manager.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.response.ResponseAuthStatus;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.ViewSettingItem;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.tips.TipsAuthInfo;

public class AuthInfoFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private ViewSettingItem realnameItem;//实名认证
    private ViewSettingItem receiveItem, founderItem;//收款人，创始人
    private ViewSettingItem moneyUseItem, withdrawItem;//资金使用说明，提现账号
    private TextView skipView;//跳过
    private ProjectType projectType;
    private String projectId;

    private LinearLayout skipLayout;
    private ResponseAuthStatus authStatus;

    private TipsAuthInfo tipsView;
    private App app;

    /**
     * When true the skip row is hidden and the skip action just finishes the activity.
     */
    private boolean isFromManager = false;

    @Override
    protected void initView() {
        View rootView = getRootView();
        toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
        realnameItem = (ViewSettingItem) rootView.findViewById(R.id.view_realname_info);
        receiveItem = (ViewSettingItem) rootView.findViewById(R.id.view_recieve_person);
        founderItem = (ViewSettingItem) rootView.findViewById(R.id.view_founder_relation);

        moneyUseItem = (ViewSettingItem) rootView.findViewById(R.id.view_money_use);
        withdrawItem = (ViewSettingItem) rootView.findViewById(R.id.view_withdraw_account);
        skipView = (TextView) rootView.findViewById(R.id.tv_skip);
        tipsView = (TipsAuthInfo) rootView.findViewById(R.id.tips_auth);
        skipLayout = (LinearLayout) rootView.findViewById(R.id.ll_skip);
    }

    @Override
    protected void initData() {
        realnameItem.setOnClickListener(this);
        receiveItem.setOnClickListener(this);
        founderItem.setOnClickListener(this);

        moneyUseItem.setOnClickListener(this);
        withdrawItem.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            projectType = (ProjectType) getArguments().getSerializable("fragment_bundle_project_type");
            projectId = getArguments().getString("project_id");
            // The key is read as "is_from_manger" and must match what the caller puts in.
            isFromManager = getArguments().getBoolean("is_from_manger", false);
        }

        // All four optional items are hidden first and then shown by type: TYPE_SAVE shows fund
        // use, recipient and withdrawal, TYPE_LOVELY shows founder and withdrawal, and any other
        // type shows none of them; the real-name item is never hidden here.
        moneyUseItem.setVisibility(View.GONE);
        receiveItem.setVisibility(View.GONE);
        founderItem.setVisibility(View.GONE);
        withdrawItem.setVisibility(View.GONE);

        if (projectType == ProjectType.TYPE_SAVE) {
            moneyUseItem.setVisibility(View.VISIBLE);
            receiveItem.setVisibility(View.VISIBLE);
            withdrawItem.setVisibility(View.VISIBLE);
        } else if (projectType == ProjectType.TYPE_LOVELY) {
            founderItem.setVisibility(View.VISIBLE);
            withdrawItem.setVisibility(View.VISIBLE);
        }

        // Runs on every layout pass, so the tips offset follows the withdrawal item, e.g. an item
        // at y 600 under a 56-pixel toolbar gives a padding of 656.
        withdrawItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (withdrawItem.getVisibility() == View.VISIBLE && tipsView.getVisibility() == View.VISIBLE) {
                    int padding_top = (int) withdrawItem.getY() + toolbar.getHeight();
                    tipsView.setTipsPaddingTop(padding_top);
                }
            }
        });

        app = (App) getActivity().getApplication();
        // The overlay depends on the withdrawal item's visibility, so it must be decided after the
        // type-based visibility above.
        if (withdrawItem.getVisibility() == View.VISIBLE
                && !app.isHasShowTipsAuthinfo()) {
            tipsView.setVisibility(View.VISIBLE);
            app.setHasShowTipsAuthinfo(true);
        } else {
            tipsView.setVisibility(View.GONE);
        }

        // Set here for the first display and again in refreshStatusViews after each status load.
        skipLayout.setVisibility(isFromManager ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_info;
    }

    /**
     * 刷新需要显示 审核中 的视图
     */
    private void refreshStatusViews() {
        //创始人和收款人的信息是1对1审核通过的
        if ("0".equalsIgnoreCase(getRecipientsStatus())) {
            //创始人和收款人审核中
            founderItem.setRightStr(R.string.reviewing);
            // Recipient status drives both the founder and the recipient item, since the two are
            // reviewed together.
            receiveItem.setRightStr(R.string.reviewing);
        } else {
            //两个都不在审核中
            founderItem.setRightStr("");
            receiveItem.setRightStr("");
            // Items are re-enabled only when not under review; the review branch leaves the
            // enabled state as it was.
            founderItem.setEnabled(true);
            receiveItem.setEnabled(true);
        }

        if ("0".equalsIgnoreCase(getFundUseStatus())) {
            //显示 审核中
            moneyUseItem.setRightStr(R.string.reviewing);
        } else {
            moneyUseItem.setRightStr("");
            moneyUseItem.setEnabled(true);
        }

        if ("0".equalsIgnoreCase(getWithdrawAccountStatus())) {
            //显示 审核中
            withdrawItem.setRightStr(R.string.reviewing);
        } else {
            withdrawItem.setRightStr("");
            withdrawItem.setEnabled(true);
        }

        int recipientName = ResponseAuthStatus.getStateName(getRecipientsStatus());
        // getStateName results above zero are shown as the item's right-hand state; zero or less
        // leaves the current state in place.
        if (recipientName > 0) {
            founderItem.setRightState(recipientName);
            receiveItem.setRightState(recipientName);
        }

        int fundUseName = ResponseAuthStatus.getStateName(getFundUseStatus());
        if (fundUseName > 0) {
            moneyUseItem.setRightState(fundUseName);
        }

        int withdrawName = ResponseAuthStatus.getStateName(getWithdrawAccountStatus());
        if (withdrawName > 0) {
            withdrawItem.setRightState(withdrawName);
        }

        int realnameName = ResponseAuthStatus.getStateName(getRealnameStatus());
        if (realnameName > 0) {
            realnameItem.setRightState(realnameName);
        }

        if (isFromManager) {
            skipLayout.setVisibility(View.GONE);
        } else {
            skipLayout.setVisibility(View.VISIBLE);

            // Once everything required for this project type is submitted, the skip label becomes
            // "save"; before any status has loaded it stays as skip.
            if (authStatus != null && authStatus.isAllCommited(projectType)) {
                skipView.setText(R.string.save);
            } else {
                skipView.setText(R.string.btn_skip_autn_info);
            }
        }
    }

    private String getFundUseStatus() {
        // Each getter returns "-1" while no status has been loaded, which the click handling
        // treats like an unsubmitted item.
        return authStatus != null ? authStatus.getFund_use_info_status() : "-1";
    }

    private String getRecipientsStatus() {
        return authStatus != null ? authStatus.getRecipients_info_status() : "-1";
    }

    private String getRealnameStatus() {
        return authStatus != null ? authStatus.getRealname_info_status() : "-1";
    }

    private String getWithdrawAccountStatus() {
        return authStatus != null ? authStatus.getWithdraw_account_info_status() : "-1";
    }

    public void loadAuthStatus() {
        VolleyListener volleyListener = new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                // Views are repainted only on a successful response, and authStatus is replaced
                // only then.
                if (info.isSuccess()) {
                    hideLoading();
                    authStatus = ResponseAuthStatus.parse(info.getData());
                    refreshStatusViews();
                }
            }
        };

        API_ACCOUNT.product_auth_status_list(AuthInfoFragment.this, projectId, volleyListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                if (isFromManager) {
                    getActivity().finish();
                } else {
                    // Outside the manager, skipping asks for confirmation, then opens the project
                    // details and closes this screen.
                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_skip_auth_info), new DialogCallback() {
                                @Override
                                public void onConfirm(int data) {
                                    Navigator.openProjectDetailById(getActivity(), projectId, false);
                                    getActivity().finish();
                                }
                            }
                    );
                }
                break;
            case R.id.view_realname_info:
                //去实名认证页面
                String status = getRealnameStatus();
                // Real-name routing: "1" opens the user's page, "-1" and "2" open the verification
                // type page with that status, and any other value (such as "0") only shows a
                // toast.
                if ("1".equalsIgnoreCase(status)) {
                    Navigator.openMyPage(getActivity());
                } else {
                    if ("-1".equals(status) || "2".equals(status)) {
                        Navigator.openRealType(getActivity(), status);
                    } else {
                        ToastUtils.showToast(getActivity(), R.string.in_the_review);
                    }
                }
                break;
            case R.id.view_founder_relation:

                //去创始人和收款人的关系页面， 创始人和收款人为1对1关系
                if ("0".equalsIgnoreCase(getRecipientsStatus())) {
                    // Items whose status is "0" cannot be opened; every other status, including
                    // "-1", opens the page with the status passed along.
                    ToastUtils.showToast(getActivity(), R.string.info_review);
                } else {
                    Navigator.openProjectAuditDetail(getActivity(), projectId, getRecipientsStatus());
                }
                break;
            case R.id.view_recieve_person:
                if ("0".equalsIgnoreCase(getRecipientsStatus())) {
                    ToastUtils.showToast(getActivity(), R.string.info_review);
                } else {
                    Navigator.openProjectAuditState(getActivity(), projectId, getRecipientsStatus());
                }
                break;
            case R.id.view_withdraw_account:
                if ("0".equalsIgnoreCase(getWithdrawAccountStatus())) {
                    ToastUtils.showToast(getActivity(), R.string.info_review);
                } else {
                    Navigator.openProjectAuditList(getActivity(), projectId, getWithdrawAccountStatus());
                }
                break;
            case R.id.view_money_use:
                if ("0".equalsIgnoreCase(getFundUseStatus())) {
                    ToastUtils.showToast(getActivity(), R.string.info_review);
                } else {
                    Navigator.openProjectAudit(getActivity(), projectId, getFundUseStatus());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Reloading here makes the states current again after returning from any of the sub-pages.
        super.onResume();

        loadAuthStatus();
    }
}
