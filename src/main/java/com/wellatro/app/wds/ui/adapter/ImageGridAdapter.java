/*
 * Shows image URLs in square grid cells and handles a tap in one of two modes. While editable,
 * which is the default, the tapped URL is removed from the adapter's list. Otherwise the image
 * pager opens at that position. The pager gets the full-size list from setData when its size
 * matches the thumbnails, and the thumbnails themselves when it does not.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.image.ImageLoader;
import com.wellatro.app.wds.session.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片九宫格：显示缩略图，点击后从该位置打开大图浏览；可编辑时点击则删除该图。
 */
public class ImageGridAdapter extends BaseRecyclerAdapter<String, ImageGridAdapter.ImageViewHolder> {

    /**
     * 大图地址，与缩略图一一对应；为空时浏览缩略图本身
     */
    private List<String> images;
    private boolean editable = true;

    public ImageGridAdapter(Context context, List<String> dataList) {
        super(context, dataList);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * thumbs 通常就是构造时传入的列表，此时只记录大图地址
     */
    public void setData(List<String> thumbs, List<String> images) {
        // The identity check matters: clearing the caller's own list before addAll would leave it
        // empty.
        if (thumbs != dataList) {
            dataList.clear();
            if (thumbs != null) {
                dataList.addAll(thumbs);
            }
        }
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 正方形格子：高度取列宽
        ImageView imageView = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Passing the width spec as the height too makes each cell as tall as its column
                // is wide.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        imageView.setId(R.id.iv_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    protected class ImageViewHolder extends BaseViewHolder<String> {
        private ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            imageView = (ImageView) itemView;
        }

        @Override
        public void bind(String url, int position) {
            ImageLoader.getInstance().displayImage(url, imageView,
                    R.drawable.default_project_detail, R.drawable.default_project_detail);
            // The bound position is stored as a tag; the notifyDataSetChanged after a removal
            // rebinds all cells, so the tags stay in step.
            imageView.setTag(R.id.tag_position, position);
            imageView.setOnClickListener(clickListener);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.tag_position);
            if (!(tag instanceof Integer)) {
                return;
            }
            int position = (Integer) tag;
            if (editable) {
                // The bound check ignores a tap on a cell whose stored position is already past
                // the end of the list.
                if (position < dataList.size()) {
                    dataList.remove(position);
                    notifyDataSetChanged();
                }
            } else {
                // Removal does not touch the full-size list, so with e.g. 5 images and 4
                // thumbnails the thumbnails are shown.
                List<String> urls = images != null && images.size() == dataList.size() ? images : dataList;
                // A copy is passed so the pager gets its own list.
                Navigator.openImagePager(context, new ArrayList<>(urls), position);
            }
        }
    };
}
