/*
 * Shows a bottom-anchored dialog with three linked wheels for picking a province, a city within it
 * and a district within that city, and reports the choice to an AddressListener. Defaults passed
 * through newInstance are read in onActivityCreated. The tree comes from
 * AddressData.defaultAddress(), or from a network request when that returns null, and the
 * request's raw data is also written to an internal file. updateProvinces, updateCities and
 * updateDistricts run as a cascade: each rebuilds the next wheel from the children of the item
 * selected above it, and onChanged restarts the cascade below whichever wheel moved. The selected*
 * fields hold the running choice that the OK button hands out.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.wellatro.app.wds.bean.response.AddressData;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.ui.adapter.SelectorWheelAdapter;
import com.wellatro.app.wds.ui.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for both buttons and as change listener for all three wheels, telling
 * them apart by view id or by wheel reference.
 */
public class AddressDialog extends BaseDialogFragment implements View.OnClickListener,
        OnWheelChangedListener {

    private View rootView;
    private LinearLayout loadingLayout;
    private TextView cancelButton, okButton, titleView;
    private WheelView provinceWheel, cityWheel, districtWheel;
    private AddressListener listener;

    /**
     * Running selection read by the OK button, where an empty string means nothing is chosen at
     * that level. After a cascade selectedId holds the chosen city's id, and it becomes the
     * district's id only when the district wheel itself moves.
     */
    private String selectedProvince, selectedCity, selectedDistrict, selectedId;
    /**
     * Names from the arguments, used to preselect each level by a case-insensitive name match.
     * They stay set after opening, so every rebuild of a lower wheel tries again to land on the
     * same name; switching province still preselects a city named defaultCity if the new province
     * has one.
     */
    private String defaultProvince, defaultCity, defaultCountry;

    /**
     * Backing lists of the three wheels. cityList and districtList are replaced by the children of
     * the current parent item, and the code allows them to be null.
     */
    private List<AddressData> provinceList = new ArrayList<>();
    private List<AddressData> cityList = new ArrayList<>();
    private List<AddressData> districtList = new ArrayList<>();

    private SelectorWheelAdapter provinceAdapter, cityAdapter, districtAdapter;

    /**
     * Binds the views and installs adapters over the still empty lists. It must run before any
     * update* method, since those use the wheel fields; onCreateView calls it before
     * onActivityCreated runs.
     */
    private void initViews(View rootView) {
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        okButton = (TextView) rootView.findViewById(R.id.tv_ok);
        provinceWheel = (WheelView) rootView.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) rootView.findViewById(R.id.wheel_city);
        districtWheel = (WheelView) rootView.findViewById(R.id.wheel_district);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);

        provinceAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), provinceList);
        cityAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), cityList);
        districtAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), districtList);

        provinceWheel.setViewAdapter(provinceAdapter);
        cityWheel.setViewAdapter(cityAdapter);
        districtWheel.setViewAdapter(districtAdapter);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the district wheel from the city at the city wheel's current position. The wheel
     * first gets an empty adapter and the city, district and id are cleared, so an out-of-range
     * position or a null city leaves an empty district wheel and no city selected.
     */
    private void updateDistricts() {
        int currentPos = cityWheel.getCurrentItem(), defPos = 0;
        districtList = new ArrayList<>();
        districtAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), districtList);
        districtWheel.setViewAdapter(districtAdapter);
        selectedCity = "";
        selectedDistrict = "";
        selectedId = "";

        if (cityList == null || currentPos >= cityList.size()) return;
        AddressData district = cityList.get(currentPos);
        if (district == null) return;
        selectedCity = district.getName();
        selectedId = district.getId();
        // The city's children become the district list. A fresh adapter is built because each
        // adapter is constructed over one particular list object.
        districtList = district.getList();
        districtAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), districtList);
        districtWheel.setViewAdapter(districtAdapter);
        if (districtList != null && districtList.size() > 0) {
            // Example: with defaultCountry "b" and districts [A, B, C], the match at index 1 sets
            // defPos to 1. With no match defPos stays 0 and the first district is chosen.
            if (!TextUtils.isEmpty(defaultCountry)) {
                for (int i = 0; i < districtList.size(); i++) {
                    if (districtList.get(i) != null
                            && defaultCountry.equalsIgnoreCase(districtList.get(i).getName())) {
                        defPos = i;
                        break;
                    }
                }
            }
            selectedDistrict = districtList.get(defPos).getName();
        }
        // Also runs when the list is empty, which puts the wheel back at position 0.
        districtWheel.setCurrentItem(defPos);
    }

    /**
     * Rebuilds the city wheel from the province at the province wheel's position, preselects
     * defaultCity, then calls updateDistricts so the district wheel follows the city. All four
     * selection fields are cleared first, so a missing province leaves every level empty.
     */
    private void updateCities() {
        int currentPos = provinceWheel.getCurrentItem(), defPos = 0;
        cityList = new ArrayList<>();
        selectedProvince = "";
        selectedCity = "";
        selectedDistrict = "";
        selectedId = "";
        cityAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), cityList);
        cityWheel.setViewAdapter(cityAdapter);
        if (provinceList != null && currentPos < provinceList.size()) {
            AddressData province = provinceList.get(currentPos);
            if (province != null) {
                selectedProvince = province.getName();
                cityList = province.getList();
                if (cityList != null && cityList.size() > 0) {
                    if (!TextUtils.isEmpty(defaultCity)) {
                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i) != null
                                    && defaultCity.equalsIgnoreCase(cityList.get(i).getName())) {
                                defPos = i;
                                break;
                            }
                        }
                    }
                    // The name and id set here are set again by updateDistricts from the city at
                    // the wheel's position.
                    selectedCity = cityList.get(defPos).getName();
                    selectedId = cityList.get(defPos).getId();
                }
                cityAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), cityList);
                cityWheel.setViewAdapter(cityAdapter);
                cityWheel.setCurrentItem(defPos);
            }
        }
        // Called on every path, including the empty one, so a district list from the previous
        // province never outlives a province change.
        updateDistricts();
    }

    /**
     * Starts the cascade after provinceList is replaced. It picks the position of defaultProvince
     * (or 0), sets the province wheel there and lets updateCities and updateDistricts fill the
     * lower wheels. An empty or null provinceList still gets an adapter and position 0.
     */
    private void updateProvinces() {
        int defPos = 0;
        if (provinceList != null && provinceList.size() > 0) {
            if (!TextUtils.isEmpty(defaultProvince)) {
                for (int i = 0; i < provinceList.size(); i++) {
                    if (provinceList.get(i) != null
                            && defaultProvince.equalsIgnoreCase(provinceList.get(i).getName())) {
                        defPos = i;
                        break;
                    }
                }
            }
            selectedProvince = provinceList.get(defPos).getName();
        }
        provinceAdapter = new SelectorWheelAdapter<AddressData>(getActivity(), provinceList);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(defPos);
        selectedCity = "";
        selectedDistrict = "";
        selectedId = "";
        updateCities();
    }

    /**
     * Requests the address tree when no local copy is available, showing the loading layout once
     * the request has been issued.
     */
    private void loadAddressData() {
        API_ACCOUNT.main_address_data(this, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(BaseInfo response) {
                loadingLayout.setVisibility(View.GONE);
                // Only a successful response changes the lists; otherwise the wheels keep their
                // current content and only the loading layout is hidden.
                if (response.isSuccess()) {
                    if (response.getData() != null) {
                        // The raw data is written under AddressData.TAG before parsing, and only
                        // when the response carries data.
                        InternalFileUtils.writeFile(AddressData.TAG, response.getData(), getActivity());
                    }
                    provinceList = AddressData.parse(response.getData());
                    updateProvinces();
                }
            }
        });
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts the cascade below the wheel that moved. A province change rebuilds cities and
     * districts, and a city change rebuilds districts. A district change only refreshes
     * selectedDistrict and selectedId from newValue, clearing them first so that an out-of-range
     * index leaves them empty.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            selectedDistrict = "";
            selectedId = "";
            if (districtList != null && newValue < districtList.size()) {
                AddressData district = districtList.get(newValue);
                if (district != null) {
                    selectedDistrict = district.getName();
                    selectedId = district.getId();
                }
            }
        }
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after onCreateView, so the views already exist. The defaults are read before any list
     * is built, so the first cascade can preselect them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            defaultProvince = getArguments().getString("province");
            defaultCity = getArguments().getString("city");
            defaultCountry = getArguments().getString("country");
        }
        // A non-null local tree is used at once and the loading layout hidden; only a null result
        // triggers the network request.
        provinceList = AddressData.defaultAddress();
        if (provinceList != null) {
            updateProvinces();
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadAddressData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // Reports province, city and district in that order, then the id, and the district
            // goes to the parameter named country. The dialog is dismissed whether or not a
            // listener is set.
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onAddressSelected(selectedProvince, selectedCity, selectedDistrict);
                    listener.onIdSelected(selectedId);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_bottom_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_choose_address_wheel, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Stretches the dialog window to the display's full pixel width, keeps its current height and
     * anchors it to the bottom of the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Packs the three default names into the arguments under the keys that onActivityCreated reads
     * back. The listener is not part of the bundle and has to be set with setListener.
     */
    public static AddressDialog newInstance(String province, String city, String country) {
        Bundle bundle = new Bundle();
        bundle.putString("province", province);
        bundle.putString("city", city);
        bundle.putString("country", country);
        AddressDialog dialog = new AddressDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Both callbacks fire together when OK is tapped, with empty strings for levels that had
     * nothing to select.
     */
    public interface AddressListener {
        void onIdSelected(String id);

        void onAddressSelected(String province, String city, String country);
    }
}
