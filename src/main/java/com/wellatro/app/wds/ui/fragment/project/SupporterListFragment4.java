/*
 * Shows two supporter rankings, by amount and by day, as pages of a ViewPager under a sliding tab
 * strip. Bottom actions let the user follow the project, support it, or share the list on screen.
 * The project comes from the Serializable "project_info" argument; it and its id go to both child
 * fragments. currentFragment tracks the visible page, so refresh and share act on the right list.
 * Sharing first picks a share type from the tab and the login/support state, then fetches
 * ShareInfo and opens a ShareDialog. A ScreenShotEvent that arrives later over EventUtils uses the
 * stored shareInfo, shareDialog and shareBitmap to save or send the screenshot. The fragment
 * registers with EventUtils in initView and unregisters in onDestroy.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.torvovio.framework.activity.BaseActivity;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.SupporterListInfo;
import com.wellatro.app.wds.bean.project.FavorInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.model.event.ProjectDetailsEvent;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.share.ShareApi;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ScreenshotUtils2;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.dialog.PayDialog;
import com.wellatro.app.wds.ui.dialog.ShareDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.TimedAnimationDrawable;
import com.wellatro.app.wds.ui.view.slid.SlidingTabLayout;
import com.wellatro.app.wds.ui.view.tips.TipsSupporter;

import java.util.ArrayList;
import java.util.List;

public class SupporterListFragment4 extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * Order matters: index 0 is amountFragment and index 1 is dayFragment, matching the adapter
     * titles and the position checks in onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private SupporterListFragment dayFragment;
    private SupporterListFragment2 amountFragment;
    /**
     * Starts as amountFragment and changes only in onPageSelected; share code compares it by
     * identity to pick the list.
     */
    private Fragment currentFragment;
    private App app;
    private RelativeLayout focusLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout shareLayout;
    private ImageView focusImage;
    private ImageView focusAnimImage;
    /**
     * Recreated on each follow tap and kept so that a later tap or a failed response can stop it.
     */
    private TimedAnimationDrawable focusAnim;
    private Button supportButton;

    private ShareInfo shareInfo;
    /**
     * Holds the last screenshot bitmap, or the default_share resource; it is recycled and cleared
     * in onDestroy.
     */
    private Bitmap shareBitmap;
    private ShareDialog shareDialog;
    private TipsSupporter tipsView;

    private String projectId;
    private ResponseProject project;

    /**
     * Code sent to ShareApi; it is reset to empty on each share click, and an empty value means no
     * request is made.
     */
    private String shareType;
    /**
     * "amount" or "day", captured at share time and passed to the ShareDialog together with
     * supporterInfo.
     */
    private String sortType;
    private SupporterListInfo supporterInfo;

    /**
     * Left empty; lists refresh when a page is selected instead.
     */
    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    @Override
    protected void initView() {
        // Registering here lets onEventMainThread receive ScreenShotEvents; it is paired with the
        // unregister in onDestroy.
        EventUtils.INSTANCE.register(this);
        tabLayout = findView(R.id.stl_square);
        viewPager = findView(R.id.vp_square);

        shareLayout = findView(R.id.share);
        focusLayout = findView(R.id.focus);
        focusImage = findView(R.id.focus_img);
        focusAnimImage = findView(R.id.focus_img_anim);
        commentLayout = findView(R.id.comment);
        // The comment entry is always hidden on this screen.
        commentLayout.setVisibility(View.GONE);
        supportButton = findView(R.id.btn_support);

        tipsView = findView(R.id.tips_supporter);
    }

    @Override
    protected void initData() {
        tabLayout.setDistributeEvenly(true);
        tabLayout.setTab_txt_size(15);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        shareLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        supportButton.setOnClickListener(this);
    }

    /**
     * If there is no argument bundle, project and projectId stay null, and the support button
     * keeps its layout state.
     */
    @Override
    protected void initListener() {
        Bundle bun = getArguments();
        if (bun != null) {
            project = (ResponseProject) bun.getSerializable("project_info");
            if (project != null) {
                projectId = project.getProjectId();
                updateFocusIcon(project);
                ResponseProject.ProMessEntity pro_mess = project.getPro_mess();
                if (pro_mess != null) {
                    // A project that is no longer going counts as finished. Example: isGoing()
                    // false disables the button and labels it project_complete; true enables it
                    // with btn_support.
                    boolean isSuccess = !pro_mess.isGoing();
                    if (isSuccess) {
                        supportButton.setEnabled(false);
                        supportButton.setText(R.string.project_complete);
                    } else {
                        supportButton.setEnabled(true);
                        supportButton.setText(R.string.btn_support);
                    }
                }
            } else {
                // A bundle without a project also leaves the button disabled as complete.
                supportButton.setEnabled(false);
                supportButton.setText(R.string.project_complete);
            }
        }

        // Both children get the project and projectId even when they are null; the type strings
        // "amount" and "day" match the values checked in onEventMainThread.
        amountFragment = new SupporterListFragment2();
        amountFragment.setProject(project);
        dayFragment = new SupporterListFragment();
        dayFragment.setProject(project);
        fragments.add(amountFragment);
        fragments.add(dayFragment);
        amountFragment.setProjectAndType(this.projectId, "amount");
        dayFragment.setProjectAndType(this.projectId, "day");
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        SupporterPagerAdapter adapter = new SupporterPagerAdapter(getChildFragmentManager(), getActivity(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        // Set by hand because the ViewPager does not call onPageSelected for its first page, index
        // 0.
        currentFragment = amountFragment;
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getActivity(), R.color.btn_colorPrimary);
            }
        });

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to the amount list and any other position to the day list; the
                // selected list is refreshed on every switch.
                if (position == 0){
                    if (amountFragment != null){
                        currentFragment = amountFragment;
                        amountFragment.refresh();
                    }
                }else{
                    if (dayFragment != null){
                        currentFragment = dayFragment;
                        dayFragment.refresh();
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        });


        app = (App) getActivity().getApplication();
        tipsView.setVisibility(View.GONE);
        // Show the share tip once, after the share button has been laid out
        shareLayout.post(new Runnable() {
            @Override
            public void run() {
                // Shows the tip only if the share button is visible and the App flag says it has
                // not been shown; setting the flag makes later runs skip it.
                if (shareLayout.getVisibility() == View.VISIBLE && !app.isHasShowTipsSupporter()) {
                    tipsView.setVisibility(View.VISIBLE);
                    // Centres the tip on the share button. Example: getX() 600 and width 120 give
                    // 600 + 60 = 660 (width / 2 is integer division).
                    tipsView.setTipsCenterX((int) (shareLayout.getX() + shareLayout.getWidth() / 2));
                    app.setHasShowTipsSupporter(true);
                }
            }
        });
    }

    /**
     * The page count is fixed at 2; getItem returns null for positions beyond the list, and
     * getPageTitle indexes titles directly.
     */
    public class SupporterPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private final int pageCount = 2;
        private Context context;
        /**
         * Built with the outer fragment's getString when the adapter is created, so creation needs
         * the fragment attached.
         */
        private String titles[] = new String[]{getString(R.string.supporter_money_list),
                getString(R.string.supporter_day_list)};

        public SupporterPagerAdapter(FragmentManager fragmentManager, Context context, List<Fragment> fragments) {
            super(fragmentManager);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments != null && position < fragments.size() ? fragments.get(position) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.supporter_list_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.focus:
                // A user who is not logged in is sent to the notice page; the favor state is left
                // alone.
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(getActivity());
                } else if (project != null) {
                    // The local favor flag picks the visuals. Already followed: switch at once to
                    // the unfocus icon and stop any animation. Otherwise: play the one-shot
                    // thumb-up animation. Either way requestFavor then asks the server to change
                    // the state.
                    if (project.if_favor()) {
                        focusImage.setImageResource(R.drawable.unfocus);
                        focusImage.setVisibility(View.VISIBLE);
                        focusAnimImage.setVisibility(View.GONE);
                        if (focusAnim != null) {
                            focusAnim.stop();
                        }
                    } else {
                        focusImage.setVisibility(View.GONE);
                        focusAnim = new TimedAnimationDrawable((AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.thumb_up_anim)) {
                            @Override
                            public void onAnimationFinished() {
                                focusImage.setVisibility(View.GONE);
                                focusAnimImage.setVisibility(View.VISIBLE);
                            }
                        };
                        focusAnim.setOneShot(true);
                        focusAnimImage.setBackgroundDrawable(focusAnim);
                        focusAnimImage.setVisibility(View.VISIBLE);
                        focusAnim.start();
                    }
                    this.requestFavor();
                }
                break;
            case R.id.btn_support:
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage((getActivity()));
                } else if (project != null) {
                    // Projects with rewards open the reward page; others open the pay dialog with
                    // the amount list, but only when pro_mess exists.
                    if (project.hasReward()) {
                        Navigator.openProjectReward(getActivity(), project, projectId, "");
                    } else {
                        if (project.getPro_mess() != null) {
                            PayDialog.newInstance(project, project.getPro_mess().getPay_money_list()).show(getChildFragmentManager(), "");
                        }
                    }
                }
                break;
            case R.id.share:
                if (project == null) {
                    break;
                }
                shareType = "";
                if (amountFragment != null && currentFragment == amountFragment) {
                    supporterInfo = amountFragment.getListInfo();
                    sortType = "amount";
                    // Example: on the amount tab, a logged-out user or if_support "0" gives "11",
                    // otherwise "7"; on the day tab the same checks give "12" or "8".
                    if (!AppCache.isLogin() || "0".equals(project.getIf_support())) {
                        shareType = "11";
                    } else {
                        shareType = "7";
                    }
                } else if (dayFragment != null && currentFragment == dayFragment) {
                    supporterInfo = dayFragment.getListInfo();
                    sortType = "day";
                    if (!AppCache.isLogin() || "0".equals(project.getIf_support())) {
                        shareType = "12";
                    } else {
                        shareType = "8";
                    }
                }
                if (!TextUtils.isEmpty(shareType)) {
                    showLoadingById(R.string.is_loading);
                    ShareApi.requestShareInfo(shareType, projectId, "", new ShareApi.ShareInfoCallback() {
                        @Override
                        public void onShareInfo(ShareInfo shareInfo) {
                            hideLoading();
                            if (shareInfo != null) {
                                SupporterListFragment4.this.shareInfo = shareInfo;
                                // The QR code from the share response is stored on the project
                                // before it is handed to the visible child and to the dialog.
                                project.setUrl_v_code(shareInfo.getQr_code());
                                if (amountFragment != null && currentFragment == amountFragment) {
                                    amountFragment.setProject(project);
                                } else if (dayFragment != null && currentFragment == dayFragment) {
                                    dayFragment.setProject(project);
                                }
                                project.setUrl_v_code(shareInfo.getQr_code());
                                // The dialog gets the sortType and supporterInfo captured at click
                                // time, not values read when the response arrives.
                                shareDialog = ShareDialog.newSupporterInstance(project, sortType, supporterInfo, true);
                                shareDialog.show(getChildFragmentManager(), "");

                            }
                        }

                        @Override
                        public void onShareError(String error) {
                            hideLoading();
                            DialogUtils.showTips(getActivity(), error);
                        }
                    });
                }
            default:
                break;

        }
    }

    /**
     * Asks the server to change the follow state and then reconciles the UI. On success the parsed
     * result is written into the project's favor flag. On a failed response the animation is
     * stopped and the static icon is restored from the unchanged flag. A VolleyError does nothing.
     */
    private void requestFavor() {
        API_ACCOUNT.main_deal_pro_favor(projectId, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(BaseInfo baseInfo) {
                if (baseInfo.isSuccess()) {
                    FavorInfo favorInfo = FavorInfo.parse(baseInfo.getData());
                    if (favorInfo != null) {
                        project.setMy_if_favor(favorInfo.getResult());
                    }
                } else {
                    if (focusAnim != null) {
                        focusAnim.stop();
                    }
                    focusAnimImage.setVisibility(View.GONE);
                    focusImage.setVisibility(View.VISIBLE);
                    updateFocusIcon(project);
                }
                // Runs for success and failure responses alike: the toast matches the final flag,
                // and a ProjectDetailsEvent sends the updated project to other subscribers.
                if (!project.if_favor()) {
                    focusImage.setImageResource(R.drawable.unfocus);
                    ToastUtils.showIconToast(getActivity(), R.string.no_focus,
                            R.drawable.icon_alert);
                } else {
                    ToastUtils.showIconToast(getActivity(), R.string.is_focus,
                            R.drawable.check_in_circle);
                }
                ProjectDetailsEvent event = new ProjectDetailsEvent();
                event.setResponseProject(project);
                EventUtils.INSTANCE.sendEvent(event);
            }
        });
    }

    /**
     * Dereferences project, so it must be non-null; it only swaps the static icon and does not
     * touch visibility.
     */
    public void updateFocusIcon(ResponseProject project) {
        if (project.if_favor()) {
            focusImage.setImageResource(R.drawable.focus);
        } else {
            focusImage.setImageResource(R.drawable.unfocus);
        }
    }

    /**
     * Recycles the share bitmap, clears the screenshot helper's bitmap and unregisters from the
     * event bus, so no events arrive after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        ScreenshotUtils2.recycleBitmap();
        EventUtils.INSTANCE.unregister(this);
    }

    /**
     * Handles only ScreenShotEvent. The screen type sends the item to the matching list: amount
     * uses sendScreenShot and day uses shareScreenshot. If the event also carries an item and a
     * path with type "support", it finishes the flow: an item id of "local" (any case) shows a
     * save-success tip, and any other id is shared through shareDialog. This path needs shareInfo
     * and shareDialog set by an earlier share click.
     */
    public void onEventMainThread(Object obj) {
        if (obj == null)
            return;
        if (obj instanceof ScreenShotEvent) {
            ScreenShotEvent event = (ScreenShotEvent) obj;
            if ("amount".equals(event.getScreen_type())) {
                if (amountFragment != null) {
                    showLoadingById(R.string.is_loading);
                    amountFragment.sendScreenShot(event.getItem());
                }
            } else if ("day".equals(event.getScreen_type())) {
                if (dayFragment != null) {
                    showLoadingById(R.string.is_loading);
                    dayFragment.shareScreenshot(event.getItem());
                }
            }
            if (event.getItem() != null && !TextUtils.isEmpty(event.getPath())) {
                if ("support".equals(event.getType())) {
                    hideLoading();
                    if ("local".equalsIgnoreCase(event.getItem().getId())) {
                        hideLoading();
                        DialogUtils.getInstance();
                        DialogUtils.showTips(getActivity(), getString(R.string.save_success));
                    } else {
                        shareBitmap = event.getBitmap();
                        if (shareBitmap == null) {
                            // Falls back to the default_share drawable when the event carries no
                            // bitmap, so the platform share still has an image.
                            shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_share);
                        }
                        shareInfo.setLocal_url(event.getPath());
                        shareDialog.shareToPlatformForSupporter((BaseActivity) getActivity(), event.getItem(), shareInfo, shareBitmap, true);
                    }
                }
            }
        }
    }
}
