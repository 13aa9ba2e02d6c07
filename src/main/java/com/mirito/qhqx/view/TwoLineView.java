/*
 * Draws a two-series line chart of high and low values, with dots and whole-degree labels over
 * horizontal guide lines. setPointsHigh and setPointsLow copy the lists and set the shared MAX and
 * MIN that scale both series to one vertical range. Measuring records width and height, and draw
 * then maps values to coordinates. Nothing is drawn until both series are set.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;

import java.util.List;

public class TwoLineView extends View {
	public static final String TAG = TwoLineView.class.getSimpleName();

	Paint linePaint, pointPaint, bglinePaint;
	// 存储最高温度
	private float[] pointsHigh = null;
	// 存储最低温度
	private float[] pointsLow = null;

	int strokeWidth = 3;
	int radius = 4;
	/**
	 * MAX and MIN bound the vertical scale. space shrinks the usable height and space_top offsets
	 * it from the top; both are overwritten from dimension resources in init.
	 */
	float MAX = 0, MIN = 0, space = 0, space_top = 50;
	// 画布的高度和宽度
	private float height, width;
	private int line1color, line2color, point1color, point2color, mTextSize;

	public TwoLineView(Context context) {
		super(context);
		init(context);
	}

	public TwoLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.TwoLineView);
		// Line width and dot radius come from XML in pixels, defaulting to 3 and 4. They are read
		// before init because init applies strokeWidth to the paint.
		strokeWidth = array.getDimensionPixelSize(R.styleable.TwoLineView_lineWidth, 3);
		radius = array.getDimensionPixelSize(R.styleable.TwoLineView_pointRadius, 4);
		array.recycle();
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, context.getResources().getDisplayMetrics());
		init(context);
	}
	
	private void init(Context context){
		Logger.d(TAG, "Width: " + strokeWidth + " Radius: " + radius);
		line1color = context.getResources().getColor(R.color.line1_color);
		line2color = context.getResources().getColor(R.color.line2_color);
		point1color = context.getResources().getColor(R.color.paint1_color);
		point2color = context.getResources().getColor(R.color.paint2_color);
		space = context.getResources().getDimension(R.dimen.space_all);
		space_top = context.getResources().getDimension(R.dimen.space_top);
		
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(strokeWidth);

		pointPaint = new Paint();
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setAntiAlias(true);
		pointPaint.setTextSize(mTextSize);

		bglinePaint = new Paint();
		bglinePaint.setStyle(Paint.Style.STROKE);
		bglinePaint.setAntiAlias(true);
		bglinePaint.setStrokeWidth(1);
		bglinePaint.setColor(context.getResources().getColor(R.color.bg_line));
	}

	// 设置画笔颜色值
	private void initPaintColor(int linecolor, int pointcolor) {
		// Both series share these two paints, so the colors are switched before each series is
		// drawn.
		linePaint.setColor(linecolor);
		pointPaint.setColor(pointcolor);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (pointsHigh == null || pointsLow == null) {
			return;
		}
		float[] dataHigh = pointsHigh.clone();
		float[] dataLow = pointsLow.clone();

		// X positions come from the high series only, so the low series is expected to have the
		// same length.
		float[] xs = getXPointsCenter(dataHigh.length);
		float[] ysHigh = getYPoints(dataHigh);
		float[] ysLow = getYPoints(dataLow);

		// A guide line is drawn at each integer from MIN to MAX that is divisible by 3, using the
		// same mapping as getYPoints. For example, MIN 17 and MAX 32 give lines at 18, 21, 24, 27
		// and 30.
		for (int i = (int) MIN; i <= (int) MAX; i++) {
			if (i % 3 != 0)
				continue;
			float y = space_top + (MAX - i) * (height - space) / (MAX - MIN);
			canvas.drawLine(0, y, width, y, bglinePaint);
		}
		try {
			initPaintColor(line1color, point1color);
			for (int i = 0; i < ysHigh.length; i++) {
				// 画线
				if (i < ysHigh.length - 1) {
					canvas.drawLine(xs[i], ysHigh[i], xs[i + 1], ysHigh[i + 1],
							linePaint);
				}
				// 画点
				canvas.drawCircle(xs[i], ysHigh[i], radius, pointPaint);
				// The label shows the unscaled value, centered on the dot and 10 px above it.
				String text = String.format("%.0f℃", pointsHigh[i]);
				float textWidth = pointPaint.measureText(text);
				// 温度值
				canvas.drawText(text, xs[i] + 1 - textWidth / 2,
						ysHigh[i] - 10, pointPaint);
			}

			initPaintColor(line2color, point2color);
			for (int i = 0; i < ysLow.length; i++) {
				// 画线
				if (i < ysLow.length - 1) {
					canvas.drawLine(xs[i], ysLow[i], xs[i + 1], ysLow[i + 1],
							linePaint);
				}

				// 画点
				canvas.drawCircle(xs[i], ysLow[i], radius, pointPaint);
				String text = String.format("%.0f℃", pointsLow[i]);
				float textWidth = pointPaint.measureText(text);
				// 温度值
				canvas.drawText(text, xs[i] + 1 - textWidth / 2,
						ysLow[i] - 10, pointPaint);
			}
		} catch (Exception e) {
			// Any exception while painting is logged, and the remaining points are not drawn.
			Logger.e("", e.getMessage(), e);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		// Uses the exact size if the parent gives one, the smaller of 300 and the limit under
		// AT_MOST, or else 300. The result is kept in width for drawing.
		int preferred = 300;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			preferred = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			preferred = Math.min(preferred, specSize);
		}
		width = preferred;
		return preferred;
	}

	private int measureHeight(int measureSpec) {
		// Same rule as the width, with a default of 200, kept in height.
		int preferred = 200;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			preferred = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			preferred = Math.min(preferred, specSize);
		}
		height = preferred;
		return preferred;
	}

	private float[] getYPoints(float[] array) {
		// MAX maps to space_top and MIN maps to space_top + height - space. For example, with MAX
		// 32, MIN 17, height 200, space 40 and space_top 50, a value of 27 gives 50 + 5*160/15 ≈
		// 103.3.
		float[] newarray = new float[array.length];
		for (int i = 0; i < array.length; i++) {
			newarray[i] = space_top + (MAX - array[i]) * (height - space)
					/ (MAX - MIN);
		}
		return newarray;
	}

	private float[] getXPointsCenter(int n) {
		float[] xpoints = new float[n];

		for (int i = 0; i < n; i++) {
			// Centers each point in one of n equal slots: width 300 and n 3 give 50, 150 and 250.
			xpoints[i] = (width * ((i+1) * 2 - 1)) / (n*2);
		}
		return xpoints;
	}

	private float[] getXPoints(int n) {
		float[] xpoints = new float[n];

		for (int i = 1; i < n; i++) {
			// Gives the left edges of n equal slots, with index 0 left at 0: width 300 and n 3
			// give 0, 100 and 200.
			xpoints[i] = (width * i) / n;
		}
		return xpoints;
	}

	public void setPointsHigh(List<Float> list) {
		if (list == null)
			return;
		pointsHigh = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// The first element seeds MAX so earlier data does not carry over. MAX then gets 2 of
			// headroom, so an empty list leaves the old MAX plus 2.
			if (i == 0)
				MAX = list.get(i);
			pointsHigh[i] = list.get(i);
			MAX = Math.max(MAX, pointsHigh[i]);
		}
		MAX += 2;
	}

	public void setPointsLow(List<Float> list) {
		if (list == null)
			return;
		pointsLow = new float[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Mirrors setPointsHigh for the minimum, leaving 1 of room below the lowest value.
			if (i == 0)
				MIN = list.get(i);
			pointsLow[i] = list.get(i);
			MIN = Math.min(MIN, pointsLow[i]);
		}
		MIN -= 1;
	}
}
