/*
 * Shows a single-column list of project categories to choose from. The list is filled from
 * CacheData when it holds any categories; otherwise loadCategories fetches them through
 * main_product_type and stores them back in the cache. The toolbar's right button opens the
 * deduction info page, and request code 24 passed to onRefresh closes the activity.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.CacheData;
import com.wellatro.app.wds.bean.ProjectCategoryList;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.RewardCategoryAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the project categories to choose from when creating a project.
 */
public class ProjectCategoryFragment extends BaseFragment implements View.OnClickListener {
    private CommonToolbar toolbar;

    private RecyclerView recyclerView;
    private RewardCategoryAdapter categoryAdapter;
    /**
     * Optional "active_info" argument handed to the adapter; it stays null when absent.
     */
    private TopicInfo activeInfo;
    /**
     * Shared by reference with RewardCategoryAdapter, so it is cleared and refilled in place and
     * followed by notifyDataSetChanged.
     */
    private List<ProjectCategoryList.CategoryListBean> categories = new ArrayList<>();
    private PagingRecyclerView pagingRecyclerView;
    /**
     * Refresh and load-more both reload the whole list; pageNum is ignored because the category
     * request has no paging.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadCategories();
        }

        @Override
        public void onLoadMore(int pageNum) {
            loadCategories();
        }
    };

    /**
     * A successful, non-empty result replaces both the cache and the shown list. An empty or
     * failed result keeps the current items. The refresh indicator is cleared on every response
     * and on error.
     */
    private void loadCategories() {
        API_ACCOUNT.main_product_type(this, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pagingRecyclerView.setRefreshing(false);
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (baseInfo.isSuccess()) {
                    List<ProjectCategoryList.CategoryListBean> result = ProjectCategoryList.parse(baseInfo.getData());
                    if (null != result && result.size() > 0) {
                        CacheData.setArrCategory(result);
                        categories.clear();
                        categories.addAll(result);
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
                pagingRecyclerView.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onRefresh(int requestCod, Bundle options) {
        switch (requestCod) {
            case 24:
                if (null != getActivity()) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {
        // A grid with a span count of 1 lays the items out as one column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.setLayoutManager(gridLayoutManager);
        categoryAdapter = new RewardCategoryAdapter(getActivity(), categories);
        pagingRecyclerView.setAdapter(categoryAdapter);
        // Pull-to-refresh and load-more are both off, so loading is started only from
        // initListener.
        pagingRecyclerView.setEnableRefresh(false);
        pagingRecyclerView.setEnableLoadmore(false);
        pagingRecyclerView.setCallback(pagingCallback);
        PagingRecyclerView.clearDecorations(recyclerView);
        toolbar.getBtnRight().setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        toolbar.setTitle(getString(R.string.project_create));
        toolbar.getBtnRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_toolbar_info, 0);
        toolbar.getBtnRight().setText("");
        toolbar.setNavigationIcon(R.drawable.icon_toobar_cancel);
        toolbar.getBtnRight().setVisibility(View.VISIBLE);
        pagingRecyclerView.setBackgroundColor(Color.WHITE);

        if (null != getArguments()) {
            activeInfo = (TopicInfo) getArguments().getSerializable("active_info");
        }
        // The topic info reaches the adapter before the items are shown.
        if (null != categoryAdapter) {
            categoryAdapter.setTopicInfo(activeInfo);
        }
        categories.clear();
        // Cached categories are shown first; a request is made only when the cache is empty, with
        // the spinner turned on while it runs.
        categories.addAll(CacheData.getArrCategory());
        if (categories.size() <= 0) {
            pagingRecyclerView.setRefreshing(true);
            loadCategories();
        }
        // Redraws with the cached items, or with an empty list while the request is still running.
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                Navigator.openDeductionInfo(getActivity());
                break;
            default:
                break;
        }
    }
}
