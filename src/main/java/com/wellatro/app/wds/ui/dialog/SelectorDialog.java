/*
 * Shows a bottom-anchored single-wheel dialog for choosing one SelectorItem, with options loaded
 * either from a named API or from an asset file. showApi and showLocal record the source in the
 * arguments, and onActivityCreated reads it back. For an API it first tries the list cached in
 * CacheData under the API name and goes to the network only when that list is missing or empty,
 * saving any parsed result back to the cache. Every path ends in updateSelection, which rebuilds
 * the wheel and preselects the item whose key matches the default. onChanged keeps selectedItem in
 * step with the wheel, and the OK button passes it to the SelectorListener.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import com.wellatro.app.wds.bean.CacheData;
import com.wellatro.app.wds.bean.selector.CommonSelectItem;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.model.utils.AssetReader;
import com.wellatro.app.wds.ui.adapter.SelectorWheelAdapter;
import com.wellatro.app.wds.ui.dialog.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectorDialog extends BaseDialogFragment implements View.OnClickListener,
        OnWheelChangedListener {

    private View rootView;
    private LinearLayout loadingLayout;
    private TextView cancelButton, okButton, titleView, emptyView;
    private WheelView wheelView;
    private SelectorListener listener;

    private SelectorItem selectedItem;
    private SelectorItem defaultItem;
    /**
     * The wildcard type lets lists parsed from either source, and raw lists from the cache, be
     * assigned here. The list is replaced as a whole and never added to.
     */
    private List<? extends SelectorItem> items = new ArrayList<>();
    private SelectorWheelAdapter adapter;
    /**
     * Set from the arguments written by the static show methods. Without arguments it stays null,
     * and onActivityCreated then takes the local branch.
     */
    private DataSource dataSource;
    /**
     * Only the field that matches dataSource is written to the arguments; the other reads back as
     * null.
     */
    private String assetPath, apiName;

    /**
     * Positions outside the list are ignored, so an index past the end keeps the previous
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

    public void setListener(SelectorListener listener) {
        this.listener = listener;
    }

    /**
     * Installs an adapter over the initial empty list so the wheel is usable before any data
     * arrives. It runs from onCreateView, before onActivityCreated uses the views.
     */
    private void initViews(View rootView) {
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        okButton = (TextView) rootView.findViewById(R.id.tv_ok);
        wheelView = (WheelView) rootView.findViewById(R.id.wheelView);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);

        adapter = new SelectorWheelAdapter<>(getActivity(), items);
        wheelView.setViewAdapter(adapter);
        wheelView.addChangingListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Preselects by key, ignoring case: a default key "M" against keys [f, m] gives index 1, and
     * no match gives 0. A null or empty list shows the empty view and leaves selectedItem
     * unchanged. A fresh adapter is built because items was replaced.
     */
    private void updateSelection() {
        int defPos = 0;
        if (items != null && items.size() > 0) {
            if (defaultItem != null && defaultItem.getKey() != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) != null
                            && defaultItem.getKey().equalsIgnoreCase(items.get(i).getKey())) {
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
        adapter = new SelectorWheelAdapter<>(getActivity(), items);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(defPos);
    }

    /**
     * Fetches the list for apiName. Successful non-null results are stored with
     * CacheData.saveSelectorList, so a later dialog for the same API can skip the request. A
     * failure only hides the loading layout.
     */
    private void loadSelectors() {
        API_ACCOUNT.get_selector_list(this, apiName, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(BaseInfo response) {
                loadingLayout.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    items = CommonSelectItem.parse(response.getData());
                    if (items != null) {
                        CacheData.saveSelectorList(apiName, items);
                    }
                    updateSelection();
                }
            }
        });
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens with options from the API named apiName. The default is matched by key, and the
     * listener is set on the instance rather than stored in the arguments.
     */
    public static void showApi(FragmentManager fragmentManager, String apiName,
                               SelectorItem defaultItem, SelectorListener listener) {
        Bundle bundle = new Bundle();
        SelectorDialog selectorDialog = new SelectorDialog();
        bundle.putSerializable("data_source", DataSource.TYPE_API);
        bundle.putString("api_name", apiName);
        bundle.putSerializable("default_title", defaultItem);
        selectorDialog.setArguments(bundle);
        selectorDialog.setListener(listener);
        selectorDialog.show(fragmentManager, "");
    }

    /**
     * Opens with options parsed from the asset at assetPath, with the same default and listener
     * handling as showApi.
     */
    public static void showLocal(FragmentManager fragmentManager, String assetPath,
                                 SelectorItem defaultItem, SelectorListener listener) {
        Bundle bundle = new Bundle();
        SelectorDialog selectorDialog = new SelectorDialog();
        bundle.putString("asset_path", assetPath);
        bundle.putSerializable("data_source", DataSource.TYPE_LOCAL);
        bundle.putSerializable("default_title", defaultItem);
        selectorDialog.setArguments(bundle);
        selectorDialog.setListener(listener);
        selectorDialog.show(fragmentManager, "");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView.setText("");
        if (getArguments() != null) {
            dataSource = (DataSource) getArguments().getSerializable("data_source");
            defaultItem = (SelectorItem) getArguments().getSerializable("default_title");
            apiName = getArguments().getString("api_name");
            assetPath = getArguments().getString("asset_path");
        }

        // A cached list counts only if it has at least one item, so an empty cache entry still
        // triggers a request.
        if (dataSource == DataSource.TYPE_API) {
            List tempItems = CacheData.getSelectorList(apiName);
            if (tempItems != null && tempItems.size() > 0) {
                items = tempItems;
                updateSelection();
                loadingLayout.setVisibility(View.GONE);
            } else {
                loadSelectors();
            }
        } else {
            // An empty or null path skips parsing, so items stays the initial empty list and
            // updateSelection shows the empty view.
            if (!TextUtils.isEmpty(assetPath)) {
                items = CommonSelectItem.parse(AssetReader.readAssetFile(getActivity(), assetPath));
            }
            updateSelection();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // selectedItem may still be null when the list was empty; the listener gets it anyway
            // and the dialog then closes.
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
     * Widens the window to the display's full pixel width at its current height and anchors it to
     * the bottom of the screen.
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

    public interface SelectorListener {
        void onSelected(SelectorItem item);
    }

    /**
     * Stored in the arguments with putSerializable, which works because every Java enum is
     * Serializable.
     */
    private enum DataSource {
        TYPE_LOCAL, TYPE_API
    }
}
