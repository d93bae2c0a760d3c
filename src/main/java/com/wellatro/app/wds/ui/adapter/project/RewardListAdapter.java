/*
 * Shows a project's added rewards. Each row has the amount, an optional description, a nested
 * three-column grid of reward images, and edit and delete buttons. Each RewardViewHolder builds
 * its own RewardImageAdapter once, when the holder is created, and refills it on each bind, so the
 * image grid is reused along with the row. Button taps go through one shared click listener. It
 * reads the reward from the button's tag and, depending on the button id, forwards it to the
 * RewardActionListener set through setListener.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RewardListAdapter extends BaseRecyclerAdapter {

    /**
     * Optional; while it is null, edit and delete taps are dropped.
     */
    private RewardActionListener listener;

    public RewardListAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public RewardViewHolder createRewardViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_added_reward, null);
        RewardViewHolder holder = new RewardViewHolder(view);
        return holder;
    }

    public void setListener(RewardActionListener listener) {
        this.listener = listener;
    }

    public void bindRewardViewHolder(RewardViewHolder holder, int position) {
        if (holder != null) {
            holder.bind((ResponseRewardList.RewardItem)getItem(position));

        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRewardViewHolder((RewardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRewardViewHolder(parent, viewType);
    }

    protected class RewardViewHolder extends BaseViewHolder {
        private TextView moneyText, contentText, editButton, deleteButton;
        private RecyclerView optionsRecycler;
        private RewardImageAdapter optionsAdapter;
        /**
         * List handed to this row's nested image adapter at creation; it is cleared and refilled
         * on each bind.
         */
        private List<String> logoUrls = new ArrayList<String>();
        private LinearLayout optionsLayout;

        public RewardViewHolder(View view) {
            super(view);
            findViews(view);
        }

        public void findViews(View view) {
            moneyText = (TextView) view.findViewById(R.id.tv_money);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            optionsRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
            optionsLayout = (LinearLayout) view.findViewById(R.id.ll_options);
            editButton = (TextView) view.findViewById(R.id.tv_edit);
            deleteButton = (TextView) view.findViewById(R.id.tv_delete);

            // The grid, its adapter and its dividers are set up once per holder. The same column
            // count of 3 goes to both the layout manager and the divider helper so the two match.
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            optionsRecycler.setLayoutManager(manager);
            optionsAdapter = new RewardImageAdapter(context, logoUrls);
            optionsRecycler.setAdapter(optionsAdapter);
            RecyclerDividerUtils.addGridDivider(context, optionsRecycler, 3);
        }

        public void bind(ResponseRewardList.RewardItem item) {
            if (item != null) {
                moneyText.setText(context.getString(R.string.format_money, item.getFormatMoney()));

                // An empty or null description sets the view to GONE, so it takes no space in the
                // row.
                if (!TextUtils.isEmpty(item.getContent())) {
                    contentText.setText(item.getContent());
                    contentText.setVisibility(View.VISIBLE);
                } else {
                    contentText.setVisibility(View.GONE);
                }

                logoUrls.clear();
                // A null or empty logo list hides the nested grid. Otherwise the logos are passed
                // to the nested adapter, which replaces its images and redraws.
                if (item.getRew_logo() != null && item.getRew_logo().size() > 0) {
                    optionsRecycler.setVisibility(View.VISIBLE);
                    logoUrls.addAll(item.getRew_logo());
                    optionsAdapter.setImages(item.getRew_logo());
                } else {
                    optionsRecycler.setVisibility(View.GONE);
                }

                // Both branches set visibility explicitly because a recycled row may still show
                // the other state.
                if (item.hasBackCount()) {
                    optionsLayout.setVisibility(View.GONE);
                } else {
                    optionsLayout.setVisibility(View.VISIBLE);
                }

                // Both buttons carry the same reward, and the button id decides whether the edit
                // or the delete action runs.
                editButton.setTag(R.id.tag_data, item);
                editButton.setOnClickListener(clickListener);
                deleteButton.setTag(R.id.tag_data, item);
                deleteButton.setOnClickListener(clickListener);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // item stays null when the tag is missing or is not a RewardItem, and the listener is
            // then called with null.
            ResponseRewardList.RewardItem item = null;
            Object data = view.getTag(R.id.tag_data);
            if (data instanceof ResponseRewardList.RewardItem) {
                item = (ResponseRewardList.RewardItem) data;
            }

            switch (view.getId()) {
                case R.id.tv_edit:
                    if (listener != null) {
                        listener.onEdit(item);
                    }
                    break;
                case R.id.tv_delete:
                    if (listener != null) {
                        listener.onDelete(item);
                    }
                    break;
            }
        }
    };

    /**
     * Receives the reward behind a tapped edit or delete button; the argument can be null when the
     * button's tag holds no RewardItem.
     */
    public interface RewardActionListener {
        void onEdit(ResponseRewardList.RewardItem item);
        void onDelete(ResponseRewardList.RewardItem item);
    }
}
