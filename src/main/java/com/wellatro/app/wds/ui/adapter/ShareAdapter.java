/*
 * Shows share targets as cells built in code, with a 45-unit icon above a small centred name, and
 * passes the tapped target to ShareItemListener. The icon is looked up among drawables by the
 * entry's image name through ResourceUtils. Each bound cell keeps its entry as a tag, read by one
 * shared click listener that does nothing until a listener is set.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ShareList;
import com.wellatro.app.wds.model.utils.ResourceUtils;

import java.util.List;

/**
 * 分享面板中的分享目标：图标在上、名称在下。图标名取自本地 drawable，点击交给 ShareItemListener。
 */
public class ShareAdapter extends BaseRecyclerAdapter<ShareList.ShareListEntity.ListEntity, ShareAdapter.ShareViewHolder> {

    public interface ShareItemListener {
        void onItemClick(ShareList.ShareListEntity.ListEntity item);
    }

    /**
     * Set after construction; while null, taps are ignored.
     */
    private ShareItemListener listener;

    public ShareAdapter(Context context, List<ShareList.ShareListEntity.ListEntity> dataList) {
        super(context, dataList);
    }

    public void setOnItemClickListener(ShareItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Vertical padding is 10 scaled by App.density, e.g. 20 px at density 2.
        int padding = (int) (App.density * 10);
        itemView.setPadding(0, padding, 0, padding);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView iconView = new ImageView(context);
        iconView.setId(R.id.iv_icon);
        // Icon side is 45 scaled by density, e.g. 45 × 3.0 = 135 px square.
        int size = (int) (App.density * 45);
        itemView.addView(iconView, new LinearLayout.LayoutParams(size, size));
        TextView nameView = new TextView(context);
        nameView.setId(R.id.tv_name);
        nameView.setGravity(Gravity.CENTER);
        // Text size 12 in scaled pixels, the unit setTextSize uses by default.
        nameView.setTextSize(12);
        itemView.addView(nameView);
        return new ShareViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        // Null items from out-of-range positions are ignored by bind.
        holder.bind(getItem(position));
    }

    protected class ShareViewHolder extends BaseViewHolder<ShareList.ShareListEntity.ListEntity> {
        private ImageView iconView;
        private TextView nameView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(ShareList.ShareListEntity.ListEntity item) {
            if (item != null) {
                // Only a positive id is treated as a found drawable.
                int iconId = ResourceUtils.getDrawableId(context, item.getImage());
                // 找不到图标时只显示名称
                if (iconId > 0) {
                    iconView.setImageResource(iconId);
                } else {
                    // Clearing is needed because holders are reused; without it a cell would keep
                    // the icon of the entry it showed before.
                    iconView.setImageDrawable(null);
                }
                nameView.setText(item.getTitle());
                // The tag lets the shared listener recover which entry was tapped.
                itemView.setTag(R.id.tag_data, item);
                itemView.setOnClickListener(clickListener);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.tag_data);
            // The listener is checked on each tap, so setOnItemClickListener may come after
            // binding.
            if (data instanceof ShareList.ShareListEntity.ListEntity && listener != null) {
                listener.onItemClick((ShareList.ShareListEntity.ListEntity) data);
            }
        }
    };
}
