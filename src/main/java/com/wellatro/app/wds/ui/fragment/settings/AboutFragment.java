package com.wellatro.app.wds.ui.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.AppUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.ViewSettingItem;

/**
 * 关于页面
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private ViewSettingItem scoreItem;
    private ViewSettingItem tosItem;
    private TextView appNameView;
    private ImageView logoView;

    @Override
    public void onRefresh(int flag, Bundle result) {

    }

    @Override
    protected void initView() {
        View v = getRootView();
        scoreItem = (ViewSettingItem) v.findViewById(R.id.view_pingfen);
        tosItem = (ViewSettingItem) v.findViewById(R.id.view_tos);
        appNameView = (TextView) v.findViewById(R.id.tv_app_name);
        logoView = (ImageView) v.findViewById(R.id.iv_logo);
    }

    @Override
    protected void initData() {
        scoreItem.setOnClickListener(this);
        tosItem.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // Produces the app name, the literal word APP, then the version name reported by AppUtils
        // for the current activity.
        String appinfo = String.format("%s APP %s",
                getString(R.string.app_name), AppUtils.getVersionName(getActivity()));
        appNameView.setText(appinfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings_about;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_pingfen:
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // market scheme; the catch only prints the stack trace, so the tap does nothing
                // visible.
                try {
                    Uri parse = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                    // The flag starts the store screen in its own task rather than stacking it
                    // onto this app's back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.view_tos:
                Navigator.openTermsPage(getActivity());
                break;
            default:
                break;
        }
    }
}
