/*
 * Base fragment that adds a delayed loading dialog, an inline page-loading animation, a refresh
 * broadcast hook, Volley request tagging and analytics page tracking on top of the framework
 * fragment. showLoadingDelayed posts message 1000 to a handler that calls showLoading after 500
 * ms, and showLoading, showPageLoading and hideLoading each remove any pending message first. The
 * refresh receiver is created in onCreate, registered in onCreateView and unregistered in
 * onDestroyView, and it forwards matching broadcasts to onRefresh. Requests are tagged with the
 * inherited className and cancelled by that tag in onDetach.
 */
package com.wellatro.app.wds.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.StringRequest;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.HttpVolleyProvider;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.model.third.analytics.AnalyticsHelper;
import com.wellatro.app.wds.model.utils.LoadingAnimations;
import com.wellatro.app.wds.ui.activity.CommonBaseActivity;
import com.wellatro.app.wds.ui.dialog.LoadingDialogFragment;

import java.util.HashMap;

public abstract class BaseFragment extends cn.torvovio.framework.fragment.BaseFragment {

    private BroadcastReceiver refreshReceiver;
    private IntentFilter refreshFilter;
    private LoadingDialogFragment loadingDialog;
    private AnimationDrawable loadingAnimation;
 
    /**
     * Message 1000 carries the loading text in obj and turns into a showLoading call on the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    String message = (String) msg.obj;
                    showLoading(message);
                    break;
                }
            }
        }
    };

    /**
     * Subclasses override this to react to refresh broadcasts; type is 0 when the extra is
     * missing, and param may be null.
     */
    protected void onRefresh(int type, Bundle param) {
    	
    }

    /**
     * 延迟显示DialogFragment形式的进度框
     */
    public void showLoadingDelayed(String message) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = message;
            // If hideLoading runs within these 500 ms, it removes the message, so a load that
            // finishes quickly never shows the dialog.
            handler.sendMessageDelayed(msg, 500);
        }
    }
    
    /**
     * 发送Volley请求，会自动管理取消操作
     * 
     * @param url 请求的URL地址
     * @param params 请求参数
     * @param l 请求监听器
     */
    public void sendRequest(String url, HashMap<String, String> params, VolleyListener l) {
        StringRequest request = HttpVolleyProvider.getInstance().getResquest(url, params, l);
        // Tagging with className lets cancelRequests, which is called in onDetach, cancel exactly
        // this fragment's requests.
        request.setTag(this.className);
        HttpVolleyProvider.addRequest(request);
    }
    
    /**
     * 提供资源ID给showLoadingDelayed(String)方法
     * 
     * @param message 需要展示信息的resId
     */
    public void showLoadingById(int message) {
        showLoadingDelayed(getString(message));
    }

    /**
     * 显示DialogFragment形式的进度框
     */
    public void showLoading(String message) {
        if (handler != null) {
            handler.removeMessages(1000);
        }
        // Reuses a single dialog instance and only updates its message on later calls.
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        } else {
            loadingDialog = new LoadingDialogFragment();
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show(getChildFragmentManager(), "DialoagLoading");
    }

    public void showPageLoading(String message) {
        if (handler != null) {
            handler.removeMessages(1000);
        }
        if (loadingView == null)
            return;
        loadingView.setVisibility(View.VISIBLE);
        // Marks the inline loading as active, so hideLoading skips the activity's own loading
        // indicator while this view is used.
        initialized = true;
        loadingImage.clearAnimation();
        if (loadingAnimation == null)
            loadingAnimation = LoadingAnimations.createLoadingAnimation();
        // Rewinding to frame 0 makes each show start the animation from its first frame.
        loadingAnimation.selectDrawable(0);
        loadingImage.setBackgroundDrawable(loadingAnimation);
        loadingAnimation.start();
    }
 
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * 将进度框关闭
     */
    public void hideLoading() {
        if (handler != null) {
            handler.removeMessages(1000);
        }
        // The activity's loading is hidden only when no inline page loading was started, as
        // tracked by initialized.
        if (getActivity() instanceof CommonBaseActivity && !initialized) {
            ((CommonBaseActivity)getActivity()).hideLoading();
        }
        if (loadingDialog != null && loadingDialog.isAdded()) {
            // dismissAllowingStateLoss avoids the exception that a plain dismiss throws after the
            // state has been saved.
            loadingDialog.dismissAllowingStateLoss();
        }
        // Without an inherited loading view there is nothing inline to stop, and initialized stays
        // as it was.
        if (loadingView == null)
            return;
        loadingView.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        if (loadingAnimation != null)
            loadingAnimation.stop();
        initialized=false;
    }

    /**
     * 同 hideLoading，关闭进度框
     */
    public void dismissLoading() {
        hideLoading();
    }

    /**
     * 取消正在进行的Volley请求
     */
    public void cancelRequests() {
        HttpVolleyProvider.cancelAllRequest(className);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.example.app.refresh".equals(intent.getAction())) {
                    int type = intent.getIntExtra("refresh_type", 0);
                    Bundle bundle = intent.getBundleExtra("refresh_bundle");
                    onRefresh(type,bundle);
                }
            }
        };
        refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.example.app.refresh");
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (refreshReceiver != null) {
            // Registration happens each time the view is created, matching the unregistration in
            // onDestroyView.
            getActivity().registerReceiver(refreshReceiver, refreshFilter);
        }
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
        LoadingAnimations.releaseAnimation(loadingAnimation);
		API.cancelAllRequest(this);
		if (handler != null) {
			handler.removeMessages(1000);
			// With the handler cleared, later showLoadingDelayed calls post nothing and the remove
			// calls are skipped.
			handler = null;
		}
		loadingAnimation = null;
	}
    
	@Override
	public void onDestroyView() {
        // unregisterReceiver throws if the receiver is not registered, and that exception is
        // swallowed here so view teardown always continues.
        try {
            if (refreshReceiver != null) {
                getActivity().unregisterReceiver(refreshReceiver);
            }
        } catch (Exception e) {
        }
		super.onDestroyView();
	}

	@Override
    public void onDetach() {
        super.onDetach();
        cancelRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(getContext());
        AnalyticsHelper.onPageEnd(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.onPageStart(getPageName());
    }
 
}
