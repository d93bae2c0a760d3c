/*
 * Shows a project's rewards in a refreshable list, lets the user pick one, and sends the chosen
 * amount, its reward id and the project info to the payment screen. initListener reads projectId,
 * rewardId and projectInfo from the arguments and uses the adapter made in initData, so initData
 * has to run first. Each successful response fills the rewardList the adapter was built on, then
 * calls scrollToSelected, which selects the row matching the incoming rewardId once. The support
 * button reads the selected row's amount through getSelectedMoney, which also overwrites rewardId
 * before it is passed on.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.ProjectRewardEditAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.holder.RewardHolder;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.GridSpanSizeLookup;
import com.wellatro.recyclerview.RecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseRewardListFragment extends BaseFragment implements View.OnClickListener {

    private CommonToolbar toolbar;
    private TextView supportButton;
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;
    private ProjectRewardEditAdapter adapter;

    private String projectId;
    private String rewardId;
    private ProjectInfo projectInfo;
    /**
     * The adapter is built on this same list object; responses only clear and refill it, then
     * notify.
     */
    private List<ResponseRewardList.RewardItem> rewardList = new ArrayList<>();

    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {

        @Override
        public void onRefresh() {
            // resetLoadState() runs before the request, so the loadState sent with it and the
            // isLoadStateIdle() checks in its response both start from the reset state.
            resetLoadState();
            requestRewardList();
        }

        @Override
        public void onLoadMore(int currentPage) {
            requestRewardList();
        }
    };


    private void requestRewardList() {
        // Sends projectId with loadState as the page counter. The spinner is turned on after the
        // call is queued and turned off first thing in the response.
        API_ACCOUNT.product_pay_reward_list(this, projectId, loadState, new VolleyListener() {

            @Override
            public void onResponse(BaseInfo baseInfo) {
                pagingRecyclerView.setRefreshing(false);
                if (!baseInfo.isSuccess()) {
                    DialogUtils.showTips(getActivity(), baseInfo.getMessage());
                } else {
                    List<ResponseRewardList.RewardItem> responseRewardList = ResponseRewardList.parse(baseInfo.getData());
                    // The list is cleared only when isLoadStateIdle() is true, so later responses
                    // add their rows after the ones already shown.
                    if(isLoadStateIdle()) {
                        rewardList.clear();
                    }
                    if(responseRewardList != null) {
                        rewardList.addAll(responseRewardList);
                    }
                    pagingRecyclerView.notifyDataChanged();
                    // Runs after notifyDataChanged so the row it scrolls to is already in the
                    // adapter.
                    scrollToSelected();
                    // a full page of 10 means more may follow
                    if (responseRewardList != null && responseRewardList.size() >= 10) {
                        // onLoadFinished reads isLoadStateIdle() before loadState is raised. For
                        // example, a reply of 10 rows reports more data and moves loadState on,
                        // while a reply of 7 reports none and leaves loadState unchanged.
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

    /**
     * Picks the first row whose id equals rewardId, ignoring case, marks it selected in the
     * adapter and scrolls to it. With an empty rewardId or no match it scrolls to row 0.
     */
    private void scrollToSelected() {
        int position = 0;
        if(!TextUtils.isEmpty(rewardId)) {
            if(rewardList != null) {
                ResponseRewardList.RewardItem rewardItem;
                for(int i = 0; i < rewardList.size(); i++) {
                    rewardItem = rewardList.get(i);
                    if(rewardItem != null && rewardId.equalsIgnoreCase(rewardItem.getId())) {
                        position = i;
                        // Emptying rewardId makes the preselection happen only once, so later
                        // responses scroll to row 0 instead of selecting again.
                        rewardId = "";
                        adapter.setSelectedPosition(i);
                        break;
                    }
                }
            }
        }
        recyclerView.scrollToPosition(position);
    }

    @Override
    protected void onRefresh(int requestCode, Bundle data) {
        // Request code 12 closes the host activity; other codes are ignored.
        if(requestCode == 12) {
            getActivity().finish();
        }
    }

    /**
     * Reads the amount from the row's holder. A row that is not laid out gives its reward's own
     * amount, which is what the row shows when bound again. It returns 0 when there is no such
     * reward. As a side effect, it stores that row's reward id in rewardId.
     */
    public double getSelectedMoney(int position) {
        double money = 0;
        // Without a recyclerView or layout manager the amount stays 0 and rewardId is left
        // unchanged.
        if(recyclerView != null && recyclerView.getLayoutManager() != null) {
            View child = recyclerView.getLayoutManager().findViewByPosition(position);
            if(null != child) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if(viewHolder instanceof RewardHolder) {
                    rewardId = ((RewardHolder) viewHolder).getRewardId();
                    money = ((RewardHolder) viewHolder).getInputMoney();
                }
            } else if(adapter.getItem(position) instanceof ResponseRewardList.RewardItem) {
                ResponseRewardList.RewardItem item = (ResponseRewardList.RewardItem) adapter.getItem(position);
                rewardId = item.getId();
                money = TextHelper.parseDoubleOrZero(item.getMoney());
            }
        }
        return money;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_reward_list;
    }

    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        supportButton = (TextView) findView(R.id.tv_support);
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {
        supportButton.setOnClickListener(this);
        adapter = new ProjectRewardEditAdapter(getActivity(), rewardList);
        pagingRecyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        // Reads the adapter back from the inner RecyclerView and casts it to RecyclerViewAdapter,
        // so this must come after setAdapter above.
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup((RecyclerViewAdapter) recyclerView.getAdapter(), layoutManager.getSpanCount()));
        pagingRecyclerView.setLayoutManager(layoutManager);
        // Load-more is off, so new data comes from the refresh callback and the first request in
        // initListener.
        pagingRecyclerView.setEnableLoadmore(false);
        pagingRecyclerView.setCallback(pagingCallback);
        RecyclerDividerUtils.addImageDivider(getActivity(), recyclerView);
    }

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            projectId = getArguments().getString("project_id");
            rewardId = getArguments().getString("reward_id");
            projectInfo = (ProjectInfo) getArguments().getSerializable("project_info");
            if (projectInfo instanceof ResponseProject) {
            }
        }
        // The adapter is created in initData. projectId stays null when there are no arguments.
        adapter.setProjectId(projectId);
        toolbar.setTitle(getString(R.string.title_reward));
        resetLoadState();
        requestRewardList();
        pagingRecyclerView.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_support:
                // getSelectedMoney also sets rewardId to the selected row's id, so the rewardId
                // passed below is the one read by that call.
                double money = getSelectedMoney(adapter.getSelectedPosition());
                // Amounts under 0.01 do nothing. "%.02f" sends two decimals, e.g. 12.5 becomes
                // "12.50".
                if(money >= 0.01) {
                    Navigator.openRewardPayment(getActivity(),String.format(Locale.US, "%.02f", money), rewardId, projectInfo);
                }
                break;

            default:
                break;
        }
    }

}
