/*
 * Hosts a two-tab pager for one project: tab 0 is SubmitConfirmFragment, tab 1 is
 * ConfirmListFragment. initListener reads the project ID and the two flags from the arguments,
 * builds both children, wires their callbacks and attaches the pager to the tab strip. When the
 * list reports a new count, the second tab's title becomes the list label plus the count in
 * brackets, and the count is also posted as a DataEvent. A successful submit switches to the list
 * tab, and selecting any tab other than the first reloads the list.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.event.DataEvent;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.slid.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 预反馈项目主页，我的反馈和预反馈列表都在这里
 */
public class ConfirmedProjectFragment extends BaseFragment {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private String projectId;

    /**
     * Filled once in initListener, submit page at index 0 and list page at index 1; the adapter
     * serves pages by index from this list.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Created with two entries in initListener; updateConfirmTitle edits index 1 in place.
     */
    private String[] titles;
    private TabPagerAdapter pagerAdapter;

    /**
     * Both flags are passed unchanged to SubmitConfirmFragment and stay null when the fragment has
     * no arguments.
     */
    private String ifSupport;
    private String ifConfirm;

    @Override
    protected void initView() {
        tabLayout = findView(R.id.stl_square);
        viewPager = findView(R.id.vp_square);
    }

    @Override
    protected void initData() {
        tabLayout.setDistributeEvenly(true);
        tabLayout.setTab_txt_size(15);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Rewrites only the list tab's title: count "5" gives the confirm_list string followed by
     * "(5)". titles and pagerAdapter are created in initListener, so this must not be called
     * before it.
     */
    public void updateConfirmTitle(String count) {
        titles[1] = getString(R.string.confirm_list) + "(" + count + ")";
        // The adapter gets back the same array that was just edited; updateTabs then redraws the
        // strip, and is skipped if the tab strip is not set.
        pagerAdapter.setTitles(titles);
        if (tabLayout != null)
            tabLayout.updateTabs();
    }

    private ConfirmListFragment.OnCountChangedListener confirmListener
            = new ConfirmListFragment.OnCountChangedListener() {
        // On each count from the list, the tab title is updated and the same count string is
        // broadcast through EventUtils as a DataEvent.
        @Override
        public void onCountChanged(String count) {
            updateConfirmTitle(count);
            DataEvent event = new DataEvent();
            event.setData(count);
            EventUtils.INSTANCE.sendEvent(event);
        }
    };
    private SubmitConfirmFragment.OnSubmitSuccessListener switchListener = new SubmitConfirmFragment.OnSubmitSuccessListener() {
        @Override
        public void onSubmitSuccess() {
            viewPager.setCurrentItem(1);
        }
    };

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            projectId = getArguments().getString("project_id");
            ifSupport = getArguments().getString("if_support");
            ifConfirm = getArguments().getString("if_confirm");
        }
        // Both children are created here and configured through setters before the adapter is
        // attached; projectId is null if no arguments were given.
        SubmitConfirmFragment submitConfirmFragment = new SubmitConfirmFragment();
        final ConfirmListFragment confirmListFragment = new ConfirmListFragment();
        submitConfirmFragment.setProjectId(projectId);
        submitConfirmFragment.setSupportFlag(ifSupport);
        submitConfirmFragment.setConfirmFlag(ifConfirm);
        confirmListFragment.setProjectId(projectId);
        confirmListFragment.setListener(confirmListener);
        submitConfirmFragment.setListener(switchListener);
        fragments.add(submitConfirmFragment);
        fragments.add(confirmListFragment);
        titles = new String[2];
        titles[0] = getString(R.string.my_confirm);
        // The list title shows "(0)" until the first count arrives.
        titles[1] = getString(R.string.confirm_list) + "(0)";
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getActivity(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        //设置选中页指示条颜色
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab uses the same indicator colour.
                return ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary);
            }
        });
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Any page other than 0, which with two pages means the list tab, reloads the list
                // from its first page.
                if (i != 0)
                    confirmListFragment.refresh();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Serves the two children by position; setTitles can swap the title array after creation.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at 2, independent of how many fragments the list holds.
         */
        private final int pageCount = 2;
        private List<Fragment> fragments;
        private Context context;
        private String[] titles;

        public TabPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
            this.titles = titles;
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list returns null instead of throwing.
            if (fragments != null && position < fragments.size())
                return fragments.get(position);
            return null;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No bounds check: position must be 0 or 1, matching pageCount.
            return titles[position];
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirmed_project_fragment;
    }
}
