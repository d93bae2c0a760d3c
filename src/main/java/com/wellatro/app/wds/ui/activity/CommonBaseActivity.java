/*
 * Base activity that adds an app-wide refresh broadcast, a frame-animated loading overlay,
 * analytics pause and resume hooks, and forwarding of activity results to third-party helpers.
 * onCreate registers a receiver for the refresh action and onDestroy unregisters it. Each
 * broadcast is routed into handleRefresh, which handles type 22 itself and passes every other type
 * to the onRefresh hook that subclasses override. The loading drawable is created in onCreate and
 * released in onDestroy, while showLoading and hideLoading toggle it on the inherited loadingView
 * and loadingImage. isResumed, set by onResume and onPause, decides whether the re-login dialog
 * may be shown.
 */
package com.wellatro.app.wds.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.torvovio.framework.activity.BaseActivity;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.third.analytics.AnalyticsHelper;
import com.wellatro.app.wds.model.utils.LoadingAnimations;
import com.wellatro.app.wds.session.AppCache;

/*
 * Activity activity name : CommonBaseActivity
 */
public abstract class CommonBaseActivity extends BaseActivity {
	private BroadcastReceiver refreshReceiver;

	private IntentFilter refreshFilter;

	private AnimationDrawable loadingDrawable;
	private boolean isResumed = false;
	/**
	 * Keeps a burst of type 22 broadcasts from stacking several confirm dialogs; the flag is
	 * cleared when the user presses the dialog button.
	 */
	private boolean loginDialogShowing = false;

	protected void handleRefresh(int refreshType, Bundle data) {
		switch (refreshType) {
		// refresh type 22 asks the user to log in again
		case 22:
			// The session is cleared on every type 22 broadcast, even while the activity is paused
			// and shows no dialog.
			clearSession();
			if (isResumed) {
				if (data != null && !loginDialogShowing) {
					loginDialogShowing = true;
					String errorMessage = data.getString("error_message");
					DialogUtils.showConfirmDialog(this, errorMessage,
							getString(R.string.confirm),
							new DialogCallback() {
								@Override
								public void onButtonClick(int which) {
									loginDialogShowing = false;
									Intent intent = new Intent();
									intent.setData(Uri.parse("wds://login"));
									startActivity(intent);
								}
							});
				} else {
					loginDialogShowing = false;
				}
			}
			break;
		default:
			onRefresh(refreshType, data);
			break;
		}
	}

	public void showLoading(String text) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			initialized = true;
			// Rewinds to the first frame so each show starts the animation from the beginning.
			loadingDrawable.selectDrawable(0);
			loadingImage.clearAnimation();
			loadingImage.setBackgroundDrawable(loadingDrawable);
			loadingDrawable.start();
		}
	}

	protected void onRefresh(int refreshType, Bundle data) {

	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingImage.clearAnimation();
			if (loadingDrawable != null) {
				loadingDrawable.stop();
			}
			initialized = false;
		}
	}

	protected void clearSession() {
		AppCache.clearSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		ThirdPartyHelper
				.handlePhotoResult(this, requestCode, resultCode, data);
		ThirdPartyHelper.onAuthorizeResult(requestCode, resultCode, data);
		// The third-party helpers see the result before the framework's own handling in super.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.example.app.refresh".equals(action)) {
					int refreshType = intent.getIntExtra(
							"refresh_type", 0);
					Bundle bundle = intent
							.getBundleExtra("refresh_bundle");
					handleRefresh(refreshType, bundle);
				}
			}
		};
		refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.example.app.refresh");
		// From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps from being delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(refreshReceiver, refreshFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, refreshFilter);
		}
		loadingDrawable = LoadingAnimations.createLoadingAnimation();
		// loadingImage is dereferenced here, so it must already be non-null when super.onCreate
		// returns.
		loadingImage.setBackgroundDrawable(loadingDrawable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the exception is swallowed
		// so the rest of the teardown still runs.
		try {
			if (refreshReceiver != null) {
				unregisterReceiver(refreshReceiver);
			}
		} catch (Exception ex) {
		}
		LoadingAnimations.releaseAnimation(loadingDrawable);
		API.cancelAllRequest(this);
		loadingDrawable = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.onPause(this);
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.onResume(this);
		isResumed = true;
	}
}
