package com.wellatro.app.wds.ui.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 提现账户项下方的首次使用提示。setTipsPaddingTop 把气泡放到提现账户项下方。
 * 半透明遮罩上显示一个文字气泡，点击任意处关闭。是否已经显示过由页面用 App 的标记判断。
 */
public class TipsAuthInfo extends FrameLayout {

    private TextView tipsView;

    public TipsAuthInfo(Context context) {
        this(context, null);
    }

    public TipsAuthInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tipsView = new TextView(context);
        tipsView.setText("完善收款账户后，筹到的款项才能提现");
        tipsView.setTextColor(0xff333333);
        tipsView.setBackgroundColor(0xffffffff);
        tipsView.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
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
     * 气泡距本视图顶部的距离（像素）
     */
    public void setTipsPaddingTop(int paddingTop) {
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());
    }
}
