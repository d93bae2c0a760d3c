/*
 * Hosts two order lists in a ViewPager under a sliding tab bar, with tab titles from the
 * order_type string array: back products on the first page and the user's orders on the second.
 * initView creates both page fragments, hands them to OrderPagerAdapter through the fragments list
 * and links the tab bar to the pager. Selecting a page calls that page's refresh. instantiateItem
 * keeps backProductFragment and userOrderFragment pointing at the instances the fragment manager
 * actually shows.
 */
package com.wellatro.app.wds.ui.fragment.my.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;


import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.slid.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderTabFragment extends BaseFragment {

    private OrderPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    public String[] orderTypes;
    private View emptyView;
    private BackProductFragment backProductFragment;
    private UserOrderFragment userOrderFragment;

    /**
     * Pages in tab order, index 0 back products and 1 user orders; the list is cleared before
     * refilling so a rebuilt view does not add duplicates.
     */
    private List<cn.torvovio.framework.fragment.BaseFragment> fragments = new ArrayList<cn.torvovio.framework.fragment.BaseFragment>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        View view = getRootView();
        // All setup depends on the root view; when it is null, nothing here is created.
        if(view!=null){
            emptyView = view.findViewById(R.id.view_empty);
            tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
            tabLayout.setDistributeEvenly(true);
            tabLayout.setTab_txt_size(15);
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            orderTypes = getResources().getStringArray(R.array.order_type);
            fragments.clear();
            backProductFragment = new BackProductFragment();
            userOrderFragment = new UserOrderFragment();
            fragments.add(backProductFragment);
            fragments.add(userOrderFragment);
            pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    // Every tab gets the same indicator colour.
                    return ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary);
                }
            });
            viewPager.setOffscreenPageLimit(0);
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Position 0 refreshes back products; any other position refreshes user
                    // orders.
                    if(position == 0) {
                        if(backProductFragment!=null){
                            backProductFragment.refresh();
                        }
                    } else {
                        if(userOrderFragment!=null){
                            userOrderFragment.refresh();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    @Override
    protected void initListener() {
        // The layout's empty view is hidden; each list page has its own empty view inside its
        // recycler.
        emptyView.setVisibility(View.GONE);
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for a position at or past the end of fragments, so getCount and the
         * fragments list must keep the same length.
         */
        public cn.torvovio.framework.fragment.BaseFragment getFragment(int position) {
            if(fragments!=null && position < fragments.size()) {
                return fragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return orderTypes.length;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The manager may hand back a page kept from an earlier view, so track what is shown.
            Object item = super.instantiateItem(container, position);
            // Keeping these fields current lets onPageSelected refresh the instance on screen
            // rather than the one built in initView.
            if (item instanceof BackProductFragment) {
                backProductFragment = (BackProductFragment) item;
            } else if (item instanceof UserOrderFragment) {
                userOrderFragment = (UserOrderFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles index orderTypes directly, so they share the bounds used by getCount.
            return orderTypes[position];
        }


    }
}
