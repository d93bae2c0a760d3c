/*
 * Shows project cards in a RecyclerView. Each card has a cover image rounded at the top, a title,
 * two counts and an amount passed through TextHelper.formatThousands. The adapter callbacks
 * forward to createHolder and bindHolder, which inflate item_project and pass the ProjectItem at
 * each position to ProjectViewHolder.bind. Each bind forces the row width to half the screen, and
 * a shared listener opens the detail page for the item stored on the card.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.List;

public class ProjectListAdapter extends BaseRecyclerAdapter {

    public ProjectListAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public ProjectViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row may have no layout params until it is attached;
        // bind handles that case.
        View view = LayoutInflater.from(context).inflate(R.layout.item_project, null);
        return new ProjectViewHolder(view);
    }

    public void bindHolder(ProjectViewHolder holder, int position) {
        if (holder != null) {
            // The cast to ProjectItem throws ClassCastException for an item of any other type.
            holder.bind((ResponseProjectList.ProjectItem) getItem(position));
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProjectViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    protected class ProjectViewHolder extends BaseViewHolder {

        private CardView cardView;
        private RoundedImageView imageView;
        private TextView titleView;
        private TextView likeCountView;
        private TextView commentCountView;
        private TextView moneyView;
        
        public ProjectViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imageView = (RoundedImageView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_number);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_number);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        }
        
        public void bind(ResponseProjectList.ProjectItem bean) {
            if (bean != null) {
                ImageManager.getInstance().displayRoundCircleTop(bean.getImageUrl(),
                        imageView, R.drawable.default_project_grid,
                        R.drawable.default_project_grid);

                titleView.setText(bean.getTitle());
                likeCountView.setText(bean.getPay_count());
                commentCountView.setText(bean.getAll_comment_count());
                // The amount goes through TextHelper.formatThousands before it is placed into the
                // format_money_got string.
                moneyView.setText(context.getString(R.string.format_money_got,
                        TextHelper.formatThousands(bean.getNew_all_amount())));
            }

            // The width is set to half the screen on every bind, whatever the layout file says.
            // Existing params are changed in place. A freshly inflated row may have none, so new
            // RecyclerView params with wrap-content height are attached instead.
            if (itemView.getLayoutParams() != null) {
                itemView.getLayoutParams().width = App.getHalfScreenWidth();
            } else {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(App.getHalfScreenWidth(), 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(params);
            }
            
            // The tag and listener are set even when bean is null; a null tag fails the instanceof
            // check in clickListener, so that card does nothing when tapped.
            cardView.setTag(R.id.tag_data, bean);
            cardView.setOnClickListener(clickListener);
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.tag_data);
            if (data instanceof ResponseProjectList.ProjectItem) {
                ResponseProjectList.ProjectItem item = (ResponseProjectList.ProjectItem) data;
                // Navigator receives the whole item, not just an identifier.
                Navigator.openProjectDetail(context, item);
            }
        }
    };
}
