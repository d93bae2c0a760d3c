/*
 * Generic host activity that shows any app fragment chosen by class name. The starters put the
 * fragment class name, an argument bundle and a title into the intent. initListener reads them
 * back, creates the fragment by reflection, attaches the bundle, and places it in the root
 * container through showFragment. showFragment also keeps the fragment so that key presses and
 * window focus changes can be forwarded to it. Activity results go through the base class first
 * and then to the Zhima credit helper.
 */
package com.wellatro.app.wds.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.torvovio.framework.fragment.BaseFragment;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.credit.ZhimaAuthHelper;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;

/*
 * Activity activity name : DetailActivity
 */
public class DetailActivity extends CommonBaseActivity {
	private static final String EXTRA_FRAGMENT_TYPE = "fragment_type";
	private static final String EXTRA_FRAGMENT_BUNDLE = "fragment_bundle";
	private static final String EXTRA_FRAGMENT_TITLE = "fragment_title";
	private static final String EXTRA_FRAGMENT_FULLNAME = "fragment_full_namw";
	private static final String EXTRA_FRAGMENT_RIGHT_BUTTON = "fragment_right_button";

	private int fragmentType = -1;
	private Bundle fragmentArgs;
	private String fragmentTitle;
	private int rightButtonType;
	private String fragmentClassName;

	private BaseFragment fragment;

	public static void startFragment(Context context,
			Class<? extends com.wellatro.app.wds.ui.fragment.BaseFragment> cls, Bundle bundle) {
		startFragmentWithTitle(context, cls, bundle, "");
	}

    /**
     *
     * @param context 上下文
     * @param cls 这是fragment的class 类的信息
     * @param bundle 这个是fragment 要传递的bundle信息
     * @param title 这个是 标题设置
     */
	public static void startFragmentWithTitle(Context context,
			Class<? extends com.wellatro.app.wds.ui.fragment.BaseFragment> cls, Bundle bundle, String title) {
		try {
			Intent intent = new Intent(context, DetailActivity.class);
			// A null class stores an empty name; Class.forName then throws in initListener, the
			// exception is logged, and no fragment is shown.
			intent.putExtra(EXTRA_FRAGMENT_FULLNAME,
					cls != null ? cls.getName() : "");
			intent.putExtra(EXTRA_FRAGMENT_BUNDLE, bundle);
			intent.putExtra(EXTRA_FRAGMENT_TITLE, title);
			// Failures while starting are logged and not rethrown to the caller.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFragment(BaseFragment fragment) {
		this.fragment = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rootView, fragment).commitAllowingStateLoss();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_rootview;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		fragmentType = getIntent()
				.getIntExtra(EXTRA_FRAGMENT_TYPE, -1);
		fragmentArgs = getIntent().getBundleExtra(EXTRA_FRAGMENT_BUNDLE);
		fragmentClassName = getIntent().getStringExtra(EXTRA_FRAGMENT_FULLNAME);
		fragmentTitle = getIntent().getStringExtra(EXTRA_FRAGMENT_TITLE);
		rightButtonType = getIntent().getIntExtra(EXTRA_FRAGMENT_RIGHT_BUTTON,
				-1);

		try {
			// Reflection needs a public no-argument constructor on the fragment class; a missing
			// class or constructor lands in the catch and leaves the screen empty.
			Class<?> fragmentClass = Class.forName(fragmentClassName);
			Object fragmentObject = fragmentClass.newInstance();
			if (fragmentObject instanceof com.wellatro.app.wds.ui.fragment.BaseFragment) {
				BaseFragment fragment = (BaseFragment) fragmentObject;
				fragment.setArguments(fragmentArgs);
				showFragment(fragment);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// super runs first, so the photo and authorization handlers in the base class see the
		// result before ZhimaAuthHelper does.
		super.onActivityResult(requestCode, resultCode, data);
		ZhimaAuthHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按键先交给当前fragment（如强制绑定手机页的返回即退出登录），它未处理时按默认处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment != null && fragment.onKeyEvent(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ThirdPartyHelper.releasePhoto(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The held fragment is told of each focus change before the default handling runs.
		if (fragment != null) {
			fragment.onUserVisibleChanged(hasFocus);
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
