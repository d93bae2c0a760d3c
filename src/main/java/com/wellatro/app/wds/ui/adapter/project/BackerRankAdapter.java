/*
 * Shows a project's ranked backers in a RecyclerView. The first three rows get gold, silver and
 * bronze medals, and the rest get a numeric rank. onCreateViewHolder and onBindViewHolder forward
 * to createHolder and bindHolder, which inflate money_and_day_item and pass the item at each
 * position to BackerRankViewHolder.bind. The dataType string given to the constructor decides, for
 * every row, whether the second line shows a rounded amount or a day count. A single click
 * listener shared by all rows reads the backer stored on the avatar's tag and opens that user's
 * page.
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
import com.wellatro.app.wds.bean.response.ResponseProductBackerList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 集资榜、时间榜适配器
 * <p>
 * dateType amount 集资榜
 * dateType day 时间榜
 */
public class BackerRankAdapter extends BaseRecyclerAdapter {
    
    /**
     * Compared only against "amount"; null or any other value, such as "day", makes every row show
     * the day count instead.
     */
    private String dataType;

    public BackerRankAdapter(Context context, List dataList, String dataType) {
        super(context, dataList);
        this.dataType = dataType;
    }

    public BackerRankViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the root element's layout_* attributes from the XML, so
        // the row's sizing comes from the RecyclerView when it is attached.
        View view = LayoutInflater.from(context).inflate(R.layout.money_and_day_item, null);
        return new BackerRankViewHolder(view);
    }

    public void bindHolder(BackerRankViewHolder holder, int position) {
        if (holder != null) {
            // The item is cast to ProductBacker, so an item of any other type in the data list
            // throws ClassCastException here; the position is passed on because the medal or rank
            // shown depends on it.
            holder.bind(((ResponseProductBackerList.ProductBacker) getItem(position)), position);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder, which only ever creates BackerRankViewHolder.
        bindHolder((BackerRankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    
    protected class BackerRankViewHolder extends BaseViewHolder {
        
        private RoundedImageView avatarView;
        private TextView nameView;
        private TextView moneyView;
        private TextView rankView;
        private ImageView medalView;
        
        public BackerRankViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            avatarView = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            rankView = (TextView) itemView.findViewById(R.id.rank);
            medalView = (ImageView) itemView.findViewById(R.id.medal);
        }
        
        public void bind(ResponseProductBackerList.ProductBacker bean, int position) {
            if (bean != null) {
                // 设置头像
                ImageManager.getInstance().displayCircle(bean.getIcon(),
                        avatarView, R.drawable.default_icon, R.drawable.default_icon);

                nameView.setText(bean.getNickname());

                if ("amount".equals(dataType)) {
                    // Rounds half up to two decimal places before formatting, e.g. 7.125 is shown
                    // as 7.13 and 3 as 3.00.
                    BigDecimal totalBackAmount = new BigDecimal(bean.getTotal_back_amount()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    moneyView.setText(context.getString(R.string.format_money, totalBackAmount));
                } else {
                    moneyView.setText(context.getString(R.string.format_day, bean.getTotal_back_days()));
                }

                // 金、银、铜牌
                if (position == 0) {
                    // Every branch sets the rank visibility, medal visibility and border
                    // explicitly because holders are recycled; leaving out any setter would let a
                    // previous row's medal or border show on this one.
                    rankView.setVisibility(View.GONE);
                    medalView.setVisibility(View.VISIBLE);
                    medalView.setImageResource(R.drawable.gold_medal);
                    avatarView.setBorderColor(context.getResources().getColor(R.color.gold_medal));
                    avatarView.setBorderWidth(context.getResources()
                            .getDimension(R.dimen.dp_2));
                } else if (position == 1) {
                    rankView.setVisibility(View.GONE);
                    medalView.setVisibility(View.VISIBLE);
                    medalView.setImageResource(R.drawable.silver_medal);
                    avatarView.setBorderColor(context.getResources().getColor(R.color.silver_medal));
                    avatarView.setBorderWidth(context.getResources()
                            .getDimension(R.dimen.dp_2));
                } else if (position == 2) {
                    rankView.setVisibility(View.GONE);
                    medalView.setVisibility(View.VISIBLE);
                    medalView.setImageResource(R.drawable.bronze_medal);
                    avatarView.setBorderColor(context.getResources().getColor(R.color.bronze_medal));
                    avatarView.setBorderWidth(context.getResources()
                            .getDimension(R.dimen.dp_2));
                } else {
                    // From the fourth row on, a 1-based rank is shown, e.g. position 5 reads "6".
                    // The medal becomes INVISIBLE rather than GONE, so it still takes its space.
                    // The border keeps the same width as in the medal rows and only its color
                    // turns transparent.
                    rankView.setVisibility(View.VISIBLE);
                    medalView.setVisibility(View.INVISIBLE);
                    rankView.setText(String.valueOf(position + 1));
                    avatarView.setBorderColor(context.getResources().getColor(R.color.transparent));
                    avatarView.setBorderWidth(context.getResources()
                            .getDimension(R.dimen.dp_2));
                }

                nameView.setVisibility(View.VISIBLE);
                moneyView.setVisibility(View.VISIBLE);

                // Storing the bean on the avatar lets the shared listener find, at click time,
                // which backer the recycled view currently shows.
                avatarView.setTag(R.id.tag_data, bean);
                avatarView.setOnClickListener(backerClickListener);
            }
        }
    }
    
    /**
     * One listener instance serves every row; the instanceof check ignores taps on views that
     * carry no backer tag.
     */
    private View.OnClickListener backerClickListener = new View.OnClickListener() {
        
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
