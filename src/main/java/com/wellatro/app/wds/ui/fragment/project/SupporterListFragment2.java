/*
 * Shows a project's supporter ranking in a paged recycler list and also fills a ListView of the
 * first page of backers, which can be captured as a shareable image. setProjectAndType supplies
 * the project id and ranking type, initView finds and inflates the views, and initData and
 * initListener build both adapters and start the first load. loadRanking fetches 20 rows per
 * request. A refresh replaces rankingItems, shows the user's own rank in a recycler header and
 * rebuilds the share list from that first page, while load-more replies are only appended.
 * sendScreenShot saves captureLayout as an image after a delay and posts it as an event.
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
 * 支持列表fragment
 */
public class SupporterListFragment2 extends BaseFragment {
	private PagingRecyclerView pagingRecyclerView;
	private RecyclerView recyclerView;
	private BackerRankAdapter rankingAdapter;
	private View headerView;
	private ImageView myIcon;
	private TextView myRanking;
	private TextView myName;
	private TextView myRankingContent;
	private SupporterListInfo listInfo;
	private ListView listView;
	private View shareHeaderView;
	private ShareSupporterAdapter topAdapter;
	private View footView;
	/**
	 * The view group that sendScreenShot saves as an image.
	 */
	private ViewGroup captureLayout;
	private ImageView shareIcon;
	private TextView shareRanking;
	private TextView shareName;
	private TextView shareRankingContent;

	private ResponseProject project;
	private LinearLayout footBgLayout;
	private ImageView qrCode;
	private ImageView projectImg;
	private TextView shareTitle;
	private View picHeaderView;
	private ImageView picProjectImg;
	private TextView picTitle;
	private String projectId;
	/**
	 * "day" selects total backing days, and any other value selects total amount. It is handed to
	 * both adapters when they are built.
	 */
	private String rankType;// 排行类型
	/**
	 * Bumped on every refresh. A reply whose captured value no longer matches is dropped, so
	 * replies to requests sent before the latest refresh cannot overwrite its rows or advance its
	 * page count.
	 */
	private int requestGeneration;

	/**
	 * pageNumber is used as a start index. The result is a subList view from there to pageNumber +
	 * pageSize, clipped to the list size. For example, with 25 items, (0, 20) gives [0, 20) and
	 * (20, 20) gives an end of 40 clipped to 25, so [20, 25). A null or empty list, a start past
	 * the end, or a negative pageSize gives null.
	 */
	public static <T> List<T> pageOf(List<T> lists, int pageNumber, int pageSize) {
		if (lists == null || lists.isEmpty()) {
			return null;
		}

		int fromIndex = pageNumber + pageSize;
		int fromPage = pageNumber;
		if (fromPage > fromIndex || fromPage > lists.size()) {
			return null;
		}

		if (fromIndex >= lists.size()) {
			fromIndex = lists.size();
		}

		return lists.subList(fromPage, fromIndex);
	}

	private void loadRanking() {
		// Captured once, so the callback knows whether this request was a refresh even if that
		// state changes before the reply.
		final boolean refresh = isRefresh();
		if (refresh) {
			requestGeneration++;
		}
		final int generation = requestGeneration;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pro_id", getProjectId());
		// Sends pageIndex times the page size of 20, e.g. pageIndex 2 is sent as "40".
		params.put("page_index", pageIndex * 20 + "");
		params.put("page_rows", "20");
		params.put("type", rankType);
		sendRequest("product/backer_ranking_list", params, new VolleyListener() {
			@Override
			public void onResponse(BaseInfo object) {
				// A refresh began after this request was sent, so neither the list nor the spinner
				// is touched.
				if (generation != requestGeneration) return;
				pagingRecyclerView.setRefreshing(false);
				if (object.isSuccess()) {
					// Only the first page becomes listInfo, so the share views and getListInfo keep
					// the top 20 while later pages are appended.
					SupporterListInfo info = SupporterListInfo.parse(object.getData());
					// A body that fails to parse stops here, with nothing appended and pageIndex
					// unchanged.
					if (null == info) return;

					if (refresh) {
						listInfo = info;
						updateShareViews();
					}

					List<ResponseProductBackerList.ProductBacker> items = info.getRanking_list();
					if (null != items) {
						// 只在第一页显示我的排名
						if (refresh) {
							// The old rows are cleared only when the new first page arrives, so
							// they stay visible until replaced.
							rankingItems.clear();
							if (listInfo != null && listInfo.getMy_ranking_info() != null) {
								RecyclerViewUtils.setHeaderView(recyclerView, headerView); // 添加头部
								ImageLoaderUtils.getInstance().displayImage(listInfo.getMy_ranking_info().getIcon(),
										myIcon, R.drawable.default_icon);
								myName.setText(listInfo.getMy_ranking_info().getNickname());
								myRanking.setText(getString(R.string.rank, listInfo.getMy_ranking_info().getRank()));
								// type根据金额还是时间来定
								if ("day".equals(rankType)){
									myRankingContent.setText(getString(R.string.support_list_day_text, listInfo.getMy_ranking_info().getTotal_back_days()));
								}else {
									myRankingContent.setText(getString(R.string.support_list_text, listInfo.getMy_ranking_info().getTotal_back_amount()));
								}
							}
						}
						// 设置数据
						rankingItems.addAll(items);
						// rankingItems is the same list the adapter was built with, so notifying
						// it is enough.
						rankingAdapter.notifyDataSetChanged();
					}
					// A page of exactly 20 passes true and moves pageIndex from, say, 0 to 1, so
					// the next request sends "20". A page of 7 or a null list passes false and
					// leaves pageIndex as is.
					if (items != null && items.size() >= 20) {
						// 页数加一
						pagingRecyclerView.onLoadFinished(true, refresh);
						pageIndex++;
					} else {
						pagingRecyclerView.onLoadFinished(false, refresh);
					}
				} else {
					// A failed response passes true without advancing pageIndex, so the next load
					// asks for the same offset again.
					pagingRecyclerView.onLoadFinished(true, refresh);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		// isRefresh is read again here, after the request has been queued.
		if (isRefresh()) {
			pagingRecyclerView.setRefreshing(true);
		}
	}

	/**
	 * Backs BackerRankAdapter by reference, so the adapter sees every clear and addAll.
	 */
	private List<ResponseProductBackerList.ProductBacker> rankingItems = new ArrayList<ResponseProductBackerList.ProductBacker>();
	/**
	 * Backs topAdapter and holds at most 20 backers from the latest refresh.
	 */
	private List<ResponseProductBackerList.ProductBacker> topBackers = new ArrayList<ResponseProductBackerList.ProductBacker>();

	/**
	 * Waits 500 ms on snapshotHandler, then saves captureLayout. The save callback calls
	 * hideLoading and posts a ScreenShotEvent of type "support" carrying the given item, file path
	 * and bitmap.
	 */
	public void sendScreenShot(final ShareList.ShareListEntity.ListEntity item) {
		snapshotHandler.postDelayed(new Runnable() {
						 @Override
						 public void run() {
							 ScreenshotUtils2.saveGroupSnapshot(captureLayout, 0, 0xFFF8F8F8, new ScreenshotUtils2.OnSnapshotSavedListener() {

								 @Override
								 public void onSnapshotSaved(String filePath, Bitmap bitmap) {
									 hideLoading();
									 ScreenShotEvent event = new ScreenShotEvent();
									 event.setItem(item);
									 event.setPath(filePath);
									 event.setBitmap(bitmap);
									 event.setType("support");
									 event.setScreen_type("");
									 EventUtils.INSTANCE.sendEvent(event);
								 }
							 });
						 }
					 },
				500);
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the fragment.
	 */
	private Handler snapshotHandler = new Handler();

	public void setProject(ResponseProject project) {
		this.project = project;
		// Before initView has found qrCode, only the field is stored, and updateShareViews loads
		// the QR image from it later.
		if (this.project!= null && qrCode != null){
			ImageLoaderUtils.getInstance().displayImage(project.getUrl_v_code(), qrCode, R.drawable.default_code_qr);
		}
	}

	/**
	 * projectId goes into every request and rankType into both adapters, so these need to be set
	 * before initData and initListener run.
	 */
	public void setProjectAndType(String id,String type) {
		this.rankType = type;
		this.projectId = id;
	}

	@Override
	protected void initView() {
		pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
		recyclerView = pagingRecyclerView.getRecyclerView();
		// The headers are inflated without a parent. loadRanking attaches headerView on refresh,
		// and updateShareViews attaches shareHeaderView or picHeaderView.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.supporter_list_fragment_header, null);
		myIcon = (ImageView) headerView.findViewById(R.id.iv_icon);
		myRanking = (TextView) headerView.findViewById(R.id.ranking);
		myName = (TextView) headerView.findViewById(R.id.tv_name);
		myRankingContent = (TextView) headerView.findViewById(R.id.ranking_content);

		listView = (ListView) findView(R.id.listView);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		shareHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.share_supporter_list_header, null);
		shareIcon = (ImageView) shareHeaderView.findViewById(R.id.iv_icon);
		shareRanking = (TextView) shareHeaderView.findViewById(R.id.ranking);
		shareName = (TextView) shareHeaderView.findViewById(R.id.tv_name);
		shareRankingContent = (TextView) shareHeaderView.findViewById(R.id.ranking_content);
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.support_share_foot_item, null);
		footBgLayout = (LinearLayout) footView.findViewById(R.id.bg_layout);
		footBgLayout.setBackgroundResource(R.color.transparent);
		captureLayout = (ViewGroup) findView(R.id.capture_layout);
		shareTitle = (TextView) shareHeaderView.findViewById(R.id.title);
		projectImg = (ImageView) shareHeaderView.findViewById(R.id.project_img);
		qrCode = (ImageView) footView.findViewById(R.id.qr_code);

		picHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.share_support_pic_header, null);
		picProjectImg = (ImageView) picHeaderView.findViewById(R.id.project_img_pic);
		picTitle = (TextView) picHeaderView.findViewById(R.id.title_pic);
	}

	@Override
	protected void initData() {
		// A span count of 1 gives a single column.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
		pagingRecyclerView.setLayoutManager(layoutManager, false);
		rankingAdapter = new BackerRankAdapter(getActivity(), rankingItems, rankType);
		pagingRecyclerView.setAdapter(rankingAdapter);
		pagingRecyclerView.setCallback(pagingCallback);
	}

	@Override
	protected void initListener() {
		// topAdapter must exist before loadRanking, because the first reply's updateShareViews
		// notifies it.
		topAdapter = new ShareSupporterAdapter(getActivity(), topBackers, rankType);

		// ListView on older Android versions needs footers and headers added before setAdapter.
		// updateShareViews likewise adds its header before setting the adapter.
		listView.addFooterView(footView);
		resetPage();
		loadRanking();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.money_and_day_list;
	}

	/**
	 * resetPage always runs, but nothing is reloaded until initView has created
	 * pagingRecyclerView.
	 */
	public void refresh() {
		resetPage();
		if (null != pagingRecyclerView) {
			pagingRecyclerView.reset();
			loadRanking();
			pagingRecyclerView.setRefreshing(true);
		}
	}

	/**
	 * onRefresh resets the page before loading. onLoadMore loads at the current pageIndex, which
	 * only a full previous page advances.
	 */
	private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
		@Override
		public void onRefresh() {
			resetPage();
			loadRanking();
		}

		@Override
		public void onLoadMore(int totalItemCount) {
			loadRanking();
		}
	};

	public String getProjectId() {
		return projectId;
	}

	/**
	 * Returns the first page of the latest refresh, or null before one has parsed.
	 */
	public SupporterListInfo getListInfo() {
		if (null != listInfo) {
			return listInfo;
		}
		return null;
	}

	/**
	 * Rebuilds the ListView from listInfo. It chooses the header with the user's own rank when
	 * my_ranking_info exists, and otherwise the picture header. It then fills the title and
	 * project image of whichever header was chosen.
	 */
	public void updateShareViews() {
		if (null == listInfo) return;

		if (project != null) {
			ImageLoaderUtils.getInstance().displayImage(project.getUrl_v_code(), qrCode, R.drawable.default_code_qr);
		}
		if (listInfo.getRanking_list() != null && listInfo.getRanking_list().size() != 0) {
			topBackers.clear();
			// The size check above means pageOf never returns null here. With 35 backers,
			// topBackers would get the first 20.
			topBackers.addAll(pageOf(listInfo.getRanking_list(), 0, 20));
			topAdapter.notifyDataSetChanged();
		}
		if (listInfo.getMy_ranking_info() != null) {
			// Removing before adding keeps repeated refreshes from stacking copies of the header.
			listView.removeHeaderView(shareHeaderView);
			listView.addHeaderView(shareHeaderView);
			listView.setAdapter(topAdapter);
			ImageLoaderUtils.getInstance().displayImage(listInfo.getMy_ranking_info().getIcon(), shareIcon,
					R.drawable.default_icon);
			shareName.setText(listInfo.getMy_ranking_info().getNickname());
			shareRanking.setText(getString(R.string.rank, listInfo.getMy_ranking_info().getRank()));
			// 总支持金额和总支持天数
			if ("day".equals(rankType)){
				shareRankingContent.setText(getString(R.string.support_list_day_text, listInfo.getMy_ranking_info().getTotal_back_days()));
			}else {
				shareRankingContent.setText(getString(R.string.support_list_text, listInfo.getMy_ranking_info().getTotal_back_amount()));
			}
		} else {
			// Without the user's own ranking, the picture-only header is used instead.
			listView.removeHeaderView(picHeaderView);
			listView.addHeaderView(picHeaderView);
			listView.setAdapter(topAdapter);
		}

		topAdapter.notifyDataSetChanged();
		if (project != null) {
			ResponseProject.ProMessEntity pro_mess = project.getPro_mess();
			if (pro_mess != null) {
				// The project name is parsed as HTML for both headers.
				shareTitle.setText(Html.fromHtml(pro_mess.getName()));
				picTitle.setText(Html.fromHtml(pro_mess.getName()));
				if ( listInfo.getMy_ranking_info() != null){
					// The image loads into the header attached above, and the listener's callbacks
					// do nothing.
					ImageLoaderUtils.getInstance().displayImageWithListener(project.getShare_info().getImage_url(), projectImg,
							R.drawable.default_project_detail, false,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
				}else {
					// Same load for the picture header, with an empty listener as well.
					ImageLoaderUtils.getInstance().displayImageWithListener(project.getShare_info().getImage_url(), picProjectImg,
							R.drawable.default_project_detail, false,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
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
