/*
 * Draws a credit-score gauge: two faint 210-degree arcs open at the bottom, a brighter track along
 * each arc up to the current angle, a circle image at the outer track's end, a rotated pointer
 * image on the inner one, and the score with its level label in the middle. setSesameValues maps a
 * score to a target angle and label, then startAnimation runs two animators that move currentAngle
 * and displayValue toward those targets and request a redraw on each frame. onSizeChanged must run
 * before onDraw, because it builds the rectangles and pointer offset that drawing reads.
 */
package com.wellatro.app.wds.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewCreditSesameView extends View {
    public NewCreditSesameView(Context context) {
        this(context, null);
    }

    public NewCreditSesameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so paints and bitmaps are set up once
     * however the view is created or inflated.
     */
    public NewCreditSesameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private int viewWidth;
    private int viewHeight;
    /**
     * Half the width in pixels; drawing uses it for both the x and the y of the gauge centre.
     */
    private int centerX;

    private Paint outerArcPaint;
    private Paint innerArcPaint;
    private Paint shadowPaint;
    private Paint valueTextPaint;
    private Paint levelTextPaint;
    private Paint timeTextPaint;
    private Paint borderPaint;
    private Paint thinBorderPaint;
    private Paint outerTrackPaint;
    private Paint innerTrackPaint;
    private int defaultSize;
    private int ringInset;
    private RectF outerRect, innerRect, outerPathRect, innerPathRect;
    private RectF pointerBounds;
    /**
     * Pointer distance from the centre, set in onSizeChanged as five sevenths of centerX with
     * integer division, e.g. centerX 350 gives 250.
     */
    private float pointerOffset;
    /**
     * Read only when startAnimation builds its animators, so a change takes effect on the next
     * start.
     */
    public int animDuration = 2000;
    private ValueAnimator angleAnimator;
    private ValueAnimator valueAnimator;
    String[] levelLabels = new String[]{"350", "较差", "550", "中等", "600", "良好", "650", "优秀", "700", "极好", "950"};
    /**
     * Animated state that onDraw reads; the target fields below are set by setSesameValues and
     * start at a full 950 score and 210-degree sweep.
     */
    private int displayValue = 0;
    private int targetValue = 950;

    private float currentAngle = 0;
    private float targetAngle = 210;

    private String levelText = "";
    private String timeText = "";

    private float thinStrokeWidth = 1.0f * App.density;
    private float thickStrokeWidth = 2.0f * App.density;
    /**
     * Scratch arrays reused on each frame by PathMeasure.getPosTan, so drawing allocates no new
     * position arrays.
     */
    private float outerPos[];
    private float innerPos[];
    private float tangent[];
    private Matrix outerMatrix;
    private Matrix innerMatrix;
    private Bitmap circleBitmap;
    private Bitmap pointerBitmap;
    private Paint bitmapPaint;
    private int pointerWidth, pointerHeight;

    /**
     * Builds all paints, decodes both images once, and converts the default size and ring inset
     * from dp to pixels.
     */
    private void initPaints() {
        defaultSize = dpToPx(250);
        ringInset = dpToPx(14);
        outerArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerArcPaint.setStrokeWidth(thinStrokeWidth);
        outerArcPaint.setColor(Color.WHITE);
        outerArcPaint.setStyle(Paint.Style.STROKE);
        // An alpha of 0.4 * 255 truncates to 102, so the base arcs show faintly beneath the fully
        // opaque tracks.
        outerArcPaint.setAlpha((int) (0.4f * 255));
        // Dashes of 0.5 px on and 6.5 dp off, which with round caps draw the inner ring as a row
        // of dots rather than a line.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{0.5f, 6.5f * App
                .density, 0.5f, 6.5f * App.density}, 0);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(20);
        ComposePathEffect composePathEffect = new ComposePathEffect(cornerPathEffect, dashPathEffect);

        innerArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerArcPaint.setStrokeWidth(thickStrokeWidth);
        innerArcPaint.setColor(Color.WHITE);
        innerArcPaint.setStyle(Paint.Style.STROKE);
        innerArcPaint.setStrokeCap(Paint.Cap.ROUND);
        innerArcPaint.setAlpha((int) (0.4f * 255));
        innerArcPaint.setPathEffect(dashPathEffect);

        innerTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerTrackPaint.setStrokeWidth(thickStrokeWidth);
        innerTrackPaint.setColor(Color.WHITE);
        innerTrackPaint.setStyle(Paint.Style.STROKE);
        innerTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        innerTrackPaint.setPathEffect(dashPathEffect);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStrokeWidth(30);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setAlpha((int) (0.4f * 255));
        shadowPaint.setStyle(Paint.Style.STROKE);

        levelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        levelTextPaint.setColor(Color.WHITE);
        levelTextPaint.setTextAlign(Paint.Align.CENTER);

        valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueTextPaint.setColor(Color.WHITE);
        valueTextPaint.setTextAlign(Paint.Align.CENTER);
        valueTextPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(4);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(0x78);

        thinBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thinBorderPaint.setStrokeWidth(1);
        thinBorderPaint.setStyle(Paint.Style.STROKE);
        thinBorderPaint.setColor(Color.WHITE);
        thinBorderPaint.setAlpha(0x82);

        timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeTextPaint.setTextSize(30);
        timeTextPaint.setColor(Color.WHITE);

        outerTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerTrackPaint.setStrokeWidth(thinStrokeWidth);
        outerTrackPaint.setColor(Color.WHITE);
        outerTrackPaint.setStyle(Paint.Style.STROKE);
        outerTrackPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        circleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_zhima_pointer);
        outerPos = new float[2];
        innerPos = new float[2];
        tangent = new float[2];

        outerMatrix = new Matrix();
        innerMatrix = new Matrix();
    }

    /**
     * The score baseline sits half a text size below the centre and the label baseline half a text
     * size above it; at density 2 the size is 90 px, so the offsets are 45 px each way.
     */
    private void drawValueText(Canvas canvas) {
        levelTextPaint.setTextSize(30);
        float valueTextSize = 45 * App.density;
        float levelTextSize = 20 * App.density;
        valueTextPaint.setTextSize(valueTextSize);
        valueTextPaint.setStyle(Paint.Style.STROKE);

        canvas.drawText(String.valueOf(displayValue), centerX, centerX + valueTextSize / 2, valueTextPaint);
        levelTextPaint.setTextSize(levelTextSize);
        canvas.drawText(levelText, centerX, centerX - valueTextSize / 2, levelTextPaint);
    }

    private void drawInnerArc(Canvas canvas) {
        // Android measures angles clockwise from 3 o'clock, so a start of 165 with a sweep of 210
        // runs from just below 9 o'clock, over the top, to 15 degrees, leaving the gap at the
        // bottom.
        canvas.drawArc(innerRect, 165, 210, false, innerArcPaint);
    }

    private void drawOuterArc(Canvas canvas) {
        canvas.drawArc(outerRect, 165, 210, false, outerArcPaint);
    }

    /**
     * Draws the tracks from 165 degrees through currentAngle on both rings, then puts the images
     * at their ends; it is called last in onDraw so they sit above the faint arcs.
     */
    private void drawSesame(Canvas canvas) {

        Path outerPath = new Path();
        outerPath.addArc(outerPathRect, 165, currentAngle);
        PathMeasure outerPathMeasure = new PathMeasure(outerPath, false);
        // Asking for the position at the full path length gives the arc's end point, where the
        // marker must sit.
        outerPathMeasure.getPosTan(outerPathMeasure.getLength() * 1, outerPos, tangent);
        outerMatrix.reset();
        // Shifting by half the bitmap size centres the circle image on the end point instead of
        // hanging it from its top-left corner.
        outerMatrix.postTranslate(outerPos[0] - circleBitmap.getWidth() / 2, outerPos[1] - circleBitmap.getHeight() / 2);
        canvas.drawPath(outerPath, outerTrackPaint);

        Path innerPath = new Path();
        innerPath.addArc(innerPathRect, 165, currentAngle);
        PathMeasure innerPathMeasure = new PathMeasure(innerPath, false);
        innerPathMeasure.getPosTan(innerPathMeasure.getLength() * 1, innerPos, tangent);
        innerMatrix.reset();
        innerMatrix.postTranslate(innerPos[0] - pointerBitmap.getWidth() / 2, innerPos[1] - pointerBitmap.getHeight() / 2);
        canvas.drawPath(innerPath, innerTrackPaint);

        // At zero sweep the tracks have no length, so both images are skipped and only the bare
        // arcs and text show.
        if (currentAngle != 0) {
            canvas.drawBitmap(circleBitmap, outerMatrix, bitmapPaint);
            bitmapPaint.setColor(Color.WHITE);

            pointerWidth = pointerBitmap.getWidth();
            pointerHeight = pointerBitmap.getHeight();
            canvas.save();
            // rotate around the center so the pointer follows the arc end
            canvas.translate(centerX, centerX);
            canvas.rotate(-90);
            canvas.rotate(75 + currentAngle);
            Matrix m = new Matrix();
            // Moves the bitmap out to pointerOffset plus three eighths of its width and centres it
            // vertically on the rotated axis.
            m.preTranslate(-(pointerOffset + pointerWidth * 3 / 8), -pointerHeight / 2);
            canvas.drawBitmap(pointerBitmap, m, bitmapPaint);
            canvas.restore();
        }
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel, e.g. 250 dp at density 1.5 gives
     * 375.5, which becomes 375.
     */
    public int dpToPx(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * EXACTLY keeps the parent's size, AT_MOST caps it at defaultSize, e.g. 1000 becomes 500 when
     * the default is 500, and UNSPECIFIED uses defaultSize.
     */
    public int measureSize(int measureSpec, int defaultSize) {
        int size = MeasureSpec.getSize(measureSpec);

        int mode = MeasureSpec.getMode(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = Math.min(size, defaultSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                size = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                break;
        }

        return size;
    }

    /**
     * Cancels running animators first so two of them never write currentAngle or displayValue at
     * once; new ones start from the values currently shown, so a repeat call continues from the
     * present state instead of jumping back to zero.
     */
    public void startAnimation() {
        if (angleAnimator != null) {
            angleAnimator.cancel();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Angle and number share the same duration and interpolator, so the pointer and the digits
        // arrive together.
        ValueAnimator animatorAngle = ValueAnimator.ofFloat(currentAngle, targetAngle);
        angleAnimator = animatorAngle;
        animatorAngle.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorAngle.setDuration(animDuration);
        animatorAngle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (float) animation.getAnimatedValue();
                // postInvalidate only schedules a redraw, so onDraw picks up the new value on the
                // next frame.
                postInvalidate();
            }
        });
        animatorAngle.start();

        ValueAnimator animatorValue = ValueAnimator.ofInt(displayValue, targetValue);
        valueAnimator = animatorValue;
        animatorValue.setDuration(animDuration);
        animatorValue.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                displayValue = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animatorValue.start();
    }

    /**
     * Uses the default locale and colons between the year, month and day fields.
     */
    public String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd");
        Date date = new Date();
        return format.format(date);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the layering: faint arcs first, then the text, then the tracks and images
        // on top.
        super.onDraw(canvas);
        drawOuterArc(canvas);
        drawInnerArc(canvas);
        drawValueText(canvas);
        drawSesame(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureSize(widthMeasureSpec, defaultSize);
        int height = measureSize(heightMeasureSpec, defaultSize);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Builds every rectangle from the new size, so a size change also resizes the gauge.
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        centerX = (int) (viewWidth / 2);
        // A 20 px margin keeps the stroke and end images from being clipped at the view's edges;
        // the inner ring sits a further ringInset inside it.
        outerRect = new RectF(20, 20, viewWidth - 20, viewHeight - 20);
        innerRect = new RectF(20 + ringInset, 20 + ringInset,
                viewWidth - 20 - ringInset, viewHeight - 20 - ringInset);
        // The path rectangles match the arc rectangles, so the animated tracks lie exactly over
        // the faint arcs.
        outerPathRect = new RectF(20, 20, viewWidth - 20, viewHeight - 20);
        innerPathRect = new RectF(20 + ringInset, 20 + ringInset,
                viewWidth - 20 - ringInset, viewHeight - 20 - ringInset);
        pointerOffset = centerX * 5 / 7;
        pointerBounds = new RectF(-pointerOffset, -pointerOffset, pointerOffset, pointerOffset);
    }

    /**
     * Picks a target angle and level label by score band, stamps the assessment time, and always
     * starts the animation; targetValue takes the raw score in every branch, so values outside 350
     * to 950 still display as given.
     */
    public void setSesameValues(int values) {
        // At or below 350 the gauge stays at zero angle, so no marker is drawn.
        if (values <= 350) {
            targetValue = values;
            targetAngle = 0;
            levelText = "信用较差";
            timeText = "评估时间:" + getCurrentTime();
        } else if (values <= 550) {
            targetValue = values;
            // 80 degrees over 400 points plus 2, e.g. 500 gives 150 * 80 / 400 + 2 = 32.
            targetAngle = ((values - 350) * 80 / 400f) + 2;
            levelText = "信用较差";
            timeText = "评估时间:" + getCurrentTime();
        } else if (values <= 700) {
            targetValue = values;
            if (values > 550 && values <= 600) {
                levelText = "信用中等";
                // Each sub-band shares a slope of 120 degrees per 150 points but has its own
                // offset, e.g. 600 gives 40 + 43 = 83, 650 gives 80 + 45 = 125 and 700 gives 120 +
                // 48 = 168.
                targetAngle = ((values - 550) * 120 / 150f) + 43;
            } else if (values > 600 && values <= 650) {
                levelText = "信用良好";
                targetAngle = ((values - 550) * 120 / 150f) + 45;
            } else {
                levelText = "信用优秀";
                targetAngle = ((values - 550) * 120 / 150f) + 48;
            }
            timeText = "评估时间:" + getCurrentTime();
        } else if (values <= 950) {
            targetValue = values;
            // 40 degrees over 250 points from 170, e.g. 800 gives 16 + 170 = 186 and 950 gives the
            // full 210.
            targetAngle = (values - 700) * 40 / 250f + 170;
            levelText = "信用极好";
            timeText = "评估时间:" + getCurrentTime();
        } else {
            targetValue = values;
            // Above 950 the angle is held at the full 210-degree sweep.
            targetAngle = 210;
            levelText = "信用极好";
            timeText = "评估时间:" + getCurrentTime();
        }
        startAnimation();
    }
}
