/*
 * Lists a project's orders as rows with the buyer's avatar, a shortened nickname, the order
 * number, an amount and a time. The adapter-wide type chooses which fields fill the amount and the
 * time. In all-order mode they come from the back money and the time. In my-order mode they come
 * from the order amount and the order time. Tapping the avatar or the nickname opens that order's
 * user page.
 */
package com.wellatro.app.wds.ui.adapter.order;

import android.content.Context;
import android.support.v7.widget.CardView;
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

public class ProjectMyOrderDetailAdapter extends BaseRecyclerAdapter<ResponseProductOrderList.ProductOrder, ProjectMyOrderDetailAdapter.OrderDetailViewHolder> {

    public enum Type{
        TYPE_ALL_ORDER,
        TYPE_MY_ORDER,
    }
    /**
     * Rows use the my-order fields until setType switches the mode.
     */
    private Type type = Type.TYPE_MY_ORDER;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObject = v.getTag(R.id.tag_data);
            if(tagObject instanceof ResponseProductOrderList.ProductOrder){
                ResponseProductOrderList.ProductOrder productOrder = (ResponseProductOrderList.ProductOrder) tagObject;
                Navigator.openUserPage(context, productOrder.getUser_id());
            }
        }
    };

    public ProjectMyOrderDetailAdapter(Context context, List<ResponseProductOrderList.ProductOrder> arrItems) {
        super(context, arrItems);
    }

    @Override
    public OrderDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_myorder_project, null);
        OrderDetailViewHolder addressViewHolder = new OrderDetailViewHolder(itemView);
        return addressViewHolder;
    }

    /**
     * Redraws every row, because the amount and the time of each visible row depend on the type.
     */
    public void setType(Type type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OrderDetailViewHolder orderDetailViewHolder, int position) {
        if(orderDetailViewHolder != null){
            orderDetailViewHolder.bind(getItem(position));
        }
    }

    protected class OrderDetailViewHolder extends BaseViewHolder<ResponseProductOrderList.ProductOrder>{

        private CardView cardView;
        private RoundedImageView iconView;
        private TextView nicknameView;
        private TextView moneyView;
        private TextView orderIdView;
        private TextView timeView;

        public OrderDetailViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            iconView = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            orderIdView = (TextView) itemView.findViewById(R.id.tv_orderId);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
       }

        @Override
        public void bind(ResponseProductOrderList.ProductOrder order) {
            if(order != null){
                ImageManager.getInstance().displayCircle(order.getIcon(), iconView, R.drawable.default_icon, R.drawable.default_icon);
                orderIdView.setText(context.getString(R.string.format_order_no, order.getOrder_id()));
                nicknameView.setText(TextHelper.truncateTextTo10(order.getUsername()));
                // The type is read at bind time, so rows drawn before a type change only update
                // through the redraw in setType.
                if(type == Type.TYPE_ALL_ORDER){
                    moneyView.setText(context.getString(R.string.format_money, TextHelper.formatThousands(order.getNew_back_money())));
                    timeView.setText(TextHelper.truncateTextTo16(order.getTime()));
                }else{
                    moneyView.setText(context.getString(R.string.format_money, TextHelper.formatThousands(order.getNew_order_amount())));
                    timeView.setText(TextHelper.truncateTextTo16(order.getOrder_time()));
                }


                // Both views carry the order because either one can be tapped to open the user
                // page.
                iconView.setTag(R.id.tag_data, order);
                nicknameView.setTag(R.id.tag_data, order);

                iconView.setOnClickListener(clickListener);
                nicknameView.setOnClickListener(clickListener);
            }
        }
    }
}
