/*
 * Shows a bottom-docked wheel picker of banks fetched from the server and hands the chosen one to
 * a caller-supplied listener. show() packs the preselected item into the arguments. onCreateView
 * wires the views around an initially empty list, then onActivityCreated reads the default and
 * starts loadBanks. Each response path ends in updateSelection, which rebuilds the wheel adapter,
 * moves the wheel to the default's index and fills selectedBank. Wheel scrolls keep selectedBank
 * in step through onChanged, and the OK button passes it to the listener before dismissing.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.address.wheel.OnWheelChangedListener;
import com.wellatro.app.address.wheel.WheelView;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseBankList;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.ui.adapter.SelectorWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class BankSelectorDialogFragment extends BaseDialogFragment implements View.OnClickListener, OnWheelChangedListener {

    private View rootView;
    private TextView cancelView, titleView, okView;
    private TextView emptyView;
    private LinearLayout loadingView;
    private WheelView wheelView;
    /**
     * Null until updateSelection sees a non-empty list; after that it follows the wheel and is
     * what OK delivers.
     */
    private SelectorItem selectedBank;
    private SelectorItem defaultBank;
    private String cityName;

    private SelectorWheelAdapter bankAdapter;
    /**
     * Starts empty so initViews has a list to build its first adapter on; a successful load
     * replaces this field with the parsed list rather than filling this instance.
     */
    private List<ResponseBankList.BankInfo> banks = new ArrayList<>();
    private OnBankSelectedListener listener;

    /**
     * The preselected item travels in the arguments under default_title, while the listener is set
     * straight on the new instance.
     */
    public static void show(FragmentManager fragmentManager, SelectorItem bankTitle, OnBankSelectedListener listener) {
        Bundle bundle = new Bundle();
        BankSelectorDialogFragment bankSelectorDialogFragment = new BankSelectorDialogFragment();
        bundle.putSerializable("default_title",bankTitle);
        bankSelectorDialogFragment.setArguments(bundle);
        bankSelectorDialogFragment.setListener(listener);
        bankSelectorDialogFragment.show(fragmentManager, "");
    }

    private void initViews(View view) {
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        okView = (TextView) view.findViewById(R.id.tv_ok);

        wheelView = (WheelView) view.findViewById(R.id.wheelView);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        loadingView = (LinearLayout) view.findViewById(R.id.ll_loading);

        // init adapter
        bankAdapter = new SelectorWheelAdapter(getActivity(), banks);
        // init wheelview
        wheelView.setViewAdapter(bankAdapter);
        wheelView.addChangingListener(this);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        emptyView.setVisibility(View.GONE);
    }

    /**
     * Picks the index of the first bank whose key equals the default's key ignoring case, or 0
     * when there is no default or no match; e.g. keys [a1, B2, c3] with default key b2 give index
     * 1. An empty or null list shows the empty view and leaves selectedBank untouched.
     */
    private void updateSelection() {
        int indexTmp = 0;

        if (banks != null && banks.size() > 0) {
            if (null != defaultBank && defaultBank.getKey()!=null) {
                for (int i = 0; i < banks.size(); i++) {
                    if (banks.get(i) != null && defaultBank.getKey().equalsIgnoreCase(banks.get(i).getKey())) {
                        indexTmp = i;
                        break;
                    }
                }
            }

            selectedBank = banks.get(indexTmp);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // set current item
        bankAdapter = new SelectorWheelAdapter(getActivity(), banks);
        wheelView.setViewAdapter(bankAdapter);
        wheelView.setCurrentItem(indexTmp);
    }

    /**
     * The spinner is made visible after the request is issued; both callbacks hide it again, and
     * only a successful response changes banks.
     */
    private void loadBanks() {
        API_ACCOUNT.product_withdraw_bank_list(this, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(BaseInfo response) {
                loadingView.setVisibility(View.GONE);
                // An unsuccessful response leaves the wheel on its previous contents, or shows the
                // empty view if nothing loaded yet.
                if (!response.isSuccess()) {
                    updateSelection();
                    return;
                }

                banks = ResponseBankList.parse(response.getData());
                if (banks != null) {
                }

                updateSelection();
            }
        });
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelView) {
            // Positions past the end of the list are ignored, which keeps get() within range.
            if (banks != null && newValue < banks.size()) {
                selectedBank = banks.get(newValue);
            }
        }
    }

    public void setListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText("");

        // defaultBank must be read before loadBanks, because updateSelection matches against it.
        if (getArguments() != null) {
            cityName = getArguments().getString("city_name");
            defaultBank  = (SelectorItem) getArguments().getSerializable("default_title");
        }

        loadBanks();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Nothing is handed back when no bank was ever loaded.
                if (listener != null && selectedBank != null) {
                    listener.onSelected(selectedBank);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_bottom_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog window supplies the container.
        rootView = inflater.inflate(R.layout.dialog_single_selector, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is stretched to the full screen width, keeps its current height and is pinned
        // to the bottom edge. getDialog() is null when the fragment is not shown as a dialog,
        // hence the check.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null) {
            getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Receives the bank under the wheel when OK is pressed; not called if no bank was ever
     * selected.
     */
    public interface OnBankSelectedListener {
        public void onSelected(SelectorItem bankInfo);
    }
}
