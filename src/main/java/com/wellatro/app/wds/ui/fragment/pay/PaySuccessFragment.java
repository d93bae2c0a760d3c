/*
 * Shows a confirmation screen with the paid amount, formatted with thousands separators, taken
 * from the fragment arguments. Two seconds after initListener runs, a message posted to
 * shareHandler opens a ShareDialog with the same project id and amount. If the fragment is
 * detached before then, onDetach removes the pending message. If the message still arrives when
 * the fragment is no longer added, nothing is shown.
 */
package com.wellatro.app.wds.ui.fragment.pay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

public class PaySuccessFragment extends BaseFragment{

    private CommonToolbar toolbar;
    private ImageView successIcon;
    private TextView moneyText;
    private String payMoney;
    private String projectId;

    @Override
    protected void initView() {
        View rootView = getRootView();
        toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
        successIcon = (ImageView) rootView.findViewById(R.id.im_pay_succ_icon);
        moneyText = (TextView) rootView.findViewById(R.id.tv_pay_money);

    }

    @Override
    protected void initListener() {
        if (getArguments() != null){
            payMoney = getArguments().getString("pay_money");
            projectId = getArguments().getString("project_id");
        }
        toolbar.setVisibility(View.VISIBLE);
        moneyText.setText(getString(R.string.format_money, TextHelper.formatThousands(payMoney)));

        // Open the share dialog after a short delay
        shareHandler.sendEmptyMessageDelayed(WHAT_OPEN_SHARE, 2000L);
    }

    /**
     * The message code that handleMessage matches to open the share dialog.
     */
    private final int WHAT_OPEN_SHARE = 1000;
    /**
     * Created with no looper argument, so the handler is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler shareHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_OPEN_SHARE:
                    // Guards against showing a child dialog once the fragment is no longer
                    // attached.
                    if (isAdded()){
                        ShareDialog shareDialog = ShareDialog.newInstance(projectId, payMoney);
                        shareDialog.show(getChildFragmentManager(), "");
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (shareHandler != null){
            shareHandler.removeMessages(WHAT_OPEN_SHARE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pay_succ;
    }
}
