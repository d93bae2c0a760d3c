/*
 * Shows a project's supporter ranking in a pull-to-refresh list of 20 rows per page, and builds a
 * second list that shareScreenshot captures as an image. loadRanking appends each page to
 * rankingList; each refresh response also becomes listInfo. refreshViews then copies its first 20
 * rows into topList and picks the share header: the own-rank header when own ranking info exists,
 * otherwise the picture header. requestGeneration ties each response to the refresh current when
 * it was sent, so replies belonging to an older refresh are dropped. The snapshot is posted as a
 * ScreenShotEvent with the file path and bitmap.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareList;
import com.wellatro.app.wds.bean.SupporterListInfo;
import com.wellatro.app.wds.bean.response.ResponseProductBackerList;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.model.utils.ScreenshotUtils2;
import com.wellatro.app.wds.ui.adapter.project.BackerRankAdapter;
import com.wellatro.app.wds.ui.adapter.project.ShareSupporterAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.RecyclerViewUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支持者排行列表，并可生成分享截图
 */
public class SupporterListFragment extends BaseFragment {
    /**
     * Sent as the type parameter and given to both adapters; "day" shows total days, any other
     * value the total amount. Set it through setProjectAndType before initData.
     */
    private String type;
    private String projectId;
    private PagingRecyclerView pagingView;
    private RecyclerView recyclerView;
    private BackerRankAdapter adapter;
    /**
     * Rows of every loaded page, shared with the recycler adapter and only changed in place.
     */
    private List<ResponseProductBackerList.ProductBacker> rankingList = new ArrayList<>();
    private SupporterListInfo listInfo;
    private ListView listView;

    /**
     * Own-rank row shown above the recycler list when the first page carries own ranking info.
     */
    private View headerView;
    private ImageView headerIcon;
    private TextView headerName;
    private TextView headerRank;
    private TextView headerContent;

    /**
     * Footer of the share list, holding the QR code image.
     */
    private View footerView;
    private ImageView qrCodeView;
    private LinearLayout footerLayout;

    private ShareSupporterAdapter listAdapter;
    /**
     * Up to 20 rows copied from listInfo for the share list; listAdapter is built on this list.
     */
    private List<ResponseProductBackerList.ProductBacker> topList = new ArrayList<ResponseProductBackerList.ProductBacker>();
    private ImageView shareHeaderIcon;
    private TextView shareHeaderName;
    private TextView shareHeaderRank;
    private TextView shareHeaderContent;
    /**
     * Share-list header used when own ranking info exists; picHeader is used otherwise.
     */
    private View shareHeader;
    /**
     * Incremented on each refresh request; every response compares the value it captured against
     * it.
     */
    private int requestGeneration;

    // picHeader形式
    private View picHeader;
    private ImageView picHeaderImage;
    private TextView picHeaderTitle;

    private TextView shareTitle;
    private ImageView projectImage;
    /**
     * The view group that shareScreenshot saves as an image.
     */
    private ViewGroup captureLayout;
    /**
     * Set through setProject; supplies the QR code, the title and the share image.
     */
    private ResponseProject project;

    /**
     * Bound to the looper of the thread that creates the fragment; used only to delay the
     * snapshot.
     */
    private Handler snapshotHandler = new Handler();

    /**
     * Same flow as the feedback list: a refresh resets paging state first, a load-more keeps
     * pageIndex.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadRanking();
        }

        @Override
        public void onLoadMore(int pageId) {
            loadRanking();
        }
    };

    /**
     * Returns a window of up to pageSize items from a start index, or null for a null or empty
     * list or a start past the end.
     */
    public static <T> List<T> paginate(List<T> list, int pageNumber, int pageSize) {
        if (null == list || list.isEmpty())
            return null;
        // pageNumber is used directly as the start index and is not multiplied by pageSize.
        int fromIndex = pageNumber;
        int toIndex = pageNumber + pageSize;
        // With 25 items: start 0, size 20 gives items 0 to 19; start 20 clamps the end from 40 to
        // 25 and gives 5 items; start 30 gives null. A start equal to the size gives an empty
        // list. If start plus size overflows to a negative end, the first test also returns null.
        if (fromIndex > toIndex || fromIndex > list.size())// 如果起始下标大小比结束角标大，或者起始下标大小已经超出最大长度，不执行查询
            return null;
        if (toIndex > list.size())
            toIndex = list.size();
        // subList returns a view backed by the given list, not a copy.
        return list.subList(pageNumber, toIndex);
    }

    /**
     * 加载支持者排行数据
     */
    private void loadRanking() {
        // Captured when the request is sent, so the response is handled as a refresh or a
        // load-more according to how it started.
        final boolean refresh = isRefresh();
        if (refresh) {
            // Only refreshes start a new generation; load-more requests share the current one, so
            // they are also dropped once a newer refresh begins.
            requestGeneration++;
        }
        final int generation = requestGeneration;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pro_id", getProjectId());
        // Row offset, not a page number: pageIndex 1 sends "20".
        params.put("page_index", "" + pageIndex * 20);
        params.put("page_rows", "20");
        params.put("type", type);
        sendRequest("product/backer_ranking_list", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo baseInfo) {
                // A newer refresh has started since this request was sent, so its result is
                // ignored and does not touch the spinner or the rows.
                if (generation != requestGeneration) return;
                pagingView.setRefreshing(false);
                if (baseInfo.isSuccess()) {
                    SupporterListInfo info = SupporterListInfo.parse(baseInfo.getData());
                    if (info != null) {
                        // Only the first page becomes listInfo, so the share list and getListInfo
                        // keep the top 20 while later pages are appended.
                        if (refresh) {
                            listInfo = info;
                            // refreshViews uses listAdapter, which initListener creates, so a
                            // response must not be handled before initListener has run.
                            refreshViews();
                        }
                        List<ResponseProductBackerList.ProductBacker> list = info.getRanking_list();
                        if (list != null) {
                            if (refresh) {
                                rankingList.clear();
                                // 第一页加载的时候展示自己的支持信息
                                if (listInfo.getMy_ranking_info() != null) {
                                    // The own-rank texts below are rewritten on every refresh that
                                    // carries own ranking info.
                                    RecyclerViewUtils.addHeaderOnlyOneTime(recyclerView, headerView);
                                    ImageLoaderUtils.getInstance().displayImage(listInfo.getMy_ranking_info().getIcon(), headerIcon, R.drawable.default_icon);
                                    headerName.setText(listInfo.getMy_ranking_info().getNickname());
                                    headerRank.setText(getString(R.string.rank, listInfo.getMy_ranking_info().getRank()));
                                    //TODO: 这里需要验证下，是否返回支持天数 total_back_days 和 支持信息 total_back_amount 都有
                                    if ("day".equals(type)) {
                                        headerContent.setText(getString(R.string.support_list_day_text, listInfo.getMy_ranking_info().getTotal_back_days()));
                                    } else {
                                        headerContent.setText(getString(R.string.support_list_text, listInfo.getMy_ranking_info().getTotal_back_amount()));
                                    }
                                }
                            }
                            rankingList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        // A full page of 20 rows keeps load-more on and advances pageIndex, so 20
                        // rows at pageIndex 0 make the next offset 20; a shorter or missing page
                        // ends loading.
                        if (list != null && list.size() >= 20) {
                            pagingView.finishLoad(true, refresh);
                            pageIndex++;
                        } else {
                            pagingView.finishLoad(false, refresh);
                        }
                    }
                } else {
                    // A failed response ends loading but leaves load-more on and pageIndex
                    // unchanged, so the next load-more asks for the same offset.
                    pagingView.finishLoad(true, refresh);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        // Reads isRefresh() again instead of the captured value.
        if (isRefresh()) {
            pagingView.setRefreshing(true);
        }
    }

    /**
     * After 500 ms, saves captureLayout to an image file and posts a ScreenShotEvent carrying the
     * file path, the bitmap and the given item.
     */
    public void shareScreenshot(final ShareList.ShareListEntity.ListEntity item){
        snapshotHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenshotUtils2.saveGroupSnapshot(captureLayout, 0,
                        -460552, new ScreenshotUtils2.OnSnapshotSavedListener() {

                            @Override
                            public void onSnapshotSaved(String imageFilePath, Bitmap bitmap) {
                                // Dismisses the loading indicator only once the snapshot has been
                                // saved.
                                hideLoading();
                                ScreenShotEvent screenShotEvent = new ScreenShotEvent();
                                screenShotEvent.setItem(item);
                                screenShotEvent.setPath(imageFilePath);
                                screenShotEvent.setBitmap(bitmap);
                                // Receivers get type "support" and an empty screen_type along with
                                // the image.
                                screenShotEvent.setType("support");
                                screenShotEvent.setScreen_type("");
                                EventUtils.INSTANCE.sendEvent(screenShotEvent);
                            }
                        });

            }
        }, 500);
    }

    /**
     * Loads the QR code at once if the views exist; otherwise refreshViews loads it after the next
     * refresh response.
     */
    public void setProject(ResponseProject project) {
        this.project = project;
        if(this.project != null && qrCodeView != null){
            ImageLoaderUtils.getInstance().displayImage(project.getUrl_v_code(), qrCodeView, R.drawable.default_code_qr);
        }
    }

    public void setProjectAndType(String projectId, String type) {
        this.type = type;
        this.projectId = projectId;
    }

    @Override
    protected void initView() {
        pagingView = findView(R.id.paging_recyclerview);
        recyclerView = pagingView.getRecyclerView();
        // Inflated with no parent, because it is added to the recycler later as a header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.supporter_list_fragment_header, null);
        // 新列表的myrank
        headerIcon = (ImageView) headerView.findViewById(R.id.iv_icon);
        headerRank = (TextView) headerView.findViewById(R.id.ranking);
        headerName = (TextView) headerView.findViewById(R.id.tv_name);
        headerContent = (TextView) headerView.findViewById(R.id.ranking_content);

        // listView holds the share list that lies inside captureLayout.
        listView = (ListView) findView(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 分享列表的myrank
        shareHeader = LayoutInflater.from(getActivity()).inflate(R.layout.share_supporter_list_header, null);
        shareHeaderIcon = (ImageView) shareHeader.findViewById(R.id.iv_icon);
        shareHeaderRank = (TextView) shareHeader.findViewById(R.id.ranking);
        shareHeaderName = (TextView) shareHeader.findViewById(R.id.tv_name);
        shareHeaderContent = (TextView) shareHeader.findViewById(R.id.ranking_content);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.support_share_foot_item, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.bg_layout);
        // Transparent footer background, so the captured image shows the layout behind it.
        footerLayout.setBackgroundResource(R.color.transparent);

        captureLayout = findView(R.id.capture_layout);
        // 分享列表的项目标题和图片
        shareTitle = (TextView) shareHeader.findViewById(R.id.title);
        projectImage = (ImageView)shareHeader.findViewById(R.id.project_img);
        // 分享列表的二维码
        qrCodeView = (ImageView) footerView.findViewById(R.id.qr_code);
        // 分享列表的图片形式头部
        picHeader = LayoutInflater.from(getActivity()).inflate(R.layout.share_support_pic_header, null);
        picHeaderImage = (ImageView)picHeader.findViewById(R.id.project_img_pic);
        picHeaderTitle = (TextView) picHeader.findViewById(R.id.title_pic);
    }

    @Override
    protected void initData() {
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        pagingView.initLayoutManager(gm, false);
        adapter = new BackerRankAdapter(getActivity(), rankingList, type);
        pagingView.setAdapter(adapter);
        pagingView.setCallback(pagingCallback);
    }

    @Override
    protected void initListener() {
        // listAdapter is created here, before the first load, because refreshViews uses it.
        listAdapter = new ShareSupporterAdapter(getActivity(), topList, type);
        // The QR footer is added once here; the headers are swapped on each refresh in
        // refreshViews.
        listView.addFooterView(footerView);

        resetLoadState();
        loadRanking();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.day_num_list_fragment;
    }

    public void refresh() {
        resetLoadState();

        // Before the views exist only the paging state is reset and nothing is loaded.
        if (pagingView != null) {
            pagingView.reset();
            loadRanking();
            pagingView.setRefreshing(true);
        }
    }

    public String getProjectId() {
        return projectId;
    }

    public SupporterListInfo getListInfo() {
        // Null until the first successful refresh response.
        return listInfo != null ? listInfo : null;
    }

    /**
     * Rebuilds the share list from listInfo, so it reflects only the latest refresh's first page;
     * it does nothing while listInfo is null.
     */
    public void refreshViews() {
        if (listInfo != null) {
            if (project != null) {
                ImageLoaderUtils.getInstance().displayImage(project.getUrl_v_code(), qrCodeView, R.drawable.default_code_qr);
            }

            // Guarded as non-empty, so paginate from start 0 never returns null here; 35 rows give
            // topList 20.
            if (listInfo.getRanking_list() != null && listInfo.getRanking_list().size() != 0) {
                topList.clear();
                // 分享页面只展示前 20 名支持者
                topList.addAll(paginate(listInfo.getRanking_list(), 0, 20));
                listAdapter.notifyDataSetChanged();
            }
            if (listInfo.getMy_ranking_info() != null) {
                // Removing before adding keeps a single copy of the header across refreshes;
                // setAdapter follows addHeaderView because older ListView versions only accept
                // headers added before the adapter is set.
                listView.removeHeaderView(shareHeader);
                listView.addHeaderView(shareHeader);
                listView.setAdapter(listAdapter);
                ImageLoaderUtils.getInstance().displayImage(listInfo.getMy_ranking_info().getIcon(), shareHeaderIcon, R.drawable.default_icon);
                shareHeaderName.setText(listInfo.getMy_ranking_info().getNickname());
                shareHeaderRank.setText(getString(R.string.rank, listInfo.getMy_ranking_info().getRank()));
                if ("day".equals(type)) {
                    shareHeaderContent.setText(getString(R.string.support_list_day_text, listInfo.getMy_ranking_info().getTotal_back_days()));
                } else {
                    shareHeaderContent.setText(getString(R.string.support_list_text, listInfo.getMy_ranking_info().getTotal_back_amount()));
                }
            } else {
                // Same removal and re-adding as for shareHeader, applied to the picture header.
                listView.removeHeaderView(picHeader);
                listView.addHeaderView(picHeader);
                listView.setAdapter(listAdapter);
            }
            listAdapter.notifyDataSetChanged();

            if(project != null){
                ResponseProject.ProMessEntity pro_mess = project.getPro_mess();
                if (pro_mess != null) {
                    // The project name is rendered as HTML on both headers, so markup in it is
                    // shown as formatted text.
                    shareTitle.setText(Html.fromHtml(pro_mess.getName()));
                    picHeaderTitle.setText(Html.fromHtml(pro_mess.getName()));
                    // The share image goes into whichever header was just added: projectImage with
                    // own ranking info, picHeaderImage without it.
                    if(listInfo.getMy_ranking_info() !=null){
                        ImageLoaderUtils.getInstance().displayImageWithListener(project.getShare_info().getImage_url(),
                                projectImage, R.drawable.default_project_detail, false, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }else{
                        ImageLoaderUtils.getInstance().displayImageWithListener(project.getShare_info().getImage_url(),
                                picHeaderImage, R.drawable.default_project_detail, false, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                });
                    }

                }
            }
        }
    }
}
