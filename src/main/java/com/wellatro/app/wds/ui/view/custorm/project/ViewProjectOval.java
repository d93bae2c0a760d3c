/*
 * Draws a white filled circle with an outline in the line_category colour, centred horizontally so
 * that only its upper arc falls inside the view. ovalSize is a shared 40 dp value, converted to
 * pixels once when the class loads.
 */
package com.wellatro.app.wds.ui.view.custorm.project;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;

public class ViewProjectOval extends View {

    public ViewProjectOval(Context context) {
        this(context, null);
    }

    public ViewProjectOval(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    private Paint paint;
    public static float ovalSize = App.dpToPx(40);

    public ViewProjectOval(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius and the centre's y both equal 1.5 times the width, so the circle touches the
        // top edge. For a 100 px wide view the centre is (50, 150) with radius 150, giving a
        // shallow arc that is about 8.6 px lower at the sides.
        int h = (int) (getWidth() * 1.5);
        int w = getWidth()/2;

        //画圆
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle( w, h, h, paint);

        // The same circle is stroked after the fill, so the outline lies on top of the white area.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.line_category));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle( w, h, h, paint);

        super.onDraw(canvas);
    }
}
