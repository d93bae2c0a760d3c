/*
 * Runs a keyword search against product/search_content_list and shows the results in one paging
 * list of either topic items or project items, chosen by the search_type argument. Each text
 * change resets paging and sends a request, and load-more requests reuse the same keyword with a
 * larger page offset. Each response is checked against the keyword current when it arrives, so
 * answers to older keywords are dropped. initData must run before initListener, because
 * initListener picks between the adapters that initData creates.
 */
package com.wellatro.app.wds.ui.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseTopicList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.ui.adapter.SearchAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
    private EditText searchEdit;
    private Button cancelButton;
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;

    /**
     * Both adapters live as long as the view. currentAdapter points at one of them, fixed once in
     * initListener by searchType.
     */
    private SearchAdapter topicAdapter ;
    private SearchAdapter projectAdapter;
    private SearchAdapter currentAdapter;

    /**
     * The adapters were built on these lists, so results are added to or cleared from the lists
     * here rather than through the adapters.
     */
    private List<ResponseTopicList.TopicItem> topicItems = new ArrayList<>();
    private List<ResponseProjectList.ProjectItem> projectItems = new ArrayList<>();
    /**
     * "2" selects topic search, and any other value is handled as project search.
     */
    private String searchType = "1";
    private String keyword;

    @Override
    protected void initView() {
        searchEdit = (EditText) findView(R.id.et_search);
        cancelButton = (Button) findView(R.id.btn_cancel);
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {

        // 定义布局管理器
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.setLayoutManager(layoutManager,false);

        topicAdapter = new SearchAdapter(getActivity(), topicItems);
        projectAdapter = new SearchAdapter(getActivity(), projectItems);

        // The two adapters differ only in this flag: user names are shown for projects and hidden
        // for topics.
        topicAdapter.setShowUserName(false);
        projectAdapter.setShowUserName(true);
        // 设置回调
        pagingRecyclerView.setCallback(pagingCallback);

        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * page_index is loadState times 10, so loadState 3 sends "30" with page_rows "10". searchType
     * and keyword are read at call time.
     */
    private void requestSearch(){
        HashMap<String, String> map = new HashMap<>();
        map.put("type", searchType);
        map.put("keyword", keyword);
        map.put("page_index", loadState * 10 + "");
        map.put("page_rows", "10");
        // Captured so that onResponse can tell whether the keyword has changed since this request
        // was sent.
        final String requestKeyword = keyword;

        sendRequest("product/search_content_list", map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure while isLoadStateIdle holds, the project list is cleared and the
                // scroll position reset. Has-more is then set to true either way.
                if(isLoadStateIdle()){
                    projectItems.clear();
                    RecyclerViewUtils.reset(recyclerView);
                }
                currentAdapter.setKeyword(keyword);
                pagingRecyclerView.setHasMore(true,isLoadStateIdle());
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                // Refreshing is stopped before the keyword check, so a dropped stale response
                // still clears the spinner.
                pagingRecyclerView.setRefreshing(false);
                // For example, a reply to "ab" that arrives after the user typed "abc" is ignored.
                if (!TextUtils.equals(requestKeyword, keyword)) {
                    return;
                }
                if (!baseInfo.isSuccess()) {
                    DialogUtils.dismissLoading();
                    DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
                } else {
                    if("2".equalsIgnoreCase(searchType)){
                        List<ResponseTopicList.TopicItem> topicListItems = ResponseTopicList.parse(baseInfo.getData());

                        // While isLoadStateIdle holds, the list is replaced; otherwise the new
                        // page is appended after the existing items.
                        if (isLoadStateIdle()) {
                            topicItems.clear();
                            RecyclerViewUtils.reset(recyclerView);
                        }

                        if(topicListItems != null) {
                            topicItems.addAll(topicListItems);
                        }
                        currentAdapter.setKeyword(keyword);
                        // 如果这一次获取的数量大于等于消息数量是10，设置成可加载更多，否则设置成不可加载更多
                        if (topicListItems != null && topicListItems.size() >= 10) {
                            pagingRecyclerView.setHasMore(true,isLoadStateIdle());
                            loadState++;
                        } else {
                            pagingRecyclerView.setHasMore(false,isLoadStateIdle());
                        }
                    }else{
                        List<ResponseProjectList.ProjectItem> projectListItems = ResponseProjectList.parse(baseInfo.getData());

                        if (isLoadStateIdle()) {
                            projectItems.clear();
                            RecyclerViewUtils.reset(recyclerView);
                        }

                        if(projectListItems != null) {
                            projectItems.addAll(projectListItems);
                        }
                        currentAdapter.setKeyword(keyword);
                        // 如果这一次获取的数量大于等于消息数量是10，设置成可加载更多，否则设置成不可加载更多
                        if (projectListItems != null && projectListItems.size() >= 10) {
                            pagingRecyclerView.setHasMore(true,isLoadStateIdle());
                            loadState++;
                        } else {
                            pagingRecyclerView.setHasMore(false,isLoadStateIdle());
                        }
                    }

                    // 页数加载完成
                    pagingRecyclerView.setRefreshing(false);
                }
            }
        });

        // The spinner is shown only while isLoadStateIdle holds, so fetching later pages does not
        // show it.
        if (isLoadStateIdle()) {
            pagingRecyclerView.setRefreshing(true);
        }
    }

    @Override
    protected void initListener() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            // Keeps "1" when the key is absent, and searchType keeps its default when there are no
            // arguments.
            searchType = bundle.getString("search_type","1");
        }

        if("2".equalsIgnoreCase(searchType)){
            currentAdapter = topicAdapter;
        }else{
            currentAdapter = projectAdapter;
        }
        pagingRecyclerView.setAdapter(currentAdapter);
        pagingRecyclerView.setEnableRefresh(false);

        searchEdit.requestFocus();
        searchEdit.performClick();

        // Focus is requested at once, and the keyboard is shown 300 ms later through a Handler on
        // the current thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showKeyboard();
            }
        }, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                // A tap with text clears the field, which fires textWatcher and empties both
                // lists; a tap on an empty field closes the activity.
                if(searchEdit.getText().toString().length()>0){
                    searchEdit.setText("");
                }else{
                    getActivity().finish();
                }
                break;
        }
    }

    // 用于加载更多回调的接口
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {

        @Override
        public void onLoadMore(int currentPage) {
            requestSearch();
        }

        @Override
        public void onRefresh() {
            resetLoadState();
            requestSearch();
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every space is removed, not only those at the ends, so "red car" becomes "redcar".
            // Emptiness is then tested on the raw text, so input of only spaces still sends a
            // request with an empty keyword.
            keyword = s.toString().replace(" ","").trim();
            if(TextUtils.isEmpty(s)){
                projectItems.clear();
                topicItems.clear();
                // No request is sent here. Because keyword is now empty, any reply still in flight
                // fails the keyword check in onResponse and is dropped.
                currentAdapter.setKeyword(keyword);
            }else {
                resetLoadState();
                requestSearch();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
