/*
 * Shows a withdrawal form for one project: it pre-fills the amount and the user's mobile, asks for
 * a verification code right away, collects Alipay and/or bank card details, and posts the request.
 * initView binds the widgets, and initData and initListener both use them, so initView must run
 * first. Each edit to a watched field re-runs canSubmit. canSubmit enables the submit button and
 * picks payPlatform, which submitWithdraw then sends. For TYPE_LOVELY and TYPE_SAVE projects, a
 * saved account is fetched, filled in and locked against editing.
 */
package com.wellatro.app.wds.ui.fragment.my.project;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.CountryInfo;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.request.WithdrawAccountInfo;
import com.wellatro.app.wds.bean.response.ResponseBankList;
import com.wellatro.app.wds.bean.response.ResponseHiddenMode;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseWithdrawInfo;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.model.textformat.GroupSpacingTextWatcher;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.CaptchaTimer;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.RefreshBroadcaster;
import com.wellatro.app.wds.ui.dialog.BankSelectorDialogFragment;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.HashMap;

/**
 * Comments:提现
 */
public class WithdrawFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "project_id" argument, but replaced by the project item's id when a
     * "project_info" item is passed; sent as pro_id and used when loading the saved account and in
     * the refresh broadcast.
     */
    private String projectId;
    /**
     * Raw amount string, taken from "pay_money" or from the project item's getAll_amount(); shown
     * in tv_money and sent unchanged as "money".
     */
    private String payMoney;
    /**
     * Only TYPE_LOVELY and TYPE_SAVE cause loadWithdrawAccount to run in initListener.
     */
    private ProjectType projectType;

    /**
     * Created in initListener and cancelled in onDestroyView; its callback routes the phone and
     * code to sendVerifyCode.
     */
    private CaptchaTimer captchaCountdown; //验证码倒计时

    private CommonToolbar toolbar;

    private TextView tv_bank;
    private TextView tv_province;
    private TextView tv_city;
    private RadioButton radio_personal; //个人
    private RadioButton radio_company; //企业
    private TextView tv_tos; //使用协议地址
    private TextView tv_commit; //提交
    private TextView tv_money; //预计金额

    private EditText et_mobile; //手机号
    private EditText et_capcha; //验证码
    private EditText et_card_owner; //持卡人姓名
    private EditText et_bank_no; //银行卡号
    private EditText et_bank_name; //银行开户支行

    private EditText et_alipay_owner; //支付宝持卡人姓名
    private EditText et_alipay_account; //支付宝账号

    private Button btn_get_capcha; //获取验证码
    private CheckBox check_alipay; //勾选支付宝
    private CheckBox check_bank; //勾选银行卡

    private LinearLayout ll_alipay_info; //支付宝账号信息，勾选时显示
    private LinearLayout ll_bank_info; //银行卡账号信息，勾选时显示

    private LinearLayout ll_withdraw_bank; // 银行卡提现隐藏/显示
    private LinearLayout ll_withdraw_alipay; // 支付宝提现隐藏/显示

    /**
     * Written only by canSubmit, so it stays null until canSubmit has seen a code plus one
     * complete Alipay or bank form.
     */
    private String payPlatform; //支付通道 1-银行卡，2-支付宝

    /**
     * Its key is sent as bank_type; replaced by setSelectedBank, the bank dialog, or
     * fillWithdrawAccount.
     */
    private SelectorItem selectedBank; // 银行
    /**
     * Only its code is used, as the country code passed to requestCaptcha.
     */
    private CountryInfo country; // 国家区号

    /**
     * Stays 0 when payMoney is null or not a number, because the parse exception is caught and
     * ignored.
     */
    private float money;
    private ResponseProjectList.ProjectItem projectItem;

    /**
     * Both flags are recomputed from scratch on every canSubmit call with a non-empty code, so
     * their initial true values matter only before the first call.
     */
    private boolean bankInfoComplete = true;
    private boolean alipayInfoComplete = true;

    /**
     * Only looks up widgets from the root view; no listeners or values are set here.
     */
    @Override
    protected void initView() {
        View view = getRootView();
        toolbar = (CommonToolbar) view.findViewById(R.id.toolbar);

        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_bank = (TextView) view.findViewById(R.id.tv_bank);
        tv_province = (TextView) view.findViewById(R.id.tv_province);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        radio_personal = (RadioButton) view.findViewById(R.id.radio_personal);
        radio_company = (RadioButton) view.findViewById(R.id.radio_company);
        tv_tos = (TextView) view.findViewById(R.id.tv_tos);
        tv_commit = (TextView) view.findViewById(R.id.tv_commit);
        btn_get_capcha = (Button) view.findViewById(R.id.btn_get_capcha);

        et_card_owner = (EditText) findView(R.id.et_card_owner);
        et_mobile = (EditText) findView(R.id.et_mobile);
        et_capcha = (EditText) findView(R.id.et_capcha);
        et_bank_no = (EditText) findView(R.id.et_bank_no);
        et_bank_name = (EditText) findView(R.id.et_bank_name);

        ll_alipay_info = (LinearLayout) view.findViewById(R.id.ll_alipay_info);
        ll_bank_info = (LinearLayout) view.findViewById(R.id.ll_bank_info);

        check_alipay = (CheckBox) view.findViewById(R.id.check_alipay);
        check_bank = (CheckBox) view.findViewById(R.id.check_bank);
        et_alipay_owner = ((EditText) view.findViewById(R.id.et_alipay_owner));
        et_alipay_account = ((EditText) view.findViewById(R.id.et_alipay_account));

        ll_withdraw_bank = (LinearLayout) view.findViewById(R.id.ll_withdraw_bank);
        ll_withdraw_alipay = (LinearLayout) view.findViewById(R.id.ll_withdraw_alipay);

    }

    /**
     * The mobile field gets no watcher because it is disabled and filled in code; the watched
     * fields are the code, Alipay and bank inputs.
     */
    @Override
    protected void initData() {

        btn_get_capcha.setOnClickListener(this);
        tv_bank.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        check_alipay.setOnCheckedChangeListener(checkedListener);
        check_bank.setOnCheckedChangeListener(checkedListener);

        et_capcha.addTextChangedListener(textWatcher);

        et_alipay_account.addTextChangedListener(textWatcher);
        et_alipay_owner.addTextChangedListener(textWatcher);

        et_card_owner.addTextChangedListener(textWatcher);
        et_bank_no.addTextChangedListener(textWatcher);
        et_bank_name.addTextChangedListener(textWatcher);
    }

    /**
     * Reads the fragment arguments and sets up defaults, then fires the first captcha request and,
     * for some project types, the saved-account load.
     */
    @Override
    protected void initListener() {
        if (getArguments() != null) {
            projectId = getArguments().getString("project_id");
            payMoney = getArguments().getString("pay_money");
            projectItem = (ResponseProjectList.ProjectItem) getArguments().getSerializable("project_info");
            projectType = (ProjectType)getArguments().getSerializable("fragment_bundle_project_type");

            // A passed project item takes precedence over the separate id and amount arguments.
            if (projectItem != null) {
                projectId = projectItem.getProjectId();
                payMoney = projectItem.getAll_amount();
            }
        }
        try {
            money = Float.parseFloat(payMoney);
        } catch (Exception e) {
        }
        // The amount is shown as the raw argument string, not the parsed float.
        tv_money.setText(getString(R.string.format_money_withdraw, payMoney));


        /** 创建银行卡号自动转换格式的TextChangeListener */
        new GroupSpacingTextWatcher(et_bank_no);

        // The captcha request in onClick uses the cached user's mobile, not this field.
        et_mobile.setEnabled(false); //手机号不可编辑
        if (AppCache.getUserInfo() != null) {
            // 自动填写手机号码
            et_mobile.setText(AppCache.getUserInfo().getMobile());
        }

        // 设置验证码的事件监听
        captchaCountdown = new CaptchaTimer(getActivity(), btn_get_capcha, new CaptchaTimer.CaptchaListener() {
            // Bridges the timer's request to the server call that sends the code.
            @Override
            public void onCaptcha(String phone, String code) {
                sendVerifyCode(phone, code);
            }
        });

        // 默认选择支付宝
        check_bank.setChecked(false);
        // setChecked fires checkedListener only when the state actually changes, so the panel
        // visibility is also set explicitly just below.
        check_alipay.setChecked(true);

        ll_alipay_info.setVisibility(View.VISIBLE);
        ll_bank_info.setVisibility(View.GONE);

        // Stays disabled until the text watcher sees canSubmit return true.
        tv_commit.setEnabled(false);

        // 1、如果隐藏支付宝提现，则默认显示银行卡提现。
        // 2、如果显示支付宝提现，则默认显示支付宝提现。
        ResponseHiddenMode hiddenMode = AppCache.getHiddenMode();
        // Example: when Alipay withdrawal is hidden, the form switches to the bank panel and
        // checks the bank box. When hiddenMode is null, both withdrawal rows keep their layout
        // visibility.
        if(hiddenMode
                != null){
            // 显示提现方式
            if (!hiddenMode.isShowWithdrawAlipay()) {
                // 如果隐藏了支付宝
                ll_alipay_info.setVisibility(View.GONE);
                ll_bank_info.setVisibility(View.VISIBLE);
                check_bank.setChecked(true);
                check_alipay.setChecked(false);
            }

            // Each row is hidden on its own flag, so both rows disappear if both flags are false.
            ll_withdraw_alipay.setVisibility(hiddenMode.isShowWithdrawAlipay() ? View.VISIBLE : View.GONE);
            ll_withdraw_bank.setVisibility(hiddenMode.isShowWithdrawBankcard() ? View.VISIBLE : View.GONE);
        }

        // Set before the immediate captcha click that follows, so getCountryCode already returns
        // the default country's code when the request is built.
        setSelectedBank(ResponseBankList.BankInfo.defaultBank());
        setCountry(CountryInfo.defaultCountry());

        // 立即获取验证码
        btn_get_capcha.performClick();

        // Editing starts enabled; fillWithdrawAccount turns it off again once a saved account
        // arrives.
        setInputsEnabled(true);

        // Other project types keep the empty, editable form.
        if(projectType == ProjectType.TYPE_LOVELY ||
                projectType == ProjectType.TYPE_SAVE){
            loadWithdrawAccount();
        }
    }

    /**
     * Also sets the host window to keep the keyboard hidden and resize for it, each time the
     * layout id is asked for.
     */
    @Override
    protected int getLayoutId() {
        // 默认隐藏软键盘，并随软键盘调整布局大小
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        return R.layout.fragment_withdrawals;
    }

    /** 获取提现账号信息 */
    public void loadWithdrawAccount(){
        // On success the data is parsed; a null parse result leaves the form as it is, and an
        // error only hides the loading indicator.
        API_ACCOUNT.product_withdraw_account_info(this, projectId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
            }
            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if(baseInfo.isSuccess()){
                    ResponseWithdrawInfo responseWithdrawInfo = ResponseWithdrawInfo.parse(baseInfo.getData());
                    if(responseWithdrawInfo != null){
                        fillWithdrawAccount(responseWithdrawInfo.toWithdrawAccountInfo());
                    }
                }
            }
        });
    }
    /**
     * 启用/禁用输入框
     */
    public void setInputsEnabled(boolean enabled){
        // The code field, mobile, radios and submit button are not touched, so the user can still
        // enter the code after a saved account locks the form.
        et_alipay_account.setEnabled(enabled);
        et_alipay_owner.setEnabled(enabled);

        et_bank_name.setEnabled(enabled);
        et_bank_no.setEnabled(enabled);
        et_card_owner.setEnabled(enabled);

        tv_bank.setEnabled(enabled);
        check_alipay.setEnabled(enabled);
        check_bank.setEnabled(enabled);
    }
    /** 填充提现账号信息 */
    public void fillWithdrawAccount(final WithdrawAccountInfo withdrawAccountInfo){
        // A null account leaves the form unchanged. Each setText fires the text watcher, so the
        // submit button is re-evaluated as fields fill.
        if(withdrawAccountInfo != null){
            et_alipay_owner.setText(withdrawAccountInfo.getAlipay_username());
            et_alipay_account.setText(withdrawAccountInfo.getAlipay_account());

            // Changing this box toggles the bank panel through checkedListener; the Alipay box is
            // left as it was.
            check_bank.setChecked(withdrawAccountInfo.isCheckBank());

            et_card_owner.setText(withdrawAccountInfo.getBank_username());
            et_bank_no.setText(withdrawAccountInfo.getBank_account());
            tv_bank.setText(withdrawAccountInfo.getBank_type_text());
            et_bank_name.setText(withdrawAccountInfo.getBank_branch_name());

            // Built from the saved bank type so that bank_type in the submit matches the saved
            // account; assigned directly because tv_bank was already set from the same text.
            selectedBank = new SelectorItem() {
                @Override
                public String getKey() {
                    return withdrawAccountInfo.getBank_type();
                }

                @Override
                public String getTitle() {
                    return withdrawAccountInfo.getBank_type_text();
                }
            };

            // Locks the pre-filled account fields and checkboxes.
            setInputsEnabled(false);
        }
    }

    /**
     * 设置选择的银行
     */
    public void setSelectedBank(SelectorItem selectedBank) {
        // A null bank is stored but tv_bank keeps its old text, while getBankType then returns "".
        this.selectedBank = selectedBank;
        if (selectedBank != null) {
            tv_bank.setText(selectedBank.getTitle());
        }
    }

    /**
     * 设置国家区号
     */
    public void setCountry(CountryInfo country) {
        this.country = country;
    }

    /** 发送验证码  */
    private void sendVerifyCode(String phone, String code) {
        // The countdown starts only after the server reports success; a failure closes any dialog
        // and shows the server's message instead.
        API_ACCOUNT.account_send_vcode(phone, code, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
            }
            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if (!baseInfo.isSuccess()) {
                    DialogUtils.dismissDialog();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                } else {
                    captchaCountdown.startCountdown();
                }
            }
        });
        // Shown after the request is queued; both callbacks hide it.
        showLoadingById(R.string.loading_verify);
    }

    /**
     * 获取国家区号
     */
    private String getCountryCode() {
        // Falls back to "" when no country is set.
        return (country != null) ? country.getCode() : "";
    }

    /**
     * 获取选择的银行类型
     */
    private String getBankType() {
        // Falls back to "" when no bank is selected.
        return (selectedBank != null) ? selectedBank.getKey() : "";
    }

    /** 提交提现 */
    private void submitWithdraw(){
        // Both the bank and the Alipay fields are always sent, whichever is chosen; pay_platform
        // tells which one applies.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pro_id", projectId); // 项目id
        params.put("name", et_card_owner.getText().toString().trim()); //持卡人姓名
        params.put("mobile", et_mobile.getText().toString().trim()); //手机号
        params.put("bank_type", getBankType()); //银行卡类型
        // Spaces are stripped so display grouping never reaches the server, e.g. "6222 0201 2345"
        // is sent as "622202012345".
        params.put("card", et_bank_no.getText().toString().trim().replace(" ", "")); //银行卡号
        params.put("bank", et_bank_name.getText().toString().trim()); //银行开户支行
        params.put("name", et_card_owner.getText().toString().trim()); //持卡人姓名
        params.put("money", payMoney);  // 提现金额
        params.put("verify", et_capcha.getText().toString().trim()); //验证码

        params.put("ali_userid", et_alipay_account.getText().toString().trim()); //支付宝账号
        params.put("ali_username", et_alipay_owner.getText().toString().trim()); //支付宝真实姓名
        // onClick calls canSubmit right before this method, so the value reflects the current
        // inputs.
        params.put("pay_platform", payPlatform); //支付渠道

        sendRequest("main/withdraw", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideLoading();
            }

            @Override
            public void onResponse(final BaseInfo baseInfo) {
                hideLoading();
                if (!baseInfo.isSuccess()) {
                    DialogUtils.dismissDialog();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                } else {
                    // The refresh broadcast goes out at once; the button-list broadcast and
                    // closing the activity wait for the user to dismiss the success dialog.
                    RefreshBroadcaster.sendRefreshType21(getActivity());

                    // 提示提现成功
                    DialogUtils.showMessage(getActivity(), getString(R.string.tips_withdraw_success), new DialogCallback() {
                        @Override
                        public void onButtonClick(int type) {
                            RefreshBroadcaster.sendButtonList(getActivity(), projectId, baseInfo.getData());
                            getActivity().finish();
                        }
                    });
                }
            }
        });

        showLoadingById(R.string.is_loading);
    }

    /**
     * 输入变化监听
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Every edit to a watched field re-runs canSubmit, which also updates payPlatform as a
            // side effect.
            tv_commit.setEnabled(canSubmit());
        }

    };

    /**
     * 勾选变化监听
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each box shows or hides only its own panel, and nothing here unchecks the other, so
            // both panels can be visible at once.
            switch (buttonView.getId()) {
                case R.id.check_alipay: //支付宝勾选
                    ll_alipay_info.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    break;
                case R.id.check_bank: //银行卡勾选
                    ll_bank_info.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit: // 确认提交
                // Re-checked here because canSubmit also sets payPlatform just before the submit.
                if (canSubmit()) {
                    submitWithdraw();
                }
                break;
            case R.id.btn_get_capcha: // 获取验证码
                // Without a cached user nothing is requested and the button does nothing.
                if (AppCache.getUserInfo() != null) {
                    captchaCountdown.requestCaptcha(getCountryCode(), AppCache.getUserInfo().getMobile());
                }
                break;
            case R.id.tv_bank: // 选择银行
                // The current selection is passed in, and the chosen bank goes through
                // setSelectedBank so tv_bank updates.
                BankSelectorDialogFragment.show(getChildFragmentManager(),selectedBank,
                        new BankSelectorDialogFragment.OnBankSelectedListener() {
                    @Override
                    public void onSelected(SelectorItem bank) {
                        setSelectedBank(bank);
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown when the view goes away; the null check covers a view destroyed
        // before initListener ran.
        if (captchaCountdown != null) {
            captchaCountdown.cancelTimer();
        }
    }

    /**
     * 判断是否可以提交
     */
    public boolean canSubmit() {

        // Example with code "1234": bank complete and Alipay empty gives "1"; Alipay complete and
        // bank incomplete gives "2". The Alipay checkbox is never consulted, and tv_bank is not
        // required for a complete bank form.
        boolean can_submit = false;
        String validateCode = et_capcha.getText().toString().trim();
        // With an empty code the result is false and payPlatform keeps whatever an earlier call
        // set.
        if(!TextUtils.isEmpty(validateCode)){
            // 填充银行卡信息
            bankInfoComplete = true;
            String name = et_card_owner.getText().toString().trim();
            String no = et_bank_no.getText().toString().trim();
            String bank = et_bank_name.getText().toString().trim();
            if (TextUtils.isEmpty(name)) bankInfoComplete = false;
            if (TextUtils.isEmpty(no)) bankInfoComplete = false;
            if (TextUtils.isEmpty(bank)) bankInfoComplete = false;
            if(bankInfoComplete){
                payPlatform = "1";
            }

            // 填充alipay信息
            alipayInfoComplete = true;
            String alipayName = et_alipay_owner.getText().toString().trim();
            String alipayNo = et_alipay_account.getText().toString().trim();
            if(TextUtils.isEmpty(alipayName)) alipayInfoComplete = false;
            if(TextUtils.isEmpty(alipayNo)) alipayInfoComplete = false;

            // When both forms are complete, Alipay ("2") overwrites the bank value ("1") unless
            // the bank checkbox is checked.
            if(alipayInfoComplete && !(bankInfoComplete && check_bank.isChecked())){
                // Example: both forms filled and the bank box unchecked gives "2"; with the bank
                // box checked it stays "1".
                payPlatform = "2";
            }

            // If neither form is complete the result is false, but payPlatform may still hold the
            // value from an earlier call.
            if(bankInfoComplete || alipayInfoComplete){
                can_submit = true;
            }
        }

        return can_submit;
    }
}
