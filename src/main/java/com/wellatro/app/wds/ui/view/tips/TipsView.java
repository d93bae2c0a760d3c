/*
 * Base of the first-use hints: a dimmed frame holding one text bubble, placed by the gravity each
 * subclass passes, which hides itself when clicked.
 */
package com.wellatro.app.wds.ui.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 首次使用提示的共同部分：半透明遮罩上显示一个文字气泡，点击任意处关闭。
 * 是否已经显示过由页面用 App 的标记判断。
 */
abstract class TipsView extends FrameLayout {

    /**
     * Protected so that subclasses can move the bubble after layout.
     */
    protected TextView tipsView;

    TipsView(Context context, AttributeSet attrs, String text, int gravity) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tipsView = new TextView(context);
        tipsView.setText(text);
        tipsView.setTextColor(0xff333333);
        tipsView.setBackgroundColor(0xffffffff);
        tipsView.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        // A 12dp margin keeps the bubble off the frame edges. Subclasses that place the bubble by
        // padding or translation add to this margin.
        params.setMargins(padding, padding, padding, padding);
        addView(tipsView, params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is only hidden; it is not removed from its parent.
                setVisibility(GONE);
            }
        });
    }
}
