/*
 * Shows all topics as a one-column paged list. initListener first fills the list from CacheData
 * without sending a request. Network loads come from refresh() and the paging callback: each calls
 * loadTopics, which asks for pages of 10 offset by loadState times 10. Every successful page is
 * appended, or replaces the list when loadState is idle, and the accumulated list is written back
 * to CacheData for the next time the view is built.
 */
package com.wellatro.app.wds.ui.fragment.topic;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.CacheData;
import com.wellatro.app.wds.bean.response.ResponseTopicList;
import com.wellatro.app.wds.ui.adapter.active.ActiveListAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子clz: 主题列表
 */
public class TopicListFragment extends BaseFragment {

    private LinearLayout rootView;
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;

    private ActiveListAdapter adapter;

    /**
     * The adapter is built over this list, so loadTopics and initListener change it in place and
     * then notify.
     */
    private List<ResponseTopicList.TopicItem> topicItems = new ArrayList<>();

    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            // A pull resets loadState so the next response replaces the list instead of appending
            // to it.
            resetLoadState();
            loadTopics();
        }

        @Override
        public void onLoadMore(int lastPosition) {
            loadTopics();
        }
    };

    private void loadTopics() {
        HashMap<String, String> params = new HashMap<>();
        params.put("page_index", loadState * 10 + "");
        params.put("page_rows", "10");

        sendRequest("product/topic_list", params,new VolleyListener()  {
            @Override
            public void onErrorResponse(VolleyError error) {
            	pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                pagingRecyclerView.setRefreshing(false);
            }
            @Override
            public void onResponse(BaseInfo bi) {
                // A response that arrives after the fragment is detached is dropped before any
                // view is touched.
                if(!isAdded()){
                    return;
                }
                pagingRecyclerView.setRefreshing(false);
                if (bi.isSuccess()) {
                    List<ResponseTopicList.TopicItem> items = ResponseTopicList.parse(bi.getData());
                    if (isLoadStateIdle()) {
                        topicItems.clear();
                    }
                    if(items!=null) topicItems.addAll(items);
                    pagingRecyclerView.notifyDataSetChanged();

                    // The whole accumulated list is stored, not just this page, so initListener
                    // restores every page loaded so far.
                    CacheData.setArrTopicList(topicItems);

                    // Only a full page of 10 advances loadState. For example, 10 items at
                    // loadState 1 make the next request send page_index "20".
                    if (items != null && items.size() >= 10) {
                        pagingRecyclerView.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    } else {
                        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        rootView = (LinearLayout) findView(R.id.rootView);
        // The paging view is created in code and added to the generic root layout instead of being
        // inflated.
        pagingRecyclerView = new PagingRecyclerView(getActivity());
        rootView.addView(pagingRecyclerView);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.configLayoutManager(layoutManager, false);

        adapter = new ActiveListAdapter(getActivity(), topicItems);
        pagingRecyclerView.setAdapter(adapter);
        pagingRecyclerView.setCallback(pagingCallback);
    }

    @Override
    protected void initListener() {
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_5), 0, 0);

        // Only cached items are shown here, and the reset makes the next load replace them.
        resetLoadState();
        topicItems.clear();
        topicItems.addAll(CacheData.getArrTopicList());
        pagingRecyclerView.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_rootview;
    }

    /**
     * Resets paging and loads the first page, then shows the refresh indicator if the view already
     * exists.
     */
    public void refresh() {
        resetLoadState();
        loadTopics();
        //显示Loading
        if (pagingRecyclerView != null) {
            pagingRecyclerView.reset();
            pagingRecyclerView.setRefreshing(true);
        }
    }

}
