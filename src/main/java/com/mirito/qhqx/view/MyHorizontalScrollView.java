/*
 * A horizontal scroll view that passes each scroll change to at most one listener, after the
 * superclass has handled it. The listener gets this view plus the new and old left and top
 * offsets. A new listener replaces the old one, and null stops the callbacks.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 滚动位置变化时通知监听器的HorizontalScrollView
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private OnScrollChangedListener mListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(HorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
	}
}
