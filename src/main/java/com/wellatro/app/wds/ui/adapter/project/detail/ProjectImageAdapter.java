/*
 * Shows a grid of project images capped at maxCount cells, each cell sized to a 90dp square at
 * bind time. Each cell loads its URL through ImageManager and stores its position under
 * R.id.tag_position. Tapping a cell opens an image pager over the images list at that position.
 * images is set from the constructor's list, so the pager pages the same list the adapter shows,
 * and falls back to dataList only when that list is null.
 */
package com.wellatro.app.wds.ui.adapter.project.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class ProjectImageAdapter extends BaseRecyclerAdapter {
    private List<String> images;
    /**
     * Upper bound on getItemCount. For example, 3 images give 4 cells, and 9 or more give 9.
     */
    private int maxCount = 0x9;
    private View.OnClickListener clickListener;

    public ProjectImageAdapter(Context context, List list) {
        super(context, list);
        this.clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The data tag is read, but its value is not used. Navigation depends only on the
                // position tag.
                v.getTag(R.id.tag_data);
                switch(v.getId()) {
                    case R.id.iv_image: {
                        // Every bind sets tag_position on iv_image, so the Integer cast finds a
                        // value whenever this case runs.
                        Navigator.openImagePager(ProjectImageAdapter.this.context, ProjectImageAdapter.this.images == null ? ProjectImageAdapter.this.dataList : ProjectImageAdapter.this.images, ((Integer) v.getTag(R.id.tag_position)).intValue());
                        break;
                    }
                }
            }
        };
        // Assigned after the listener is created. The listener reads the field at click time, so
        // this order has no effect.
        this.images = list;
    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.disease_details_item, null));
    }

    public void bindHolder(ImageViewHolder holder, int position) {
        if(holder == null) {
            return;
        }
	
        holder.bind((String)this.getItem(position), position);
    }

    // Shows at most maxCount cells, with one extra cell while below the limit
    public int getItemCount() {
        return super.getItemCount() >= this.maxCount ? this.maxCount : super.getItemCount() + 1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder(((ImageViewHolder)holder), position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
	
	protected class ImageViewHolder extends BaseViewHolder {
        private ImageView imageView;

        public ImageViewHolder(View v) {
            super(v);
            ImageViewHolder.this.findViews(v);
        }

        public void bind(String src, int position) {
            // A null src skips loading, so a recycled cell keeps its previous image. The cell is
            // still sized and tagged.
            if(src != null) {
                ImageManager.getInstance().display(src, ImageViewHolder.this.imageView, R.drawable.default_authinfo, R.drawable.default_authinfo);
            }

            // App.density converts 90dp to pixels. At a density of 2.0, for example, the cell is
            // 180x180 px. The layout params are replaced on every bind.
            ImageViewHolder.this.itemView.setLayoutParams(new RecyclerView.LayoutParams(((int)(90f * App.density)), ((int)(90f * App.density))));
            ImageViewHolder.this.imageView.setTag(R.id.tag_data, src);
            ImageViewHolder.this.imageView.setTag(R.id.tag_position, Integer.valueOf(position));
            ImageViewHolder.this.imageView.setOnClickListener(ProjectImageAdapter.this.clickListener);
        }

        public void findViews(View v) {
            ImageViewHolder.this.imageView = (ImageView)v.findViewById(R.id.iv_image);
        }
    }
}
