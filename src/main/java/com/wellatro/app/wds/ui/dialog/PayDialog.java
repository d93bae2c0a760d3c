/*
 * Bottom-aligned payment dialog where the user either picks a reward from a three-column grid or
 * types an amount, and then opens the reward payment screen. newInstance puts the project and
 * reward list into arguments. onActivityCreated unpacks them, wires up the adapter and text
 * watcher, and preselects the first reward. The reward listener and the text watcher both write
 * the shared fields money and selectedReward. On the pay tap, onClick reads them through
 * checkMoney and getRewardId before pay passes them to Navigator.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.RewardAdapter;
import com.wellatro.app.wds.ui.view.custorm.checkable.CheckableView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PayDialog extends BaseDialogFragment implements View.OnClickListener {
    private View rootView;
    private TextView payButton;
    private RecyclerView rewardRecyclerView;
    private RewardAdapter rewardAdapter;
    private CheckableView otherMoneyCheck;
    private EditText moneyEdit;
    private LinearLayout moneyLayout;

    private List<Integer> payMoneyList = new ArrayList<>();
    private List<ResponseRewardList.RewardItem> rewardList = new ArrayList<>();
    /**
     * Payment amount as text. It comes from the chosen reward or from typed input, and checkMoney
     * rewrites it with two decimals.
     */
    private String money;
    /**
     * Fallback reward id used when no reward is selected. It is set in onActivityCreated, but only
     * when projectInfo is a ResponseProject.
     */
    private String rewardId;
    private ResponseRewardList.RewardItem selectedReward;
    private ProjectInfo projectInfo;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This guard matters because selecting a reward clears the field with setText("").
            // Without it, that empty text would overwrite the reward's amount. A non-empty typed
            // value takes over money and clears the adapter's highlighted reward; an emptied field
            // clears money unless a reward is selected.
            if (!TextUtils.isEmpty(s)) {
                money = s.toString();
                rewardAdapter.selectPosition(-1);
            } else if (selectedReward == null) {
                money = null;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private RewardAdapter.OnRewardSelectListener rewardClickListener = new RewardAdapter.OnRewardSelectListener() {
        @Override
        public void onSelect(ResponseRewardList.RewardItem selectedReward) {
            // selectedReward is assigned before setText("") so that the text watcher already sees
            // a selection and keeps the reward's amount in money instead of clearing it.
            PayDialog.this.selectedReward = selectedReward;
            if (selectedReward != null) {
                money = selectedReward.getMoney();
                moneyEdit.setText("");
            }
        }
    };

    public static PayDialog newInstance(ProjectInfo projectInfo, List<ResponseRewardList.RewardItem> rewardList) {
        Bundle bundle = new Bundle();
        PayDialog fragment = new PayDialog();
        bundle.putSerializable("project_info", projectInfo);
        // The list is cast to Serializable, so the caller must pass a serializable List
        // implementation such as ArrayList.
        bundle.putSerializable("reward_list", (Serializable) rewardList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A selected reward's own id takes precedence over the fallback. With nothing selected, the
     * fallback is still null if projectInfo was not a ResponseProject.
     */
    private String getRewardId() {
        if (selectedReward != null) {
            return selectedReward.getRealRewardId();
        } else {
            return rewardId;
        }
    }

    /**
     * Validates and normalizes money. A value that parses to at least 0.1 is reformatted with two
     * decimals under Locale.US so the separator is a dot: "12.5" becomes "12.50". Null or
     * non-numeric text throws inside the try and, like "0.05", falls through to the toast and
     * returns false.
     */
    private boolean checkMoney() {
        try {
            Float paymentAmount = Float.parseFloat(money);
            if (paymentAmount >= 0.1) {
                money = String.format(Locale.US, "%.02f", paymentAmount);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtils.showToast(getActivity(), getString(R.string.tips_support_money));
        return false;
    }

    /**
     * onClick calls this only after checkMoney succeeds. It then dismisses the dialog.
     */
    public void pay() {
        Navigator.openRewardPayment(getActivity(), money, getRewardId(), projectInfo);
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        payButton = (TextView) rootView.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);
        rewardRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        moneyEdit = (EditText) rootView.findViewById(R.id.et_money);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rewardRecyclerView.setLayoutManager(layoutManager);
        rewardAdapter = new RewardAdapter(getActivity(), rewardList);
        rewardAdapter.setListener(rewardClickListener);
        // The arguments' list is copied into rewardList, the same list object the adapter was
        // given, so notifying the adapter is enough to show it.
        if (getArguments() != null) {
            List<ResponseRewardList.RewardItem> data = (List<ResponseRewardList.RewardItem>) getArguments().getSerializable("reward_list");
            if (data != null) {
                rewardList.clear();
                rewardList.addAll(data);
                rewardAdapter.notifyDataSetChanged();
            }
        }

        int[] paymentMoneyArray = getResources().getIntArray(R.array.pay_money);
        payMoneyList.clear();
        if (paymentMoneyArray != null) {
            for (int amount : paymentMoneyArray) {
                payMoneyList.add(amount);
            }
        }

        rewardRecyclerView.setAdapter(rewardAdapter);

        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_other_money);
        otherMoneyCheck = (CheckableView) rootView.findViewById(R.id.check_more_money);
        otherMoneyCheck.setTextResources(R.string.check_other_money, R.string.check_other_money);
        otherMoneyCheck.setIconResources(0, 0);
        otherMoneyCheck.setTextColor(R.color.title_dialog_report);
        otherMoneyCheck.setChecked(true);

        moneyEdit.addTextChangedListener(textWatcher);
        moneyLayout.setVisibility(View.VISIBLE);

        if (getArguments() != null) {
            projectInfo = (ProjectInfo) getArguments().getSerializable("project_info");
        }
        // The fallback id is "-3" when isNeedNoRewaredId is true, otherwise an empty string.
        if (projectInfo instanceof ResponseProject) {
            boolean noRewardID = ((ResponseProject) projectInfo).isNeedNoRewaredId();
            rewardId = noRewardID ? "-3" : "";
        }

        // Runs last, after the reward listener, the text watcher and projectInfo are in place, so
        // a selection reported back through onSelect finds moneyEdit ready.
        rewardAdapter.selectPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                if (checkMoney()) {
                    pay();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_bottom_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_pay, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null) {
            // Stretches the window to the full screen width while keeping its current height, and
            // pins it to the bottom edge.
            getDialog().getWindow().setLayout(dm.widthPixels,getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    private CheckableView.OnCheckedChangeListener checkedListener = new CheckableView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean checked) {
            if (moneyLayout != null) {
                moneyLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        }
    };
}
