/*
 * Runs an onboarding pager with one ViewGuide page and one indicator dot per
 * ViewGuide.startupImages entry. Selecting a page repaints the dots, and reaching the last page
 * reveals the start view and schedules message 1000 one second later, which opens the splash
 * screen. Clicks on skip, on start or on a page's start control cancel the pending message and go
 * to the splash screen at once. gotoSplash starts SplashActivity and finishes the host activity.
 */
package com.wellatro.app.wds.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.activity.SplashActivity;
import com.wellatro.app.wds.ui.adapter.GuideAdapter;
import com.wellatro.app.wds.ui.view.ViewGuide;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends cn.torvovio.framework.fragment.BaseFragment {

	private ViewPager viewPager;
	private TextView skipView;
	private View startView;
	private LinearLayout dotsLayout;
	private List<View> pageViews = new ArrayList<View>();
	private GuideAdapter guideAdapter;
	private int currentPosition;
	private int selectedDotRes = R.drawable.circle_selected;
	private int unselectedDotRes = R.drawable.circle;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int stat) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPix) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			updateDots();
			// The last index is length - 1; with three images, for example, page 2 shows the start
			// view.
			if (currentPosition == ViewGuide.startupImages.length - 1) {
				startView.setVisibility(View.VISIBLE);
				if (handler != null) {
					// Reaching the last page opens the splash screen automatically after 1000 ms
					// unless a click gets there first.
					handler.sendEmptyMessageDelayed(1000, 1000);
				}
			}
		}
	};

	private void updateDots() {
		// Repaints every dot so that only the one matching currentPosition uses the selected
		// drawable.
		for (int i = 0; i < ViewGuide.startupImages.length; i++) {
			if (currentPosition == i) {
				((ImageView) dotsLayout.findViewById(i)).setImageResource(selectedDotRes);
			} else {
				((ImageView) dotsLayout.findViewById(i)).setImageResource(unselectedDotRes);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// Clearing any other queued 1000 messages, for example from selecting the last
				// page twice, keeps gotoSplash from running again.
				removeMessages(1000);
				gotoSplash();
				break;
			}
		}
	};

	private View.OnClickListener skipClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (handler != null) {
				handler.removeMessages(1000);
			}
			gotoSplash();
		}
	};

	private void gotoSplash() {
		// Once the fragment is detached, getActivity may be null, so navigation is skipped.
		if (!isAdded())
			return;
		SplashActivity.start(getActivity());
		getActivity().finish();
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findView(R.id.viewPager);
		dotsLayout = (LinearLayout) findView(R.id.ll_dots);
		skipView = (TextView) findView(R.id.tv_skip);
		startView = findView(R.id.view_start);
	}

	@Override
	protected void initData() {
		guideAdapter = new GuideAdapter(pageViews);
		viewPager.setAdapter(guideAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		skipView.setOnClickListener(skipClickListener);
		startView.setOnClickListener(skipClickListener);
	}

	@Override
	protected void initListener() {
		startView.setVisibility(View.GONE);
		// Clearing the page list keeps repeated calls from duplicating pages in the adapter.
		pageViews.clear();
		for (int i = 0; i < ViewGuide.startupImages.length; i++) {
			ViewGuide guide = new ViewGuide(getActivity());
			guide.setPostion(i);
			guide.setStartClickListener(skipClickListener);
			pageViews.add(guide);
			RelativeLayout dotContainer = new RelativeLayout(getActivity());

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView dotView = new ImageView(getActivity());
			// the dot's id is its page index, looked up again in updateDots()
			dotView.setId(i);
			if (i == 0) {
				dotView.setImageResource(selectedDotRes);
			} else {
				dotView.setImageResource(unselectedDotRes);
			}
			dotContainer.addView(dotView, params);
			if (i != ViewGuide.startupImages.length - 1) {
				// Every dot except the last gets 13 dp of right spacing, converted with
				// App.density; at a density of 2.0 that is 26 px.
				dotContainer.setPadding(0, 0, (int) (13 * App.density), 0);
			} else {
				dotContainer.setPadding(0, 0, 0, 0);
			}
			dotsLayout.addView(dotContainer);
		}
		guideAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_guide;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (handler != null) {
			handler.removeMessages(1000);
			// A null handler makes onPageSelected and the skip listener skip scheduling and
			// removing messages.
			handler = null;
		}
	}

}
