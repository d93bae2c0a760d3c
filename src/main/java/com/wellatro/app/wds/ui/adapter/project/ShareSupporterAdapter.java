/*
 * Renders ranked backers for an AdapterView, using the same medal and rank layout as the
 * RecyclerView rank list. getView gets a holder for money_and_day_item through ViewHolder.get,
 * passing convertView for reuse. It then loads the avatar, picks a medal or a numeric rank by
 * position, and fills in the name and either the amount or the day count. The dataType string from
 * the constructor decides that second line for every row.
 */
package com.wellatro.app.wds.ui.adapter.project;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseProductBackerList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.ViewHolder;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.math.BigDecimal;
import java.util.List;

public class ShareSupporterAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must not be null, since getCount, getItem and getView use it directly.
     */
    private List<ResponseProductBackerList.ProductBacker> backers;
    /**
     * Only "day" selects the day count; null or any other value shows the amount.
     */
    private String dataType;

    public ShareSupporterAdapter(Context context, List<ResponseProductBackerList.ProductBacker> backers, String dataType) {
        this.context = context;
        this.backers = backers;
        this.dataType = dataType;
    }

    @Override
    public int getCount() {
        return backers.size();
    }

    @Override
    public Object getItem(int position) {
        return backers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // IDs are simply positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because convertView may be reused, the setters below reset every visual state that a
        // previous row could have left behind.
        ViewHolder viewHolder = ViewHolder.get(context,
                R.layout.money_and_day_item, convertView, parent);
        RoundedImageView imageIcon = (RoundedImageView) viewHolder.getView(R.id.iv_icon);
        TextView textName = (TextView) viewHolder.getView(R.id.tv_name);
        TextView textMoney = (TextView) viewHolder.getView(R.id.tv_money);
        TextView rankText = (TextView) viewHolder.getView(R.id.rank);
        ImageView medal = (ImageView) viewHolder.getView(R.id.medal);

        // 设置头像
        ImageManager.getInstance().displayCircle(backers.get(position).getIcon(),
                imageIcon, R.drawable.default_icon, R.drawable.default_icon);

        // 金、银、铜牌
        if (position == 0) {
            // The first three positions get gold, silver and bronze medals with a colored border
            // two dp wide, and the rank number is hidden with GONE.
            rankText.setVisibility(View.GONE);
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.gold_medal);
            imageIcon.setBorderColor(ContextCompat.getColor(context, R.color.gold_medal));
            imageIcon.setBorderWidth(context.getResources()
                    .getDimension(R.dimen.dp_2));
        } else if (position == 1) {
            rankText.setVisibility(View.GONE);
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.silver_medal);
            imageIcon.setBorderColor(ContextCompat.getColor(context, R.color.silver_medal));
            imageIcon.setBorderWidth(context.getResources()
                    .getDimension(R.dimen.dp_2));
        } else if (position == 2) {
            rankText.setVisibility(View.GONE);
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.bronze_medal);
            imageIcon.setBorderColor(ContextCompat.getColor(context, R.color.bronze_medal));
            imageIcon.setBorderWidth(context.getResources()
                    .getDimension(R.dimen.dp_2));
        } else {
            // From position 3 on, the 1-based rank is shown, e.g. position 7 reads "8". The medal
            // becomes INVISIBLE, so it still takes its space, and the border keeps its width but
            // turns transparent.
            rankText.setVisibility(View.VISIBLE);
            medal.setVisibility(View.INVISIBLE);
            rankText.setText(String.valueOf(position + 1));
            imageIcon.setBorderColor(ContextCompat.getColor(context, R.color.transparent));
            imageIcon.setBorderWidth(context.getResources()
                    .getDimension(R.dimen.dp_2));
        }
        textName.setText(backers.get(position).getNickname());
        
        if ("day".equals(dataType)) {
            textMoney.setText(context.getString(R.string.format_day, backers.get(position).getTotal_back_days()));
        } else {
            // Rounded half up to two decimal places, e.g. 7.125 is shown as 7.13.
            BigDecimal totalBackAmount = new BigDecimal(backers.get(position).getTotal_back_amount()).setScale(2, BigDecimal.ROUND_HALF_UP);
            textMoney.setText(context.getString(R.string.format_money, totalBackAmount));
        }

        textName.setVisibility(View.VISIBLE);
        textMoney.setVisibility(View.VISIBLE);
        return viewHolder.getRootView();
    }
}
