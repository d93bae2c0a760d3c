/*
 * Shows a project's update list in a paged, pull-to-refresh list under a toolbar whose back button
 * closes the host activity. initView finds the views, initData wires the adapter, grid layout and
 * paging callback, and initListener reads the project id and starts the first load. Both the first
 * load and every refresh go through loadUpdates. That method asks the account API for one page and
 * merges the result into a single shared list that the adapter displays. The page position is kept
 * in the base class's loadState counter.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseUpdateList;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.adapter.project.detail.ProjectUpdateAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.GridSpanSizeLookup;
import com.wellatro.recyclerview.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目更新
 */
public class ProjectUpdateFragment extends BaseFragment{

    /**
     * Read from the "project_id" argument in initListener; it stays null when the fragment has no
     * arguments and is then passed to the request unchanged.
     */
    private String projectId;
    private CommonToolbar toolbar;
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;
    private ProjectUpdateAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initData, so loadUpdates only clears and
     * appends in place before notifying the paging view.
     */
    private List<ResponseUpdateList.UpdateItem> updateItems = new ArrayList<>();
    /**
     * Sends the request with the current loadState and handles the answer asynchronously. A failed
     * result only shows the server message as a toast. A successful one is parsed into items,
     * merged, and reported back to the paging view with whether another page may follow.
     */
    private void loadUpdates(){
        API_ACCOUNT.product_upadate_list(this, projectId, loadState, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                pagingRecyclerView.setRefreshing(false);
                if (!baseInfo.isSuccess()) {
                    DialogUtils.showToast(getActivity(), baseInfo.getMessage());
                } else {
                    List<ResponseUpdateList.UpdateItem> data = ResponseUpdateList.parse(baseInfo.getData());
                    if (data != null) {
                        // When the base class reports an idle load state, old items are dropped
                        // first, so this response replaces the list rather than extending it.
                        if (isLoadStateIdle()) {
                            updateItems.clear();
                        }
                        updateItems.addAll(data);
                        pagingRecyclerView.notifyDataChanged();
                    }

                    // A page is treated as full at 10 items: 10 returned items mark more as
                    // available and advance loadState by one, while 7 items or a null parse end
                    // paging.
                    if (data == null || data.size() < 10) {
                        pagingRecyclerView.onLoadFinished(false, isLoadStateIdle());
                    } else {
                        pagingRecyclerView.onLoadFinished(true, isLoadStateIdle());
                        loadState++;
                    }
                }
            }
        });
        // Turns the refresh indicator on after the request is queued; the success handler turns it
        // off again.
        pagingRecyclerView.setRefreshing(true);
    }
    /**
     * Refresh resets the load state before loading, so the idle check in the response clears the
     * list; load-more keeps the state and appends.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadUpdates();
        }

        @Override
        public void onLoadMore(int page) {
            loadUpdates();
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
        adapter = new ProjectUpdateAdapter(getActivity(), updateItems);
        pagingRecyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),1);
        // A one-column grid whose span lookup is built from the adapter that the inner
        // RecyclerView holds after the setAdapter call above, cast to RecyclerViewAdapter.
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup((RecyclerViewAdapter) recyclerView.getAdapter(), layoutManager.getSpanCount()));
        pagingRecyclerView.setLayoutManager(layoutManager);
        pagingRecyclerView.setEnableLoadmore(false);
        pagingRecyclerView.setCallback(pagingCallback);
        RecyclerDividerUtils.addImageDivider(getActivity(), recyclerView);
    }

    @Override
    protected void initListener() {
        toolbar.setTitle(getString(R.string.update));
        toolbar.getIv_Back().setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // The project id must be read here, before loadUpdates below, because the request takes
        // projectId as it is at call time.
        if(getArguments()!=null){
            projectId = getArguments().getString("project_id");
        }

        pagingRecyclerView.setRefreshing(true);
        resetLoadState();
        loadUpdates();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_list_toolbar;
    }
}
