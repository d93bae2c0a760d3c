/*
 * Shows reward categories as rows with an icon, a title and a detail line, and opens the matching
 * project list when a row is tapped. Each row's image string is first looked up as the name of a
 * bundled drawable; if no drawable matches, the string is loaded through ImageManager. The topic
 * given to setTopicInfo is shared by all rows. It is sent with each click, together with the
 * tapped category's project type, so it has to be set before rows can be tapped.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ProjectCategoryList;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.ResourceUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class RewardCategoryAdapter extends BaseRecyclerAdapter {

    /**
     * Shared by all rows and null until setTopicInfo is called; the listener reads its current
     * value at click time, not at bind time.
     */
    private TopicInfo topicInfo;

    public RewardCategoryAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_project_category, null);
        CategoryViewHolder holder = new CategoryViewHolder(view);
        return holder;
    }

    public void setTopicInfo(TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
    }

    public void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
        if (holder != null) {
            // The cast assumes every element of the data list is a CategoryListBean.
            holder.bind((ProjectCategoryList.CategoryListBean)getItem(position));

        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryViewHolder((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    protected class CategoryViewHolder extends BaseViewHolder {
        private ImageView iconImage;
        private TextView nameText, detailText;

        public CategoryViewHolder(View view) {
            super(view);
            findViews(view);
        }

        public void findViews(View view) {
            iconImage = (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            detailText = (TextView) view.findViewById(R.id.tv_detail);
        }

        public void bind(ProjectCategoryList.CategoryListBean categoryBean) {
            if (categoryBean != null) {
                // A positive id means a bundled drawable with that name exists, and it is shown
                // directly. Zero or less falls back to a remote load, with default_authinfo passed
                // for both fallback drawables.
                if (ResourceUtils.getDrawableId(context, categoryBean.getImage()) > 0) {
                    iconImage.setImageResource(ResourceUtils.getDrawableId(context, categoryBean.getImage()));
                } else {
                    ImageManager.getInstance().display(categoryBean.getImage(), iconImage, R.drawable.default_authinfo, R.drawable.default_authinfo);
                }

                nameText.setText(categoryBean.getTitle());
                detailText.setText(categoryBean.getDetail());

                // The tag and the listener are set on the whole row, so a tap anywhere on the row
                // reaches the shared listener with this category.
                itemView.setTag(R.id.tag_data, categoryBean);
                itemView.setOnClickListener(clickListener);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object data = view.getTag(R.id.tag_data);
            // A click whose tag is not a CategoryListBean does nothing.
            if (data instanceof ProjectCategoryList.CategoryListBean) {
                ProjectCategoryList.CategoryListBean item = (ProjectCategoryList.CategoryListBean) data;
                Navigator.openActiveFragment(context, topicInfo, item.getProjectType());
            }
        }
    };

}
