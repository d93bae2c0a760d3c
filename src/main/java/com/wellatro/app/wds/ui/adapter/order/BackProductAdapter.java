/*
 * Lists backed products, each as a card with an image, a title, the formatted support amount and
 * the order count, plus an expandable section listing that product's user orders. Both the
 * expanded flag and the loading flag live on the BackProduct itself, so they survive holder
 * recycling. Toggling the expand control stores the flag. When expanding, it marks the product as
 * loading and asks the listener to fetch orders. Once the product reports that its orders are
 * loaded, the next redraw copies them into a nested UserOrderAdapter. Tapping the card opens the
 * project detail.
 */
package com.wellatro.app.wds.ui.adapter.order;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.response.ResponseBackProductList;
import com.wellatro.app.wds.bean.response.ResponseUserOrderList;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.BaseRecyclerAdapter;
import com.wellatro.app.wds.ui.view.RoundedImageView;
import com.wellatro.app.wds.ui.view.custorm.checkable.CheckableView;

import java.util.ArrayList;
import java.util.List;

public class BackProductAdapter extends BaseRecyclerAdapter<ResponseBackProductList.BackProduct, BackProductAdapter.BackProductViewHolder> {

    public interface OnBackProductClickListener{
        void onSelect(ResponseBackProductList.BackProduct backProduct);
    }
    private OnBackProductClickListener listener;
    /**
     * The card's tag is the BackProduct. Because it is passed to setProject(ProjectInfo) in bind,
     * it is a ProjectInfo and passes this check.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObject = v.getTag(R.id.tag_data);
            if(tagObject instanceof ProjectInfo){
                ProjectInfo projectInfo = (ProjectInfo) tagObject;
                Navigator.openProjectDetail(context, projectInfo);
            }
        }
    };

    public BackProductAdapter(Context context, List<ResponseBackProductList.BackProduct> arrItems) {
        super(context, arrItems);
    }

    @Override
    public BackProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_order_project, null);
        BackProductViewHolder viewHolder = new BackProductViewHolder(itemView);
        return viewHolder;
    }

    public void setListener(OnBackProductClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BackProductViewHolder viewHolder, int position) {
        if(viewHolder != null){
            viewHolder.bind(getItem(position));
        }
    }

    protected class BackProductViewHolder extends BaseViewHolder<ResponseBackProductList.BackProduct>{

        private CardView cardView;
        private RoundedImageView imageView;
        private TextView titleView;
        private TextView supportMoneyView;
        private TextView supportTimesView;
        private RecyclerView ordersRecycler;
        private UserOrderAdapter orderAdapter;
        private View ordersContainer;

        private CheckableView moreCheck;
        private ProgressBar progressBar;

        /**
         * This holder-owned list is the backing list of the nested adapter. It is refilled from
         * the product only once the orders are loaded. Until then it may still hold a previous
         * product's orders, so the recycler stays hidden.
         */
        private List<ResponseUserOrderList.UserOrder> orders = new ArrayList<>();

        public BackProductViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        @Override
        public void bindViews(View itemView) {
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imageView = (RoundedImageView) itemView.findViewById(R.id.iv_image);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            supportMoneyView = (TextView) itemView.findViewById(R.id.tv_support_money);
            supportTimesView = (TextView) itemView.findViewById(R.id.tv_support_times);
            ordersRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            moreCheck = (CheckableView) itemView.findViewById(R.id.check_more);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            ordersContainer = itemView.findViewById(R.id.view_orders);
        }

        @Override
        public void bind(final ResponseBackProductList.BackProduct product) {
            if(product != null){
                ImageManager.getInstance().displayRoundCircle(product.getProjectImage(), imageView, R.drawable.default_project_left, R.drawable.default_project_left);
                titleView.setText(product.getProjectName());
                supportMoneyView.setText(context.getString(R.string.format_support_money, TextHelper.formatThousands(product.getNew_pay_amount())));
                supportTimesView.setText(context.getString(R.string.format_support_times, product.getOrder_count()));
                // A fresh nested adapter and layout manager are created on every bind over the
                // same list, and the adapter gets the current product so its "more" row opens the
                // right project.
                orderAdapter = new UserOrderAdapter(context, orders);
                orderAdapter.setProject(product);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                ordersRecycler.setLayoutManager(layoutManager);
                ordersRecycler.setAdapter(orderAdapter);

                moreCheck.setTextResources(R.string.order_extand_yes, R.string.order_extand_no);
                moreCheck.setIconResources(R.drawable.icon_arraw_yellow_up,R.drawable.icon_arraw_yellow_down);
                moreCheck.setColor(R.color.btn_colorPrimary);
                // The checked state is restored from the product, so a recycled holder does not
                // keep the previous product's expanded state.
                moreCheck.setChecked(product.isShowMore());
                if(product.isShowMore()){
                    ordersContainer.setVisibility(View.VISIBLE);
                    // There are three states. When the orders are loaded, the list is shown. When
                    // they are loading, only the spinner is shown. Otherwise both the list and the
                    // spinner are hidden inside a visible container.
                    if(product.hasLoadOrders()){
                        orders.clear();
                        orders.addAll(product.getArrUserOrders());
                        orderAdapter.notifyDataSetChanged();
                        ordersRecycler.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }else{
                        if(product.isLoading()){
                            progressBar.setVisibility(View.VISIBLE);
                        }else{
                            progressBar.setVisibility(View.GONE);
                        }
                        ordersRecycler.setVisibility(View.GONE);

                    }
                }else{
                    ordersContainer.setVisibility(View.GONE);
                }
                moreCheck.setTag(R.id.tag_data, product);
                // A new listener is attached on every bind so that it captures the product
                // currently bound to this holder.
                moreCheck.setOnCheckedListener(new CheckableView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        product.setShowMore(isChecked);
                        // expanding asks the listener to load this product's orders
                        if(isChecked){
                            if(listener != null){
                                // Loading is flagged only when a listener exists to fetch the
                                // orders. With no listener, expanding shows an empty container
                                // without a spinner.
                                product.setLoading(true);
                                listener.onSelect(product);
                            }
                        }
                        // The full redraw makes bind re-run and show or hide the container and the
                        // spinner to match the flags just set.
                        notifyDataSetChanged();
                    }
                });
                cardView.setTag(R.id.tag_data, product);
                cardView.setOnClickListener(clickListener);
            }
        }
    }
}
