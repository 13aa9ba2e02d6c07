/*
 * Draws a horizontal row of page dots and marks one of them as current. init puts an inner
 * horizontal LinearLayout inside this FrameLayout. initView fills that row with ImageViews,
 * tracked in the same order in imageList, and setCurrentPosition swaps drawables so only the dot
 * at the given index shows the active image.
 */
package com.ixnelio.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnelio.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面指示点 view
 *
 */
public class IndexerView extends FrameLayout {

	private int inactive = R.drawable.lib_page_control;
	private int active = R.drawable.lib_page_control_active;
	private Context context = null;
	
	/**
	 * Same order as the children of linear, so index i here is the i-th dot on screen.
	 */
	private List<ImageView> imageList = null;
	private LinearLayout linear = null;
	private int currentPosition = 0;
	private int margin = 2;
	
	public IndexerView(Context context) {
		super(context);
		init(context);
	}
	
	public IndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		imageList = new ArrayList<ImageView>();
		linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		addView(linear);
	}
	
	/**
	 * Clears the row and the list first, so repeated calls rebuild the dots rather than stacking
	 * more.
	 */
	public void initView(int number, int initialPosition) {
		linear.removeAllViews();
		imageList.clear();
		for (int i=0; i<number; i++) {
			ImageView image = new ImageView(context);
			image.setImageResource(inactive);
			imageList.add(image);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// margin is in dp: at density 2.0 the default 2 becomes 4 px on each side, 8 px
			// between neighbouring dots.
			int margin_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , margin, context.getResources().getDisplayMetrics());
			lp.setMargins(margin_px, 0, margin_px, 0); //设置横向间隔的大小
			linear.addView(image, lp);
		}
		setCurrentPosition(initialPosition);
	}
	
	/**
	 * Unlike initView, this appends to any existing dots, using default layout params without
	 * margins, and returns the inner row.
	 */
	public View getPointView(int number, int initialPosition){
		for (int i=0; i<number; i++) {
			ImageView image = new ImageView(context);
			image.setImageResource(inactive);
			imageList.add(image);
			linear.addView(image);
		}
		setCurrentPosition(initialPosition);
		return linear;
	}
	
	public void setCurrentPosition(int position) {
		currentPosition = position;
		// A position outside 0..size-1 leaves every dot inactive.
		for (int i=0; i<imageList.size(); i++) {
			ImageView iv = imageList.get(i);
			if (i==position) iv.setImageResource(active);
			else iv.setImageResource(inactive);
		}
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}
	
	/**
	 * The new drawables only appear on the next setCurrentPosition or initView.
	 */
	public void setDotImages(int inactive, int active){
		this.inactive = inactive;
		this.active = active;
	}

	/**
	 * Only initView reads this, so set it before building the dots.
	 */
	public void setMargins(int margin) {
		this.margin = margin;
	}
	
}
