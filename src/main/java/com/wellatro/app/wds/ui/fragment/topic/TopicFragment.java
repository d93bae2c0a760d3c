/*
 * Shows one topic: a header with cover, totals and detail, join and share buttons above a
 * two-column paged grid of the topic's projects. initView finds the views and initData wires the
 * adapter, header, listeners and callbacks. initListener reads the arguments and starts loadTopic.
 * loadTopic fills the header and then always chains into loadProjects. Paging uses loadState
 * inherited from BaseFragment: a pull refresh or a sort change resets it, and each full page of 10
 * advances it. The scroll listener shows a sticky copy of the sort bar once the header's own copy
 * scrolls away. Both copies share one listener and are kept on the same selection.
 */
package com.wellatro.app.wds.ui.fragment.topic;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseTopic;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.share.ShareApi;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.ProjectListAdapter;
import com.wellatro.app.wds.ui.dialog.ShareDialog;
import com.wellatro.app.wds.ui.dialog.WebDialogFragment;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.carouseview.CarouselItemInfo;
import com.wellatro.app.wds.ui.view.custorm.index.ViewProjectSort;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.EndlessRecyclerOnScrollListener;
import com.wellatro.recyclerview.GridSpanSizeLookup;
import com.wellatro.recyclerview.RecyclerViewAdapter;
import com.wellatro.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the application flag that decides whether the first-visit tips view is shown.
     */
    private App app;

    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;
    private ProjectListAdapter projectAdapter;

    private View headerView;
    private ViewProjectSort sortView;
    /**
     * Lives in the fragment layout, outside the list, unlike sortView, which sits inside the
     * scrolling header.
     */
    private ViewProjectSort stickySortView;
    private ImageView coverImage;
    private ImageView backButton;
    private TextView projectNumText;
    private TextView moneyText;
    private TextView peopleText;
    private ImageView detailButton;
    private TextView joinButton;
    private ImageView shareButton;
    private View tipsView;

    /**
     * Either this or topicId identifies the topic, depending on which factory built the fragment;
     * getTopicId prefers topicId.
     */
    private TopicInfo topicInfo;//活动信息
    private String topicId;

    /**
     * Filled in initListener with three fixed entries.
     */
    private List<CarouselItemInfo> carouselItems = new ArrayList<>();

    /**
     * Set only when a non-null topic is bound; the join button opens the active page with it.
     */
    private ResponseTopic topicResponse;
    private List<ResponseProjectList.ProjectItem> projectItems = new ArrayList<>();
    private String category = "1"; //排序类型：1：上线时间(默认) 2：支持人数 3：支持金额

    /**
     * The "active_info" key is read back in initListener.
     */
    public static TopicFragment newInstanceWithInfo(TopicInfo activeInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("active_info", activeInfo);

        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stored with putSerializable but read with getString in initListener, which works because the
     * value is a String.
     */
    public static TopicFragment newInstanceWithId(String topicId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic_id", topicId);

        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Switching the sort reloads only the project list, not the header. loadState is reset first
     * so the request asks for the first page and the response replaces the old items.
     */
    private ViewProjectSort.OnTypeChangedListener typeListener = new ViewProjectSort.OnTypeChangedListener() {
        @Override
        public void onTypeChanged(ViewProjectSort.Type type) {
            switch (type) {
                case TYPE_TIME:
                    category = "1";
                    break;
                case TYPE_PEOPLE:
                    category = "2";
                    break;
                case TYPE_MONEY:
                    category = "3";
                    break;
            }

            resetLoadState();
            loadProjects();

            showLoadingById(R.string.is_loading);
            scrollToTop();

            // Both sort bars are set because the user may have tapped either one, and they must
            // show the same choice.
            stickySortView.selectType(type);
            sortView.selectType(type);
        }
    };

    //头部排序栏仍在可见区域内时隐藏悬浮排序栏
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Position 0 is the header added in initData, and sortView's y is its offset inside
            // that header. For example, with a y of 300, a header top of -120 gives 120 < 300, so
            // the header's bar is still on screen and the sticky bar is hidden. A top of -320
            // shows it.
            float moveThreshold = sortView.getY();
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // When the header is off screen and not laid out, selectView is null and the
                // sticky bar keeps its current visibility.
                View selectView = layoutManager.findViewByPosition(0);
                if (selectView != null && !(Math.abs((float) selectView.getTop()) >= moveThreshold)) {
                    stickySortView.setVisibility(View.GONE);
                } else if (selectView != null) {
                    stickySortView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadTopic();
        }

        @Override
        public void onLoadMore(int lastPosition) {
            loadProjects();
        }
    };

    /**
     * A null topic leaves the header as it is and only disables the join button with the ended
     * text. initListener uses this to block joining until the topic loads.
     */
    private void bindTopicHeader(ResponseTopic topic) {

        if(null != topic){
            headerView.setVisibility(View.VISIBLE);
            topicResponse = topic;

            ResponseTopic.TopicMessEntity topicMess = topic.getTopic_mess();
            if (topicMess != null) {
                ImageManager.getInstance().display(topicMess.getLogo(), coverImage, R.drawable.default_banner, R.drawable.default_banner);

                projectNumText.setText(topic.getAll_topic_pro_count());
                moneyText.setText(getString(R.string.format_money, TextHelper.formatThousands(topicMess.getNew_all_amount())));
                peopleText.setText(topicMess.getActive_nums());

                // The intro is kept as a tag for onClick to pass to WebDialogFragment. The tag
                // stays unset if topic_mess is missing.
                detailButton.setTag(R.id.tag_data, topicMess.getIntro());
            }

            if (topic.isGoing()) {
                joinButton.setEnabled(true);
                joinButton.setText(R.string.btn_join);
            } else {
                joinButton.setEnabled(false);
                joinButton.setText(R.string.active_end);
            }
        } else {
            joinButton.setEnabled(false);
            joinButton.setText(R.string.active_end);
        }

    }

    private void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    private void loadTopic() {
        HashMap<String, String> params = new HashMap<>();
        params.put("topic_id", getTopicId());
        // page_index is loadState times 10, so loadState 2 sends "20" with page_rows "10".
        params.put("page_index", loadState * 10 + "");
        params.put("page_rows", "10");

        sendRequest("product/topic", params,new VolleyListener()  {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                DialogUtils.showTips(getActivity(),getString(R.string.network_error),true);

            }
            @Override
            public void onResponse(BaseInfo bi) {
                hideLoading();
                if(!bi.isSuccess()){
                	DialogUtils.dismissDialog();
                    DialogUtils.showTips(getActivity(),bi.getMessage(),true);
                }else{
                    ResponseTopic topic  = ResponseTopic.parse(bi.getData());
                    bindTopicHeader(topic);
                }
                // Projects are requested whether or not the topic call succeeded, but not after a
                // network error.
                loadProjects();
            }
        });
        // The loading indicator is shown after the request is handed off; each callback hides it.
        showLoading(getString(R.string.is_loading));
    }

    private void loadProjects() {
        HashMap<String, String> params = new HashMap<>();
        params.put("topic_id", getTopicId());
        params.put("category", category);
        params.put("page_index", loadState * 10 + "");
        params.put("page_rows", "10");

        // Uses the current category and loadState, so callers must reset loadState first when they
        // want the list replaced.
        sendRequest("product/topic_pro_list", params,new VolleyListener()  {
            @Override
            public void onErrorResponse(VolleyError error) {
            	finishRefresh();
                hideLoading();
            }
            @Override
            public void onResponse(BaseInfo bi) {
            	// finishRefresh runs first on every path and marks no more pages. A successful
            	// full page then sets that back to true.
            	finishRefresh();
                if(bi.isSuccess()){
                    List<ResponseProjectList.ProjectItem> items = ResponseProjectList.parse(bi.getData());
                    // The idle state is treated as the first page, so the old items are dropped
                    // before the new ones are added.
                    if (isLoadStateIdle()) {
                        projectItems.clear();
                    }
                    if(items!=null) projectItems.addAll(items);
                    projectAdapter.notifyDataSetChanged();

                    // Only a page of at least 10 items counts as possibly having more. For
                    // example, 10 items at loadState 0 make the next call send page_index "10".
                    // isLoadStateIdle() is passed before loadState++ so it describes the page just
                    // loaded.
                    if (items != null && items.size() >= 10) {
                        pagingRecyclerView.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    } else {
                        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                    }
                }
                hideLoading();
            }
			private void finishRefresh() {
				pagingRecyclerView.setRefreshing(false);
                pagingRecyclerView.setHasMore(false, isLoadStateIdle());
			}
        });
    }

    @Override
    protected void initView() {
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();

        // The header is inflated without a parent because RecyclerViewUtils attaches it to the
        // list in initData. The cover, totals and in-list sort bar belong to it, while the other
        // controls come from the fragment layout.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_active_detail, null);
        coverImage = (ImageView) headerView.findViewById(R.id.iv_image);

        backButton = (ImageView) findView(R.id.iv_back);

        projectNumText = (TextView) headerView.findViewById(R.id.tv_project_num);
        moneyText = (TextView) headerView.findViewById(R.id.tv_project_money);
        peopleText = (TextView) headerView.findViewById(R.id.tv_project_people);

        sortView = (ViewProjectSort) headerView.findViewById(R.id.view_sort);
        stickySortView = (ViewProjectSort) findView(R.id.view_sort_header);

        detailButton = (ImageView) findView(R.id.iv_detail);
        joinButton = (TextView) findView(R.id.tv_join);
        shareButton = (ImageView) findView(R.id.iv_share);

        tipsView = findView(R.id.tips);
    }

    @Override
    protected void initData() {
        // The adapter is built over projectItems itself, so loadProjects only edits that list and
        // calls notifyDataSetChanged.
        projectAdapter = new ProjectListAdapter(getActivity(), projectItems);
        pagingRecyclerView.setAdapter(projectAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // setAdapter must come first, because the span lookup reads the adapter back from
        // recyclerView and casts it to RecyclerViewAdapter.
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup((RecyclerViewAdapter) recyclerView.getAdapter(), layoutManager.getSpanCount()));
        pagingRecyclerView.configLayoutManager(layoutManager, false);

        // This header becomes position 0, which the scroll listener measures.
        RecyclerViewUtils.setHeaderView(recyclerView, headerView);

        recyclerView.addOnScrollListener(scrollListener);
        sortView.setOnTypeChangedListener(typeListener);
        stickySortView.setOnTypeChangedListener(typeListener);
        pagingRecyclerView.setCallback(pagingCallback);

        backButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        app = (App) getActivity().getApplicationContext();

        stickySortView.setVisibility(View.GONE);

        // Without arguments both ids stay null and getTopicId returns an empty string.
        if (getArguments() != null) {
            topicInfo = (TopicInfo) getArguments().getSerializable("active_info");
            topicId = getArguments().getString("topic_id");
        }

        recyclerView.setPadding(0, 0, 0, 0);

        // 默认按上线时间排序
        sortView.selectType(ViewProjectSort.Type.TYPE_TIME);
        stickySortView.selectType(ViewProjectSort.Type.TYPE_TIME);
        sortView.setTxtSize(15);
        stickySortView.setTxtSize(15);

        // Every entry returns the same fixed image URL, no token and 0 for both resource ids.
        carouselItems.clear();
        for (int i = 0; i < 3; i++) {
            CarouselItemInfo item = new CarouselItemInfo() {
                @Override
                public String getImageUrl() {
                    return "http://img.example/focus/banner_1.png";
                }

                @Override
                public int getImageResourse() {
                    return 0;
                }

                @Override
                public String getToken() {
                    return null;
                }

                @Override
                public int getDefaultResourse() {
                    return 0;
                }
            };
            carouselItems.add(item);
        }
        coverImage.setImageResource(R.drawable.default_banner);

        pagingRecyclerView.attachRecyclerView(recyclerView);

        // The tips view appears only while the application flag is unset, and setting it keeps the
        // tips from showing again.
        if (app.isHasShowTipsTopicDetail()) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            app.setHasShowTipsTopicDetail(true);
        }

        // The header stays hidden until bindTopicHeader gets a non-null topic, and joining stays
        // disabled until then.
        headerView.setVisibility(View.GONE);
        bindTopicHeader((ResponseTopic)null);

        loadTopic();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_active_detail;
    }

    /**
     * Reloads the topic from its first page, as a pull does. The null check covers a call made
     * before initView has run.
     */
    public void refresh() {
        if (pagingRecyclerView != null) {
            resetLoadState();
            // Clears the paging view's own state to match the reset loadState before the new first
            // page arrives.
            pagingRecyclerView.reset();
            loadTopic();
        }
    }

    /**
     * 获取专题ID
     *
     * @return 专题ID
     */
    public String getTopicId() {
        // A non-empty topicId wins. Otherwise the id comes from topicInfo, and an empty string is
        // returned when neither is set.
        if (!TextUtils.isEmpty(topicId)) {
            return topicId;
        }

        return topicInfo != null ? topicInfo.getTopicId() : "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.iv_detail:
                // The tag is the intro set by bindTopicHeader, or null if the header never got
                // topic_mess.
                WebDialogFragment.newInstance((String) v.getTag(R.id.tag_data))
                        .show(getChildFragmentManager(), "");
                break;
            case R.id.tv_join:
                //跳转到参加活动页面，如果用户未登录，跳转到登录页
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                } else if (topicResponse != null) {
                	Navigator.openActiveFragment(getActivity(), topicResponse, topicResponse.getProjectType());
                }
                break;
            case R.id.iv_share:
                // The loading indicator is hidden in both share callbacks. A null shareInfo closes
                // it without opening the dialog.
                showLoadingById(R.string.is_loading);
                ShareApi.requestShareInfo("1", "",getTopicId(), new ShareApi.ShareInfoCallback() {
                    @Override
                    public void onShareInfo(ShareInfo shareInfo) {
                        hideLoading();
                        if (shareInfo != null) {
                            ShareDialog.newTopicInstance(shareInfo,"").show(getChildFragmentManager(), "");
                        }
                    }

                    @Override
                    public void onShareError(String errorMsg) {
                        hideLoading();
                        DialogUtils.showToast(getActivity(),errorMsg);
                    }
                });
                break;
        }
    }
}
