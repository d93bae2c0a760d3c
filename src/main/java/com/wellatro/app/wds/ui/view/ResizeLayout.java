/*
 * Reports each size change of this layout to one optional listener, passing the new and old width
 * and height after RelativeLayout has handled the change.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a listener the size change is only handled by RelativeLayout.
        if (resizeListener != null)
            resizeListener.onResize(w, h, oldw, oldh);
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops notifications.
     */
    public void setOnResizeListener(SizeChangeListener listener) {
        resizeListener = listener;
    }

    private SizeChangeListener resizeListener;

    public interface SizeChangeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
}
