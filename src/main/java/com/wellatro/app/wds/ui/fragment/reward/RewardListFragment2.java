/*
 * Lists a project's rewards for editing and loads them, on refresh, into a list shared with the
 * adapter. The adapter's callbacks open the reward info screen for an edit, or ask for
 * confirmation and then delete. A reward with a real id is deleted through a server call and
 * leaves the list only on success; any other reward is simply dropped from the list. Results sent
 * with request code 23 update the matching reward in place or append it. The commit button opens
 * the same info screen with no reward, to add one.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.bean.response.ResponseRewardList.RewardItem;
import com.wellatro.app.wds.model.dialog.DialogClickListener;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.RewardListAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RewardListFragment2 extends BaseFragment implements View.OnClickListener {
	private CommonToolbar toolbar;
	private PagingRecyclerView pagingRecyclerView;
	private LinearLayout addRewardLayout;
	private TextView commitButton;

	private String projectId;
	/**
	 * Shared with the adapter made in initData; changes here are followed by notifyDataChanged to
	 * show them.
	 */
	private List<ResponseRewardList.RewardItem> rewardList = new ArrayList<>();
	private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {

		@Override
		public void onRefresh() {
			resetLoadState();
			requestRewardList();
		}

		@Override
		public void onLoadMore(int currentPage) {
			requestRewardList();
		}
	};

	private RewardListAdapter.RewardActionListener adapterListener = new RewardListAdapter.RewardActionListener() {

		@Override
		public void onEdit(RewardItem reward) {
			Navigator.openRewardInfo(getActivity(), reward, projectId, true);
		}

		@Override
		public void onDelete(final RewardItem reward) {
			DialogUtils.showConfirmDialog(getActivity(), getString(R.string.alert_delete_reward), getString(R.string.cancel), getString(R.string.txt_ok), new DialogClickListener() {

				@Override
				public void onConfirm() {
					// Only a reward with a real id needs the server call. A null reward reaches
					// removeItem, which ignores null.
					if(reward != null && reward.hasRealId()) {
						deleteReward(reward);
					} else {
						removeItem(reward);
					}
				}

				@Override
				public void onCancel() {

				}
			});
		}
	};
	private RewardListAdapter adapter;

	private void deleteReward(final RewardItem reward) {
		if(reward != null) {
			// Deletes by getRealRewardId(). The loading view is shown after the call is queued and
			// hidden when a response arrives; on failure the message is shown and the row stays.
			API_ACCOUNT.product_delete_reward(this, reward.getRealRewardId(), new VolleyListener() {

				@Override
				public void onResponse(BaseInfo baseInfo) {
					hideLoading();
					if (!baseInfo.isSuccess()) {
						DialogUtils.showTips(getActivity(), baseInfo.getMessage());
					} else {
						removeItem(reward);
						DialogUtils.showTips(getActivity(), getString(R.string.tips_reward_deleted));
					}
				}

				@Override
				public void onErrorResponse(VolleyError volleyError) {

				}
			});
			showLoadingById(R.string.is_loading);
		}
	}

	private void removeItem(RewardItem reward) {
		if(reward != null) {
			// List.remove drops the first item equal to reward under RewardItem.equals.
			rewardList.remove(reward);
			pagingRecyclerView.notifyDataChanged();
		}
	}


	private void requestRewardList() {
		// Sends loadState as the page counter. The list is cleared when isLoadStateIdle() is true,
		// and loadState advances only after a full page of 10; onLoadFinished reads it before the
		// increment.
		API_ACCOUNT.product_reward_list(this, projectId, loadState, new VolleyListener() {

			@Override
			public void onResponse(BaseInfo baseInfo) {
				pagingRecyclerView.setRefreshing(false);
				if (!baseInfo.isSuccess()) {
					DialogUtils.showTips(getActivity(), baseInfo.getMessage());
				} else {
					List<ResponseRewardList.RewardItem> responseRewardList = ResponseRewardList.parse(baseInfo.getData());
					if(isLoadStateIdle()) {
						rewardList.clear();
					}
					if(responseRewardList != null) {
						rewardList.addAll(responseRewardList);
					}
					pagingRecyclerView.notifyDataChanged();
					// a full page of 10 means more may follow
					if (responseRewardList != null && responseRewardList.size() >= 10) {
						pagingRecyclerView.onLoadFinished(true, isLoadStateIdle());
						loadState ++;
					} else {
						pagingRecyclerView.onLoadFinished(false, isLoadStateIdle());
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		});
		pagingRecyclerView.setRefreshing(true);
	}


	@Override
	protected void onRefresh(int requestCode, Bundle data) {
		// The returned reward is matched with RewardItem.equals only when its id is not null. A
		// match has its money, content and logo copied over in place and keeps its position.
		// Anything else, including a reward with a null id, is appended at the end. For example,
		// an edited reward equal to the third row updates that row, while a newly created one
		// becomes the last row.
		if(requestCode == 23) {
			if (data != null) {
				RewardItem reward = (RewardItem) data.getSerializable("reward_info");
				boolean needAdd = true;
				if(reward != null && reward.getId() != null) {
					for(RewardItem item : rewardList) {
						if(reward.equals(item)) {
							item.setMoney(reward.getMoney());
							item.setContent(reward.getContent());
							item.setRew_logo(reward.getRew_logo());
							needAdd = false;
							break;
						}
					}
				}
				if(needAdd) {
					rewardList.add(reward);
				}
				// Skips the notify when the view is not set up yet; the change stays in
				// rewardList.
				if(pagingRecyclerView != null) {
					pagingRecyclerView.notifyDataChanged();
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		View rootView = getRootView();
		toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
		pagingRecyclerView = (PagingRecyclerView) rootView.findViewById(R.id.paging_recyclerview);
		addRewardLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_reward);
		commitButton = (TextView) rootView.findViewById(R.id.tv_commit);
	}

	@Override
	protected void initData() {
		commitButton.setOnClickListener(this);
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
		pagingRecyclerView.setLayoutManager(layoutManager);
		adapter = new RewardListAdapter(getActivity(), rewardList);
		adapter.setListener(adapterListener);
		pagingRecyclerView.setAdapter(adapter);
		// Pull-to-refresh is on and load-more off, so data changes come from the refresh callback,
		// the first request and the edit results.
		pagingRecyclerView.setEnableRefresh(true);
		pagingRecyclerView.setEnableLoadmore(false);
		pagingRecyclerView.setCallback(pagingCallback);
		RecyclerDividerUtils.addImageDivider(getActivity(), pagingRecyclerView.getRecyclerView());
	}

	@Override
	protected void initListener() {
		if (getArguments() != null) {
			projectId = getArguments().getString("project_id");
		}
		// Resets before the first request, as the refresh callback does.
		resetLoadState();
		requestRewardList();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_reward_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_commit:
				// A null reward opens the info screen for a new reward. The last argument is
				// computed from the current rows by ResponseRewardList.canAddNocontentReward.
				Navigator.openRewardInfo(getActivity(), null, projectId, ResponseRewardList.canAddNocontentReward(rewardList));
				break;

			default:
				break;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
