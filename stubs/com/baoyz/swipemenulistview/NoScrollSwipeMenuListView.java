/*
 * Stand-in for the swipe menu list library: a SwipeMenuListView that lays all its rows out at full
 * height, for use inside a scroll view.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

public class NoScrollSwipeMenuListView extends SwipeMenuListView {

	public NoScrollSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
