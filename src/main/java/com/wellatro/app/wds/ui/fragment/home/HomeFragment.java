/*
 * Hosts two tabbed child pages, an IndexRecommendFragment and a TopicFragment, inside a ViewPager
 * driven by a SlidingTabLayout. It also opens search from a header icon. initView finds the views,
 * initData wires the search icon, and initListener builds the fragments list, the adapter and the
 * tab strip, so initListener needs initView to have run first. Selecting a page asks that page's
 * fragment to refresh, and the search icon passes a type taken from the page shown at that moment.
 */
package com.wellatro.app.wds.ui.fragment.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;


import com.wellatro.app.wds.R;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.fragment.project.IndexRecommendFragment;
import com.wellatro.app.wds.ui.fragment.topic.TopicFragment;
import com.wellatro.app.wds.ui.view.NoScrollViewPager;
import com.wellatro.app.wds.ui.view.slid.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView searchIcon;
    private SlidingTabLayout slidingTabs;
    private NoScrollViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    public String[] tabTitles;

    /**
     * HomePagerAdapter serves pages straight from this list by index. Only initListener fills it,
     * adding the recommend page at position 0 and the topic page at position 1.
     */
    private List<cn.torvovio.framework.fragment.BaseFragment> fragments = new ArrayList<cn.torvovio.framework.fragment.BaseFragment>();
    private IndexRecommendFragment firstFragment;
    private TopicFragment secondFragment;

    /**
     * Returns "1" while the first page is shown or before the pager exists, and "2" for any later
     * page; for example, current item 1 gives "2".
     */
    private String getTabType(){
        return (viewPager!=null&&viewPager.getCurrentItem()>0)?"2":"1";
    }

    @Override
    protected void initView() {
        View view = getRootView();
        if(view!=null){
            searchIcon = (ImageView) findView(R.id.iv_search);
            slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
            viewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager);
        }
    }

    @Override
    protected void initData() {
        searchIcon.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        slidingTabs.setDistributeEvenly(false);
        // The adapter's page count is the length of this array, while getFragment returns null for
        // any position past the two fragments added below.
        tabTitles = getResources().getStringArray(R.array.index_tab);
        // Cleared first so that a repeated initListener call does not leave old fragment instances
        // ahead of the new ones.
        fragments.clear();
        firstFragment = new IndexRecommendFragment();
        secondFragment = new TopicFragment();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(viewPager);
        // The indicator uses the same btn_colorPrimary color for every tab position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary);
            }
        });
        viewPager.setCanScroll(false);
        // The support ViewPager raises any limit below 1 to its default of 1.
        viewPager.setOffscreenPageLimit(0);

        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 refreshes the recommend page, and every other position refreshes the
                // topic page.
                if(position==0){
                    if(firstFragment!=null){
                        firstFragment.refresh();
                    }
                }else{
                    if(secondFragment!=null){
                        secondFragment.refresh();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_search:
                // The type reflects the page visible at the moment of the click; see getTabType.
                Navigator.openSearchType(getActivity(),getTabType());
                break;
        }
    }

    /**
     * Serves the fragments list to the child FragmentManager, while titles and page count come
     * from tabTitles.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Checks only the upper bound, so a position at or past the list size yields null.
         */
        public cn.torvovio.framework.fragment.BaseFragment getFragment(int position) {
            return (fragments != null && position < fragments.size()) ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
