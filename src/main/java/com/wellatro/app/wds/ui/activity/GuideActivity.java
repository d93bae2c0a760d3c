/*
 * Entry screen that shows the guide only once. On the first launch it places a GuideFragment and
 * clears the first-launch flag; on every later launch it forwards straight to SplashActivity and
 * finishes. Back presses are handed entirely to ExitHelper.
 */
package com.wellatro.app.wds.ui.activity;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import cn.torvovio.framework.activity.BaseActivity;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.fragment.GuideFragment;
import com.wellatro.loader.ExitHelper;

/*
 * Activity activity name : GuideActivity
 */
public class GuideActivity extends BaseActivity {
    private App app;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        ExitHelper.handleBackPressed(getApplicationContext());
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
        app = (App) getApplicationContext();
        if (!app.isFirstLaunch()) {
            SplashActivity.start(this);
            finish();
            // Returning here keeps the fragment transaction from running on an activity that is
            // already finishing.
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        GuideFragment fragmentGuide = new GuideFragment();
        supportFragmentManager.beginTransaction().replace(R.id.rootView, fragmentGuide).commitAllowingStateLoss();
        // Clearing the flag after the guide is shown makes the next launch take the splash branch
        // above.
        app.setFirstLaunch(false);

    }

    @Override
    public void onBackPressed() {
        ExitHelper.handleBackPressed(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
