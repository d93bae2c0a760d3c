/*
 * Shows one page of a guide: it inflates a fixed layout into this LinearLayout and, given a page
 * index, fills the image, wave image, title and body text from four parallel resource arrays. The
 * click handler for the start label is set separately by the caller.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;

public class ViewGuide  extends LinearLayout{
    /**
     * The four arrays are read together by setPostion with the same index, so they must keep the
     * same length and order; the bounds check there uses only startupImages.length.
     */
    public static final int[] startupImages = {R.drawable.startup_1, R.drawable.startup_2, R.drawable.startup_3,R.drawable.startup_4};
    public static final int[] waveImages = {R.drawable.splash_wave1, R.drawable.splash_wave2, R.drawable.splash_wave3,R.drawable.splash_wave4};
    public static final int[] titleResIds = {R.string.splash_title1,  R.string.splash_title2, R.string.splash_title3,R.string.splash_title4};

    public static final int[] contentResIds = {R.string.splash_content1,  R.string.splash_content2, R.string.splash_content3,R.string.splash_content4};


    private ImageView imageView;
    private ImageView waveImageView;
    private TextView titleView;
    private TextView detailView;
    private TextView startView;

    public ViewGuide(Context context) {
        this(context, null);
    }

    public ViewGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views to this view, which is why
        // findViewById below can find them.
        inflater.inflate(R.layout.item_splash, this);

        imageView = (ImageView) findViewById(R.id.iv);
        waveImageView = (ImageView) findViewById(R.id.iv_wave);
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        startView = (TextView) findViewById(R.id.tv_start);
    }

    public void setPostion(int position) {
        // An out-of-range index leaves the current content unchanged; for example, position 4 with
        // four entries returns here.
        if (position < 0 || position >= startupImages.length) {
            return;
        }
        imageView.setImageResource(startupImages[position]);
        waveImageView.setImageResource(waveImages[position]);
        titleView.setText(titleResIds[position]);
        detailView.setText(contentResIds[position]);
    }

    public void setStartClickListener(OnClickListener l) {
        // findViewById returns null when the inflated layout has no view with that id, so the
        // guard avoids a crash in that case.
        if (startView != null) {
            startView.setOnClickListener(l);
        }
    }
}
