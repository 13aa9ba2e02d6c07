/*
 * Builds a fragment view with a header holding a title, a menu button, a refresh button and a
 * spinner, above a content area. onCreateView inflates the container from onCreateContainerView,
 * binds the header views, and adds whatever onCreateContentView returns into banner_content.
 * Subclasses override those two hooks to change the layout or to supply content. The menu button
 * forwards to the host activity when it implements OnChildCallbackListener, and the refresh button
 * runs refreshStarted then doRefresh. The button and title methods need onCreateView to have run,
 * because the view fields are null before it.
 */
package com.mirito.qhqx.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.mirito.qhqx.ui.OnChildCallbackListener;

public class BannerFragment extends Fragment {
	public static final String TAG = BannerFragment.class.getSimpleName();

	private TextView mTvTitle;
	private ImageButton mIbMenu;
	private ImageButton mIbRefresh;
	private ProgressBar mProgress;
	
	private boolean mRefreshing = false;
	
	protected OnChildCallbackListener mMenuListener = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, the listener stays null and menu
			// taps do nothing.
			mMenuListener = (OnChildCallbackListener) activity;
		} catch (ClassCastException e) {
			Logger.e(TAG, "Menu Listener not implemented. Menu button will be disabled");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An overriding container layout must keep the header IDs, or the setOnClickListener calls
		// below throw NullPointerException.
		View view = onCreateContainerView(inflater, container);
		
		mTvTitle = (TextView) view.findViewById(R.id.header_title);
		
		mIbMenu = (ImageButton) view.findViewById(R.id.header_menu_ibtn);
		mIbRefresh = (ImageButton) view.findViewById(R.id.header_refresh_ibtn);
		mProgress = (ProgressBar) view.findViewById(R.id.header_progress);
		mIbMenu.setOnClickListener(onButtonClick);
		mIbRefresh.setOnClickListener(onButtonClick);
		
		FrameLayout contentContainer = (FrameLayout) view.findViewById(R.id.banner_content);
		// The container is passed only as the parent for layout params, and this method adds the
		// view itself, so an override should not attach it.
		View contentView = onCreateContentView(inflater, contentContainer,savedInstanceState);
		if (contentView != null) {
			contentContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		return view;
	}
	
	protected View onCreateContainerView(LayoutInflater inflater, ViewGroup container) {
		// Not attached to the container, because the fragment framework adds the returned view
		// itself.
		return inflater.inflate(R.layout.banner_layout, container, false);
	}
	
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_menu_ibtn:
				if (mMenuListener != null) {
					mMenuListener.onMenuButtonClick();
				}
				break;
			case R.id.header_refresh_ibtn:
				// The spinner is shown before doRefresh, so a synchronous refreshFinished inside
				// doRefresh still takes effect.
				refreshStarted();
				doRefresh();
				break;
			default:
				break;
			}
		}
	};
	
	protected void doRefresh() {
		
	}


	public void refreshStarted() {
		// The flag stays true until refreshFinished, and ForecastBaseFragment reads it through
		// isRefreshing to decide whether to restore the button.
		mRefreshing = true;
		mProgress.setVisibility(View.VISIBLE);
		mIbRefresh.setVisibility(View.INVISIBLE);
	}
	
	public void refreshFinished() {
		mRefreshing = false;
		mProgress.setVisibility(View.INVISIBLE);
		// Only an enabled button reappears, so hideRefreshButton during a refresh keeps it hidden.
		if (mIbRefresh.isEnabled()) {
			mIbRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isRefreshing() {
		return mRefreshing;
	}
	
	public ImageButton getMenuButton() {
		return mIbMenu;
	}
	
	public ImageButton getRefreshButton() {
		return mIbRefresh;
	}
	
	public void hideRefreshButton() {
		// Clearing the enabled flag is what refreshFinished checks before it shows the button
		// again.
		mIbRefresh.setEnabled(false);
		mIbRefresh.setVisibility(View.INVISIBLE);
	}
	
	public void showRefreshButton() {
		mIbRefresh.setEnabled(true);
		mIbRefresh.setVisibility(View.VISIBLE);
	}
	
	public void hideMenuButton() {
		mIbMenu.setVisibility(View.INVISIBLE);
	}
	
	public void showMenuButton() {
		mIbMenu.setVisibility(View.VISIBLE);
	}
	
	public void setBannerTitle(int strId) {
		setBannerTitle(getString(strId));
	}
	
	public void setBannerTitle(String title) {
		mTvTitle.setText(title);
	}
	

}
