/*
 * Shows a bottom-anchored single-wheel dialog listing hospitals fetched for a city, and returns
 * the picked HospitalItem to a HospitalListener. showDialog packs the city name and a default item
 * into the arguments. onActivityCreated reads them and always starts a network request; a
 * successful response replaces the item list and goes through updateSelection, which rebuilds the
 * wheel and preselects the default. onChanged keeps selectedItem in step with the wheel, and the
 * OK button hands it to the listener.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.wellatro.app.wds.bean.response.ResponseHospitalList;
import com.wellatro.app.wds.bean.response.ResponseHospitalList.HospitalItem;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.ui.adapter.SelectorWheelAdapter;
import com.wellatro.app.wds.ui.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class HospitalDialog extends BaseDialogFragment implements View.OnClickListener,
        OnWheelChangedListener {

    private View rootView;
    private LinearLayout loadingLayout;
    private TextView cancelButton, okButton, titleView, emptyView;
    private WheelView wheelView;
    private HospitalListener listener;

    /**
     * The item chosen on the wheel or preselected by updateSelection. It stays null until a
     * non-empty list arrives.
     */
    private HospitalItem selectedItem;
    /**
     * Matched against the loaded items by id, ignoring case.
     */
    private HospitalItem defaultItem;
    private String cityName;
    private List<HospitalItem> items = new ArrayList<HospitalItem>();
    private SelectorWheelAdapter adapter;

    /**
     * Installs an adapter over the initially empty list and hides the empty view, so only the
     * loading layout shows until the request answers.
     */
    private void initViews(View rootView) {
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        okButton = (TextView) rootView.findViewById(R.id.tv_ok);
        wheelView = (WheelView) rootView.findViewById(R.id.wheelView);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);

        adapter = new SelectorWheelAdapter<HospitalItem>(getActivity(), items);
        wheelView.setViewAdapter(adapter);
        wheelView.addChangingListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Picks the index of the item whose id equals defaultItem's id ignoring case, or 0 when there
     * is none; a default id "h2" against ids [H1, H2] gives index 1. An empty or null list shows
     * the empty view and leaves selectedItem unchanged. The wheel gets a fresh adapter because the
     * parse replaced the list object.
     */
    private void updateSelection() {
        int defPos = 0;
        if (items != null && items.size() > 0) {
            if (defaultItem != null && defaultItem.getId() != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null
                            && defaultItem.getId().equalsIgnoreCase(items.get(i).getId())) {
                        defPos = i;
                        break;
                    }
                }
            }
            selectedItem = items.get(defPos);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new SelectorWheelAdapter<HospitalItem>(getActivity(), items);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(defPos);
    }

    /**
     * Sends the city name with the hospital-list request and shows the loading layout, which both
     * callbacks hide again. Only a successful response replaces items and rebuilds the wheel.
     */
    private void loadHospitals() {
        API_ACCOUNT.main_hospital_list(this, cityName, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(BaseInfo response) {
                loadingLayout.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    items = ResponseHospitalList.parse(response.getData());
                    if (items != null) {
                    }
                    updateSelection();
                }
            }
        });
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds, configures and shows the dialog in one call. The default is stored under
     * "default_title" and later cast to HospitalItem, so it must be a HospitalItem at runtime. The
     * listener is held only in a field, not in the arguments.
     */
    public static void showDialog(FragmentManager fragmentManager,
                              String cityName,
                              SelectorItem defaultItem,
                              HospitalListener listener) {
        Bundle bundle = new Bundle();
        HospitalDialog selectorDialog = new HospitalDialog();
        bundle.putString("city_name", cityName);
        bundle.putSerializable("default_title", defaultItem);
        selectorDialog.setArguments(bundle);
        selectorDialog.setListener(listener);
        selectorDialog.show(fragmentManager, "");
    }

    /**
     * Positions outside the list are ignored, so an index past the end never overwrites the
     * selection.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelView) {
            if (items != null && newValue < items.size()) {
                selectedItem = items.get(newValue);
            }
        }
    }

    public void setListener(HospitalListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the title and reads the arguments before loading, since the request needs cityName.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText("");
        if (getArguments() != null) {
            cityName = getArguments().getString("city_name");
            defaultItem = (HospitalItem) getArguments().getSerializable("default_title");
        }
        loadHospitals();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // The listener receives null if no non-empty list has arrived, and the dialog closes
            // either way.
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onSelected(selectedItem);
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
        rootView = inflater.inflate(R.layout.dialog_single_selector, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Gives the window the display's full pixel width at its current height, anchored to the
     * bottom of the screen.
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

    public interface HospitalListener {
        void onSelected(HospitalItem selectedItem);
    }
}
