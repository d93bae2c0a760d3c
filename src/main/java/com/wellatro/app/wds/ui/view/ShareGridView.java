/*
 * Lets a GridView grow to show all its rows instead of scrolling inside a fixed height, which
 * suits a grid placed inside a scrolling container.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ShareGridView extends GridView {

    public ShareGridView(Context context) {
        super(context);
    }

    public ShareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int height) {
        // measure all rows so the grid expands fully inside a scrolling parent
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) + 50);
    }
}
