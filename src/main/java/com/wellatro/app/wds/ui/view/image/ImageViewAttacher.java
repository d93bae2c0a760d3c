/*
 * Drives the ImageView's matrix from touch using three matrices. A base matrix fits the drawable
 * inside the view and centres it, a second holds the user's pinch zoom and drag, and their product
 * is what the view draws. Each gesture changes only the second matrix and then calls applyMatrix.
 * applyMatrix rebuilds the product, pulls the image back against the view's edges or centres it,
 * and sets it on the view. update() and bound changes reset the zoom and refit, and single taps
 * are turned into positions relative to the shown image.
 */
package com.wellatro.app.wds.ui.view.image;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Adds pinch zoom, drag while zoomed and single tap to an ImageView. The image starts fitted to
 * the view and centred; zoom stays between 1x and 3x of that. Call update after the drawable
 * changes.
 */
public class ImageViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Upper bound of the user zoom relative to the fitted size; the lower bound is 1, the fitted
     * size itself.
     */
    private static final float MAX_SCALE = 3.0f;

    public interface OnPhotoTapListener {
        /**
         * @param x where the tap fell on the image, from 0 (left edge) to 1 (right edge)
         * @param y where the tap fell on the image, from 0 (top edge) to 1 (bottom edge)
         */
        void onPhotoTap(View view, float x, float y);
    }

    private ImageView imageView;
    /**
     * baseMatrix fits the image, suppMatrix holds the user's zoom and pan on top of it, and
     * drawMatrix is base followed by supp.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public ImageViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // The MATRIX scale type makes the view draw with setImageMatrix. The fit itself is not
        // computed here but on the first change of bounds or a call to update().
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Keeps the zoom between 1x and MAX_SCALE.
                if (scale * factor < 1.0f) {
                    // Example: at zoom 2.5 a factor of 1.5 would reach 3.75, so the factor becomes
                    // 3 / 2.5 = 1.2 and the zoom lands on exactly 3.
                    factor = 1.0f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1.0f) {
                    // The detector's distances are the previous position minus the current one, so
                    // negating them moves the image with the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        // Example: an image shown from x 100 to x 500 and tapped at x 300 reports
                        // 200 / 400 = 0.5.
                        photoTapListener.onPhotoTap(ImageViewAttacher.this.imageView,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    /**
     * Fits the current drawable to the view again and drops any zoom.
     */
    public void update() {
        // The zoom is cleared before refitting so the new fit is not combined with an old zoom.
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Only the horizontal scale is read; suppMatrix is only ever scaled by equal factors in
        // both directions, so this value stands for the whole zoom.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Without a drawable, a laid-out view or a known drawable size, the base matrix stays
            // identity.
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER keeps the aspect ratio, scales the image to fit wholly inside and centres it; for
        // example, a 200 by 100 image in a 400 by 400 area becomes 400 by 200, placed 100 px down.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // displayRect is shared and overwritten on each call, so a caller must use the result
        // before calling again.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps a zoomed image from being dragged away from the view's edges, then shows it.
     */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = imageView.getWidth();
            float viewHeight = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= viewWidth) {
                // An image no wider than the view is centred: width 800 at left 50 in a 1000 px
                // view gives dx = 100 - 50 = 50. A wider image only has a gap at one edge closed.
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix so it persists across gestures, and the product
            // is then rebuilt to include it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A zoomed image keeps the gesture, so the pager does not take it over.
        if (getScale() > 1.0f && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event; returning true keeps the view receiving the rest of the
        // gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real change of bounds refits, so a layout pass that keeps the same bounds keeps
        // the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }
}
