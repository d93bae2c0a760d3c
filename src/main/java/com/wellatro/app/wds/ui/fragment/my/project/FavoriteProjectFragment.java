/*
 * Shows a paged list of projects a user has marked as favorites, fetched ten rows per request from
 * "user/favor_pro_list". initView binds the toolbar and paging list, and initData sets a
 * one-column grid and the paging callback. initListener then reads the target user id, builds the
 * adapter in focus mode, sets the title and starts the first load. Pull-to-refresh resets the
 * inherited load state and reloads. Loading more reuses the same request, and loadState carries
 * the page offset between calls.
 */
package com.wellatro.app.wds.ui.fragment.my.project;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseProjectList.ProjectItem;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.adapter.project.ProjectCreatedAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonError;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteProjectFragment extends BaseFragment {

    private CommonToolbar toolbar;
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;

    private String userId;
    private CommonError commonError;
    private ProjectCreatedAdapter adapter;
    /**
     * Owned by this fragment and handed to the adapter as the same instance; responses change it
     * in place and then notify the adapter.
     */
    private List<ProjectItem> projectItems = new ArrayList<>();

    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadFavoriteList();
        }

        // The page argument is ignored: the offset comes from loadState, which only advances after
        // a full page arrives.
        @Override
        public void onLoadMore(int page) {
            loadFavoriteList();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.setLayoutManager(layoutManager, false);
        pagingRecyclerView.setCallback(pagingCallback);
    }

    @Override
    protected void initListener() {
        if (null != getArguments()) {
            // Without arguments userId stays null; it is then sent as to_user_id, and the equals
            // check below is false for null, so the other-user title is shown.
            userId = getArguments().getString("userId_id");
        }

        adapter = new ProjectCreatedAdapter(getActivity(), projectItems);
        // Uses the enum from ProjectCreatedFragment so the adapter renders rows in its focus mode.
        adapter.setType(ProjectCreatedFragment.Type.TYPE_FOCUS);
        pagingRecyclerView.setAdapter(adapter);

        if (null != toolbar) {
            toolbar.setFragment(this);
            toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            if (AppCache.getUserId().equals(userId)) {
                toolbar.setTitle(getString(R.string.my_focus_project));
            } else {
                toolbar.setTitle(getString(R.string.other_focus_project));
            }
        }
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_5), 0, 0);

        commonError = pagingRecyclerView.getCommonError();

        resetLoadState();
        loadFavoriteList();
    }

    private void loadFavoriteList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // This is an offset, not a page number: loadState 0 sends "0" and loadState 2 sends "20",
        // matching the page_rows size of 10.
        params.put("page_index", loadState * 10 + "");
        params.put("page_rows", "10");
        params.put("category", "1");
        params.put("to_user_id", userId);
        sendRequest("user/favor_pro_list", params, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                pagingRecyclerView.setRefreshing(false);

                if (!info.isSuccess()) {
                    DialogUtils.dismissDialog();
                    DialogUtils.showMessage(getActivity(), info.getMessage());
                    pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                } else {
                    List<ResponseProjectList.ProjectItem> items = ResponseProjectList.parse(info.getData());
                    // When the load state is idle, as after resetLoadState on refresh, old rows
                    // are dropped before the new page is appended; here that happens even if
                    // parsing yields null, which leaves the list empty.
                    if (isLoadStateIdle()) {
                        projectItems.clear();
                    }
                    if (null != items) {
                        projectItems.addAll(items);
                    }
                    adapter.notifyDataSetChanged();

                    // A full page of 10 means more may follow, so loadState advances to the next
                    // offset; a short or null page stops paging until a refresh resets it.
                    if (null != items && items.size() >= 10) {
                        pagingRecyclerView.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    } else {
                        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                    }
                }
            }
        });
        // Only an idle-state load turns the refresh indicator on; both response paths turn it off
        // again.
        if (isLoadStateIdle()) {
            pagingRecyclerView.setRefreshing(true);
        }
    }

    /**
     * On a request error, paging is switched off so load-more does not retry; a pull-to-refresh
     * starts over from the first offset.
     */
    private void finishLoading() {
        pagingRecyclerView.setRefreshing(false);
        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
    }

}
