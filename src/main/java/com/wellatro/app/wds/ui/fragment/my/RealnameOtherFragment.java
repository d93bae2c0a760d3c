/*
 * Shows the static fragment_realname_other layout; it binds no views, data or listeners, so every
 * lifecycle hook here is empty.
 */
package com.wellatro.app.wds.ui.fragment.my;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.ui.fragment.BaseFragment;

public class RealnameOtherFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_realname_other;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
