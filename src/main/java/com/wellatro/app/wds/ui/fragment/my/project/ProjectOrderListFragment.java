/*
 * Shows all orders placed on one of the user's own projects, ten per page from product/order_list.
 * A header holds the project name, the number of supporters and the total amount. Each response
 * carries both the summary figures and one page of orders, so every load, load-more pages
 * included, rewrites the header totals before merging the orders into orderList. initView inflates
 * the header, initData wires the adapter, paging callback and header into the list, and
 * initListener reads the project and starts the first load. The inherited loadState supplies the
 * page offset and advances only when a full page arrives.
 */
package com.wellatro.app.wds.ui.fragment.my.project;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.project.ProjectCreateDetailsInfo;
import com.wellatro.app.wds.bean.response.ResponseProductOrderList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.adapter.project.created.ProjectCreatedDetailAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.HeaderViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * created order list for project list
 */
public class ProjectOrderListFragment extends BaseFragment {

    private PagingRecyclerView pagingView;
    private RecyclerView recyclerView;
    private ProjectCreatedDetailAdapter adapter;
    private CommonToolbar toolbar;
    private View headerView;

    private TextView tvProjectName;
    private ProjectInfo projectInfo;
    /**
     * The supporter count and the money total are filled from each response, not from the
     * arguments.
     */
    private TextView tvSupportNum;
    private TextView tvSupportMoney;

    /**
     * Shared with the adapter; loads change it in place and then notify the adapter.
     */
    private List<ResponseProductOrderList.ProductOrder> orderList = new ArrayList<>();


    private String getProjectId() {
        // An absent project yields an empty id, which is still sent as pro_id.
        return projectInfo != null ? projectInfo.getProjectId() : "";
    }

    /**
     * load one page of orders of the project
     */
    private void loadOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pro_id", getProjectId());
        // Offset in items; for example, loadState 1 sends 10.
        params.put("page_index", loadState * 10 + "");
        params.put("page_rows", "10");

        sendRequest("product/order_list", params, new VolleyListener() {
            private void finishLoading() {
                pagingView.setRefreshing(false);
                pagingView.setHasMore(false, isLoadStateIdle());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                // Stops the spinner and disables more before anything else. Only a full page of
                // orders turns more back on.
                finishLoading();

                if (!info.isSuccess()) {
                    DialogUtils.getInstance().showMessage(getActivity(), info.getMessage());
                } else {
                    // A null parse result skips every update, leaving the header and the list as
                    // they were and paging off.
                    ProjectCreateDetailsInfo projectCreateDetailsInfo = ProjectCreateDetailsInfo.parseObject(info.getData());
                    if (projectCreateDetailsInfo != null) {

                        tvSupportNum.setText(projectCreateDetailsInfo.getPay_amount());
                        // The total is inserted into the format_money string resource rather than
                        // shown raw.
                        tvSupportMoney.setText(getString(R.string.format_money, projectCreateDetailsInfo.getAll_amount()));


                        List<ResponseProductOrderList.ProductOrder> list = projectCreateDetailsInfo.getOrder_list();
                        if (list != null) {
                            // The list is replaced on a load made while isLoadStateIdle() is true
                            // and appended otherwise, so pull-to-refresh does not repeat rows.
                            if (isLoadStateIdle()) {
                                orderList.clear();
                            }
                            orderList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }

                        // Example: 10 orders turn more on and move loadState from 0 to 1. Four
                        // orders, or no order list at all, end paging without moving loadState.
                        if (list == null || list.size() < 10) {
                            pagingView.setHasMore(false, isLoadStateIdle());
                        } else {
                            pagingView.setHasMore(true, isLoadStateIdle());
                            loadState++;
                        }


                    }
                }
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        pagingView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingView.getRecyclerView();

        //header
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_project_order, null);
        tvProjectName = (TextView) headerView.findViewById(R.id.tv_project_name);
        tvSupportNum = (TextView) headerView.findViewById(R.id.support_num);
        tvSupportMoney = (TextView) headerView.findViewById(R.id.support_money);
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingView.setLayoutManager(layoutManager);

        //List
        adapter = new ProjectCreatedDetailAdapter(getActivity(), orderList);
        adapter.setOrderType(ProjectCreatedDetailAdapter.Type.TYPE_ALL_ORDER);
        pagingView.setAdapter(adapter);
        pagingView.setCallback(pagingCallback);
        // The header attaches to the inner RecyclerView once the adapter is in place.
        HeaderViewUtils.addHeaderView(recyclerView, headerView);
    }

    @Override
    protected void initListener() {
        if (toolbar != null) {
            toolbar.setFragment(this);
            toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            toolbar.setTitle(getString(R.string.support_details));
        }

        if (getArguments() != null) {
            // A missing argument leaves projectInfo null; the name then stays blank and pro_id is
            // sent empty.
            projectInfo = (ProjectInfo) getArguments().getSerializable("project_info");
        }
        if (projectInfo != null) {
            tvProjectName.setText(projectInfo.getProjectName());
        }

        resetLoadState();
        loadOrders();
        pagingView.setRefreshing(true);
    }

    /**
     * Initialized at construction, so it already exists when initData passes it to the paging
     * view.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onLoadMore(int position) {
            loadOrders();
        }

        @Override
        public void onRefresh() {
            resetLoadState();
            loadOrders();
        }
    };


}
