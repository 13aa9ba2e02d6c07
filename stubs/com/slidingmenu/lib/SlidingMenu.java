/*
 * Stand-in for the SlidingMenu library: a small working replacement. attachToActivity puts the
 * activity's content view above the menu layout; toggle, showContent and isMenuShowing open and
 * close the menu, which slides in from the left as the content slides right. No touch dragging.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private View mMenu;
	private View mContent;
	private Drawable mShadow;
	private int mShadowWidth;
	private int mBehindOffset;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	private boolean mShowing;
	/** 0 菜单关闭, 1 菜单打开 */
	private float mOpen;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The menu only comes from the left. */
	public void setMode(int mode) {
	}

	/** No dragging here: only toggle and showContent move the menu, as TOUCHMODE_NONE asks. */
	public void setTouchModeAbove(int mode) {
	}

	public void setMenu(int layoutId) {
		mMenu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addView(mMenu, 0);
		setOpen(mOpen);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/** The width of the content left in view while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Puts the activity's content view (android.R.id.content, where fragments go) in this view, above
	 * the menu, and this view where the content was.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		mContent = activity.findViewById(android.R.id.content);
		ViewGroup parent = (ViewGroup) mContent.getParent();
		int index = parent.indexOfChild(mContent);
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		parent.removeViewAt(index);
		addView(mContent);
		parent.addView(this, index, lp);
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		slideTo(!mShowing);
	}

	public void showContent() {
		slideTo(false);
	}

	private void slideTo(boolean show) {
		mShowing = show;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mOpen, show ? 1 : 0);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpen((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOpen(float open) {
		mOpen = open;
		if (mContent != null) {
			mContent.setTranslationX(open * mMenu.getWidth());
		}
		mMenu.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
		mMenu.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - open) : 1);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
		mContent.layout(0, 0, r - l, b - t);
		setOpen(mOpen);
	}

	/** The shadow runs down the left edge of the content. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mOpen > 0) {
			int x = (int) mContent.getTranslationX();
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}
}
