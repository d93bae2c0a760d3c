/*
 * Lists the reward tiers held in CacheData and lets the user add, edit or delete them, writing the
 * list back to CacheData in onPause. initListener replaces the local list with the cached one, the
 * adapter renders that same list object, and each change is followed by notifyDataChanged. Added
 * or edited tiers come back as refresh id 23 with a "reward_info" item, which is merged into a
 * matching entry or appended. Deletion only removes the item from the local list after
 * confirmation.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.CacheData;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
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

public class RewardListFragment extends BaseFragment implements  View.OnClickListener {
    private String projectId;//如果有值，那么修改完后提交到服务器

    private CommonToolbar toolbar;
    private TextView commitView;
    private PagingRecyclerView pagingRecyclerView;
    private LinearLayout addLayout;//添加回报档按钮

    private RewardListAdapter adapter;
    private List<ResponseRewardList.RewardItem> rewardList = new ArrayList<ResponseRewardList.RewardItem>();

    @Override
    protected void onRefresh(int id, Bundle bundle) {
        switch (id) {
            // Id 23 carries an added or edited reward under "reward_info".
            case 23:
                if (bundle != null) {
                    ResponseRewardList.RewardItem rewardItem = (ResponseRewardList.RewardItem) bundle.getSerializable("reward_info");
                    boolean isAdd = true;
                    // Only items with a non-null id are matched against the list, using
                    // RewardItem.equals; items without an id are always appended.
                    if (rewardItem != null && rewardItem.getId() != null) {
                        for(ResponseRewardList.RewardItem dataItem : rewardList) {
                            if (rewardItem.equals(dataItem)) {
                                // Fields are copied onto the existing object instead of swapping
                                // it, so the list keeps the same instance in the same position.
                                dataItem.setMoney(rewardItem.getMoney());
                                dataItem.setContent(rewardItem.getContent());
                                dataItem.setRew_logo(rewardItem.getRew_logo());
                                isAdd = false;
                                break;
                            }
                        }
                    }

                    if (isAdd) {
                        rewardList.add(rewardItem);
                    }

                    if (null != pagingRecyclerView) {
                        pagingRecyclerView.notifyDataChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected void initView() {
        View rootView = getRootView();
        toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
        pagingRecyclerView = (PagingRecyclerView) rootView.findViewById(R.id.paging_recyclerview);
        addLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_reward);
        commitView = (TextView) rootView.findViewById(R.id.tv_commit);
    }

    @Override
    protected void initData() {
        commitView.setOnClickListener(this);

        GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given rewardList itself, so merges, additions and removals on it show
        // after notifyDataChanged.
        adapter = new RewardListAdapter(getActivity(), rewardList);
        adapter.setListener(rewardListener);
        pagingRecyclerView.setAdapter(adapter);
        pagingRecyclerView.setEnableRefresh(false);
        pagingRecyclerView.setEnableLoadmore(false);
        pagingRecyclerView.setCallback(pagingCallback);
        pagingRecyclerView.setEnableLoadmore(false);
        pagingRecyclerView.setEnableRefresh(false);
        RecyclerDividerUtils.addImageDivider(getActivity(), pagingRecyclerView.getRecyclerView());
    }

    @Override
    protected void initListener() {
        // Clear-then-addAll replaces the local contents with the cached list each time this runs.
        rewardList.clear();
        rewardList.addAll(CacheData.getArrRewards());
        if (null != pagingRecyclerView) {
            pagingRecyclerView.notifyDataChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reward_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // A new tier is opened with a null item, and whether it may lack content is
                // computed from the current list by canAddNocontentReward.
                Navigator.openRewardInfo(getActivity(), null, projectId, ResponseRewardList.canAddNocontentReward(rewardList));
                break;
        }
    }

    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            refreshData();
            pagingRecyclerView.setRefreshing(false);
        }

        @Override
        public void onLoadMore(int curPage) {
            pagingRecyclerView.setRefreshing(false);
        }
    };

    private RewardListAdapter.RewardActionListener rewardListener = new RewardListAdapter.RewardActionListener() {
        @Override
        public void onEdit(ResponseRewardList.RewardItem rewardItem) {
            // Editing always passes true, so the no-content rule is not applied when changing an
            // existing tier.
            Navigator.openRewardInfo(getActivity(), rewardItem, projectId, true);
        }

        @Override
        public void onDelete(final ResponseRewardList.RewardItem reward) {
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.alert_delete_reward), getString(R.string.cancel), getString(R.string.txt_ok), new DialogClickListener() {
                @Override
                public void onConfirm() {
                    // Removal uses RewardItem.equals, and the cache is only updated on the next
                    // onPause.
                    rewardList.remove(reward);
                    pagingRecyclerView.notifyDataChanged();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Saving in onPause means any edits made while this screen is open reach the cache when it is
     * paused or left.
     */
    @Override
    public void onPause() {
        super.onPause();

        //保存回报档到缓存
        CacheData.setArrRewards(rewardList);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
