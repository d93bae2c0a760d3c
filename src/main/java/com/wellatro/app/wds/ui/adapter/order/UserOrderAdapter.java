/*
 * Shows at most maxCount of a user's orders for one project, each row with a formatted amount, an
 * order number and a time. Row index maxCount - 1 also reveals a "more" entry, which opens the
 * project edit screen for the project given through setProject. BackProductAdapter embeds this
 * adapter inside each expanded product card and shares its order list with it.
 */
package com.wellatro.app.wds.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.response.ResponseUserOrderList;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;

import java.util.List;

public class UserOrderAdapter extends BaseRecyclerAdapter<ResponseUserOrderList.UserOrder, UserOrderAdapter.UserOrderViewHolder> {


    /**
     * This value is public, static and mutable, so changing it affects every instance: both the
     * row cap and the row that shows "more". With the default of 5, rows 0 to 4 are shown and row
     * 4 holds "more".
     */
    public static int maxCount = 5;

    /**
     * setProject should be called before rows can be clicked. The "more" click passes whatever is
     * stored here.
     */
    protected ProjectInfo project;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is dispatched on the view id, and only the ll_more entry is handled.
            switch (v.getId()){
                case R.id.ll_more:
                    Navigator.openProjectEdit(context, project);
                    break;
            }
        }
    };

    public UserOrderAdapter(Context context, List<ResponseUserOrderList.UserOrder> arrItems) {
        super(context, arrItems);
    }

    @Override
    public UserOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_order_project_orderid, null);
        UserOrderViewHolder viewHolder = new UserOrderViewHolder(itemView);
        return viewHolder;
    }

    public void setProject(ProjectInfo product) {
        this.project = product;
    }

    @Override
    public void onBindViewHolder(UserOrderViewHolder viewHolder, int position) {
        if(viewHolder != null){
            viewHolder.bind(getItem(position), position);
        }
    }

    // shows at most maxCount orders
    @Override
    public int getItemCount() {
        // For example, 8 orders are shown as 5 rows, while 3 orders are shown as all 3.
        int count = super.getItemCount();
        if(count > maxCount){
            count = maxCount;
        }
        return count;
    }

    protected class UserOrderViewHolder extends BaseViewHolder<ResponseUserOrderList.UserOrder>{

        private TextView moneyView;
        private TextView orderIdView;
        private TextView timeView;
        private View moreView;

        public UserOrderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            orderIdView = (TextView) itemView.findViewById(R.id.tv_orderId);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            moreView = itemView.findViewById(R.id.ll_more);
        }

        @Override
        public void bind(ResponseUserOrderList.UserOrder order,int position) {
            if(order != null){
                moneyView.setText(context.getString(R.string.format_money, TextHelper.formatThousands(order.getNew_order_amount())));
                orderIdView.setText(context.getString(R.string.format_order_no, order.getOrder_id()));
                timeView.setText(DateUtils.trimSeconds(order.getOrder_time()));
            }
            // the last possible row carries the "more" entry
            if(position == (maxCount - 1)){
                // This is reached only when at least maxCount orders exist. With 3 orders, rows 0
                // to 2 never reach index 4, so "more" stays hidden.
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(clickListener);
                moreView.setTag(R.id.tag_data, order);
            }else{
                moreView.setVisibility(View.GONE);
                // The click listener is cleared so that a recycled holder that was once the last
                // row stops opening the edit screen.
                moreView.setOnClickListener(null);
            }
        }
    }
}
