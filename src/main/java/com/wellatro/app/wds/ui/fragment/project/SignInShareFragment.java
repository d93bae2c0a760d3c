/*
 * Renders the sign-in calendar as a share image and hands it back through an event. initListener
 * takes the cells from the static SelectorDefaults.signInItems, and the user and start date from
 * the sign_info argument. It fills the header and month list, then loads code_url into the footer
 * QR view. When that load completes or fails, captureAndFinish runs 500 ms later, snapshots
 * captureLayout, posts the path and bitmap as a ScreenShotEvent and finishes the activity.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.project.SignInInfoNew;
import com.wellatro.app.wds.bean.project.SignInItemInfo;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.model.utils.ScreenshotUtils2;
import com.wellatro.app.wds.session.SelectorDefaults;
import com.wellatro.app.wds.ui.adapter.project.SignInMonthAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SignInShareFragment extends BaseFragment {
	private ListView listView;
	private SignInMonthAdapter shareAdapter;
	/**
	 * Not built here: this is the list object stored by SignInCalendarFragment's local save, which
	 * clears it in its own onDestroy.
	 */
	private List<SignInItemInfo> signInItems;

	private SignInInfoNew signInInfo;
	private TextView titleText;
	private ViewGroup captureLayout;
	private ImageView headerIcon;
	private TextView headerName;
	private TextView dayText;
	private ImageView qrCodeView;

	private View headerView;
	private View footerView;

	private Handler handler = new Handler();

	/**
	 * Holds signInItems as its only element, because the month adapter takes a list of groups.
	 */
	private List<List<SignInItemInfo>> itemLists = new ArrayList<>();

	/**
	 * Hides the loading shown in initData once the snapshot is saved. The event carries the path
	 * and bitmap as given, and SignInCalendarFragment drops a local save whose path is empty. The
	 * activity check covers a callback that arrives after the fragment has lost its activity.
	 */
	private void captureAndFinish() {
		ScreenshotUtils2.saveGroupSnapshot(captureLayout, 0, 0, new ScreenshotUtils2.OnSnapshotSavedListener() {
			@Override
			public void onSnapshotSaved(String path, Bitmap bitmap) {
				hideLoading();
				ScreenShotEvent event = new ScreenShotEvent();
				event.setPath(path);
				event.setBitmap(bitmap);
				EventUtils.INSTANCE.sendEvent(event);
				if (getActivity() != null)
					getActivity().finish();
			}
		});
	}

	@Override
	protected void initView() {
		View contentView = getRootView();
		listView = (ListView) contentView.findViewById(R.id.recycler_view);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.share_sign_in_header_new, null);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.share_foot_view, null);

		captureLayout = (ViewGroup) findView(R.id.capture_layout);

		headerIcon = (ImageView) headerView.findViewById(R.id.iv_icon);
		headerName = (TextView) headerView.findViewById(R.id.tv_name);
		dayText = (TextView) headerView.findViewById(R.id.day_text);
		titleText = (TextView) headerView.findViewById(R.id.title);

		qrCodeView = (ImageView) footerView.findViewById(R.id.qr_code);

		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
	}

	@Override
	protected void initData() {
		// Loading stays up until captureAndFinish. Without sign_info nothing is captured and
		// nothing hides it.
		showLoadingById(R.string.is_loading);
	}

	@Override
	protected void initListener() {
		if (getArguments() != null) {
			signInInfo = (SignInInfoNew) getArguments().getSerializable("sign_info");
			titleText.setText(getArguments().getString("sign_title"));

			signInItems = SelectorDefaults.signInItems;

			if (null != signInInfo) {
				int startYear = signInInfo.getProject_start_time().getYear();
				int startMonth = signInInfo.getProject_start_time().getMonth();
				int startDay = signInInfo.getProject_start_time().getDay();
				// Built the same unpadded way as day1 in SignInCalendarFragment.bindCalendar, so
				// the adapter gets the same first day.
				String day1 = String.valueOf(startYear) + "-" + String.valueOf(startMonth) + "-" + String.valueOf(startDay);

				if (signInItems != null && signInItems.size() != 0) {

					itemLists.add(signInItems);
					shareAdapter = new SignInMonthAdapter(getActivity(), itemLists, day1);
					listView.setAdapter(shareAdapter);
					shareAdapter.notifyDataSetChanged();
				}
				ImageLoaderUtils.getInstance().displayImage(signInInfo.getUser_info().getIcon(), headerIcon, R.drawable.default_icon);
				headerName.setText(signInInfo.getUser_info().getUsername());
				dayText.setText(signInInfo.getTotal_back_days());

				// Only completion or failure schedules the capture, each through handler after 500
				// ms. A cancelled load leaves the screen open with loading shown.
				ImageLoaderUtils.getInstance().displayImageWithListener(getArguments().getString("code_url"), qrCodeView, R.drawable.default_code_qr, false, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								captureAndFinish();
							}
						}, 500l);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								captureAndFinish();
							}
						}, 500l);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
					}
				});
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.share_sign_in_new;
	}
}
