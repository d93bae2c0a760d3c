/*
 * Takes a payment amount, a project and a reward id from the fragment arguments, lets the user
 * pick WeChat or Alipay, and posts a "pay" request. The radio listener keeps payType current, and
 * both submitPay and showPayDialog read it. A successful Alipay response yields a URL that
 * openAlipayUrl loads through InfoLoadTask. A WeChat response is handed to ThirdPartyHelper, and
 * later outcomes arrive through onRefresh codes. Every success path ends in onPaySuccess, which
 * opens the payment screen, broadcasts a refresh and finishes the host activity.
 */
package com.wellatro.app.wds.ui.fragment.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.model.async.InfoLoadTask;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.MobileUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.dialog.LoadingDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.HashMap;

public class PayFragment extends BaseFragment implements View.OnClickListener{

    private CommonToolbar toolbar;
    private TextView tv_money;
    private RadioButton rd_wechat;
    private RadioButton rd_alipay;
    private RadioGroup radioGroup;
    private TextView tv_pay;
    private ProjectInfo projectInfo;
    /**
     * Stays empty only when the fragment has no arguments. Once arguments exist, a missing
     * "pay_money" key makes getString return null.
     */
    private String money = "";
    private String rewardId;
    private LinearLayout rootView;
    private LoadingDialog payLoadingDialog;
    /**
     * Holds the last Alipay URL parsed from a successful "pay" response.
     */
    private String alipayUrl;
    /**
     * Defaults to WeChat, to match the radio button that initListener checks.
     */
    private String payType = "weixin";

    @Override
    protected void onRefresh(int requestType, Bundle bundle) {
        // Code 19 closes the host activity, 10 reports a failed payment, and 11 runs the same
        // success path as a confirmed Alipay result. Other codes are ignored.
        if (requestType == 19) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (requestType == 10) {
            DialogUtils.showToast(getActivity(), getString(R.string.tips_pay_failed));
        } else if (requestType == 11) {
            onPaySuccess();
        }
    }

    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        rootView = (LinearLayout) findView(R.id.rootView);
        tv_money = (TextView) findView(R.id.tv_money);
        rd_wechat = (RadioButton) findView(R.id.radio_wechat);
        rd_alipay = (RadioButton) findView(R.id.radio_alipay);
        radioGroup = (RadioGroup) findView(R.id.radioGroup);
        // The listener is attached before initListener checks a button, so that programmatic check
        // also runs through checkedListener.
        radioGroup.setOnCheckedChangeListener(checkedListener);
        tv_pay = (TextView) findView(R.id.tv_pay);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay;
    }

    @Override
    protected void initData() {
        toolbar.setFragment(this);
        tv_pay.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Reads the arguments here rather than in initView, because the views found there are
        // needed to show the amount.
        if (getArguments() != null) {
            money = getArguments().getString("pay_money");
            projectInfo = (ProjectInfo) getArguments().getSerializable("project_info");
            rewardId = getArguments().getString("reward_id");
        }
        // Only a ResponseProject carries share info, and its pay amount is kept in step with the
        // amount being paid.
        if (projectInfo instanceof  ResponseProject){
            ShareInfo shareInfo = ((ResponseProject) projectInfo).getShare_info();
            if (shareInfo != null){
                shareInfo.setPayMoney(money);
            }
        }
        tv_money.setText(getString(R.string.format_money, money));
        tv_pay.setText(getString(R.string.pay_confirm, money));
        // Checking WeChat fires checkedListener, which sets payType to "weixin" again.
        rd_wechat.setChecked(true);
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids other than the two radio buttons leave payType unchanged.
            switch (checkedId) {
                case R.id.radio_wechat:
                    payType = "weixin";
                    break;
                case R.id.radio_alipay:
                    payType = "alipay";
                    break;
            }
        }
    };

    public String getProjectId() {
        // Sends an empty project id rather than null when no project info was passed in.
        return projectInfo != null ? projectInfo.getProjectId() : "";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay:
                submitPay();
                break;
        }
    }

    private void openAlipayUrl(String url){
        // Loads the Alipay URL in the background. A null result or an unsuccessful result shows
        // the failure toast, and only a successful one leads to onPaySuccess.
        InfoLoadTask.start(getActivity(), url, new InfoLoadTask.InfoLoadListener(){

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(BaseInfo bean) {
                if (bean != null) {
                    if (!bean.isSuccess()) {
                        DialogUtils.showToast(getActivity(), getString(R.string.tips_pay_failed));
                    } else {
                        onPaySuccess();
                    }
                } else {
                    DialogUtils.showToast(getActivity(), getString(R.string.tips_pay_failed));
                }
            }
        });
    }

    private void submitPay() {
        HashMap<String, String> paramMaps = new HashMap<String, String>();
        paramMaps.put("pro_id", getProjectId());
        paramMaps.put("money", money);
        // rewardId may be null when the argument is absent, and HashMap accepts null values.
        paramMaps.put("rew_id", rewardId);
        paramMaps.put("client", MobileUtils.getClient());
        paramMaps.put("pay", payType);

        // The request is queued first and the loading dialog is shown right after it. Both
        // callbacks dismiss that dialog, so neither path leaves it up.
        sendRequest("pay", paramMaps, new VolleyListener(){
            @Override
            public void onResponse(BaseInfo bean) {
                if (!bean.isSuccess()){
                    String msg = bean.getMessage();
                    // Falls back to the generic failure text when the server sends no message.
                    if (TextUtils.isEmpty(msg)){
                        msg = getString(R.string.tips_pay_failed);
                    }
                    DialogUtils.dismissDialog();
                    DialogUtils.showToast(getActivity(), msg);
                }else{
                    if ("alipay".equals(payType)){
                        // The data field is a JSON string literal, so Gson parses it into the bare
                        // URL.
                        alipayUrl = ResponseUtil.getGson().fromJson(bean.getData(), String.class);
                        if (!TextUtils.isEmpty(alipayUrl)){
                            openAlipayUrl(alipayUrl);
                        }else{
                            DialogUtils.showToast(getActivity(), getString(R.string.tips_pay_failed));
                        }
                    }else {
                        String wechatInfo = bean.getData();
                        // The raw WeChat payload is passed on as is. When the check returns true,
                        // nothing more happens here.
                        if (!ThirdPartyHelper.checkPlatform(getActivity(), wechatInfo)){
                            DialogUtils.showToast(getActivity(), getString(R.string.tips_pay_failed));
                        }
                    }
                }
                // Runs after every branch of a received response, whether it succeeded or failed.
                hidePayDialog();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hidePayDialog();
                DialogUtils.showToast(getActivity(), getString(R.string.tips_pay_failed));

            }
        });
        showPayDialog();
    }

    private void onPaySuccess(){
        Navigator.openPayment(getActivity(), money, getProjectId());
        RefreshBroadcaster.sendRefreshType24(getActivity());
        getActivity().finish();
    }

    private void showPayDialog(){
        int icon = R.drawable.pay_wechat;
        // Picks the icon that matches the chosen method, so the dialog shows the Alipay icon only
        // when payType is "alipay".
        if ("alipay".equalsIgnoreCase(payType)){
            icon = R.drawable.pay_alipay;
        }
        // Any dialog already showing is dismissed first. The single instance is then reused with
        // its image updated.
        hidePayDialog();
        if (payLoadingDialog == null){
            payLoadingDialog = LoadingDialog.newInstance(icon);
        }
        payLoadingDialog.setLoadingImage(icon);
        payLoadingDialog.show(getChildFragmentManager(), "");
    }

    private void hidePayDialog(){
        if (payLoadingDialog != null){
            payLoadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen, for example from a payment app, dismisses any pay dialog that
        // is still showing.
        hidePayDialog();
    }
}
