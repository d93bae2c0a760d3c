/*
 * Lists a project's supporters in a RecyclerView. Each row shows an avatar and, in detail mode, a
 * name and a two-decimal amount. createHolder picks a long or a short row layout from the
 * showDetail flag, and SupporterViewHolder.bind applies the same flag to the visibility of the
 * name and amount. Tapping an avatar opens the supporter's user page through one listener shared
 * by all rows.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseProductBackerList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.math.BigDecimal;
import java.util.List;

public class ProductSupporterAdapter extends BaseRecyclerAdapter {
    
    /**
     * Read in createHolder to choose each holder's layout, and again on every bind to set
     * visibility. Rows already inflated keep the layout chosen when they were created, so
     * setShowDetail must run before holders are created for the layout to follow it.
     */
    private boolean showDetail = true;

    public ProductSupporterAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    /**
     * 支持者视图
     * 
     */
    public SupporterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(showDetail ? 
                R.layout.item_project_supporters_long : R.layout.item_project_supporters, null);
        return new SupporterViewHolder(view);
    }

    public void bindHolder(SupporterViewHolder holder, int position) {
        if (holder != null) {
            // The cast to ProductBacker throws ClassCastException for an item of any other type.
            holder.bind(((ResponseProductBackerList.ProductBacker) getItem(position)));
        }
    }
    
    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SupporterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    protected class SupporterViewHolder extends BaseViewHolder {

        private RoundedImageView avatarView;
        private TextView nameView;
        private TextView moneyView;
        
        public SupporterViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        }
        
        public void bind(ResponseProductBackerList.ProductBacker bean) {
            if (bean != null) {
                
                // With no icon URL, the image is cleared and the default avatar is set as the
                // background, and ImageManager is not asked to load anything.
                if (TextUtils.isEmpty(bean.getIcon())) {
                    avatarView.setImageDrawable(null);
                    avatarView.setBackgroundResource(R.drawable.default_icon);
                } else {
                    ImageManager.getInstance().displayCircle(bean.getIcon(),
                            avatarView, R.drawable.default_icon, R.drawable.default_icon);
                }
                    
                // Shows getUsername, whereas the rank adapters show getNickname.
                nameView.setText(bean.getUsername());
                
                // Rounded half up to two decimal places, e.g. 7.125 becomes 7.13.
                BigDecimal backMoney = new BigDecimal(bean.getBack_money()).setScale(2, BigDecimal.ROUND_HALF_UP);
                moneyView.setText(context.getString(R.string.format_money, backMoney));
                
                if (showDetail) {
                    nameView.setVisibility(View.VISIBLE);
                    moneyView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setVisibility(View.GONE);
                    moneyView.setVisibility(View.GONE);
                }

                // clickListener reads this tag back, so a tap resolves to the backer bound at that
                // moment even after the view is recycled.
                avatarView.setTag(R.id.tag_data, bean);
                avatarView.setOnClickListener(clickListener);
            }
        }
    }
    
    /**
     * Ignores clicks on views whose tag is not a ProductBacker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Object data = v.getTag(R.id.tag_data);
            if (data instanceof ResponseProductBackerList.ProductBacker) {
                ResponseProductBackerList.ProductBacker bean = (ResponseProductBackerList.ProductBacker) data;
                Navigator.openUserPage(context, bean.getUser_id());
            }
        }
    };
}
