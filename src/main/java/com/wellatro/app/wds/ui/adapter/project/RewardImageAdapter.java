/*
 * Shows reward image URLs as tiles with rounded corners and opens an image pager at the tapped
 * index. setImages replaces the adapter's list in place and refreshes the tiles. The click
 * listener hands that same list to the pager, so the pager gets whatever the adapter holds at
 * click time. A null entry is drawn as an empty transparent tile rather than a loaded image.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.torvovio.framework.view.FixedRatioLayout;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.List;

public class RewardImageAdapter extends BaseRecyclerAdapter {

    public RewardImageAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_project_reward_image, null);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;
    }

    public void bindImageViewHolder(ImageViewHolder holder, int position) {
        if (holder != null) {
            holder.bind((String)getItem(position), position);

        }
    }

    /**
     * A null list is ignored and the current images stay. Otherwise the contents are cleared, the
     * new URLs are copied in and every tile is redrawn.
     */
    public void setImages(List<String> dataList) {
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    protected class ImageViewHolder extends BaseViewHolder {
        private RoundedImageView image;
        private FixedRatioLayout ratioLayout;

        public ImageViewHolder(View view) {
            super(view);
            findViews(view);
        }

        public void findViews(View view) {
            image = (RoundedImageView) view.findViewById(R.id.image);
            ratioLayout = (FixedRatioLayout) view.findViewById(R.id.fixedlayout);
            // The ratio is applied once, when the holder is created, because it is the same for
            // every item.
            ratioLayout.applyRatio(4f, 3f);
        }

        public void bind(String url, int position) {
            if (url != null) {
                ImageManager.getInstance().display(url, image, R.drawable.default_reward, R.drawable.default_reward);
                image.setBackgroundResource(R.drawable.bg_cycler_border);
            } else {
                image.setImageResource(R.drawable.round_trans);
                image.setBackgroundColor(0);
            }

            // dp_4 is read as pixels for the current screen and reapplied on every bind.
            image.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp_4));

            itemView.setTag(R.id.tag_data, url);
            itemView.setOnClickListener(clickListener);
            image.setTag(R.id.tag_data, url);
            // The position is stored on the image so the listener can open the pager at this
            // index; it is boxed as an Integer here and unboxed by the cast in the listener.
            image.setTag(R.id.tag_position, position);
            image.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getTag(R.id.tag_data);
            // Only a view whose id is R.id.image opens the pager; any other id falls through the
            // switch and does nothing.
            switch (view.getId()) {
                case R.id.image:
                    Navigator.openImagePager(context, dataList, (int)view.getTag(R.id.tag_position));
                    break;
            }
        }
    };

}
