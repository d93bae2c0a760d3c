/*
 * Shows the integer passed in the zhima_score argument on a NewCreditSesameView below a
 * light-styled toolbar.
 */
package com.wellatro.app.wds.ui.fragment.my.auth;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.NewCreditSesameView;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

public class ScoreFragment extends BaseFragment {
    private CommonToolbar toolbar;
    private NewCreditSesameView sesameView;
    private int score;
    @Override
    protected void initView() {
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        sesameView = (NewCreditSesameView) findView(R.id.view_score);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        toolbar.setLightStyle();
        // Reset first so that missing arguments, or a missing key, display 0 rather than an
        // earlier value.
        score = 0;
        if (getArguments() != null) {
            score = getArguments().getInt("zhima_score", 0);
        }
        sesameView.setSesameValues(score);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_zhima_score;
    }
}
