/*
 * Shows the user's orders, with pro_id fixed to 0, in a paged pull-to-refresh list built in code,
 * in the same way as the back-product list. initView and initData set up the PagingRecyclerView,
 * an adapter over orders, the paging callback and an empty view. initListener only resets
 * loadState, so the first request comes from refresh, pull-to-refresh or load-more. loadOrders
 * pages by loadState in steps of ten and uses loadGeneration to ignore success replies from loads
 * that a newer one has replaced.
 */
package com.wellatro.app.wds.ui.fragment.my.order;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseUserOrderList;
import com.wellatro.app.wds.ui.adapter.order.UserOrderAdapter2;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonError;
import com.wellatro.app.wds.ui.view.custorm.order.ViewOrderEmpty;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserOrderFragment extends BaseFragment {

    private LinearLayout rootLayout;
    private PagingRecyclerView pagingRecycler;
    private RecyclerView recyclerView;

    private UserOrderAdapter2 orderAdapter;
    private CommonError commonError;

    private ViewOrderEmpty emptyView;

    /**
     * Given to the adapter; a first-page reply clears it and later pages append.
     */
    private List<ResponseUserOrderList.UserOrder> orders = new ArrayList<ResponseUserOrderList.UserOrder>();

    // Advanced on every first-page load so responses from earlier loads can be told apart.
    private int loadGeneration;

    @Override
    protected int getLayoutId() {
        return R.layout.common_rootview;
    }

    @Override
    protected void initView() {
        rootLayout = (LinearLayout)findView(R.id.rootView);
        pagingRecycler = new PagingRecyclerView(getActivity());
        rootLayout.addView(pagingRecycler);
        recyclerView = pagingRecycler.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecycler.setLayoutManager(layoutManager, false);
        orderAdapter = new UserOrderAdapter2(getActivity(), orders);
        pagingRecycler.setAdapter(orderAdapter);
        pagingRecycler.setCallback(pagingCallback);

        commonError = pagingRecycler.getCommonError();
        if(commonError!=null){
            commonError.removeAllViews();
            emptyView = new ViewOrderEmpty(getActivity());
            commonError.addView(emptyView);
        }
    }

    @Override
    protected void initListener() {
        recyclerView.setPadding(0,getResources().getDimensionPixelSize(R.dimen.dp_5),0,0);
        // No request is sent here; the list first fills when refresh or the paging callback calls
        // loadOrders.
        resetLoadState();
    }

    /**
     * Pull-to-refresh resets paging so its reply replaces the list; load-more keeps loadState and
     * appends the next page.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onPullRefresh() {
            resetLoadState();
            loadOrders();
        }

        @Override
        public void onLoadMore(int loadState) {
            loadOrders();
        }
    };


    /**
     * OrderTabFragment calls this when the page is selected; the null check covers a call made
     * before initView.
     */
    public void refresh() {
        resetLoadState();
        loadOrders();
        if(pagingRecycler!=null){
            pagingRecycler.setRefreshing(true);
        }
    }

    private void loadOrders() {
        // Only first-page loads advance the generation, so a pending page-2 reply from generation
        // 3 is ignored once refresh moves it to 4.
        if(isLoadStateIdle()) loadGeneration++;
        final int generation = loadGeneration;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pro_id", "0");
        // The offset is loadState times 10, e.g. loadState 3 asks for rows starting at 30.
        params.put("page_index", ""+loadState * 10);
        params.put("page_rows", "10");
        sendRequest("user/order_list", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo result) {
                // Success replies from an older generation are dropped; the error callback below
                // does not check the generation.
                if(generation != loadGeneration) return;
                pagingRecycler.setRefreshing(false);
                // More-loading is turned off first and turned back on only when ten or more rows
                // arrive, and in that case loadState advances for the next page.
                pagingRecycler.setHasMore(false, isLoadStateIdle());
                if (result.isSuccess()) {
                    List<ResponseUserOrderList.UserOrder> pList = ResponseUserOrderList.parse(result.getData());
                    if(isLoadStateIdle()) {
                        orders.clear();
                    }
                    if (pList != null) orders.addAll(pList);
                    orderAdapter.notifyDataSetChanged();
                    if(pList!=null && pList.size()>=10) {
                        pagingRecycler.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    } else {
                        pagingRecycler.setHasMore(false, isLoadStateIdle());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                pagingRecycler.setRefreshing(false);
                pagingRecycler.setHasMore(false, isLoadStateIdle());
            }
        });
        // The spinner is shown only for first-page loads.
        if(isLoadStateIdle()) {
            pagingRecycler.setRefreshing(true);
        }
    }

}
