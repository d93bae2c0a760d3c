/*
 * RelativeLayout that derives one side from the other to keep a width:height ratio, 16:9 unless
 * the ratio XML attribute or setRatio says otherwise. The ratio is held as two floats, and a ratio
 * with either part at zero turns the sizing off. onMeasure turns the free side into an exact size
 * before normal RelativeLayout measuring.
 */
package cn.torvovio.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.torvovio.framework.R;

/**
 * 默认长宽比为16：9的RelativeLayout
 *
 */
public class FixedRatioLayout extends RelativeLayout {
    private float ratioWidth;
    private float ratioHeight;

    public FixedRatioLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults are set before attributes are read, so a layout without the attribute keeps
        // 16:9.
        this.ratioWidth = 16.0F;
        this.ratioHeight = 9.0F;
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The attribute is read as a string and parsed by setRatio, so a malformed value
            // throws during inflation.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout, 0, 0);
            if (typedArray.hasValue(R.styleable.FixedRatioLayout_ratio)) {
                this.setRatio(typedArray.getString(R.styleable.FixedRatioLayout_ratio));
            }

            typedArray.recycle();
        }
    }

    private static final boolean isValidRatio(float ratioWidth, float ratioHeight) {
        return ratioWidth > 0.0F && ratioHeight > 0.0F;
    }

    public void applyRatio(float ratioWidth, float ratioHeight) {
        ratioWidth = Math.max(ratioWidth, 0.0F);
        ratioHeight = Math.max(ratioHeight, 0.0F);
        if (this.ratioWidth != ratioWidth || this.ratioHeight != ratioHeight) {
            // Skipped when both the old and the new ratio are invalid, since sizing stays off
            // either way; the fields then keep their old values.
            if (isValidRatio(ratioWidth, ratioHeight) || isValidRatio(this.ratioWidth, this.ratioHeight)) {
                this.ratioWidth = ratioWidth;
                this.ratioHeight = ratioHeight;
                this.requestLayout();
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratioWidth = this.ratioWidth;
        float ratioHeight = this.ratioHeight;
        if (isValidRatio(ratioWidth, ratioHeight)) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthSize;
            int heightSize;
            // Only one exact side drives the other, and if both or neither are exact the ratio is ignored.
            if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
                widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                // With 16:9 and an exact width of 1080, height is 9*1080/16 = 607.5, truncated to
                // 607.
                heightSize = (int) (ratioHeight * (float) widthSize / ratioWidth);
                if (heightMode == View.MeasureSpec.AT_MOST) {
                    // An AT_MOST limit wins over the ratio, so the result can be shorter than the
                    // ratio asks.
                    heightSize = Math.min(heightSize, View.MeasureSpec.getSize(heightMeasureSpec));
                }

                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
            } else if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
                heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
                // With 16:9 and an exact height of 900, width is 16*900/9 = 1600.
                widthSize = (int) (ratioWidth * (float) heightSize / ratioHeight);
                if (widthMode == View.MeasureSpec.AT_MOST) {
                    widthSize = Math.min(widthSize, View.MeasureSpec.getSize(widthMeasureSpec));
                }

                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(String ratioString) {
        // Null, empty or blank input turns the ratio off by applying 0:0.
        if (ratioString == null || (ratioString = ratioString.trim()).length() == 0) {
            this.applyRatio(0.0F, 0.0F);
            return;
        }

        // Expects exactly two parts, as in "4:3". "4" and "4:3:2" throw, and so does "4:" because
        // split drops the trailing empty part.
        String[] splits = ratioString.split(":");
        if (splits.length != 2) {
            throw new IllegalArgumentException("Illegal ratio string: " + ratioString);
        } else {
            try {
                // Negative parts parse fine and are clamped to zero by applyRatio, which turns
                // sizing off.
                this.applyRatio(Float.parseFloat(splits[0].trim()), Float.parseFloat(splits[1].trim()));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Illegal ratio string: " + ratioString, e);
            }
        }
    }
}
