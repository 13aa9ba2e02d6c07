/*
 * Keeps the pager from intercepting touches whose raw screen coordinates fall inside a no-touch
 * rectangle, so the child there gets the gesture. The rectangle is either set directly or computed
 * from the visible bounds of the child with the given id, and is then cached.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyViewPager extends ViewPager {
	private int childId = -1;
	private Rect noTouchZone = null;
	
	public MyViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * 设置不拦截ViewPager的手势事件的控件
	 * @param id
	 */
	public void setNoTouchViewId(int id){
		childId = id;
	}
	
	/**
	 * 设置不拦截ViewPager的手势事件的区域范围
	 * @param rect
	 */
	public void setNoTouchZone(Rect rect){
		noTouchZone = rect;
	}
	
	public Rect getNoTouchZone(){
		return noTouchZone;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// The lookup runs at the first intercept because the child's bounds exist only after
		// layout. If the child is not found, the lookup is retried on later events.
		if(noTouchZone == null && childId != -1){
			initNoTouchZone();
		}
		
		if(noTouchZone != null){
			int x = (int) ev.getRawX();
			int y = (int) ev.getRawY();
			
			if(noTouchZone.contains(x, y)){
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	private void initNoTouchZone(){
		View child = findViewById(childId);
		if(child != null){
			noTouchZone = new Rect();
			child.getGlobalVisibleRect(noTouchZone);
		}
	}
	
}
