/*
 * A RelativeLayout that inflates ad_splash into itself and keeps the ad image and the skip label.
 * The label stays hidden until setSkipSecond first shows it. One click listener is shared by the
 * root, the image and the label, so SplashAdLoader tells them apart by view id.
 */
package com.wellatro.app.wds.model.ad.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.TextHelper;

public class SplashAdView extends RelativeLayout {
    private ImageView ivAd;
    private TextView tvSkip;

    public SplashAdView(Context context) {
        // The constructors chain down to the three-argument one, so initView runs once per
        // instance.
        this(context, null);
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_splash, this);
        ivAd = (ImageView) findViewById(R.id.iv_ad);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setVisibility(View.GONE);    // 默认隐藏
    }

    public ImageView getIvAd() {
        return ivAd;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        ivAd.setOnClickListener(listener);
        tvSkip.setOnClickListener(listener);
    }

    public void setSkipSecond(int second) {
        if (tvSkip != null) {
            // With second 2, the text is the skip string, two spaces, then "2". The digits are
            // handed to TextHelper to colour with btn_colorPrimary.
            tvSkip.setText(String.format("%s  %d", App.getResString(R.string.btn_skip), second));
            TextHelper.highlightTextWithColor(getContext(), tvSkip, "" + second, R.color.btn_colorPrimary);
            tvSkip.setVisibility(View.VISIBLE);     // 需要时，显示跳过按钮
        }
    }

    public void setSkipTxt(String txt) {
        // Null or empty text leaves the current label unchanged.
        if (tvSkip != null && !TextUtils.isEmpty(txt)) {
            tvSkip.setText(txt);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // ivAd is null until initView has run. Only the image follows the root here; the skip
        // label keeps its own visibility.
        if (ivAd != null) {
            ivAd.setVisibility(visibility);
        }
    }
}
