/*
 * Shows a paged, single-column list of the products a given user backed, fetched ten at a time
 * from user/back_product_list. initListener reads the target user id from the arguments, binds the
 * adapter to backProducts and starts the first load. After that, pagingCallback drives every later
 * load: it calls loadBackProducts for the next page, or resets the load state and reloads on
 * pull-to-refresh. The inherited loadState counter is shared by all of these; it builds the page
 * offset and grows by one only after a full page arrives.
 */
package com.wellatro.app.wds.ui.fragment.my.project;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseBackProductList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.adapter.project.created.BackedProjectAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonError;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackProductListFragment extends BaseFragment {

    private PagingRecyclerView pagingView;
    private RecyclerView recyclerView;
    private BackedProjectAdapter adapter;
    private CommonToolbar toolbar;

    private String targetUserId;
    /**
     * Backing list owned by this fragment and shared with the adapter. Each load clears or appends
     * to it in place, then notifies the paging view.
     */
    private List<ResponseBackProductList.BackProduct> backProducts = new ArrayList<>();
    private CommonError commonError;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        pagingView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingView.getRecyclerView();

    }

    @Override
    protected void initData() {
        // A span count of 1 makes the grid lay out as a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

        pagingView.setLayoutManager(layoutManager, false);
        pagingView.setCallback(pagingCallback);
    }

    @Override
    protected void initListener() {

        if (getArguments() != null) {
            // If there are no arguments or the key is absent, targetUserId stays null and is still
            // put into the request as to_user_id.
            targetUserId = getArguments().getString("userId_id");
        }
        // Built here rather than in initData, so pagingView must already have been found by
        // initView before this runs.
        adapter = new BackedProjectAdapter(getActivity(), backProducts);
        pagingView.setAdapter(adapter);

        if (toolbar != null) {
            toolbar.setFragment(this);
            toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            toolbar.setTitle(getString(R.string.settings_project_supported));
        }

        commonError = pagingView.getCommonError();
        resetLoadState();
        loadBackProducts();

    }

    private void loadBackProducts() {
        HashMap<String, String> params = new HashMap<>();
        // page_index is an item offset, not a page number: loadState 0 sends 0 and loadState 2
        // sends 20, matching page_rows of 10.
        params.put("page_index", (loadState * 10) + "");
        params.put("page_rows", "10");
        params.put("category", "1");
        params.put("to_user_id", targetUserId);


        sendRequest("user/back_product_list", params, new VolleyListener() {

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
                // Unlike the error path, a successful response only stops the spinner here; the
                // paging flag is set in the branches below.
                pagingView.setRefreshing(false);

                if (!info.isSuccess()) {
                    DialogUtils.getInstance().showMessage(getActivity(), info.getMessage());
                    pagingView.setHasMore(false, isLoadStateIdle());
                } else {
                    List<ResponseBackProductList.BackProduct> list = ResponseBackProductList.parse(info.getData());
                    if (list != null) {
                        // A load made while isLoadStateIdle() is true replaces the list instead of
                        // appending, so a refresh does not duplicate rows.
                        if (isLoadStateIdle()) {
                            backProducts.clear();
                        }
                        backProducts.addAll(list);
                        pagingView.notifyDataChanged();
                    }
                    // A short page ends paging. With 10 items, more is allowed and loadState moves
                    // from 0 to 1, so the next call asks for offset 10. With 7 items, or a null
                    // parse result, paging stops and loadState is kept.
                    if (list == null || list.size() < 10) {
                        pagingView.setHasMore(false, isLoadStateIdle());
                    } else {
                        pagingView.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    }
                }
            }
        });
        // The refresh spinner is shown only for a load started while isLoadStateIdle() is true;
        // both response paths turn it off again.
        if (isLoadStateIdle()) {
            pagingView.setRefreshing(true);
        }

    }

    /**
     * Created when the fragment is constructed, so it is already non-null when initData hands it
     * to the paging view.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {

        @Override
        public void onLoadMore(int position) {
            loadBackProducts();
        }

        @Override
        public void onRefresh() {
            resetLoadState();
            loadBackProducts();
        }
    };


}
