/*
 * First-use hint whose bubble sits at the bottom left and can be slid sideways to center on a
 * given x.
 */
package com.wellatro.app.wds.ui.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 支持者榜单页的首次使用提示，指向分享按钮。setTipsCenterX 让气泡水平居中于给定横坐标。
 */
public class TipsSupporter extends TipsView {

    public TipsSupporter(Context context) {
        this(context, null);
    }

    public TipsSupporter(Context context, AttributeSet attrs) {
        super(context, attrs, "分享支持者榜单，感谢每一位支持你的人", Gravity.BOTTOM | Gravity.LEFT);
    }

    /**
     * 气泡水平居中于 centerX（相对本视图的像素坐标），不超出左右边缘
     */
    public void setTipsCenterX(final int centerX) {
        // Posted so that the bubble and this view have been laid out and their widths are known.
        tipsView.post(new Runnable() {
            @Override
            public void run() {
                int left = centerX - tipsView.getWidth() / 2;
                // Clamps into [0, view width - bubble width]. With centerX 100 and a 300px bubble,
                // left is -50 and becomes 0.
                left = Math.max(0, Math.min(left, getWidth() - tipsView.getWidth()));
                // The translation is relative to the laid-out left, which already includes the
                // bubble's margin.
                tipsView.setTranslationX(left - tipsView.getLeft());
            }
        });
    }
}
