/*
 * Draws the image clipped to a rounded rectangle over the view's full bounds, then strokes a
 * rounded border over it; each setter stores its value and asks for a redraw.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners and an optional border drawn along its edge. Both start at 0,
 * so by default it draws like a plain ImageView.
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius = 0;
    private float borderWidth = 0;
    /**
     * The default 0 is a fully transparent colour, so a border needs a colour as well as a width
     * to be seen.
     */
    private int borderColor = 0;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // rect is reused between draws and the border step insets it, so it is reset to the full
        // bounds on every draw.
        rect.set(0, 0, getWidth(), getHeight());
        if (cornerRadius > 0) {
            canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            // restore undoes this clip, so the border drawn afterwards is not cut by it.
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (borderWidth > 0) {
            // The stroke is centred on its path, so the path is inset by half the width.
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // Example: a 4 px border insets the path by 2 px, so the stroke fills exactly the
            // outer 4 px of the view.
            rect.inset(borderWidth / 2, borderWidth / 2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
