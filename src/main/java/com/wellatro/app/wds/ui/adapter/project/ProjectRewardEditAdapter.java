/*
 * Lists one project's rewards in editable rows where a single reward is marked as selected, and
 * starts a payment when a row confirms support. Rows are RewardHolder instances wired to
 * editListener. That listener feeds selection changes back into setSelectedPosition, redraws the
 * list when a row asks for more, and sends the confirm action through a login check before it
 * builds the pay request.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.request.PayRequest;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.holder.RewardHolder;

import java.util.List;

public class ProjectRewardEditAdapter extends BaseRecyclerAdapter {

    private String projectId;
    /**
     * Starts at 0, so the first row is marked selected until a row reports another position.
     */
    private int selectedPosition = 0;

    public ProjectRewardEditAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public RewardHolder createRewardEditViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_project_reward_edit, null);
        RewardHolder holder = new RewardHolder(context, view);
        holder.setRewardClickListener(editListener);
        return holder;
    }

    public void setSelectedPosition(int position) {
        if (position != this.selectedPosition) {
            this.selectedPosition = position;
            // Every row is redrawn so that both the old and the new selected row update; an
            // unchanged position returns early and skips the refresh.
            notifyDataSetChanged();
        }
    }

    public void bindRewardEditViewHolder(RewardHolder holder, int position) {
        if (holder != null) {
            // The third argument is true only for the row whose position equals selectedPosition.
            holder.bindItem((ResponseRewardList.RewardItem)getItem(position), position, position==selectedPosition);

        }
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRewardEditViewHolder((RewardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRewardEditViewHolder(parent, viewType);
    }

    private RewardHolder.RewardClickListener editListener = new RewardHolder.RewardClickListener() {
        @Override
        public void onMoreClicked() {
            notifyDataSetChanged();
        }

        @Override
        public void onRewardSelected(int position) {
            setSelectedPosition(position);
        }

        @Override
        public void onSupportConfirmed(String payType, String rewardId) {
            // Without a login, the notice page opens and no pay request is built. projectId comes
            // from setProjectId and is still null if that method was never called.
            if (!AppCache.isLogin()) {
                Navigator.openNoticePage(context);
                return;
            }

            PayRequest.fromProject(payType, projectId, rewardId);
        }
    };

}
