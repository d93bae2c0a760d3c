/*
 * Shows a paged list of FAQ entries fetched from the server, ten rows per request. initData ties
 * the adapter to faqList and registers pagingCallback. Pull-to-refresh resets the load state and
 * reloads, while load-more requests the next offset. Each response is parsed, saved to an internal
 * file and added to the list; when the server returns empty data, the saved file is used instead.
 */
package com.wellatro.app.wds.ui.fragment.settings;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseFAQ;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.ui.adapter.FaqListAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HelpFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private CommonToolbar toolbar;
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;

    private FaqListAdapter adapter;
    /**
     * Owned by this fragment and handed to the adapter; responses change it in place and then
     * notify the recycler.
     */
    private List<ResponseFAQ.ListEntity> faqList = new ArrayList<>();

    @Override
    public void onRefresh(int messageWhat, Bundle bundle) {

    }


    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.initLayoutManager(manager, false);
        adapter = new FaqListAdapter(getActivity(), faqList);
        pagingRecyclerView.setAdapter(adapter);
        pagingRecyclerView.setCallback(pagingCallback);
        RecyclerDividerUtils.addImageDivider(getActivity(), recyclerView);
    }

    @Override
    protected void initListener() {
        toolbar.setTitle(getString(R.string.settings_help));
        toolbar.setFragment(HelpFragment.this);
        loadFaqList();
        // Starts the refresh indicator by hand for the first load; both response callbacks turn it
        // off.
        pagingRecyclerView.setRefreshing(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    /**
     * onLoadMore ignores its page argument; the offset comes from loadState, which the response
     * advances.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadFaqList();
        }

        @Override
        public void onLoadMore(int page) {
            loadFaqList();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object object = adapterView.getItemAtPosition(i);
        if (object instanceof ResponseFAQ.ListEntity) {
            ResponseFAQ.ListEntity item = (ResponseFAQ.ListEntity) object;
            if (URLUtil.isValidUrl(item.getLinks())) {
            }
        }

    }

    private void loadFaqList() {
        HashMap<String, String> map = new HashMap<>();
        // page_index is a row offset rather than a page number: loadState 0 gives 0 and loadState
        // 2 gives 20, with page_rows fixed at 10.
        map.put("page_index", String.valueOf(loadState * 10));
        map.put("page_rows", String.valueOf(10));
        sendRequest("main/faq_list", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                pagingRecyclerView.setRefreshing(false);
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                try {
                    hideLoading();
                    pagingRecyclerView.setRefreshing(false);
                    if (!baseInfo.isSuccess()) {
                        DialogUtils.dismissLoading();
                        DialogUtils.showMessage(getActivity(), baseInfo.getMessage(), true);
                    } else {
                        String data = baseInfo.getData();
                        // Empty server data falls back to the copy saved by an earlier successful
                        // load.
                        if (TextUtils.isEmpty(data)) {
                            data = InternalFileUtils.readFile("json_help", getActivity());
                        }
                        List<ResponseFAQ.ListEntity> projectList = ResponseFAQ.parse(data);
                        if (projectList != null) {
                            // The list is cleared only when isLoadStateIdle is true, so after
                            // resetLoadState a refresh replaces the list while later pages are
                            // appended.
                            if (isLoadStateIdle()) faqList.clear();
                            // Writes the data just parsed, which may be the saved copy itself,
                            // back as the fallback for the next empty response.
                            InternalFileUtils.writeFile("json_help", data, getActivity());
                            faqList.addAll(projectList);
                            pagingRecyclerView.notifyDataChanged();
                        }
                        // A page of 10 or more rows means more may follow and advances loadState;
                        // a short or unparsable page ends paging. For example, 10 rows at
                        // loadState 0 make the next offset 10, while 4 rows stop load-more.
                        if (projectList != null && projectList.size() >= 10) {
                            pagingRecyclerView.setHasMore(true, isLoadStateIdle());
                            loadState++;
                        } else {
                            pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                        }
                    }
                } catch (Exception e) {
                    // Parsing or UI errors are only printed, so the list keeps its previous
                    // contents.
                    e.printStackTrace();
                }
            }

        });
    }
}
