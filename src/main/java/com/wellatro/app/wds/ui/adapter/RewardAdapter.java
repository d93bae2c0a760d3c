/*
 * Shows a list of reward amounts as buttons and lets one of them be selected. A click reads the
 * item and its position from the tags set during binding, stores the position as the selection,
 * redraws every row and reports the item to the listener. selectPosition does the same from code,
 * so a screen can preselect an amount. The selected row gets the primary background and text
 * colour and every other row gets the grey style.
 */
package com.wellatro.app.wds.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class RewardAdapter extends BaseRecyclerAdapter<ResponseRewardList.RewardItem, RewardAdapter.RewardViewHolder> {

    public interface OnRewardSelectListener{
        void onSelect(ResponseRewardList.RewardItem rewardItem);
    }
    /**
     * -1 matches no adapter position, so every row is drawn grey until a click or selectPosition
     * sets a real index.
     */
    private int selectedPosition = -1;
    private OnRewardSelectListener listener;
    /**
     * One listener instance is shared by all rows and tells them apart only by the tag_data and
     * tag_position tags that bind puts on each item view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObject = v.getTag(R.id.tag_data);
            Object tagPosition = v.getTag(R.id.tag_position);
            if(tagObject instanceof ResponseRewardList.RewardItem){
                // The position tag was stored from an int in bind, so it unboxes back to the row's
                // index here.
                selectedPosition = (int) tagPosition;
                // The whole list is redrawn, not just the clicked row, because the previously
                // selected row must switch back to the grey style.
                notifyDataSetChanged();
                if(listener != null){
                    listener.onSelect((ResponseRewardList.RewardItem) tagObject);
                }
            }
        }
    };


    public RewardAdapter(Context context, List<ResponseRewardList.RewardItem> arrItems) {
        super(context, arrItems);
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_pay_money, null);
        RewardViewHolder viewHolder = new RewardViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Selects a row from code and notifies the listener exactly as a click would. For example,
     * with 3 items, selectPosition(5) is clamped to 0, so row 0 is highlighted and item 0 is sent
     * to the listener.
     */
    public void selectPosition(int position){
        // out-of-range positions fall back to the first item
        if(position >= getItemCount()){
            position = 0;
        }
        selectedPosition = position;
        notifyDataSetChanged();
        if(listener != null){
            listener.onSelect(getItem(position));
        }
    }

    public void setListener(OnRewardSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RewardViewHolder viewHolder, int position) {
        if(viewHolder != null){
            // The position is passed along so the holder can compare it with selectedPosition when
            // choosing the row style.
            viewHolder.bind(getItem(position), position);
        }
    }

    protected class RewardViewHolder extends BaseViewHolder<ResponseRewardList.RewardItem>{

        private TextView nameView;

        public RewardViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }


        @Override
        public void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(ResponseRewardList.RewardItem item, int position) {
            super.bind(item);
            if(item != null){

                // The style is set in both branches because holders are recycled, and a row that
                // was once selected must be reset.
                if(position == selectedPosition){
                    nameView.setBackgroundResource(R.drawable.btn_primiry_corner);
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.btn_colorPrimary));

                }else{
                    nameView.setBackgroundResource(R.drawable.btn_grey_corner);
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.txt_gray));
                }
                // The label is the amount, two spaces, then the currency string resource. For
                // example, a money value of 50 gives "50  " followed by that string.
                nameView.setText(item.getMoney() + "  " + context.getString(R.string.yuan));

                // The item and its position are stored on the row so that the shared click
                // listener can recover both.
                itemView.setTag(R.id.tag_data, item);
                itemView.setTag(R.id.tag_position, position);
                itemView.setOnClickListener(clickListener);
            }
        }
    }
}
