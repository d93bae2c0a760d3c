/*
 * Lets a tester choose the backend host the API talks to. The field starts with the host saved in
 * the "host_name" internal file, falling back to API.HOST; three preset buttons fill the field and
 * then click OK, so every choice goes through the same check. OK changes API.HOST, saves it and
 * logs the user out only when the host really differs, and then closes the screen.
 */
package com.wellatro.app.wds.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.torvovio.framework.activity.BaseActivity;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.InternalFileUtils;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

public class TestActivity extends BaseActivity implements View.OnClickListener {
  private Button btnDefault;
  private Button btnOK;
  private Button btnProduction;
  private Button btnTest;
  private EditText etHost;
  private CommonToolbar toolbar;

  @Override
  protected int getLayoutId() {
    return R.layout.ac_test_config;
  }

  @Override
  protected void initView() {
    this.toolbar = (CommonToolbar) findViewById(R.id.toolbar);
    this.etHost = (EditText) findViewById(R.id.et_host);
    this.btnOK = (Button) findViewById(R.id.btn_ok);
    this.btnDefault = (Button) findViewById(R.id.btn_default);
    this.btnTest = (Button) findViewById(R.id.btn_test);
    this.btnProduction = (Button) findViewById(R.id.btn_production);
  }

  @Override
  protected void initData() {
    this.btnOK.setOnClickListener(this);
    this.btnDefault.setOnClickListener(this);
    this.btnTest.setOnClickListener(this);
    this.btnProduction.setOnClickListener(this);
  }

  @Override
  protected void initListener() {
    this.toolbar.setTitle("Test Config");
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TestActivity.this.finish();
      }
    });
    String host = InternalFileUtils.readFile("host_name", this);
    if (TextUtils.isEmpty(host)) {
      host = API.HOST;
    }
    this.etHost.setText(host);
    // Button labels are lowercased, but a click puts the value into the field in its original
    // case.
    this.btnTest.setText(API.getHost("http://test.backend.example/").toLowerCase());
    this.btnDefault.setText(API.getHost("http://dev.backend.example/").toLowerCase());
    this.btnProduction.setText(API.getHost("http://backend.example/").toLowerCase());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_default:
        this.etHost.setText(API.getHost("http://dev.backend.example/"));
        // performClick runs the btn_ok branch, so a preset is validated and applied as if it had
        // been typed.
        this.btnOK.performClick();
        return;
      case R.id.btn_ok:
        String host = this.etHost.getText().toString().trim();
        // An empty or whitespace-only entry shows a message and keeps the screen open.
        if (TextUtils.isEmpty(host)) {
          DialogUtils.showMessage(this, "Please input host!");
          return;
        }
        // switching hosts persists the new one and logs the user out
        if (!host.equalsIgnoreCase(API.HOST)) {
          API.HOST = host;
          InternalFileUtils.writeFile("host_name", host, this);
          AppCache.logout();
        }
        finish();
        return;
      case R.id.btn_production:
        this.etHost.setText(API.getHost("http://backend.example/"));
        this.btnOK.performClick();
        return;
      case R.id.btn_test:
        this.etHost.setText(API.getHost("http://test.backend.example/"));
        this.btnOK.performClick();
        return;
      default:
        return;
    }
  }
}
