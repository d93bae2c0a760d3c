/*
 * First-use hint whose text bubble is centered over the whole view.
 */
package com.wellatro.app.wds.ui.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 项目详情页的首次使用提示。
 */
public class TipsFans extends TipsView {

    public TipsFans(Context context) {
        this(context, null);
    }

    public TipsFans(Context context, AttributeSet attrs) {
        super(context, attrs, "关注项目，就能及时收到项目的最新动态", Gravity.CENTER);
    }
}
