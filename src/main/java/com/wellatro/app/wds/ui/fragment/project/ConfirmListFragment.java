/*
 * Shows one project's feedback list as a pull-to-refresh, load-more list of 10 rows per page.
 * Pull-to-refresh, load-more, initListener and refresh() all go through loadData, which sends the
 * project ID and a row offset. On success it fills confirmList, the list the adapter was built on,
 * and reports the total count to the OnCountChangedListener. pageIndex, isRefresh() and
 * resetLoadState() are inherited from BaseFragment and hold the paging state between calls.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.project.ConfirmListInfo;
import com.wellatro.app.wds.ui.adapter.project.ConfirmListAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 预反馈列表
 */
public class ConfirmListFragment extends BaseFragment {
    private PagingRecyclerView pagingView;
    private RecyclerView recyclerView;
    private ConfirmListAdapter adapter;
    /**
     * Backing list shared with the adapter created in initData, so it is only cleared and appended
     * in place, never replaced.
     */
    private List<ConfirmListInfo.ConfirmList> confirmList = new ArrayList<>();

    /**
     * Must be set through setListener before a successful response arrives, because onResponse
     * calls it without a null check.
     */
    private OnCountChangedListener listener;
    private ConfirmListInfo listInfo;
    /**
     * Sent as pro_id; set it through setProjectId before initListener starts the first load.
     */
    private String projectId;
    /**
     * Pull-to-refresh resets the paging state so the request starts at offset 0 and its response
     * replaces the rows; load-more keeps pageIndex so the next offset is asked for.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadData();
        }

        @Override
        public void onLoadMore(int pageId) {
            loadData();
        }
    };

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        // pro_id 是项目 ID，page_index 是分页，向上递增，page_rows 是每页个数
        params.put("pro_id", projectId);
        // page_index is a row offset, not a page number: with pageIndex 2 it sends "20", so the
        // first 20 rows are skipped.
        params.put("page_index", "" + pageIndex * 10);
        params.put("page_rows", "10");
        sendRequest("product/reference_list", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error only the spinner stops; the rows and pageIndex are unchanged, so the
                // next load asks for the same offset again.
                pagingView.setRefreshing(false);
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                pagingView.setRefreshing(false);
                if (baseInfo.isSuccess()) {
                    listInfo = ConfirmListInfo.parse(baseInfo.getData());
                    if (listInfo != null) {
                        List<ConfirmListInfo.ConfirmList> list = listInfo.getList();
                        if (list != null) {
                            // isRefresh() is read when the response arrives, not when the request
                            // was sent; on a refresh the old rows are dropped before appending.
                            if (isRefresh())
                                confirmList.clear();
                            confirmList.addAll(list);
                            // The total is passed on as a string; ConfirmedProjectFragment shows
                            // it in the list tab's title.
                            listener.onCountChanged(listInfo.getCount());
                            adapter.notifyDataSetChanged();
                        }
                        // A full page of 10 rows means more may follow, so load-more stays on and
                        // pageIndex advances: 10 rows at pageIndex 0 make the next request use
                        // offset 10. A short or missing page ends loading.
                        if (list != null && list.size() >= 10) {
                            pagingView.finishLoad(true, isRefresh());
                            pageIndex++;
                        } else {
                            pagingView.finishLoad(false, isRefresh());
                        }
                    }
                }
            }
        });
        // Runs right after sendRequest returns rather than in the callback, so a refresh resets
        // the load-more state and shows the spinner as soon as the request is sent.
        if (isRefresh()) {
            // 如果需要刷新，就重置加载更多和一些当前状态字段
            pagingView.reset();
            pagingView.setRefreshing(true);
        }
    }

    public void setListener(OnCountChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView() {
        pagingView = findView(R.id.paging_recyclerview);
        recyclerView = pagingView.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        pagingView.initLayoutManager(gm, false);
        adapter = new ConfirmListAdapter(getActivity(), confirmList);
        pagingView.setAdapter(adapter);
        pagingView.setCallback(pagingCallback);
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    protected void initListener() {
        // First load: resetting first makes the request start at offset 0 and count as a refresh.
        resetLoadState();
        loadData();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.confirm_list_fragment;
    }

    /**
     * Called by the parent when the list tab is selected; it behaves the same as a
     * pull-to-refresh.
     */
    public void refresh() {
        resetLoadState();
        loadData();
    }

    /**
     * Receives the total feedback count after each successful page that has a row list.
     */
    public interface OnCountChangedListener {
        void onCountChanged(String count);
    }
}
