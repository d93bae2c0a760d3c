/*
 * First-use hint whose bubble hangs centered from the top, at a distance from the top that the
 * caller sets through padding.
 */
package com.wellatro.app.wds.ui.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 提现账户项下方的首次使用提示。setTipsPaddingTop 把气泡放到提现账户项下方。
 */
public class TipsAuthInfo extends TipsView {

    public TipsAuthInfo(Context context) {
        this(context, null);
    }

    public TipsAuthInfo(Context context, AttributeSet attrs) {
        super(context, attrs, "完善收款账户后，筹到的款项才能提现", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 气泡距本视图顶部的距离（像素）
     */
    public void setTipsPaddingTop(int paddingTop) {
        // Only the top padding changes. The bubble's own margin adds to it, because FrameLayout
        // places children inside the padding.
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }
}
