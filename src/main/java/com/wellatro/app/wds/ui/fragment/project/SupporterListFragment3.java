/*
 * Lists a project's backers in a single-column paged list under a supporters toolbar. The project
 * id comes from the project_id argument. initListener and pull-to-refresh reset paging and load
 * the first page, while load-more fetches the next page. Each request asks for ten rows at offset
 * loadState times ten, and loadState advances only when a full page arrives.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseProductBackerList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.adapter.project.ProductSupporterAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupporterListFragment3 extends BaseFragment {

    private CommonToolbar toolbar;

    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;

    private List<ResponseProductBackerList.ProductBacker> backerList = new ArrayList<>();
    private ProductSupporterAdapter backerAdapter;

    private String projectId;

    /**
     * The spinner is turned on after queueing, and only for the first page, so load-more does not
     * show the pull spinner.
     */
    private void requestBackers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pro_id", getProjectId());
        // loadState 3 sends page_index 30 with page_rows 10.
        params.put("page_index", "" + loadState * 10);
        params.put("page_rows", "" + 10);
        sendRequest("product/backer_list", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pagingRecyclerView.setRefreshing(false);
            }

            @Override
            public void onResponse(BaseInfo response) {
                pagingRecyclerView.setRefreshing(false);
                // A server failure shows its message and leaves the list and paging state
                // unchanged.
                if (!response.isSuccess()) {
                    DialogUtils.getInstance();
                    DialogUtils.showTips(getActivity(), response.getMessage());
                } else {
                    List<ResponseProductBackerList.ProductBacker> list = ResponseProductBackerList.parse(response.getData());
                    if (list != null) {
                        // The first page replaces the list; later pages append.
                        if (isLoadStateIdle()) {
                            backerList.clear();
                        }
                        backerList.addAll(list);
                        backerAdapter.notifyDataSetChanged();
                    }
                    // Ten or more rows keep paging on and advance loadState; fewer rows or none
                    // end it. setHasMore runs before the increment, so it still sees the first
                    // page as idle.
                    if (list != null && list.size() >= 10) {
                        pagingRecyclerView.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    } else {
                        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                    }
                }
            }
        });

        if (isLoadStateIdle()) {
            pagingRecyclerView.setRefreshing(true);
        }
    }

    private PagingRecyclerView.PagingCallback pagingListener = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onLoadMore(int offset) {
            requestBackers();
        }

        @Override
        public void onRefresh() {
            // Resetting first makes the request use offset zero and replace the list rather than
            // append.
            resetLoadState();
            requestBackers();
        }
    };

    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.setLayoutManager(gridLayoutManager, false);

        backerAdapter = new ProductSupporterAdapter(getActivity(), backerList);
        pagingRecyclerView.setAdapter(backerAdapter);

        pagingRecyclerView.setCallback(pagingListener);
    }

    @Override
    protected void initListener() {
        // -1 is the int value of opaque white.
        pagingRecyclerView.setBackgroundColor(-1);

        if (toolbar != null) {
            toolbar.setFragment(this);
            toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            toolbar.setTitle(getString(R.string.title_supporter));
        }

        if (getArguments() != null) {
            projectId = getArguments().getString("project_id");
        }

        resetLoadState();
        requestBackers();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    public String getProjectId() {
        return projectId;
    }
}
