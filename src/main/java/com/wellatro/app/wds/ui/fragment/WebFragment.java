/*
 * Shows a web page in a WebView wrapped by WebViewHelper, with a toolbar that holds a back button
 * and a title. The URL, title and back icon arrive as fragment arguments built by buildArguments;
 * initListener reads them, sets up the helper, loads the page and configures the toolbar. A
 * refresh broadcast of type 2 syncs cookies when logged in, or clears them otherwise, and then
 * reloads the page.
 */
package com.wellatro.app.wds.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.web.WebViewHelper;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.ui.view.common.CommonError;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

public class WebFragment extends BaseFragment {

	private ProgressBar progressBar;
	private CommonError errorView;
	private WebView webView;
	private WebViewHelper presenter;

	private CommonToolbar toolbar;
	private String jumpUrl;
	private String title;
	private int backIcon = R.drawable.icon_toolbar_back;

	private WebViewHelper.TitleListener titleCallback = new WebViewHelper.TitleListener() {

		@Override
		public void onTitleReceived(String title) {
			if (toolbar != null) {
				toolbar.setTitle(title);
			}
		}
	};

	public static Bundle createArguments(String url, String title) {
		// Passing icon 0 makes initListener fall back to the default back icon.
		return buildArguments(url, title, 0);
	}
	
	public static WebFragment newInstance(String url, String title, int icon) {
		WebFragment fragment = new WebFragment();
		fragment.setArguments(buildArguments(url, title, icon));
		return fragment;
	}

	public static Bundle buildArguments(String url, String title, int icon) {
		Bundle bundle = new Bundle();
		// The values are stored as serializable String and Integer, which getString and getInt in
		// initListener read back.
		bundle.putSerializable("jump_url", url);
		bundle.putSerializable("fragment_bundle_title", title);
		bundle.putSerializable("back_icon", icon);
		return bundle;
	}
	
	private boolean isLocalFile() {
		// Only URLs starting with the file: scheme count as local pages.
		return !TextUtils.isEmpty(jumpUrl) && jumpUrl.startsWith("file:");
	}

	@Override
	protected void onRefresh(int type, Bundle param) {
		// Other refresh types are ignored; cookies are made to match the current login state
		// before the page reloads.
		if (type == 2) {
			if (AppCache.isLogin()) {
				presenter.syncCookies();
				reloadPage();
			} else {
				WebViewHelper.clearCookies();
				reloadPage();
			}
		}
	}

	@Override
	protected void initView() {

		errorView = (CommonError) findView(R.id.view_error);
		progressBar = (ProgressBar) findView(R.id.progress_main);
		webView = (WebView) findView(R.id.web_main);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		errorView.setVisible(false);
		toolbar = (CommonToolbar) findView(R.id.toolbar);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Requires the presenter, which initListener creates; it also records the URL so that later
	 * checks see the new page.
	 */
	public void loadUrl(String url) {
		this.jumpUrl = url;
		presenter.loadUrl(jumpUrl);
	}

	@Override
	protected void initListener() {

		Bundle arg = getArguments();
		if (arg != null) {
			jumpUrl = arg.getString("jump_url");
			title = arg.getString("fragment_bundle_title");
			// getInt returns 0 when the key is absent, which the toolbar code below replaces with
			// the default icon.
			backIcon = arg.getInt("back_icon");
		}

		presenter = new WebViewHelper(getActivity());
		presenter.setupWebView(webView, errorView, progressBar, null, null);

		// Local files are given an explicit HTTP 200 load state after loading, while remote URLs
		// go through loadUrl; an empty URL loads nothing.
		if (isLocalFile()) {
			presenter.loadUrl(jumpUrl);// 加载本地html
			presenter.setLoadState(200);// 设置加载状态为HTTP200
		} else {
			if (!TextUtils.isEmpty(jumpUrl)) {
				loadUrl(jumpUrl);
			}
		}

		if (toolbar != null) {
			// Zero or negative icon ids, for example from createArguments, become the default back
			// icon.
			if (backIcon <= 0)
				backIcon = R.drawable.icon_toolbar_back;
			toolbar.setNavigationIcon(backIcon);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// When embedded in a DialogFragment, back closes that dialog; otherwise it
					// finishes the host activity.
					if (getParentFragment() instanceof DialogFragment) {
						((DialogFragment) getParentFragment()).dismiss();
					} else if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
			// Without a supplied title, the toolbar shows the title reported by the loaded page.
			if (TextUtils.isEmpty(title)) {
				presenter.setTitleListener(titleCallback);
			} else {
				toolbar.setTitle(title);
			}
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.common_web;
	}

	/**
	 * 重新加载网页
	 */
	public void reloadPage() {
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The WebView is destroyed after detaching, so it must not be used once this fragment is
		// detached.
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null)
			webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
	}

}
