/*
 * Shows a splash ad through SplashAdLoader and then hands off to MainActivity, finishing itself so
 * back does not return here. The handoff happens when the countdown ends, the ad fails, the skip
 * view is tapped, or an ad with a parseable link is clicked. Every path forwards the link this
 * screen was started with, except a clicked in-app ad link, which replaces it. Opening the app is
 * reported from initListener and the loader is released on destroy.
 */
package com.wellatro.app.wds.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvovio.framework.activity.BaseActivity;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.ad.splash.SplashAdItem;
import com.wellatro.app.wds.model.ad.splash.SplashAdListener;
import com.wellatro.app.wds.model.ad.splash.SplashAdLoader;
import com.wellatro.app.wds.model.deeplink.DeeplinkParser;
import com.wellatro.app.wds.model.request.StatisticsReporter;
import com.wellatro.app.wds.model.utils.MobileInfoUtils;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
  private SplashAdLoader adManager;
  private LinearLayout appLayout;
  /**
   * Created with the activity, so it already exists when initListener passes it to the loader.
   */
  private SplashAdListener adListener = new SplashAdListener() {
    @Override
    public void onCountdownFinished() {
      SplashActivity.this.openMainActivity();
    }

    @Override
    public void onAdError(String msg) {
      Log.v(SplashActivity.this.className, msg);
      SplashActivity.this.openMainActivity();
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClicked(SplashAdItem item) {
      // Nothing happens when the item, its link or the parsed result is missing; the splash then
      // stays until the countdown ends or an error leaves.
      if (item != null && !TextUtils.isEmpty(item.getLink())) {
        Uri uri = Uri.parse(item.getLink());
        DeeplinkParser.DeeplinkData data = DeeplinkParser.getInstance().parse(uri);
        if (data != null) {
          // in-app links go through the main screen, anything else opens externally
          if ("wds".equalsIgnoreCase(data.getScheme())) {
            SplashActivity.this.openMainWithUri(uri);
          } else {
            // For an external link the main screen opens first with the original launch link, then
            // a VIEW intent for the ad's uri follows; the catch covers the case where no app
            // handles it, and the main screen is already started either way.
            SplashActivity.this.openMainActivity();
            try {
              Intent intent = new Intent("android.intent.action.VIEW");
              intent.setData(uri);
              SplashActivity.this.startActivity(intent);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  };
  private ViewGroup rootContainer;
  private TextView skipView;

  /** Hands on the link the calling screen was started with (a link that started the app). */
  public static void start(Context context) {
    Intent intent = new Intent(context, SplashActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (context instanceof Activity) {
      intent.setData(((Activity) context).getIntent().getData());
    }
    context.startActivity(intent);
  }

  /**
   * finish() keeps the splash out of the back stack.
   */
  private void openMainWithUri(Uri data) {
    MainActivity.startWithUri(this, data);
    finish();
  }

  private void openMainActivity() {
    // Forwards the launch data; when it is null, startWithUri adds no data.
    openMainWithUri(getIntent().getData());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ac_splash;
  }

  @Override
  protected void initView() {
    this.rootContainer = (ViewGroup) findViewById(R.id.rootView);
    this.appLayout = (LinearLayout) findViewById(R.id.ll_myapp);
    this.skipView = (TextView) findViewById(R.id.tv_skip);
  }

  @Override
  protected void initData() {
    this.skipView.setOnClickListener(this);
  }

  @Override
  protected void initListener() {
    // The skip view starts hidden, though its click handler is still wired in initData.
    this.skipView.setVisibility(View.GONE);
    // The app layout is shown only for the "qq" channel, compared ignoring case.
    if ("qq".equalsIgnoreCase(MobileInfoUtils.getMobileInfo(this).getChannel())) {
      this.appLayout.setVisibility(View.VISIBLE);
    } else {
      this.appLayout.setVisibility(View.GONE);
    }
    this.adManager = new SplashAdLoader(this, this.rootContainer, this.adListener);
    this.adManager.requestAd();
    StatisticsReporter.reportOpen();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_skip:
        openMainActivity();
        return;
      default:
        return;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The loader exists only after initListener has run.
    if (this.adManager != null) {
      this.adManager.release();
    }
  }
}
