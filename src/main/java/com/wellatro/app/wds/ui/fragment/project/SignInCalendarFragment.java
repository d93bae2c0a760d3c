/*
 * Shows a project's sign-in calendar and turns it into a shareable image. initListener reads the
 * project from the arguments and calls loadCalendar. Its response fills the page header and feeds
 * bindCalendar, which builds one flat list of day cells padded to whole weeks. That list drives
 * both the on-page grid and, through refreshHeader, the month list in calendarList. A share click
 * fetches share info, loads its QR code into the footer, snapshots captureLayout and hands the
 * bitmap to shareByType; a local save instead passes the cells through SelectorDefaults, and the
 * resulting ScreenShotEvent comes back through onEventMainThread.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.project.SignInInfoNew;
import com.wellatro.app.wds.bean.project.SignInItemInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.model.utils.DateUtils;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.share.ShareApi;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.model.utils.ScreenshotUtils2;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.SelectorDefaults;
import com.wellatro.app.wds.ui.adapter.project.SignInCalendarAdapter;
import com.wellatro.app.wds.ui.adapter.project.SignInMonthAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.HeaderGridView;
import com.wellatro.app.wds.ui.view.common.CommonError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 签到日历及分享页面
 */
public class SignInCalendarFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Taken from the project_info argument. It is sent as pro_id for the calendar and as the id in
     * every share-info request, and stays null when the argument is missing.
     */
    private String projectId;
    private ImageView backButton;
    private TextView titleText;
    private ImageView iconView;
    private TextView nameText;
    private TextView dayText;
    private TextView shareContentText;
    private CommonError errorView;
    private RelativeLayout loadingLayout;
    private HeaderGridView gridView;
    private ListView calendarList;
    private LinearLayout weiboLayout;
    private LinearLayout weixinLayout;
    private LinearLayout friendLayout;
    private LinearLayout localLayout;
    private ImageView headerIcon;
    private TextView headerName;
    private TextView headerDays;
    private ImageView qrCodeView;
    /**
     * View group whose snapshot becomes the shared image in captureShareImage.
     */
    private ViewGroup captureLayout;
    private View signInHeader;
    private View footerView;
    private SlidingDrawer drawer;
    private TextView headerTitle;
    /**
     * Argument object. The weibo, friend and local share paths write the fetched QR code into it
     * through setUrl_v_code.
     */
    private ResponseProject projectInfo;
    private SignInCalendarAdapter calendarAdapter;
    /**
     * Target chosen by the last click: 1 weibo, 2 weixin, 3 friend, 4 local save, and 0 before any
     * click. It is read when the snapshot or event arrives, not when the request starts, so a
     * later click changes where a pending image goes.
     */
    private int shareType;
    private String projectName;
    private SignInInfoNew signInInfo;
    /**
     * Day cells built by bindCalendar, earliest first, with padding before and after the project
     * range. bindCalendar appends without clearing. The local share stores this same list object
     * in SelectorDefaults, so clearing either one empties both.
     */
    private List<SignInItemInfo> signInItems = new ArrayList<>();
    private Bitmap shareBitmap;
    /**
     * Last non-null share info from any click. A later request that returns null falls back to it.
     */
    private ShareInfo shareInfo;
    private Handler handler = new Handler();

    /**
     * Requests the calendar for the current user and project; showPageLoading is called after
     * sendRequest returns. The success path ends in bindCalendar, which hides the page loading. A
     * null parse or a thrown exception hides it and swaps loadingLayout for errorView.
     */
    private void loadCalendar() {
        HashMap<String, String> data = new HashMap<>();
        data.put("to_user_id", AppCache.getUserId());
        data.put("pro_id", projectId);

        sendRequest("user/calendar", data, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                DialogUtils.showTips(getActivity(), getString(R.string.tips_net_error), true);
            }

            @Override
            public void onResponse(BaseInfo responseInfo) {
                try {
                    if (!responseInfo.isSuccess()) {
                        DialogUtils.dismissDialog();
                        DialogUtils.showTips(getActivity(), responseInfo.getMessage());
                    } else {
                        // A null parse result is treated like a failure and shows errorView
                        // instead of the calendar.
                        signInInfo = SignInInfoNew.parse(responseInfo.getData());
                        if (signInInfo != null) {
                            // 更新 header
                            // The share line is the username, sign_share_to_content, the project
                            // name in double quotes, sign_share_to_content2, the total day count
                            // and the day unit, joined with no separators.
                            if (signInInfo.getUser_info() != null) {
                                ImageLoaderUtils.getInstance().displayImage(signInInfo.getUser_info().getIcon(), iconView, R.drawable.default_icon);
                                nameText.setText(signInInfo.getUser_info().getUsername());
                                String username = signInInfo.getUser_info().getUsername();
                                String shareTo = getString(R.string.sign_share_to_content);
                                String name = projectName;
                                String shareDay = getString(R.string.sign_share_to_content2);
                                String dayCount = signInInfo.getTotal_back_days();
                                String day = getString(R.string.day);
                                shareContentText.setText(username + shareTo + "\"" + name + "\"" + shareDay + dayCount + day);
                            }

                            // Set outside the user_info check, so the day count still shows when
                            // user_info is missing.
                            dayText.setText(signInInfo.getTotal_back_days());

                            // 加载日历
                            bindCalendar(signInInfo);

                        } else {
                            hideLoading();
                            loadingLayout.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    hideLoading();
                    loadingLayout.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });

        showPageLoading("");
    }

    /**
     * Snapshots captureLayout and shares the bitmap with whatever target shareType holds when the
     * snapshot is saved. A null bitmap falls back to the default_share drawable, so shareByType
     * still gets an image.
     */
    private void captureShareImage() {
        ScreenshotUtils2.saveGroupSnapshot(captureLayout, 0, 0, new ScreenshotUtils2.OnSnapshotSavedListener() {
            @Override
            public void onSnapshotSaved(String path, Bitmap bitmap) {
                hideLoading();
                shareBitmap = bitmap;

                if (shareBitmap == null) {
                    shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_share);
                }

                shareByType(shareType);
            }
        });
    }

    /**
     * Builds signInItems as week-aligned rows. It adds padding cells before the start date back to
     * weekday 1, one cell per project day, and padding cells after the end date up to weekday 7.
     * getWeekDay is passed month - 1, while formatDate gets the month as stored. Padding cells get
     * is_day true and is_sign false; project cells get is_day false. It then fills the share
     * header and sets the grid adapter.
     */
    public void bindCalendar(SignInInfoNew signInInfo) {
        int startYear = signInInfo.getProject_start_time().getYear();
        int startMonth = signInInfo.getProject_start_time().getMonth();
        int startDay = signInInfo.getProject_start_time().getDay();
        // No zero padding: a start month of 3 and a start day of 2 end in "-3-2". The same string
        // is handed to both adapters as their first day.
        String day1 = String.valueOf(startYear) + "-" + String.valueOf(startMonth) + "-" + String.valueOf(startDay);
        int endYear = signInInfo.getProject_end_time().getYear();
        int endMonth = signInInfo.getProject_end_time().getMonth();
        int endDay = signInInfo.getProject_end_time().getDay();
        // daysBetween(day1, day2) plus one below counts both ends, so a project whose start and
        // end day are equal yields one cell.
        String day2 = String.valueOf(endYear) + "-" + String.valueOf(endMonth) + "-" + String.valueOf(endDay);
        // 当前项目共有几天
        int daysCount = DateUtils.daysBetween(day1, day2) + 1;
        // 起始点距离周日的距离
        if (1 != DateUtils.getWeekDay(startYear, startMonth - 1, startDay)) {
            // Runs weekday - 1 times, from the farthest day to the nearest, so padding comes out
            // in date order. For example, a start on weekday 4 adds startDay-3, startDay-2 and
            // startDay-1. The block is skipped when the start is weekday 1. Day numbers below 1 go
            // to formatDate unchanged, and a cell is added only when it returns a non-empty
            // string.
            for (int i = DateUtils.getWeekDay(startYear, startMonth - 1, startDay) - 1; i >= 1; i--) {
                SignInItemInfo info = new SignInItemInfo();
                if (!TextUtils.isEmpty(DateUtils.formatDate(startYear, startMonth, startDay - i))) {

                    info.setDate(DateUtils.formatDate(startYear, startMonth, startDay - i));
                    String[] sourceStrArray = DateUtils.formatDate(startYear, startMonth, startDay - i).split("-");
                    // is_year marks day 1 of a month whose year differs from the start year, so a
                    // year label appears where the year changes. The year text is set only in that
                    // case.
                    if (startYear != Integer.valueOf(sourceStrArray[0]) && 1 == Integer.valueOf(sourceStrArray[2])) {
                        info.setIs_year(true);
                        info.setYear(sourceStrArray[0]);
                    } else {
                        info.setIs_year(false);
                    }
                    info.setDay(sourceStrArray[2]);
                    info.setMonth(sourceStrArray[1]);

                    // Padding cells are flagged is_day and are never counted as signed.
                    info.setIs_day(true);
                    info.setIs_sign(false);
                    signInItems.add(info);
                }
            }
        }
        // 开始数据
        for (int i = 0; i < daysCount; i++) {
            SignInItemInfo info = new SignInItemInfo();
            // Unlike padding, a project cell is added even when formatDate returns empty, leaving
            // its date fields unset. The number of project cells therefore equals daysCount.
            if (!TextUtils.isEmpty(DateUtils.formatDate(startYear, startMonth, startDay + i))) {

                info.setDate(DateUtils.formatDate(startYear, startMonth, startDay + i));
                String[] sourceStrArray = DateUtils.formatDate(startYear, startMonth, startDay + i).split("-");
                if (startYear != Integer.valueOf(sourceStrArray[0]) && 1 == Integer.valueOf(sourceStrArray[2])) {
                    info.setIs_year(true);
                    info.setYear(sourceStrArray[0]);
                } else {
                    info.setIs_year(false);
                }
                info.setDay(sourceStrArray[2]);
                info.setMonth(sourceStrArray[1]);
            }

            info.setIs_day(false);
            // Sign-ins are matched with formatSignDate, a different formatter from formatDate, and
            // the loop stops at the first match. With a null or empty list, is_sign is never set
            // for the cell.
            if (signInInfo.getList() != null && signInInfo.getList().size() > 0) {
                for (int j = 0; j < signInInfo.getList().size(); j++) {
                    if (signInInfo.getList().get(j).equals(DateUtils.formatSignDate(startYear, startMonth, startDay + i))) {
                        info.setIs_sign(true);
                        break;
                    } else {
                        info.setIs_sign(false);
                    }
                }
            }
            signInItems.add(info);
        }
        // 结束数据
        if (7 != DateUtils.getWeekDay(endYear, endMonth - 1, endDay)) {
            // Adds 7 minus the end weekday cells after the end date. For example, end weekday 5
            // adds endDay+1 and endDay+2. The block is skipped when the end is weekday 7. Day
            // numbers past the month's length go to formatDate unchanged, and empty results are
            // skipped.
            for (int i = 1; i <= 7 - DateUtils.getWeekDay(endYear, endMonth - 1, endDay); i++) {
                SignInItemInfo info = new SignInItemInfo();
                if (!TextUtils.isEmpty(DateUtils.formatDate(endYear, endMonth, endDay + i))) {

                    info.setDate(DateUtils.formatDate(endYear, endMonth, endDay + i));
                    String[] sourceStrArray = DateUtils.formatDate(endYear, endMonth, endDay + i).split("-");
                    if (endYear != Integer.valueOf(sourceStrArray[0]) && 1 == Integer.valueOf(sourceStrArray[2])) {
                        info.setIs_year(true);
                        info.setYear(sourceStrArray[0]);
                    } else {
                        info.setIs_year(false);
                    }
                    info.setDay(sourceStrArray[2]);
                    info.setMonth(sourceStrArray[1]);

                    info.setIs_day(true);
                    info.setIs_sign(false);
                    signInItems.add(info);
                }
            }
        }

        hideLoading();
        // Runs after every cell is added, because refreshHeader hands the finished list to the
        // month adapter.
        refreshHeader(day1);

        // On success loadingLayout is shown and errorView hidden; an empty list shows errorView
        // instead. signInItems is set at declaration and never reassigned in this class.
        if (signInItems != null && signInItems.size() != 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            calendarAdapter = new SignInCalendarAdapter(getActivity(), signInItems, day1);
            gridView.setAdapter(calendarAdapter);
            calendarAdapter.notifyDataSetChanged();
        } else {
            loadingLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers for events first; onDestroy unregisters. The ids iv_icon, tv_name, day_text and
     * title are looked up twice: on the page through findView, and inside the inflated
     * signInHeader, whose copies refreshHeader fills.
     */
    @Override
    protected void initView() {
        EventUtils.INSTANCE.register(this);

        View contentView = getRootView();
        gridView = (HeaderGridView) contentView.findViewById(R.id.grid_view);
        gridView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        drawer = (SlidingDrawer) findView(R.id.slidingDrawer);
        drawer.open();
        weiboLayout = (LinearLayout) findView(R.id.weibo);
        weixinLayout = (LinearLayout) findView(R.id.weixin);
        friendLayout = (LinearLayout) findView(R.id.friend);
        localLayout = (LinearLayout) findView(R.id.local);

        backButton = (ImageView) findView(R.id.back);
        titleText = (TextView) findView(R.id.title);

        iconView = (ImageView) findView(R.id.iv_icon);
        nameText = (TextView) findView(R.id.tv_name);
        dayText = (TextView) findView(R.id.day_text);
        shareContentText = (TextView) findView(R.id.share_content);

        View calendarHeader = LayoutInflater.from(getActivity()).inflate(R.layout.calendar_new_header, null);
        gridView.addHeaderView(calendarHeader);

        calendarList = (ListView) contentView.findViewById(R.id.recycler_view);
        calendarList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        signInHeader = LayoutInflater.from(getActivity()).inflate(R.layout.share_sign_in_header_new, null);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.share_foot_view, null);

        captureLayout = (ViewGroup) findView(R.id.capture_layout);

        headerIcon = (ImageView) signInHeader.findViewById(R.id.iv_icon);
        headerName = (TextView) signInHeader.findViewById(R.id.tv_name);
        headerDays = (TextView) signInHeader.findViewById(R.id.day_text);
        headerTitle = (TextView) signInHeader.findViewById(R.id.title);

        // qrCodeView lives in the footer, so the QR code loaded by a share click shows at the
        // bottom of calendarList.
        qrCodeView = (ImageView) footerView.findViewById(R.id.qr_code);

        // Added before refreshHeader sets the adapter, because on older Android versions ListView
        // throws when a header is added after setAdapter.
        calendarList.addHeaderView(signInHeader);
        calendarList.addFooterView(footerView);

        loadingLayout = (RelativeLayout) findView(R.id.loading_layout);
        errorView = (CommonError) findView(R.id.error);
    }

    /**
     * Maps shareType from onClick onto a ShareInfo type and a ThirdPartyHelper target. Nothing
     * happens while shareInfo is null. Type 4 only shows the save message; it is reached when a
     * ScreenShotEvent with a path arrives while shareType is still 4.
     */
    public void shareByType(final int shareType) {
        // Both callers assign shareBitmap just before calling, so cases 1 to 3 send the latest
        // snapshot or the default_share fallback.
        if (null != shareInfo) {
            switch (shareType) {
                case 1://weibo
                    shareInfo.setType(0);
                    Navigator.openWeiboShareResponse(getActivity(), shareInfo, shareBitmap);
                    break;
                case 2://weixin
                    shareInfo.setType(4);
                    ThirdPartyHelper.shareImage(getActivity(), 0, shareInfo, shareBitmap);
                    break;
                case 3://friend
                    shareInfo.setType(1);
                    ThirdPartyHelper.shareImage(getActivity(), 1, shareInfo, shareBitmap);
                    break;
                case 4:
                    DialogUtils.dismissDialog();
                    DialogUtils.showTips(getActivity(), getString(R.string.save_success));
                    break;
            }
        }
    }

    /**
     * Only wires clicks. back finishes the activity; the other four choose a share target in
     * onClick.
     */
    @Override
    protected void initData() {
        weiboLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        localLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * 更新 Header
     */
    public void refreshHeader(String firstDay) {
        // 标题
        headerTitle.setText(projectName);
        // 昵称和背日数
        if (null != signInInfo) {
            // These fill the copies inside signInHeader, not the page views that loadCalendar
            // fills. Without signInInfo the method has already returned after setting only the
            // title.
            if (signInInfo.getUser_info() != null) {
                ImageLoaderUtils.getInstance().displayImage(signInInfo.getUser_info().getIcon(), headerIcon, R.drawable.default_icon);
                headerName.setText(signInInfo.getUser_info().getUsername());
            }
            headerDays.setText(signInInfo.getTotal_back_days());
        } else {
            return;
        }

        // 条目
        if (signInItems == null || signInItems.size() == 0)
            return;

        // The whole padded list goes in as one element, so the month adapter gets a single group
        // that starts at firstDay, the start-date string from bindCalendar.
        List<List<SignInItemInfo>> itemLists = new ArrayList<>();
        itemLists.add(signInItems);
        SignInMonthAdapter monthAdapter = new SignInMonthAdapter(getActivity(), itemLists, firstDay);
        calendarList.setAdapter(monthAdapter);
        monthAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        // Reads the project from the project_info argument, then loads the calendar even when the
        // argument is missing; in that case pro_id is put as null. Uses titleText, so initView
        // must have run first.
        if (getArguments() != null) {
            projectInfo = (ResponseProject) getArguments().getSerializable("project_info");
            if (projectInfo != null) {
                projectId = projectInfo.getProjectId();
                ResponseProject.ProMessEntity proMess = projectInfo.getPro_mess();
                if (proMess != null) {
                    projectName = proMess.getName();
                    // The page title parses the name as HTML, while projectName keeps the raw
                    // string for the share line and the share header.
                    titleText.setText(Html.fromHtml(proMess.getName()));
                }
            }
        }
        loadCalendar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sign_in_fragment_new;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            // All four targets request share info with the same arguments; they differ in the
            // shareType they set and in what the callback does.
            case R.id.weibo:
                shareType = 1;
                showLoadingById(R.string.is_loading);
                ShareApi.requestShareInfo("9", projectId, "", new ShareApi.ShareInfoCallback() {
                    @Override
                    public void onShareInfo(ShareInfo shareInfo) {
                        // A null result keeps share info from an earlier click. The flow stops,
                        // hiding the loading, only when no share info exists at all.
                        if (null != shareInfo) {
                            SignInCalendarFragment.this.shareInfo = shareInfo;
                        }
                        if (null == SignInCalendarFragment.this.shareInfo) {
                            hideLoading();
                            return;
                        }
                        if (null != projectInfo) {
                            projectInfo.setUrl_v_code(SignInCalendarFragment.this.shareInfo.getQr_code());
                        }
                        // The QR image is put into the footer before captureShareImage snapshots
                        // captureLayout.
                        ImageLoaderUtils.getInstance().displayImage(SignInCalendarFragment.this.shareInfo.getQr_code(), qrCodeView, R.drawable.default_code_qr);
                        captureShareImage();
                    }

                    @Override
                    public void onShareError(String error) {
                        hideLoading();
                        DialogUtils.showTips(getActivity(), error);
                    }
                });

                break;
            case R.id.weixin:
                shareType = 2;
                showLoadingById(R.string.is_loading);
                ShareApi.requestShareInfo("9", projectId, "", new ShareApi.ShareInfoCallback() {
                    @Override
                    public void onShareInfo(ShareInfo shareInfo) {
                        if (null != shareInfo) {
                            SignInCalendarFragment.this.shareInfo = shareInfo;
                        }
                        if (null == SignInCalendarFragment.this.shareInfo) {
                            hideLoading();
                            return;
                        }
                        // Unlike the other targets, this path does not copy the QR code into
                        // projectInfo.
                        ImageLoaderUtils.getInstance().displayImage(SignInCalendarFragment.this.shareInfo.getQr_code(), qrCodeView, R.drawable.default_code_qr);
                        captureShareImage();
                    }

                    @Override
                    public void onShareError(String error) {
                        hideLoading();
                        DialogUtils.showTips(getActivity(), error);
                    }
                });

                break;
            case R.id.friend:
                shareType = 3;
                showLoadingById(R.string.is_loading);
                ShareApi.requestShareInfo("9", projectId, "", new ShareApi.ShareInfoCallback() {
                    @Override
                    public void onShareInfo(ShareInfo shareInfo) {
                        if (null != shareInfo) {
                            SignInCalendarFragment.this.shareInfo = shareInfo;
                        }
                        if (null == SignInCalendarFragment.this.shareInfo) {
                            hideLoading();
                            return;
                        }
                        if (null != projectInfo) {
                            projectInfo.setUrl_v_code(SignInCalendarFragment.this.shareInfo.getQr_code());
                        }
                        ImageLoaderUtils.getInstance().displayImage(SignInCalendarFragment.this.shareInfo.getQr_code(), qrCodeView, R.drawable.default_code_qr);
                        captureShareImage();
                    }

                    @Override
                    public void onShareError(String error) {
                        hideLoading();
                        DialogUtils.showTips(getActivity(), error);
                    }
                });

                break;
            case R.id.local:
                shareType = 4;
                showLoadingById(R.string.is_loading);
                ShareApi.requestShareInfo("9", projectId, "", new ShareApi.ShareInfoCallback() {
                    @Override
                    public void onShareInfo(ShareInfo shareInfo) {
                        // Loading is hidden before the result is checked, because no snapshot is
                        // taken here. SignInShareFragment reads its cells from
                        // SelectorDefaults.signInItems and posts the ScreenShotEvent that
                        // onEventMainThread handles.
                        hideLoading();
                        if (null != shareInfo) {
                            SignInCalendarFragment.this.shareInfo = shareInfo;
                        }
                        if (null == SignInCalendarFragment.this.shareInfo) {
                            return;
                        }
                        if (null != projectInfo) {
                            projectInfo.setUrl_v_code(SignInCalendarFragment.this.shareInfo.getQr_code());
                        }
                        // The same list object is stored, not a copy.
                        SelectorDefaults.signInItems = signInItems;
                        Navigator.openSignInCode(getActivity(), signInInfo, projectName, SignInCalendarFragment.this.shareInfo.getQr_code());
                    }

                    @Override
                    public void onShareError(String error) {
                        hideLoading();
                        DialogUtils.showTips(getActivity(), error);
                    }
                });

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放 share 图片
        if (shareBitmap != null) {
            // This is the bitmap last handed to sharing, either a snapshot or the decoded
            // default_share.
            shareBitmap.recycle();
            shareBitmap = null;
        }
        ScreenshotUtils2.recycleBitmap();

        // After a local save this is the same object as signInItems, so clear() also empties this
        // fragment's list before the static reference is dropped.
        if (null != SelectorDefaults.signInItems && SelectorDefaults.signInItems.size() != 0) {
            SelectorDefaults.signInItems.clear();
            SelectorDefaults.signInItems = null;
        }

        // Pairs with the register call in initView.
        EventUtils.INSTANCE.unregister(this);
    }

    /**
     * Receives every event posted through EventUtils while registered, and acts only on
     * ScreenShotEvent, such as the one SignInShareFragment posts after its snapshot. The shared
     * bitmap becomes the event's bitmap, or default_share when there is none, and shareByType runs
     * for the shareType set by the last click.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Object event) {
        if (null == event) return;
        if (event instanceof ScreenShotEvent) {
            // A save whose file was not written (no path) is not reported as saved.
            if (shareType == 4 && TextUtils.isEmpty(((ScreenShotEvent) event).getPath())) return;
            shareBitmap = ((ScreenShotEvent) event).getBitmap();
            if (shareBitmap == null) {
                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_share);
            }

            shareByType(shareType);
        }
    }
}
