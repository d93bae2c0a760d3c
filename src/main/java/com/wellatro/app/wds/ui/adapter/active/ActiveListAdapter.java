/*
 * Renders topic items as cards, each with a title, an amount, a people count, a going-or-ended
 * state badge and an image rounded at the top, and opens a detail page when a card is tapped.
 * RecyclerView's create and bind callbacks forward to typed helpers that cast each row to
 * ActiveViewHolder and each item to ResponseTopicList.TopicItem, so the data list must hold only
 * that item type. Each holder looks up its subviews once. Binding stores the item as a tag on the
 * card, so one shared click listener can recover the data without tracking positions.
 */
package com.wellatro.app.wds.ui.adapter.active;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.bean.response.ResponseTopicList;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.List;

public class ActiveListAdapter extends BaseRecyclerAdapter {

    /**
     * Badge padding in pixels: 3 is scaled by App.density and then truncated by the int cast, so a
     * density of 2.0 gives 6 and a density of 1.5 gives 4.
     */
    private int padding = (int)(App.density*3);

    public ActiveListAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    public ActiveViewHolder createActiveViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_active, null);
        ActiveViewHolder holder = new ActiveViewHolder(view);
        return holder;
    }

    public void bindActiveViewHolder(ActiveViewHolder holder, int position) {
        if (holder != null) {
            // The cast assumes every element of the data list is a TopicItem; an element of any
            // other type throws ClassCastException here.
            holder.bind((ResponseTopicList.TopicItem)getItem(position));

        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindActiveViewHolder((ActiveViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActiveViewHolder(parent, viewType);
    }

    protected class ActiveViewHolder extends BaseViewHolder {
        private CardView cardView;
        private RoundedImageView image;
        private TextView titleText, moneyText, peopleText, stateText;

        public ActiveViewHolder(View view) {
            super(view);
            findViews(view);
        }

        /**
         * Called once from the constructor, so every later bind reuses these cached views instead
         * of searching the layout again.
         */
        public void findViews(View view) {
            cardView = (CardView) view.findViewById(R.id.card_view);
            image = (RoundedImageView) view.findViewById(R.id.iv_image);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            moneyText = (TextView) view.findViewById(R.id.tv_money_number);
            peopleText = (TextView) view.findViewById(R.id.tv_people_number);
            stateText = (TextView) view.findViewById(R.id.tv_state);
        }

        public void bind(ResponseTopicList.TopicItem topicItem) {
            // A null item skips all updates, so a recycled card keeps whatever the previous item
            // set on it.
            if (topicItem != null) {
                titleText.setText(topicItem.getTopic());
                moneyText.setText(context.getString(R.string.format_money, TextHelper.formatThousands(topicItem.getNew_all_amount())));
                peopleText.setText(context.getString(R.string.format_active_people, topicItem.getActive_nums()));
                if (topicItem.isActiveGoing()) {
                    stateText.setBackgroundResource(R.drawable.bg_active_state_going);
                    stateText.setText(R.string.active_going);
                } else {
                    stateText.setBackgroundResource(R.drawable.bg_active_state_end);
                    stateText.setText(R.string.active_end);
                }
                // Padding is set after the background because setting a background drawable can
                // replace the view's padding with the drawable's own padding.
                stateText.setPadding(padding, padding, padding, padding);

                ImageManager.getInstance().displayRoundCircleTop(topicItem.getImageUrl(), image,
                        R.drawable.default_banner, R.drawable.default_banner);

                // The tag is overwritten on each bind, so a recycled card always points at the
                // item it currently shows.
                cardView.setTag(R.id.tag_data, topicItem);
                cardView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * One listener instance is shared by every card and finds the tapped item through the card's
     * tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object data = view.getTag(R.id.tag_data);
            // A tag that is missing or is not a TopicItem fails this check, and the click is
            // ignored.
            if (data instanceof ResponseTopicList.TopicItem) {
                ResponseTopicList.TopicItem item = (ResponseTopicList.TopicItem) data;
                Navigator.openActiveDetail(context, item);
            }
        }
    };

}
