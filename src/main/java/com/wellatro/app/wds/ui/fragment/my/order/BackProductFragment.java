/*
 * Shows a paged list of back products for the cached user in a pull-to-refresh list built in code,
 * and lets a tapped product fetch its own orders. initView puts a PagingRecyclerView into the root
 * layout. initData gives it a one-column grid, an adapter over products and the paging callback,
 * and puts an order empty view into its error view. initListener starts the first load. Refresh,
 * pull-to-refresh and load-more all go through loadProducts, which pages by the inherited
 * loadState and uses loadGeneration to drop replies from loads that a newer first-page load has
 * replaced. Selecting a product calls loadUserOrders, which attaches the first ten orders to the
 * matching entry in products.
 */
package com.wellatro.app.wds.ui.fragment.my.order;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.response.ResponseBackProductList;
import com.wellatro.app.wds.bean.response.ResponseUserOrderList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.adapter.order.BackProductAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonError;
import com.wellatro.app.wds.ui.view.custorm.order.ViewOrderEmpty;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackProductFragment extends BaseFragment {

    private LinearLayout rootLayout;
    private PagingRecyclerView pagingRecycler;
    private RecyclerView recyclerView;

    private BackProductAdapter orderAdapter;
    private CommonError commonError;

    private ViewOrderEmpty emptyView;

    /**
     * Passed to the adapter in initData; loadProducts clears it only on a first-page reply and
     * otherwise appends, then notifies the adapter.
     */
    private List<ResponseBackProductList.BackProduct> products = new ArrayList<ResponseBackProductList.BackProduct>();

    // Advanced on every first-page load so responses from earlier loads can be told apart.
    private int loadGeneration;

    @Override
    protected int getLayoutId() {
        return R.layout.common_rootview;
    }

    @Override
    protected void initView() {
        // The list is created in code and added to the rootView layout; recyclerView is kept
        // because initListener pads it.
        rootLayout = (LinearLayout)findView(R.id.rootView);
        pagingRecycler = new PagingRecyclerView(getActivity());
        rootLayout.addView(pagingRecycler);
        recyclerView = pagingRecycler.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecycler.setLayoutManager(layoutManager, false);
        orderAdapter = new BackProductAdapter(getActivity(), products);
        orderAdapter.setListener(adapterListener);
        pagingRecycler.setAdapter(orderAdapter);
        pagingRecycler.setCallback(pagingCallback);

        // The empty view replaces all children of the recycler's error view; if getCommonError
        // returns null, no empty view is set up.
        commonError = pagingRecycler.getCommonError();
        if(commonError!=null){
            commonError.removeAllViews();
            emptyView = new ViewOrderEmpty(getActivity());
            commonError.addView(emptyView);
        }
    }

    @Override
    protected void initListener() {
        // Top padding of dp_5 is applied, then the first load starts without resetting loadState.
        recyclerView.setPadding(0,getResources().getDimensionPixelSize(R.dimen.dp_5),0,0);
        loadProducts();
    }

    /**
     * Pull-to-refresh resets paging so its reply replaces the list, while load-more keeps
     * loadState so the next page appends; the callback's loadState argument is not used, and the
     * inherited field decides the page.
     */
    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onPullRefresh() {
            resetLoadState();
            loadProducts();
        }

        @Override
        public void onLoadMore(int loadState) {
            loadProducts();
        }
    };


    /**
     * Resets paging, sends the first-page request and shows the spinner; the null check covers a
     * call made before initView has created the list.
     */
    public void refresh() {
        resetLoadState();
        loadProducts();
        if(pagingRecycler!=null){
            pagingRecycler.setRefreshing(true);
        }
    }

    private void loadProducts() {
        // Only first-page loads advance the generation, so load-more requests share it with the
        // load they continue; e.g. if a page-2 request from generation 3 is pending when refresh
        // moves it to 4, that reply is ignored.
        if(isLoadStateIdle()) loadGeneration++;
        final int generation = loadGeneration;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("category", "1");
        // Pages hold ten rows, and page_index is an offset of loadState times 10, so loadState 2
        // asks for rows starting at 20.
        params.put("page_index",""+loadState * 10);
        params.put("page_rows", "10");
        params.put("to_user_id", AppCache.getUserId());
        sendRequest("user/back_product_list", params, new VolleyListener() {
            @Override
            public void onResponse(BaseInfo result) {
                if(generation != loadGeneration) return;
                pagingRecycler.setRefreshing(false);
                // More-loading is switched off first and turned back on below only after a full
                // page, so both failures and short pages end paging.
                pagingRecycler.setHasMore(false, isLoadStateIdle());
                if (result.isSuccess()) {
                    List<ResponseBackProductList.BackProduct> pList = ResponseBackProductList.parse(result.getData());
                    if(isLoadStateIdle()) products.clear();
                    if (pList != null) products.addAll(pList);
                    orderAdapter.notifyDataSetChanged();
                    // A page of ten or more rows means more may follow, and loadState advances so
                    // the next load-more requests the next offset; e.g. ten rows at loadState 0
                    // make the next request send page_index 10.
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
                if(generation != loadGeneration) return;
                pagingRecycler.setRefreshing(false);
                pagingRecycler.setHasMore(false, isLoadStateIdle());
            }
        });
        // The spinner is shown after the request is queued, and only for first-page loads.
        if(isLoadStateIdle()) {
            pagingRecycler.setRefreshing(true);
        }
    }

    private BackProductAdapter.OnBackProductClickListener adapterListener = new BackProductAdapter.OnBackProductClickListener() {
        @Override
        public void onSelect(ResponseBackProductList.BackProduct backProduct) {
            //选中
            loadUserOrders(backProduct);
        }
    };

    /**
     * Returns the list's own instance that equals the given product, or null when the list holds
     * no equal entry, for example after a refresh replaced the list.
     */
    private ResponseBackProductList.BackProduct findProduct(ResponseBackProductList.BackProduct backProduct) {
        if(products!=null){
            for(ResponseBackProductList.BackProduct product:products){
                if(product!=null && product.equals(backProduct)){
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Requests the first ten orders for the product's project id; a null product sends nothing.
     */
    private void loadUserOrders(final ResponseBackProductList.BackProduct backProduct){
        if(backProduct!=null){
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pro_id", backProduct.getProjectId());
            params.put("page_index","0");
            params.put("page_rows","10");
            sendRequest("user/order_list", params, new VolleyListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the tapped product's loading flag is cleared and the list
                    // redrawn.
                    backProduct.setLoading(false);
                    orderAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResponse(BaseInfo result) {
                    // The reply goes to the matching entry in the current list, so a product no
                    // longer in the list only has its loading flag cleared.
                    ResponseBackProductList.BackProduct tmp = findProduct(backProduct);
                    backProduct.setLoading(false);
                    if(tmp!=null){
                        // A server-side failure shows the server's message and clears that entry's
                        // orders.
                        if(!result.isSuccess()){
                            DialogUtils.getInstance();
                            DialogUtils.showTips(getActivity(), result.getMessage());
                            tmp.setArrUserOrders(null);
                            tmp.setLoading(false);
                        } else {
                            List<ResponseUserOrderList.UserOrder> orders = ResponseUserOrderList.parse(result.getData());
                            // A null parse leaves the entry's previous orders in place, though the
                            // list is still redrawn.
                            if (orders != null){
                                if(isLoadStateIdle());
                                tmp.setArrUserOrders(orders);
                            }
                            pagingRecycler.notifyDataChanged();
                        }

                    }
                }
            });
        }
    }

}
