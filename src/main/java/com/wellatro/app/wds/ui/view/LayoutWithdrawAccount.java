/*
 * Builds a withdrawal account form in code as a vertical stack of titles, text fields and a bank
 * chooser, and keeps a caller told whether the form is complete. Every field shares one
 * TextWatcher, and the bank chooser ends in setSelectedBank. Both routes meet in
 * notifyDataChanged, which recomputes isValid and passes the result to the listener.
 * setWithdrawAccount fills the form from a WithdrawAccountInfo, and getWithdrawAccount reads it
 * back into a new one, with the chosen bank's key and title carried by selectedBank rather than by
 * a text field.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.bean.request.WithdrawAccountInfo;
import com.wellatro.app.wds.bean.response.ResponseBankList;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.ui.dialog.BankSelectorDialogFragment;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

/**
 * 提现账户表单：支付宝（姓名、账号）和银行卡（开户名、卡号、银行、支行）两组，视图在代码中构建。
 * 任一组填写完整即为有效，每次输入变化都通过 WithdrawDataChangeListener 报告。
 * 选择银行需要先 setBaseFragment，选择框显示在该 Fragment 中。
 */
public class LayoutWithdrawAccount extends LinearLayout {

    public interface WithdrawDataChangeListener {
        void onDataChanged(boolean isValid);
    }

    private EditText alipayNameEdit;
    private EditText alipayAccountEdit;
    private EditText bankNameEdit;
    private EditText bankAccountEdit;
    private TextView bankView;
    private EditText bankBranchEdit;

    /**
     * 选中的银行，未选择时为 null
     */
    private SelectorItem selectedBank;
    /**
     * Needed only to show the bank chooser; while it is null, taps on the bank row do nothing.
     */
    private BaseFragment baseFragment;
    private WithdrawDataChangeListener listener;

    /**
     * A field initializer runs after super() but before the constructor body, so this watcher
     * already exists when addEdit attaches it to each field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyDataChanged();
        }
    };

    public LayoutWithdrawAccount(Context context) {
        this(context, null);
    }

    public LayoutWithdrawAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added in the order of the calls below, so that call order is the on-screen
        // order.
        setOrientation(VERTICAL);

        addTitle("支付宝");
        alipayNameEdit = addEdit("支付宝实名");
        alipayAccountEdit = addEdit("支付宝账号");

        addTitle("银行卡");
        bankNameEdit = addEdit("开户人姓名");
        bankAccountEdit = addEdit("银行卡号");
        bankView = new TextView(context);
        bankView.setHint("选择银行");
        bankView.setPadding(padding(), padding(), padding(), padding());
        bankView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankSelector();
            }
        });
        addView(bankView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bankBranchEdit = addEdit("开户支行");
    }

    private int padding() {
        // Converts 12 dp to pixels, rounding down; at density 2.0 this gives 24 px, and titles use
        // half of that, 12 px, below them.
        return (int) (12 * getResources().getDisplayMetrics().density);
    }

    private void addTitle(String title) {
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setPadding(padding(), padding(), padding(), padding() / 2);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private EditText addEdit(String hint) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.addTextChangedListener(textWatcher);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    private void showBankSelector() {
        // Disabling the whole layout blocks the chooser here, as well as through the bank row's
        // own enabled state.
        if (baseFragment == null || !isEnabled()) {
            return;
        }
        // The current choice, which may be null, is passed in so the chooser can show it.
        BankSelectorDialogFragment.show(baseFragment.getChildFragmentManager(), selectedBank,
                new BankSelectorDialogFragment.OnBankSelectedListener() {
                    @Override
                    public void onSelected(SelectorItem bank) {
                        setSelectedBank(bank);
                    }
                });
    }

    private void setSelectedBank(SelectorItem bank) {
        selectedBank = bank;
        // Null clears both the choice and the shown text, which leaves the bank group incomplete.
        bankView.setText(bank != null ? bank.getTitle() : "");
        notifyDataChanged();
    }

    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    public void setOnDataChangeListener(WithdrawDataChangeListener listener) {
        this.listener = listener;
        // Reports the current state at once, so a newly set listener does not wait for the next
        // edit.
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (listener != null) {
            listener.onDataChanged(isValid());
        }
    }

    /**
     * 支付宝姓名和账号都填了，或银行卡开户名、卡号、银行都有，即为有效
     */
    private boolean isValid() {
        // Text is trimmed first, so a field holding only spaces counts as empty, and the branch
        // field takes part in neither check. Example: Alipay name and account filled with every
        // bank field empty gives true.
        boolean alipayComplete = !TextUtils.isEmpty(text(alipayNameEdit)) && !TextUtils.isEmpty(text(alipayAccountEdit));
        boolean bankComplete = !TextUtils.isEmpty(text(bankNameEdit)) && !TextUtils.isEmpty(text(bankAccountEdit))
                && selectedBank != null;
        return alipayComplete || bankComplete;
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * 把已有的账户信息填入表单；null 时什么也不做
     */
    public void setWithdrawAccount(WithdrawAccountInfo info) {
        if (info == null) {
            return;
        }
        // Each setText fires the shared watcher, so the listener may be called once per field and
        // again by setSelectedBank, seeing a half-filled form in between.
        alipayNameEdit.setText(info.getAlipay_username());
        alipayAccountEdit.setText(info.getAlipay_account());
        bankNameEdit.setText(info.getBank_username());
        bankAccountEdit.setText(info.getBank_account());
        bankBranchEdit.setText(info.getBank_branch_name());
        if (!TextUtils.isEmpty(info.getBank_type())) {
            // When no display text comes with the bank type, the type itself is shown as the
            // title.
            String title = TextUtils.isEmpty(info.getBank_type_text()) ? info.getBank_type() : info.getBank_type_text();
            setSelectedBank(new ResponseBankList.BankInfo(info.getBank_type(), title));
        } else {
            // Clears any bank chosen earlier, so a reused form does not keep an old choice.
            setSelectedBank(null);
        }
    }

    /**
     * 表单当前内容；只有填写完整的一组会被提交（见 WithdrawAccountInfo）
     */
    public WithdrawAccountInfo getWithdrawAccount() {
        // All text values are trimmed; with no bank chosen the bank key is an empty string, not
        // null.
        WithdrawAccountInfo info = new WithdrawAccountInfo(text(alipayNameEdit), text(alipayAccountEdit),
                text(bankNameEdit), text(bankAccountEdit),
                selectedBank != null ? selectedBank.getKey() : "", text(bankBranchEdit));
        if (selectedBank != null) {
            info.setBank_type_text(selectedBank.getTitle());
        }
        return info;
    }

    /**
     * 不可编辑时所有输入框和银行选择一起禁用
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Reaches every child, titles included, so the fields and the bank row take the same state
        // as the layout.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
