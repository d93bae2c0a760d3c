/*
 * Draws a white band with an upward notch. onDraw fills a polygon covering the whole view except
 * an isosceles triangle. The triangle's base of TRIANGLE_WIDTH sits centred on the bottom edge and
 * its apex touches the top centre. The two slanted sides are then stroked with the border paint.
 */
package com.wellatro.app.wds.ui.view.custorm.index;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.wellatro.app.wds.R;

public class TriangleView extends View {
	
	/**
	 * 18dp is converted once, at class load, with the system display metrics, e.g. 54px at density
	 * 3.
	 */
	public static final int TRIANGLE_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			18.0F, Resources.getSystem().getDisplayMetrics());
	
	private Paint fillPaint;
	private Paint strokePaint;
	
	public TriangleView(Context context) {
		this(context, null);
	}

	public TriangleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initPaints(context);
	}
	
	private void initPaints(Context context) {
		fillPaint = new Paint();
		fillPaint.setColor(ContextCompat.getColor(context, R.color.bg_grey));
		fillPaint.setAntiAlias(true);
		
		strokePaint = new Paint();
		strokePaint.setColor(ContextCompat.getColor(context, R.color.line_border));
		strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.border_width));
		strokePaint.setAntiAlias(true);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The fill paint is rebuilt white on every draw.
		fillPaint = new Paint();
		fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
		fillPaint.setAntiAlias(true);

		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth(), getHeight());
		// Integer division: with width 200 and base 54, the notch spans x 73 to 127 on the bottom
		// edge, with its apex at 100.
		path.lineTo((getWidth() + TRIANGLE_WIDTH) / 2, getHeight());
		path.lineTo(getWidth() / 2, 0);
		path.lineTo((getWidth() - TRIANGLE_WIDTH) / 2, getHeight());
		path.lineTo(0, getHeight());
		path.lineTo(0, 0);
		path.close();
		
		canvas.drawPath(path, fillPaint);

		fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.bg_grey));

		// The two edges of the notch, drawn over the fill.
		canvas.drawLine((getWidth() - TRIANGLE_WIDTH) / 2, getHeight(), getWidth() / 2, 0, strokePaint);
		canvas.drawLine(getWidth() / 2, 0, (getWidth() + TRIANGLE_WIDTH) / 2, getHeight(), strokePaint);
	}
}
