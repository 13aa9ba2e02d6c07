/*
 * Shows one image through an image matrix. One finger pans it, two fingers zoom it between the fit
 * scale and four times that, and a single tap counts as a click. Whenever the bitmap or the view
 * size changes, the matrix is reset to fit and centre the image, and that fit scale becomes the
 * zoom floor. Each touch goes to the scale detector first, and the gesture detector only sees it
 * while no pinch is in progress. The size can be fixed from outside through the two setters
 * instead of being measured.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 显示一张图片, 单指拖动平移, 双指缩放, 单击触发点击事件. 大小取setScreenWidth/setScreenHeight给出的区域
 */
public class TouchView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private int mScreenWidth;
	private int mScreenHeight;
	private Matrix mMatrix = new Matrix();
	private float mMinScale = 1f;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public TouchView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are old position minus new, so the sign is flipped to move the
				// image along with the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				setImageMatrix(mMatrix);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Only a tap confirmed as not the start of a double tap reaches the click
				// listener.
				return performClick();
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float[] values = new float[9];
				mMatrix.getValues(values);
				// The X scale is read as the zoom because every scale step here uses the same
				// factor on both axes.
				float scale = values[Matrix.MSCALE_X];
				// 缩放限制在适应屏幕大小到其MAX_ZOOM倍之间
				float target = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_ZOOM));
				// Scales by the ratio that lands exactly on the clamped target, around the pinch
				// focus. At fit scale 0.5 and a factor of 10 the target caps at 2.0, so the ratio
				// is 4.
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setScreenWidth(int width) {
		if (width != mScreenWidth) {
			mScreenWidth = width;
			// The new size only takes effect through onMeasure on the next layout.
			requestLayout();
		}
	}

	public void setScreenHeight(int height) {
		if (height != mScreenHeight) {
			mScreenHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive before they override the measurement; until then the view
		// measures normally.
		if (mScreenWidth > 0 && mScreenHeight > 0) {
			setMeasuredDimension(mScreenWidth, mScreenHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 图片按比例缩放到完整显示并居中 */
	private void fitCenter() {
		// With no image or no size there is nothing to fit yet; onSizeChanged calls this again
		// once the view has a size.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int bw = getDrawable().getIntrinsicWidth();
		int bh = getDrawable().getIntrinsicHeight();
		// The smaller ratio makes the whole image fit: a 2000x1000 image in a 1000x1000 view gets
		// 0.5 and is centred with 250px above and below.
		mMinScale = Math.min((float) getWidth() / bw, (float) getHeight() / bh);
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate((getWidth() - bw * mMinScale) / 2, (getHeight() - bh * mMinScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Panning and taps are skipped during a pinch so the two fingers don't also drag the
		// image.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
