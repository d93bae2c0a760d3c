/*
 * Base for screens that share a common frame. onCreate registers the activity with AppManager,
 * locks portrait orientation, loads the shared ui_base layout and inflates the subclass layout
 * inside its ll_rootView container. It then hides the loading view and calls initView, initData
 * and initListener in that order. onDestroy unregisters the instance before the platform teardown.
 */
package cn.torvovio.framework.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvovio.framework.R;

/**
 * 基础的Activity，提供基本的ui
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple class name, set in onCreate and null before that.
     */
    public String className;

    protected int loadState = 0;
    /**
     * 设置页面大小
     */
    protected int pageSize = 10;
    /**
     * 加载界面
     */
    protected View loadingView;
    protected ImageView loadingImage;
    private LinearLayout contentLayout;
    /**
     * 是否已经进行初始化
     */
    public boolean initialized = false;

    /**
     * 返回View
     *
     * @return
     */
    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * 获取主视图id
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听器
     */
    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // className must be set before registration, because AppManager's keys include it.
        super.onCreate(savedInstanceState);
        className = this.getClass().getSimpleName();
        AppManager.getInstance().addActivity(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.ui_base);
        contentLayout = (LinearLayout) this.findViewById(R.id.ll_rootView);
        // A subclass that returns 0 gets only the shared frame, with nothing inflated into it.
        if (this.getLayoutId() != 0) {
            // Passing contentLayout as the parent attaches the inflated views to it directly.
            LayoutInflater.from(this).inflate(this.getLayoutId(), contentLayout);
        }
        contentLayout.setVisibility(View.VISIBLE);
        loadingView = this.findViewById(R.id.view_loading);
        loadingImage = (ImageView) this.findViewById(R.id.image_base_oading);
        // The loading view starts hidden, so the content is what shows on first draw.
        loadingView.setVisibility(View.GONE);
        // These run after all views exist, so initView can look up children of the subclass
        // layout; listeners are attached last, after data setup.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Removes this instance only.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
