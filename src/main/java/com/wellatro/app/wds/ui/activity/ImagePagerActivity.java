/*
 * Full-screen image viewer that pages through a list of image URLs passed in the intent, starting
 * at a given index. initView reads the extras and views, and initData wires the page listener and
 * toolbar buttons. initListener builds one ImageDetailFragment per URL, keeps them in fragments,
 * and hands that list to the pager adapter, so getCurrentFragment can map the pager position back
 * to its fragment. The toolbar title shows the position as a counter, and the right button calls
 * saveImage on the current page's fragment.
 */
package com.wellatro.app.wds.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.fragment.ImageDetailFragment;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.image.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/*
 * Activity activity name : ImagePagerActivity
 */
public class ImagePagerActivity extends CommonBaseActivity implements
		View.OnClickListener {
	private int startIndex;
	private ImageView backButton;
	private CommonToolbar toolbar;
	private Button rightButton;
	private boolean showRightButton = true;
	private List<String> imageUrls;
	private HackyViewPager pager;
	private List<ImageDetailFragment> fragments = new ArrayList<ImageDetailFragment>();

	private ImageDetailFragment getCurrentFragment() {
		// Positions at or past the list size give null, which onClick checks before saving.
		return fragments != null && pager.getCurrentItem() < fragments.size() ? fragments
				.get(pager.getCurrentItem()) : null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.image_pager_activity;
	}

	@Override
	protected void initView() {
		toolbar = (CommonToolbar) findViewById(R.id.toolbar);
		rightButton = toolbar.getBtnRight();
		backButton = toolbar.getIv_Back();
		startIndex = getIntent().getIntExtra("image_index", 0);
		imageUrls = getIntent().getStringArrayListExtra("image_urls");
		pager = (HackyViewPager) findViewById(R.id.pager);

		pager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		// Up to three pages on each side of the current one stay alive, so nearby images are not
		// reloaded while swiping.
		pager.setOffscreenPageLimit(3);
	}

	@Override
	protected void initData() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Positions are zero-based, so selecting index 2 of five pages passes 3 and 5 to
				// the counter string.
				CharSequence tabStr = getString(R.string.viewpager_indicator,
						pos + 1, pager.getAdapter().getCount());
				toolbar.setTitle(tabStr.toString());
			}
		});
		rightButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public List<ImageDetailFragment> fragmentList;

		public ImagePagerAdapter(FragmentManager fm,
				List<ImageDetailFragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the pre-built fragment for the position instead of creating one, which keeps
			// the list used by getCurrentFragment in step with the pager.
			return fragmentList.get(position);
		}
	}

	@Override
	protected void initListener() {
		ImageDetailFragment fragment;
		// The image_urls extra is required because the loop dereferences the list; an empty list
		// yields a pager with no pages.
		for (String url : imageUrls) {
			fragment = new ImageDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(mAdapter);
		// The title starts at page 1; setCurrentItem below fires onPageSelected and updates it
		// when startIndex is not 0.
		CharSequence tabStr = getString(R.string.viewpager_indicator, 1, pager
				.getAdapter().getCount());
		toolbar.setTitle(tabStr.toString());
		Button btnRight = toolbar.getBtnRight();
		TextView tvTitleView = toolbar.getTvTitle();
		tvTitleView.setTextColor(Color.WHITE);

		toolbar.setBackground(R.color.black_40);
		toolbar.setNavigationIcon(R.drawable.btn_back_white);

		btnRight.setText("");
		btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_toolbar_down, 0);
		pager.setCurrentItem(startIndex);
		if (showRightButton)
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			// Replaces the default exit transition with the center_out animation; it follows
			// finish so that it applies to this close.
			overridePendingTransition(0, R.anim.center_out);
			break;
		case R.id.btn_right:
			if (getCurrentFragment() != null)
				getCurrentFragment().saveImage();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
