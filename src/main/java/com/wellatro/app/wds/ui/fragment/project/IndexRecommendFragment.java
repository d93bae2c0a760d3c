/*
 * Shows a two-column grid of projects under a header that holds a banner carousel and a category
 * selector, with a second copy of the selector pinned above the list once the header scrolls away.
 * Start-up first shows banners and projects from CacheData, then calls requestBanners; every
 * banner reply, success or failure, resets paging and calls requestProjects, so one call reloads
 * both. The paging counter loadState, inherited from BaseFragment, sets the page offset, is reset
 * on refresh or category change and advances only when a full page of ten arrives. Both selectors
 * share one listener, so a tap on either reloads the list and keeps the two showing the same tab.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.CacheData;
import com.wellatro.app.wds.bean.response.ResponseBannerList;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.ProjectListAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.carouseview.CarouselItemInfo;
import com.wellatro.app.wds.ui.view.carouseview.CarouselView;
import com.wellatro.app.wds.ui.view.custorm.index.ViewProjectCategory;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.EndlessRecyclerOnScrollListener;
import com.wellatro.recyclerview.GridSpanSizeLookup;
import com.wellatro.recyclerview.RecyclerViewAdapter;
import com.wellatro.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexRecommendFragment extends BaseFragment {
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;

    private View headerView;

    private CarouselView carouselView;
    private List<CarouselItemInfo> bannerList = new ArrayList<>();

    private ViewProjectCategory categoryView;
    private ViewProjectCategory stickyCategoryView;

    /**
     * Category code sent to product/lists; "1" matches TYPE_RECOMMEND, the tab selected at
     * start-up, and only results for "1" are written to CacheData.
     */
    private String category = "1";
    private List<ResponseProjectList.ProjectItem> projectList = new ArrayList<>();
    private ProjectListAdapter projectAdapter;

    /**
     * Maps the tapped tab to a category code, restarts paging from the first page and reloads.
     * Both selectors are set afterwards so the one not tapped shows the same tab.
     */
    private ViewProjectCategory.OnTypeChangedListener typeChangeListener = new ViewProjectCategory.OnTypeChangedListener() {
        @Override
        public void onTypeChanged(ViewProjectCategory.Type type) {
            switch (type) {
                case TYPE_RECOMMEND:
                    category = "1";
                    break;

                case TYPE_GOING:
                    category = "2";
                    break;

                case TYPE_STAR:
                    category = "3";
                    break;

                case TYPE_ALL:
                    category = "4";
                    break;

                // An unmatched type keeps the previous category, but the list is still reset and
                // reloaded below.
                default:
                    break;
            }
            resetLoadState();
            requestProjects();
            scrollToFirstItem();
            showLoadingById(R.string.is_loading);

            stickyCategoryView.selectType(type);
            categoryView.selectType(type);
        }
    };

    /**
     * Acts only while the pinned selector is visible, meaning the header has scrolled out. After
     * 300 ms it scrolls so position 1, the first row after the header, sits 50 times App.density
     * pixels below the top, leaving room for the pinned selector. While the header is still in
     * view nothing is scrolled.
     */
    private void scrollToFirstItem() {
        if (stickyCategoryView.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (gridLayoutManager != null) {
                        gridLayoutManager.scrollToPositionWithOffset(1, (int) (50 * App.density));
                    }
                }
            }, 300);
        }
    }

    /**
     * Compares how far the header has scrolled up with the in-header selector's y offset. With
     * categoryView at y=400, a header top of -420 shows the pinned copy and -300 hides it. When
     * position 0 is no longer laid out the header is off screen, so the pinned copy stays visible.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Keeps the base listener's own scroll handling before the sticky check.
            super.onScrolled(recyclerView, dx, dy);
            float offsetY = categoryView.getY();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                View header = layoutManager.findViewByPosition(0);
                if (header != null) {
                    if (Math.abs(header.getTop()) >= offsetY) {
                        stickyCategoryView.setVisibility(View.VISIBLE);
                    } else {
                        stickyCategoryView.setVisibility(View.GONE);
                    }
                } else {
                    stickyCategoryView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Pull-to-refresh goes through requestBanners, whose reply then resets paging and reloads
     * projects. Load-more ignores offset and asks for the page at the current loadState.
     */
    private PagingRecyclerView.PagingCallback pagingListener = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onLoadMore(int offset) {
            requestProjects();
        }

        @Override
        public void onRefresh() {
            requestBanners();
        }
    };

    /**
     * Fetches carousel banners with no parameters. A parsed list replaces the shown banners and
     * the cached copy; a failed or unparseable reply keeps the old ones. Either way projects are
     * then reloaded from page zero.
     */
    private void requestBanners() {
        HashMap<String, String> params = new HashMap<>();
        sendRequest("main/banner_list", params, new VolleyListener() {

            @Override
            public void onResponse(BaseInfo response) {
                pagingRecyclerView.setRefreshing(false);
                if (response.isSuccess()) {
                    List<ResponseBannerList.BannerItem> list = ResponseBannerList.parse(response.getData());
                    if (list != null) {
                        bannerList.clear();
                        bannerList.addAll(list);
                        carouselView.setArrPictureInfos(bannerList);
                        CacheData.setArrCarouselItemInfos(bannerList);
                    }
                }
                resetLoadState();
                requestProjects();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                pagingRecyclerView.setRefreshing(false);
                resetLoadState();
                requestProjects();
            }
        });
    }

    /**
     * Requests one page of ten for the current category. page_index is loadState times ten, so
     * loadState 2 sends 20. The reply checks isLoadStateIdle again to choose between replacing and
     * appending.
     */
    private void requestProjects() {
        HashMap<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("page_index", "" + loadState * 10);
        params.put("page_rows", "" + 10);
        sendRequest("product/lists", params, new VolleyListener() {

            // Hides the loader, stops the refresh spinner and marks no more pages; a successful
            // full page turns paging back on right after.
            private void finishLoading() {
                hideLoading();
                pagingRecyclerView.setRefreshing(false);
                pagingRecyclerView.setHasMore(false, isLoadStateIdle());
            }

            @Override
            public void onResponse(BaseInfo response) {
                finishLoading();
                if (response.isSuccess()) {
                    List<ResponseProjectList.ProjectItem> list = ResponseProjectList.parse(response.getData());
                    if (list != null) {
                        // On the first page the list is replaced rather than appended, so a
                        // refresh or category change drops old rows.
                        if (isLoadStateIdle()) {
                            projectList.clear();
                        }
                        projectList.addAll(list);
                        pagingRecyclerView.notifyDataSetChanged();
                        // Only the recommend category is cached, since that is the tab shown from
                        // cache at start-up.
                        if ("1".equalsIgnoreCase(category)) {
                            CacheData.setArrProjectList(projectList);
                        }
                    }
                    // A full page of ten means another may follow, so loadState moves on. At
                    // loadState 0, ten rows set it to 1 and the next load-more sends page_index
                    // 10; nine rows end paging. setHasMore runs before the increment, so it still
                    // sees the first page as idle.
                    if (list != null && list.size() >= 10) {
                        pagingRecyclerView.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    } else {
                        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                    }
                }
                hideLoading();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading();
            }
        });
    }

    /**
     * The header is inflated without a parent and later attached as the item at position 0. The
     * carousel and in-header selector live inside it, while the pinned selector belongs to the
     * fragment's own layout.
     */
    @Override
    protected void initView() {
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_index_recommond, null);
        carouselView = (CarouselView) headerView.findViewById(R.id.carouselview);
        categoryView = (ViewProjectCategory) headerView.findViewById(R.id.view_category);
        stickyCategoryView = (ViewProjectCategory) findView(R.id.view_category_header);
    }

    /**
     * Wires the adapter, grid, header and listeners; runs before initListener, which fills the
     * lists.
     */
    @Override
    protected void initData() {
        projectAdapter = new ProjectListAdapter(getActivity(), projectList);
        pagingRecyclerView.setAdapter(projectAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The cast expects setAdapter above to have put a RecyclerViewAdapter on the inner
        // RecyclerView, so setAdapter must come first.
        gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup((RecyclerViewAdapter) recyclerView.getAdapter(), gridLayoutManager.getSpanCount()));
        pagingRecyclerView.setLayoutManager(gridLayoutManager, false);

        RecyclerViewUtils.setHeaderView(recyclerView, headerView);
        recyclerView.addOnScrollListener(scrollListener);

        categoryView.setOnTypeChangedListener(typeChangeListener);
        stickyCategoryView.setOnTypeChangedListener(typeChangeListener);
        pagingRecyclerView.setCallback(pagingListener);

        carouselView.setOnItemListener(new CarouselView.OnCarouselListener() {
            @Override
            public void onPageChanged(int position) {
            }

            @Override
            public void onItemClick(CarouselItemInfo item) {
                // Only BannerItem entries react. Type "1" opens a project and "2" an activity
                // detail by id. Any other type opens pic_intro as a web page titled with pic_name,
                // or does nothing when pic_intro is empty.
                if (item instanceof ResponseBannerList.BannerItem) {
                    ResponseBannerList.BannerItem bannerItem = (ResponseBannerList.BannerItem) item;
                    if ("1".equalsIgnoreCase(bannerItem.getType())) {
                        Navigator.openProjectDetailById(getActivity(), bannerItem.getId(), false);
                    } else if ("2".equalsIgnoreCase(bannerItem.getType())) {
                        Navigator.openActiveDetailById(getActivity(), bannerItem.getId());
                    } else {
                        if (TextUtils.isEmpty(bannerItem.getPic_intro()))
                            return;
                        Navigator.openWebPage(getActivity(), bannerItem.getPic_intro(), bannerItem.getPic_name());
                    }
                }
            }
        });
    }

    /**
     * Selects the default tab on both selectors, hides the pinned copy and shows cached banners
     * and projects at once, then fetches fresh data.
     */
    @Override
    protected void initListener() {
        recyclerView.setPadding(0, 0, 0, 0);

        categoryView.selectType(ViewProjectCategory.Type.TYPE_RECOMMEND);
        stickyCategoryView.selectType(ViewProjectCategory.Type.TYPE_RECOMMEND);
        stickyCategoryView.setVisibility(View.GONE);

        bannerList.clear();
        bannerList.addAll(CacheData.getArrCarouselItemInfos());
        carouselView.setArrPictureInfos(bannerList);

        projectList.clear();
        projectList.addAll(CacheData.getArrProjectList());
        pagingRecyclerView.notifyDataSetChanged();

        pagingRecyclerView.attachRecyclerView(recyclerView);
        // The spinner shows only when there is no cache to display while waiting.
        pagingRecyclerView.setRefreshing(!CacheData.hasIndexCache());

        categoryView.setTextSize(10);
        stickyCategoryView.setTextSize(10);

        requestBanners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index_recommond;
    }

    /**
     * Reload entry for outside callers. It returns early before initView has run, while
     * pagingRecyclerView is still null. Banners are requested first, and their reply reloads the
     * projects.
     */
    public void refresh() {
        if (pagingRecyclerView == null) return;
        resetLoadState();
        scrollToFirstItem();
        requestBanners();
        if (pagingRecyclerView != null) {
            pagingRecyclerView.reset();
            pagingRecyclerView.setRefreshing(true);
        }
    }
}
