/*
 * Tracks vertical drags that begin while the list's first row is visible and grows the header by
 * half the drag distance. The refreshing flag blocks further drag handling until onRefreshComplete
 * clears it. Every event still reaches ListView, so normal scrolling continues during the pull.
 */
package com.ixnelio.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头的 ListView。头是列表的第一个 header(位置 0)，平时高度为 0；
 * 在顶部下拉时露出，拉过 refreshHeight 后松手即调用 onRefresh()，直到 onRefreshComplete() 收回。
 */
public class PullToRefreshListView extends ListView {

	private TextView header;
	/**
	 * Threshold in pixels: 50 density-independent pixels, so 100 on a density-2 screen.
	 */
	private int refreshHeight;
	private boolean refreshing = false;
	/**
	 * Y position where the pull began; -1 means no pull is being tracked.
	 */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so tapping the header fires no item click.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// 滑到顶部时开始计算下拉距离
				if (startY < 0 && getFirstVisiblePosition() == 0) startY = ev.getY();
				if (startY >= 0) {
					// The cast applies to the drag distance before halving: a drag from y 100 to y
					// 320 gives 110 pixels, which passes the 100-pixel threshold on a density-2
					// screen.
					int pull = (int) (ev.getY() - startY) / 2;
					setHeader(Math.max(pull, 0), pull >= refreshHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Uses the header height set by the last move, so releasing below the threshold
				// only collapses the header.
				if (startY >= 0 && header.getLayoutParams().height >= refreshHeight) {
					refreshing = true;
					setHeader(refreshHeight, "正在刷新...");
					if (onRefreshListener != null) onRefreshListener.onRefresh();
				} else {
					setHeader(0, "");
				}
				// Reset on every release or cancel so the next gesture starts a fresh measurement.
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新结束，收回下拉头
	 */
	public void onRefreshComplete() {
		refreshing = false;
		setHeader(0, "");
	}

	private void setHeader(int height, String text) {
		header.setText(text);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
