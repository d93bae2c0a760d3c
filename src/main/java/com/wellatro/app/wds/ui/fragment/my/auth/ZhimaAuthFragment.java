/*
 * Drives authorization from a two-tab pager holding MobileFragment and RealNameFragment. The
 * commit button validates the active tab's input, posts it through API_ACCOUNT.main_zhima_auth and
 * passes the returned params and sign to ZhimaAuthHelper.startCredit. If that flow completes with
 * both values, the activity finishes at once. If the show_zhima_score argument was true, a score
 * dialog opens instead and finishes the activity after a score is shown. currentPage holds the
 * 1-based tab index and is also the type string sent to the server.
 */
package com.wellatro.app.wds.ui.fragment.my.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torvovio.framework.activity.BaseActivity;

import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;
import com.android.volley.VolleyError;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.request.ZhimaScoreRequest;
import com.wellatro.app.wds.bean.response.ResponseZhimaAuth;
import com.wellatro.app.wds.model.credit.ZhimaAuthHelper;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.slid.SlidingTabLayout;

import java.util.HashMap;

public class ZhimaAuthFragment extends BaseFragment implements View.OnClickListener {

    private RealNameFragment idFragment;
    private MobileFragment phoneFragment;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Tab titles from R.array.zhima_auth_type. Their count sets the page count, so entries beyond
     * the two keys in fragments would make getItem return null.
     */
    public String[] authTypes;   // 认证方式
    /**
     * Pages keyed by pager position: 0 is the phone tab, 1 is the ID tab.
     */
    public HashMap<Integer, BaseFragment> fragments = new HashMap<>();
    private TextView commitView;
    private ZhimaPagerAdapter pagerAdapter;
    /**
     * 1-based, so position 0 maps to 1 and position 1 maps to 2. The value goes out as the request
     * type, for example "2" from the ID tab.
     */
    private int currentPage = 1; // 当前认证方式
    /**
     * Decides whether a finished credit flow opens the score dialog or just closes the activity.
     */
    private boolean showScore = false;
    private String toUserId;

    @Override
    protected void initView() {
        // Setup runs only when the root view exists; otherwise every view, the adapter and both
        // page fragments stay unassigned.
        View rootView = getRootView();
        if (rootView != null) {
            commitView = (TextView) rootView.findViewById(R.id.tv_commit);
            tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
            tabLayout.setDistributeEvenly(true); // 均分
            tabLayout.setTab_txt_size(15);

            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            authTypes = getResources().getStringArray(R.array.zhima_auth_type);
            // Initial page instances only. After recreation the FragmentManager may supply its own
            // instances, and instantiateItem then swaps those into these fields.
            phoneFragment = new MobileFragment();
            idFragment = new RealNameFragment();
            fragments.put(0, phoneFragment);
            fragments.put(1, idFragment);
            pagerAdapter = new ZhimaPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
            tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary);
                }
            });
            // ViewPager raises a limit below 1 to 1. With two tabs, both pages therefore stay
            // attached and keep their input across tab switches.
            viewPager.setOffscreenPageLimit(0);
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
                @Override
                public void onPageSelected(int position) {
                    // Keeps the 1-based mapping; selecting position 1 sets 2.
                    currentPage = position + 1;
                    if (pagerAdapter != null) {
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected void initData() {
        commitView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            showScore = getArguments().getBoolean("show_zhima_score", false);
            // Target user for the score request; null when the argument is absent.
            toUserId = getArguments().getString("userId_id");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zhima;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:  // 认证
                // Fields not used by the active tab stay empty. The phone tab sends an empty name
                // and credential, and the ID tab sends an empty mobile.
                String mobile = "", realName = "", credential = "";
                if (currentPage == 1) {
                    mobile = phoneFragment.getMobile();
                    // Each failed check shows a hint dialog and breaks out before any request or
                    // loading indicator starts.
                    if (TextUtils.isEmpty(mobile)) {
                        DialogUtils.showDialog(getActivity(), R.string.hint_login_mobile);
                        break;
                    }
                } else {
                    realName = idFragment.getRealName();
                    credential = idFragment.getCredential();
                    if (TextUtils.isEmpty(realName)) { // 姓名
                        DialogUtils.showDialog(getActivity(), R.string.real_name_text_hint);
                        break;
                    }
                    if (TextUtils.isEmpty(credential)) { // 身份证
                        DialogUtils.showDialog(getActivity(), R.string.hint_auth_id);
                        break;
                    }
                }
                requestAuth(currentPage + "", mobile, realName, credential);
                break;
        }
    }

    private void startZhimaCredit(String params, String sign) {
        ZhimaAuthHelper.startCredit(getActivity(), params, sign, new ICreditListener() {
            @Override
            public void onComplete(Bundle result) {
                if (result != null) {
                    String params = result.getString("params");
                    String sign = result.getString("sign");
                    // Only a bundle carrying both params and sign counts as success. A null bundle
                    // or an empty value ends silently, with no toast, and the screen stays open.
                    if (!TextUtils.isEmpty(params) && !TextUtils.isEmpty(sign)) { // 成功
                        if (showScore) {
                            // Connects the dialog's request lifecycle to this fragment's loading
                            // indicator and closes the activity once a score has been shown.
                            ZhimaScoreDialog.ScoreCallback callback = new ZhimaScoreDialog.ScoreCallback() {
                                @Override
                                public void onScoreSuccess() {
                                    if (getActivity() != null) getActivity().finish();
                                }
                                @Override
                                public void onRequestEnd() {
                                    hideLoading();
                                }
                                @Override
                                public void onRequestStart() {
                                    showLoadingById(R.string.is_loading);
                                }
                            };
                            // The credit result, plus the target user id from the arguments, forms
                            // the score request handed to the dialog.
                            ZhimaScoreRequest request = ZhimaScoreRequest.createRequestType1(params, sign, toUserId);
                            Navigator.showZhimaDialog((BaseActivity) getActivity(), request, callback);
                        } else {   // 认证
                            // Without showScore the flow ends by closing the host activity
                            // directly.
                            getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void onError(Bundle errInfo) {
                ToastUtils.showTextToast(App.getInstance(), getString(R.string.zhima_auth_error));
            }

            @Override
            public void onCancel() {
                ToastUtils.showTextToast(App.getInstance(), getString(R.string.zhima_auth_cancel));
            }
        });
    }

    /** 请求芝麻信用 */
    private void requestAuth(String type, String mobile, String realName, String credential) {
        // Argument order differs from this method's own: realName and credential come before
        // mobile.
        API_ACCOUNT.main_zhima_auth(type, realName, credential, mobile, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both callbacks hide the loading indicator shown at the end of requestAuth.
                hideLoading();
                DialogUtils.showDialog(getActivity(), R.string.network_error);
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                hideLoading();
                if (baseInfo.isSuccess()) {
                    ResponseZhimaAuth zhima = ResponseZhimaAuth.parse(baseInfo.getData());
                    // If parsing returns null, the loading indicator is already hidden and no
                    // message appears.
                    if (zhima != null) {
                        startZhimaCredit(zhima.getParams(), zhima.getSign());
                    }
                } else {
                    DialogUtils.showDialog(getActivity(), baseInfo.getMessage());
                }
            }
        });
        // Shown after the call is queued. The response callbacks, which arrive later, remove it.
        showLoadingById(R.string.is_loading);
    }

    /**
     * Serves pages from the fragments map, with the page count and titles both taken from
     * authTypes.
     */
    public class ZhimaPagerAdapter extends FragmentPagerAdapter {

        public ZhimaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public BaseFragment getFragment(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return authTypes.length;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already attached for this position, so after
            // recreation the item can differ from the one getItem built. Storing it keeps
            // phoneFragment and idFragment pointing at the live pages that onClick reads.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof MobileFragment) {
                phoneFragment = (MobileFragment) item;
            } else if (position == 1 && item instanceof RealNameFragment) {
                idFragment = (RealNameFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return authTypes[position];
        }
    }
}
