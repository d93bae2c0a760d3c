/*
 * Shows a caller-supplied list of zones in a single-column RecyclerView and passes selection
 * events to a caller-supplied listener. setZoneList and setAdapterListener must run before
 * initData, because initData builds the ZoneAdapter from whatever the two fields hold at that
 * moment; replacing the zone list field afterwards does not change the list object the adapter
 * already received.
 */
package com.wellatro.app.wds.ui.fragment.address;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ZoneInfo;
import com.wellatro.app.wds.ui.adapter.ZoneAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

import java.util.List;

public class FragmentAddressProvince extends BaseFragment {

    public enum Type {
        TYPE_PROVINCE,TYPE_CITY,TYPE_COUNTRY
    }

    private List<ZoneInfo> zoneList;
    private ZoneAdapter.OnZoneSelectListener adapterListener;
    private ZoneAdapter adapter;
    private RecyclerView recyclerView;

    public void setZoneList(List<ZoneInfo> zoneList) {
        this.zoneList = zoneList;
    }

    public void setAdapterListener(ZoneAdapter.OnZoneSelectListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ZoneAdapter(getActivity(), zoneList);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_list;
    }
}
