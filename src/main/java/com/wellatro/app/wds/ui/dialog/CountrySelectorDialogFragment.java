/*
 * Offers a bottom-docked wheel picker over a fixed country list built from two parallel string
 * resources and reports the chosen country to a listener. show() puts the preselected country in
 * the arguments, and onActivityCreated reads it and calls loadCountries. loadCountries builds the
 * list synchronously, then updateSelection positions the wheel and sets selectedCountry. Scrolling
 * updates selectedCountry through onChanged, and OK passes it on.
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

import com.wellatro.app.address.wheel.OnWheelChangedListener;
import com.wellatro.app.address.wheel.WheelView;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.CountryInfo;
import com.wellatro.app.wds.ui.adapter.SelectorWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectorDialogFragment extends BaseDialogFragment implements View.OnClickListener, OnWheelChangedListener {

    private View rootView;
    private TextView cancelView, titleView, okView;
    private TextView emptyView;
    private LinearLayout loadingView;
    private WheelView wheelView;
    private CountryInfo selectedCountry;
    private CountryInfo defaultCountry;
    private String cityName;

    private SelectorWheelAdapter countryAdapter;
    /**
     * The same list object is cleared and refilled by loadCountries, so it never holds duplicates
     * across repeated calls.
     */
    private List<CountryInfo> countries = new ArrayList<>();
    private OnCountrySelectedListener listener;

    /**
     * Serializes countryInfo into the arguments under default_title; the listener lives only in a
     * field of the new instance.
     */
    public static void show(FragmentManager fragmentManager, CountryInfo countryInfo, OnCountrySelectedListener listener) {
        Bundle bundle = new Bundle();
        CountrySelectorDialogFragment bankSelectorDialogFragment = new CountrySelectorDialogFragment();
        bundle.putSerializable("default_title",countryInfo);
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
        countryAdapter = new SelectorWheelAdapter(getActivity(), countries);
        // init wheelview
        wheelView.setViewAdapter(countryAdapter);
        wheelView.addChangingListener(this);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        emptyView.setVisibility(View.GONE);
    }

    private void loadCountries() {
        // Entry i of the code array pairs with entry i of the name array; the name array needs at
        // least as many entries as the code array, or indexing it throws.
        String codes[] = getResources().getStringArray(R.array.arr_country_code);
        String names[] = getResources().getStringArray(R.array.arr_country_name);
        countries.clear();
        for (int i = 0; i < codes.length; i++) {
            CountryInfo countryInfo = new CountryInfo();
            countryInfo.setCode(codes[i]);
            countryInfo.setCountry(names[i]);
            countries.add(countryInfo);
        }
        updateSelection();
    }

    /**
     * Chooses the first country whose key matches the default key ignoring case, else index 0;
     * with keys [x, Y, z] and a default key of y the wheel lands on index 1. Empty resources leave
     * selectedCountry null and show the empty view.
     */
    private void updateSelection() {
        int indexTmp = 0;
        if (countries != null && countries.size() > 0) {
            if (null != defaultCountry && defaultCountry.getKey()!=null) {
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i) != null && defaultCountry.getKey().equalsIgnoreCase(countries.get(i).getKey())) {
                        indexTmp = i;
                        break;
                    }
                }
            }

            selectedCountry = countries.get(indexTmp);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // set current item
        countryAdapter = new SelectorWheelAdapter(getActivity(), countries);
        wheelView.setViewAdapter(countryAdapter);
        wheelView.setCurrentItem(indexTmp);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelView) {
            // Guarding against positions beyond the list keeps get() in range.
            if (countries != null && newValue < countries.size()) {
                selectedCountry = countries.get(newValue);
            }
        }
    }

    public void setListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText("");

        if (getArguments() != null) {
            cityName = getArguments().getString("city_name");
            // Read before loadCountries runs, since updateSelection needs it to place the wheel.
            defaultCountry  = (CountryInfo) getArguments().getSerializable("default_title");
        }

        loadCountries();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Unlike the bank picker, selectedCountry is passed even when null, which happens
                // only if the resource arrays were empty.
                if (listener != null) {
                    listener.onSelected(selectedCountry);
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
        rootView = inflater.inflate(R.layout.dialog_single_selector, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null) {
            // Full screen width, unchanged height, docked at the bottom; skipped when there is no
            // dialog window.
            getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public interface OnCountrySelectedListener {
        /**
         * Called with the country under the wheel when OK is tapped.
         */
        public void onSelected(CountryInfo countryInfo);
    }
}
