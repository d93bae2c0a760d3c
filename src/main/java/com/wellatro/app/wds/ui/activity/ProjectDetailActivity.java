/*
 * Shows one project's detail by placing a ProjectDetailFragment into the common root view. The
 * three start methods differ only in what the extras carry: a serialized ProjectInfo, a project
 * id, or an id plus a flag for comment tips. initListener reads all three keys back and builds the
 * fragment from the id when one is present, otherwise from the ProjectInfo.
 */
package com.wellatro.app.wds.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.ui.fragment.project.ProjectDetailFragment;

public class ProjectDetailActivity extends CommonBaseActivity {
  private ProjectDetailFragment detailFragment;
  private ProjectInfo projectInfo;
  private String projectId;
  private boolean showTips;

  /**
   * When clearTask is true, FLAG_ACTIVITY_CLEAR_TOP is set.
   */
  public static void start(Context context, ProjectInfo projectInfo, boolean clearTask) {
    Intent intent = new Intent(context, ProjectDetailActivity.class);
    if (clearTask) {
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    Bundle bundle = new Bundle();
    bundle.putSerializable("project_info", projectInfo);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  public static void startWithId(Context context, String projectId, boolean clearTask) {
    Intent intent = new Intent(context, ProjectDetailActivity.class);
    if (clearTask) {
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    Bundle bundle = new Bundle();
    // Stored with putSerializable but read back with getString in initListener, which returns it
    // because the stored value is a String.
    bundle.putSerializable("project_id", projectId);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }

  /**
   * show_tips is set only here; the other starters leave it absent, and an absent key reads back
   * as false.
   */
  public static void startWithIdAndTips(Context context, String projectId, boolean clearTask, boolean isShowCommentTips) {
    Intent intent = new Intent(context, ProjectDetailActivity.class);
    if (clearTask) {
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    Bundle bundle = new Bundle();
    bundle.putSerializable("project_id", projectId);
    bundle.putBoolean("show_tips", isShowCommentTips);
    intent.putExtras(bundle);
    context.startActivity(intent);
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
    // Without an intent or extras, the three fields keep their defaults: null, null and false.
    if (!(getIntent() == null || getIntent().getExtras() == null)) {
      this.projectInfo = (ProjectInfo) getIntent().getExtras().getSerializable("project_info");
      this.projectId = getIntent().getExtras().getString("project_id");
      this.showTips = getIntent().getExtras().getBoolean("show_tips");
    }
    // An id takes precedence; the ProjectInfo, which may be null, is used only when no id was
    // passed.
    if (this.projectId != null) {
      this.detailFragment = ProjectDetailFragment.newInstance(this.projectId, this.showTips);
    } else {
      this.detailFragment = ProjectDetailFragment.newInstance(this.projectInfo, this.showTips);
    }
    getSupportFragmentManager().beginTransaction().replace(R.id.rootView, this.detailFragment).commitAllowingStateLoss();
  }
}
