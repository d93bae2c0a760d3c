package com.wellatro.app.wds.ui.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 项目详情页的首次使用提示。
 * 半透明遮罩上显示一个文字气泡，点击任意处关闭。是否已经显示过由页面用 App 的标记判断。
 */
public class TipsFans extends FrameLayout {

    private TextView tipsView;

    public TipsFans(Context context) {
        this(context, null);
    }

    public TipsFans(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tipsView = new TextView(context);
        tipsView.setText("关注项目，就能及时收到项目的最新动态");
        tipsView.setTextColor(0xff333333);
        tipsView.setBackgroundColor(0xffffffff);
        tipsView.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        params.setMargins(padding, padding, padding, padding);
        addView(tipsView, params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }
}
