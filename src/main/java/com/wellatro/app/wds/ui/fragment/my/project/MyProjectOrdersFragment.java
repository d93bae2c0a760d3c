/*
 * Lists, ten at a time, the orders placed for one project, read from user/order_list, under a
 * header that shows the project's name. initView inflates the header, initData binds the adapter,
 * the paging callback and the header to the list, and initListener reads the project from the
 * arguments and starts the first load. Because these steps use each other's views, initView has to
 * run before the other two. Load-more and refresh both go through loadOrders, which uses the
 * inherited loadState as the page counter and advances it only after a full page.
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
import com.wellatro.app.wds.bean.response.ResponseProductOrderList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.adapter.order.ProjectMyOrderDetailAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.HeaderViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心 已支持 项目订单 列表 Fragment
 */
public class MyProjectOrdersFragment extends BaseFragment {

    private PagingRecyclerView pagingView;
    private RecyclerView recyclerView;
    private ProjectMyOrderDetailAdapter adapter;
    private CommonToolbar toolbar;
    /**
     * Inflated without a parent, then attached to the list through HeaderViewUtils in initData.
     */
    private View headerView;

    private TextView tvProjectName;

    private ProjectInfo projectInfo;
    private List<ResponseProductOrderList.ProductOrder> orderList = new ArrayList<>();


    /**
     * Initialized at construction, so it is non-null when initData registers it with the paging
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

    /**
     * Falls back to an empty id when no project was passed, so the request is still sent, with an
     * empty pro_id.
     */
    private String getProjectId() {
        return projectInfo != null ? projectInfo.getProjectId() : "";
    }

    /**
     * load orders of certain user
     */
    private void loadOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pro_id", getProjectId());

        // Item offset equal to loadState times page_rows; for example, loadState 3 asks for items
        // starting at 30.
        params.put("page_index", loadState * 10 + "");
        params.put("page_rows", "10");

        sendRequest("user/order_list", params, new VolleyListener() {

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
                // Runs first on every response, stopping the spinner and disabling more. Only a
                // full page below turns more back on, so any failed or short load leaves paging
                // off.
                finishLoading();

                if (!info.isSuccess()) {
                    DialogUtils.getInstance().showMessage(getActivity(), info.getMessage());
                } else {
                    List<ResponseProductOrderList.ProductOrder> list = ResponseProductOrderList.parse(info.getData());
                    if (list != null) {
                        // Clears only when isLoadStateIdle() is true, so a refresh replaces the
                        // orders while a load-more appends to them.
                        if (isLoadStateIdle()) {
                            orderList.clear();
                        }
                        orderList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                    // Fewer than 10 rows means the last page. Exactly 10 rows advances loadState
                    // by one, giving the next offset.
                    if (list == null || list.size() < 10) {
                        pagingView.setHasMore(false, isLoadStateIdle());
                    } else {
                        pagingView.setHasMore(true, isLoadStateIdle());
                        loadState++;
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
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.my_orders_project_header, null);
        tvProjectName = (TextView) headerView.findViewById(R.id.tv_project_name);

    }

    @Override
    protected void initData() {

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingView.setLayoutManager(layoutManager);

        //List
        adapter = new ProjectMyOrderDetailAdapter(getActivity(), orderList);
        adapter.setType(ProjectMyOrderDetailAdapter.Type.TYPE_MY_ORDER);
        pagingView.setAdapter(adapter);
        pagingView.setCallback(pagingCallback);
        // The header goes onto the inner RecyclerView only after the adapter has been set on the
        // paging view.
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
            // The argument must be a ProjectInfo. If it is missing, projectInfo stays null, the
            // name stays blank and pro_id is sent empty.
            projectInfo = (ProjectInfo) getArguments().getSerializable("project_info");
        }
        if (projectInfo != null) {
            tvProjectName.setText(projectInfo.getProjectName());
        }

        resetLoadState();
        loadOrders();
        // The spinner is turned on after the request is issued; the response handlers turn it off.
        pagingView.setRefreshing(true);
    }
}
