package com.wellatro.app.wds.ui.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 支持者榜单页的首次使用提示，指向分享按钮。setTipsCenterX 让气泡水平居中于给定横坐标。
 * 半透明遮罩上显示一个文字气泡，点击任意处关闭。是否已经显示过由页面用 App 的标记判断。
 */
public class TipsSupporter extends FrameLayout {

    private TextView tipsView;

    public TipsSupporter(Context context) {
        this(context, null);
    }

    public TipsSupporter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tipsView = new TextView(context);
        tipsView.setText("分享支持者榜单，感谢每一位支持你的人");
        tipsView.setTextColor(0xff333333);
        tipsView.setBackgroundColor(0xffffffff);
        tipsView.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(padding, padding, padding, padding);
        addView(tipsView, params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * 气泡水平居中于 centerX（相对本视图的像素坐标），不超出左右边缘
     */
    public void setTipsCenterX(final int centerX) {
        tipsView.post(new Runnable() {
            @Override
            public void run() {
                int left = centerX - tipsView.getWidth() / 2;
                left = Math.max(0, Math.min(left, getWidth() - tipsView.getWidth()));
                tipsView.setTranslationX(left - tipsView.getLeft());
            }
        });
    }
}
