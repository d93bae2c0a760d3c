/*
 * Lists the orders of a project in a RecyclerView. orderType decides which amount and time are
 * shown: TYPE_ALL_ORDER shows back money and time, while TYPE_MY_ORDER, the default, shows order
 * amount and order time. RecyclerView callbacks forward to createHolder and bindHolder, which
 * inflate item_project_created_detail and pass each ProductOrder to OrderViewHolder.bind. bind
 * tags the avatar and nickname views with the order. A shared click listener on those views opens
 * the user page for the tagged order's user id.
 */
package com.wellatro.app.wds.ui.adapter.project.created;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseProductOrderList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;

import java.util.List;

public class ProjectCreatedDetailAdapter extends BaseRecyclerAdapter {
    public static enum Type {
        TYPE_ALL_ORDER,
        TYPE_MY_ORDER
    }

    /**
     * Read live on every bind and never copied into holders.
     */
    private Type orderType;
    private View.OnClickListener userClickListener;

    public ProjectCreatedDetailAdapter(Context context, List list) {
        super(context, list);
        this.orderType = Type.TYPE_MY_ORDER;
        this.userClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Only the icon and nickname views carry this listener; the card itself has none.
                Object tag = v.getTag(R.id.tag_data);
                if((tag instanceof ResponseProductOrderList.ProductOrder)) {
                    Navigator.openUserPage(ProjectCreatedDetailAdapter.this.context, (((ResponseProductOrderList.ProductOrder)tag)).getUser_id());
                }
            }
        };
    }

    public OrderViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes of the XML root are not applied to the
        // inflated view.
        return ProjectCreatedDetailAdapter.this.new OrderViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_project_created_detail, null));
    }

    public void setOrderType(Type type) {
        this.orderType = type;
        // Needed because bind reads orderType live. Without it, visible rows keep the amounts and
        // times of the previous mode.
        this.notifyDataSetChanged();
    }

    public void bindHolder(OrderViewHolder holder, int position) {
        if(holder == null) {
            return;
        }

        // Each list element must be a ProductOrder or null; any other element type throws
        // ClassCastException.
        holder.bind(((ResponseProductOrderList.ProductOrder)this.getItem(position)));
    }

    public int getItemCount() {
        return super.getItemCount();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder(((OrderViewHolder)holder), position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

	protected class OrderViewHolder extends BaseViewHolder {
        private CardView card;
        private RoundedImageView icon;
        private TextView money;
        private TextView nickname;
        private TextView orderId;
        private TextView time;

        public OrderViewHolder(View v) {
            super(v);
            OrderViewHolder.this.findViews(v);
        }

        /**
         * A null order leaves the holder untouched, including the tags and listeners from its
         * previous bind.
         */
        public void bind(ResponseProductOrderList.ProductOrder order) {
            if(order != null) {
                ImageManager.getInstance().displayCircle(order.getIcon(), OrderViewHolder.this.icon, R.drawable.default_icon, R.drawable.default_icon);
                OrderViewHolder.this.orderId.setText(ProjectCreatedDetailAdapter.this.context.getString(R.string.format_order_no, new Object[]{order.getOrder_id()}));
                OrderViewHolder.this.nickname.setText(TextHelper.truncateTextTo10(order.getUsername()));
                // Both branches format the amount with formatThousands into the same format_money
                // string. They differ only in which getters supply the amount and the time.
                if(ProjectCreatedDetailAdapter.this.orderType == Type.TYPE_ALL_ORDER) {
                    OrderViewHolder.this.money.setText(ProjectCreatedDetailAdapter.this.context.getString(R.string.format_money, new Object[]{TextHelper.formatThousands(order.getNew_back_money())}));
                    OrderViewHolder.this.time.setText(TextHelper.truncateTextTo16(order.getTime()));
                }
                else {
                    OrderViewHolder.this.money.setText(ProjectCreatedDetailAdapter.this.context.getString(R.string.format_money, new Object[]{TextHelper.formatThousands(order.getNew_order_amount())}));
                    OrderViewHolder.this.time.setText(TextHelper.truncateTextTo16(order.getOrder_time()));
                }

                // Tags are set before the listeners so that a click always finds the order this
                // row was last bound to.
                OrderViewHolder.this.icon.setTag(R.id.tag_data, order);
                OrderViewHolder.this.nickname.setTag(R.id.tag_data, order);
                OrderViewHolder.this.icon.setOnClickListener(ProjectCreatedDetailAdapter.this.userClickListener);
                OrderViewHolder.this.nickname.setOnClickListener(ProjectCreatedDetailAdapter.this.userClickListener);
            }
        }

        public void findViews(View v) {
            OrderViewHolder.this.card = (CardView)v.findViewById(R.id.card_view);
            OrderViewHolder.this.icon = (RoundedImageView)v.findViewById(R.id.iv_icon);
            OrderViewHolder.this.nickname = (TextView)v.findViewById(R.id.tv_nickname);
            OrderViewHolder.this.money = (TextView)v.findViewById(R.id.tv_money);
            OrderViewHolder.this.orderId = (TextView)v.findViewById(R.id.tv_orderId);
            OrderViewHolder.this.time = (TextView)v.findViewById(R.id.tv_time);
        }
    }
}
