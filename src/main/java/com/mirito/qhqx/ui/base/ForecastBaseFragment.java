/*
 * Specializes the banner fragment for forecast pages inside a parent fragment, using
 * forecast_layout as the container and making the whole header clickable. Each instance takes a
 * position from a static counter when it is built. A header tap reports that position to the
 * parent fragment if the parent implements OnHeaderClickListener. onShow and onClose fade the
 * refresh and menu buttons with animations built in onCreate, so they need onCreate and
 * onCreateView first. setTown and setStation do nothing here, leaving subclasses to override them.
 */
package com.mirito.qhqx.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.Towns;

public class ForecastBaseFragment extends BannerFragment {
	public static final String TAG = "ForecastBaseFragment";

	/** 全局创建次数，用于决定 position 的初始值 */
	private static int mInitCount = 0;
	
	/** 页面位置，初始值由创建时的全局创建次数决定 */
	private int mPosition = mInitCount++; 
	
	private boolean mShowMenuOnClose = false;
	
	/** 淡入、淡出动画 */
	private Animation mFadeInAnim;
	private Animation mFadeOutAnim;
	
	private OnHeaderClickListener mListener = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A null parent leaves the listener null, and a parent without the interface is caught
			// the same way, so header taps are then ignored.
			mListener = (OnHeaderClickListener) getParentFragment();
		} catch (ClassCastException e) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initAnims();
	}
	
	@Override
	protected View onCreateContainerView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.forecast_layout, container, false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View header = view.findViewById(R.id.banner_header);
		header.setOnClickListener(onHeaderClick);
		
		return view;
	}
	
	/** 初始化淡入、淡出动画 */
	private void initAnims() {
		mFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		// Uses the system's short animation duration.
		mFadeInAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		
		mFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		
	}
	
	/** 显示按钮 */
	public void onShow() {
		// While a refresh runs, the refresh button is not restored, so the spinner stays in its
		// place.
		if (!isRefreshing()) {
			getRefreshButton().startAnimation(mFadeInAnim);
			showRefreshButton();
		}
		// The menu fades in only when not already on screen, so a visible menu does not replay the
		// animation.
		if (!getMenuButton().isShown()) {
			getMenuButton().startAnimation(mFadeInAnim);
			showMenuButton();
		}
	}
	
	public void onClose() {
		getRefreshButton().startAnimation(mFadeOutAnim);
		hideRefreshButton();
		// When the flag is set, the menu stays visible after the page closes.
		if (!mShowMenuOnClose) {
			getMenuButton().startAnimation(mFadeOutAnim);
			hideMenuButton();
		}
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	private View.OnClickListener onHeaderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onHeaderClick(mPosition);
			}
			
		}
	};
	
	public void setShowMenuOnClose(boolean showMenu) {
		mShowMenuOnClose = showMenu;
	}

	/** 设置预报站点/区县 */
	public void setTown(Towns town) {}
	
	public void setStation(Station station) {}

	public interface OnHeaderClickListener {
		void onHeaderClick(int position);
	}
}
