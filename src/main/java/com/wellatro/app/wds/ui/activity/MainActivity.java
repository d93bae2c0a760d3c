/*
 * Hosts the main tabbed screen: a bottom bar of tab views switches between a home fragment and a
 * profile fragment, each created on first use and kept in a field so switching back reuses it.
 * Incoming intents, the launch intent and later ones through onNewIntent, go through a
 * DeeplinkParser whose result either picks a tab or opens a topic or project detail screen. On
 * setup it shows a first-run tips overlay, starts location tracking (stopped in onDestroy) and
 * asks the server for an update notice, and each resume fetches the hidden-mode setting into
 * AppCache again.
 */
package com.wellatro.app.wds.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvovio.framework.fragment.BaseFragment;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.UpdateInfo;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.bean.response.ResponseHiddenMode;
import com.wellatro.app.wds.model.deeplink.DeeplinkParser;
import com.wellatro.app.wds.model.dialog.DialogListener;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.third.location.LocationHelper;
import com.wellatro.app.wds.model.utils.BrowserUtils;
import com.wellatro.app.wds.ui.fragment.home.HomeFragment;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.view.custorm.tab.TabView;

public class MainActivity extends CommonBaseActivity implements View.OnClickListener, DeeplinkParser.OnRouteListener {
  private HomeFragment homeFragment;
  private LinearLayout ll_tips;
  private MyFragment myFragment;
  private App app;
  private ImageView iv_center;
  private TabView tab_index;
  private TabView tab_message;
  private TabView tab_my;
  private TabView tab_post;
  private TabView tab_share;
  /**
   * Starts null so the first selectTab call always differs and shows a fragment; it records the
   * last requested tab even for types that show nothing.
   */
  private TabType currentTab = null;
  private DeeplinkParser router;

  private enum TabType {
    TAB_INDEX,
    TAB_MESSAGE,
    TAB_POST,
    TAB_SHARE,
    TAB_MY
  }

  /**
   * Does nothing unless context is an Activity; CLEAR_TOP removes screens stacked above an
   * existing MainActivity in the task.
   */
  public static void start(Context context) {
    if (context instanceof Activity) {
      Intent intent = new Intent(context, MainActivity.class);
      // FLAG_ACTIVITY_CLEAR_TOP
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

  /**
   * Same as start, but attaches data for routeIntent to parse; a null uri leaves the intent
   * without data, as start does.
   */
  public static void startWithUri(Context context, Uri data) {
    if (context instanceof Activity) {
      Intent intent = new Intent(context, MainActivity.class);
      // FLAG_ACTIVITY_CLEAR_TOP
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if (data != null) {
        intent.setData(data);
      }
      context.startActivity(intent);
    }
  }

  private void routeIntent(Intent intent) {
    // The listener is attached before handleIntent so that a result delivered during the call
    // still reaches onRouteResult. The parser is created only on the first call; every intent,
    // a new one through onNewIntent included, is routed.
    if (this.router == null) {
      this.router = new DeeplinkParser();
      this.router.setOnRouteListener(this);
    }
    this.router.handleIntent(intent);
  }

  /**
   * Status "0" offers an optional upgrade whose cancel button does nothing, while status "1" makes
   * cancel exit the app. Any other status, null included, shows no dialog, because
   * equalsIgnoreCase is false for those; confirm opens update_url in a browser in both cases.
   */
  private void showUpdateDialog(final UpdateInfo updateInfo) {
    if (updateInfo != null) {
      if ("0".equalsIgnoreCase(updateInfo.getUpdate_status())) {
        DialogUtils.showConfirmDialog(this, updateInfo.getAlertContent(), "稍后升级", "立即升级", new DialogListener() {
          @Override
          public void onDialogConfirm() {
            BrowserUtils.openBrowser(MainActivity.this, updateInfo.getUpdate_url());
          }

          @Override
          public void onDialogCancel() {
          }
        });
      } else if ("1".equalsIgnoreCase(updateInfo.getUpdate_status())) {
        // cancelling this dialog exits the app
        DialogUtils.showConfirmDialog(this, updateInfo.getAlertContent(), "退出应用", "立即升级", new DialogListener() {
          @Override
          public void onDialogConfirm() {
            BrowserUtils.openBrowser(MainActivity.this, updateInfo.getUpdate_url());
          }

          @Override
          public void onDialogCancel() {
            App.exitApp();
          }
        });
      }
    }
  }

  private void checkUpdate() {
    // Failures are ignored and only a successful reply is handled; a reply that parses to a null
    // UpdateInfo is dropped by the null check in showUpdateDialog.
    API_ACCOUNT.main_update_version_info(new VolleyListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }

      @Override
      public void onResponse(BaseInfo baseInfo) {
        if (baseInfo.isSuccess()) {
          UpdateInfo updateInfo = UpdateInfo.parse(baseInfo.getData());
          MainActivity.this.showUpdateDialog(updateInfo);
        }
      }
    });
  }

  private void checkHiddenMode() {
    // Runs on every onResume, so the cached hidden mode is refreshed whenever this screen returns
    // to the foreground; on error or an unsuccessful reply the previous AppCache value stays.
    API_ACCOUNT.main_hidden_mode(new VolleyListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
      }

      @Override
      public void onResponse(BaseInfo baseInfo) {
        if (baseInfo.isSuccess()) {
          AppCache.setHiddenMode(ResponseHiddenMode.parse(baseInfo.getData()));
        }
      }
    });
  }

  public void showFragment(BaseFragment fragment) {
    // Replaces whatever sits in ll_content; commitAllowingStateLoss lets the swap happen even
    // after the activity state has been saved, at the cost that the change can be lost if the
    // activity is later restored.
    getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, fragment).commitAllowingStateLoss();
  }

  @Override
  public void onRouteResult(DeeplinkParser.DeeplinkData data) {
    // Unknown pages, and topic or project links with an empty id, are ignored; a project link
    // opens with clearTask set, so CLEAR_TOP applies there.
    if (data == null) {
      return;
    }
    if ("my".equalsIgnoreCase(data.getPage())) {
      selectTab(TabType.TAB_MY);
    } else if ("topic".equalsIgnoreCase(data.getPage())) {
      String id = data.getId();
      if (!TextUtils.isEmpty(id)) {
        ActiveDetailActivity.startWithId(this, id);
      }
    } else if ("project".equalsIgnoreCase(data.getPage())) {
      String projectId = data.getId();
      if (!TextUtils.isEmpty(projectId)) {
        ProjectDetailActivity.startWithId(this, projectId, true);
      }
    }
  }

  public void selectTab(TabType type) {
    // Selecting the current tab again does nothing. Only TAB_INDEX and TAB_MY swap a fragment and
    // the two highlights; the other types just update currentTab. Example: after the center button
    // records TAB_POST, a tap on the index tab still differs from currentTab, so the home fragment
    // is shown again.
    if (this.currentTab != type) {
      this.currentTab = type;
      switch (this.currentTab) {
        case TAB_INDEX:
          if (this.homeFragment == null) {
            this.homeFragment = new HomeFragment();
          }
          showFragment(this.homeFragment);
          this.tab_index.setSelectForHome(true);
          this.tab_my.setSelectForHome(false);
          return;
        case TAB_MY:
          if (this.myFragment == null) {
            this.myFragment = new MyFragment();
          }
          this.myFragment.setBackButtonVisible(false);
          showFragment(this.myFragment);
          this.tab_index.setSelectForHome(false);
          this.tab_my.setSelectForHome(true);
          return;
        default:
          return;
      }
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ac_main;
  }

  @Override
  protected void onRefresh(int i, Bundle bundle) {
  }

  @Override
  protected void initView() {
    // When the content layout is null no view field is set; iv_center is looked up on the activity
    // rather than on rootView.
    View rootView = getContentLayout();
    if (rootView != null) {
      this.tab_index = (TabView) rootView.findViewById(R.id.tab_index);
      this.tab_message = (TabView) rootView.findViewById(R.id.tab_message);
      this.tab_post = (TabView) rootView.findViewById(R.id.tab_post);
      this.tab_share = (TabView) rootView.findViewById(R.id.tab_share);
      this.tab_my = (TabView) rootView.findViewById(R.id.tab_my);
      this.ll_tips = (LinearLayout) rootView.findViewById(R.id.ll_tips);
      this.iv_center = (ImageView) findViewById(R.id.iv_center);
    }
  }

  @Override
  protected void initData() {
    this.tab_index.setOnClickListener(this);
    this.tab_message.setOnClickListener(this);
    this.tab_post.setOnClickListener(this);
    this.tab_share.setOnClickListener(this);
    this.tab_my.setOnClickListener(this);
    this.iv_center.setOnClickListener(this);
    this.ll_tips.setOnClickListener(this);
  }

  @Override
  protected void initListener() {
    this.app = (App) getApplicationContext();
    // The message and share tabs are hidden.
    this.tab_message.setVisibility(View.GONE);
    this.tab_share.setVisibility(View.GONE);
    // Only tab_index and tab_my get colours, matching the two tabs that selectTab highlights.
    this.tab_index.setTextSize(10);
    this.tab_message.setTextSize(10);
    this.tab_post.setTextSize(10);
    this.tab_share.setTextSize(10);
    this.tab_my.setTextSize(10);
    this.tab_index.setTextColors(R.color.txt_black, R.color.txt_gray);
    this.tab_my.setTextColors(R.color.txt_black, R.color.txt_gray);
    // Selecting home before routeIntent lets a "my" deep link in the launch intent override the
    // default tab.
    selectTab(TabType.TAB_INDEX);
    // The overlay appears only while the App flag is unset, and the flag is set as soon as it
    // appears, so later creations skip it for as long as the App keeps that flag.
    if (this.app.isHasShowTipsMain()) {
      this.ll_tips.setVisibility(View.GONE);
    } else {
      this.ll_tips.setVisibility(View.VISIBLE);
      this.app.setHasShowTipsMain(true);
    }
    // Paired with the stop call in onDestroy.
    LocationHelper.getInstance(getApplicationContext()).start();
    routeIntent(getIntent());
    checkUpdate();
  }

  @Override
  public void onBackPressed() {
    // While the tips are showing, back only hides them.
    if (this.ll_tips.getVisibility() == View.VISIBLE) {
      this.ll_tips.setVisibility(View.GONE);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_center:
        // A logged-out user goes to the notice page and the tab stays as it is; a logged-in user
        // opens Navigator.openActiveInfo with null and TAB_POST is recorded as current.
        if (!AppCache.isLogin()) {
          Navigator.openNoticePage(this);
          return;
        }
        Navigator.openActiveInfo(this, null);
        selectTab(TabType.TAB_POST);
        return;
      case R.id.ll_tips:
        this.ll_tips.setVisibility(View.GONE);
        return;
      case R.id.tab_index:
        selectTab(TabType.TAB_INDEX);
        return;
      case R.id.tab_message:
        selectTab(TabType.TAB_MESSAGE);
        return;
      case R.id.tab_my:
        selectTab(TabType.TAB_MY);
        return;
      case R.id.tab_share:
        selectTab(TabType.TAB_SHARE);
        return;
      default:
        return;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocationHelper.getInstance(getApplicationContext()).stop();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Routes the new intent directly; getIntent() still returns the original one because setIntent
    // is not called.
    super.onNewIntent(intent);
    routeIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    checkHiddenMode();
  }
}
