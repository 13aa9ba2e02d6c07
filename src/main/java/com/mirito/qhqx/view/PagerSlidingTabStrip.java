/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager registers a page listener and
 * builds one tab per adapter page. Tapping a tab moves the pager, and each page change recolors
 * the tabs and scrolls the strip so the current tab sits in the middle. setTextSize only takes
 * effect on the next build, so it must come before setViewPager or before a call to
 * notifyDataSetChanged. Building reads the pager's adapter, so the pager needs one set first.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个标签(页标题), 点击标签切换到该页, 当前页的标签高亮
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int COLOR_NORMAL = 0xFF555555;
	private static final int COLOR_SELECTED = 0xFF2A7FD4;

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private int mTextSize;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the container to the strip's width when the tabs are narrower,
		// so the weighted tabs can share the space.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		notifyDataSetChanged();
	}

	/** 按适配器当前的页标题重建标签 */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			// The text size is also used as the side padding, so before setTextSize both are 0 and
			// the default text size stays.
			tab.setPadding(mTextSize, 0, mTextSize, 0);
			if (mTextSize > 0) {
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Weight 1 on wrap-content width splits any spare width evenly between the tabs.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		selectTab(mPager.getCurrentItem());
	}

	/** 文字大小, 单位px */
	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// getChildAt returns null for a position out of range, for example with an empty adapter,
		// so no scroll is attempted.
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Lines the tab's centre up with the strip's centre: a 200px tab at left 900 in a
			// 1080px strip scrolls to 900 - 440 = 460. smoothScrollTo clamps targets that fall
			// before the start or past the end.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
