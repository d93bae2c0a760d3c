/*
 * Hosts two login pages in a tabbed pager: a captcha page at position 0 and a password page at
 * position 1, titled from the login_type string array. initView builds both fragments once and
 * stores them in the fragments map. It then gives the pager an adapter that takes titles and count
 * from loginTypes and pages from the map, so the array and the map must stay in step.
 * showPhoneLogin lets callers jump to the first tab and prefill a number, and a refresh of type 2
 * closes the host activity.
 */
package com.wellatro.app.wds.ui.fragment.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.slid.SlidingTabLayout;

import java.util.HashMap;

public class LoginTabFragment extends BaseFragment {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled in initView. Its length sets the page count, so each index below that length needs an
     * entry in fragments or getItem returns null.
     */
    public String[] loginTypes;
    private LoginCaptchaFragment phoneFragment;
    private LoginPasswordFragment accountFragment;
    private LoginPagerAdapter pagerAdapter;
    public HashMap<Integer, BaseFragment> fragments = new HashMap<>();

    @Override
    protected void onRefresh(int type, Bundle data) {
        if (type == 2 && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void initView() {
        View view = getRootView();
        if (view != null) {
            tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
            tabLayout.setDistributeEvenly(true);
            tabLayout.setTab_txt_size(15);
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            loginTypes = getResources().getStringArray(R.array.login_type);
            phoneFragment = new LoginCaptchaFragment();
            accountFragment = new LoginPasswordFragment();
            fragments.put(0, phoneFragment);
            fragments.put(1, accountFragment);
            // Uses the child manager because the pages are nested inside this fragment.
            pagerAdapter = new LoginPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    // Every tab gets the same indicator colour, whatever the position.
                    return ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary);
                }
            });
            viewPager.setOffscreenPageLimit(0);
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {
                    if (pagerAdapter != null) {
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Only acts after initView has run with a root view. viewPager and phoneFragment are set
     * together there, so the null check on viewPager also covers phoneFragment.
     */
    public void showPhoneLogin(String phone) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
            phoneFragment.setPhone(phone);
        }
    }

    @Override
    protected void initListener() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    public class LoginPagerAdapter extends FragmentPagerAdapter {

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance stored in initView for that position, or null for any key other
         * than 0 or 1.
         */
        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return loginTypes.length;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return loginTypes[position];
        }
    }
}
