/*
 * Wraps each screen's content in a shared header with a back button, a refresh button, a title and
 * a progress spinner. All three setContentView overloads end in the three-argument one. That one
 * inflates back_layout, binds the header views, and places the caller's view into back_content;
 * for a null view it uses the layout from getMergedLayoutResId instead. Tapping refresh runs
 * refreshStarted and then the doRefresh hook, and refreshFinished puts the header back. The
 * progress dialog made in onCreate backs openDialog and closeDialog, so those need onCreate to
 * have run first.
 */
package com.mirito.qhqx.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirito.qhqx.R;

public class BackActivity extends Activity {
	
	public static final String TAG = BackActivity.class.getSimpleName();

	private TextView mTvText;
	private ImageButton mIbBack;
	private ImageButton mIbRefresh;
	private ProgressBar mProgress;
	
	/** 弹出等待进度框 */
	private ProgressDialog mProgressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog per activity is reused by every openDialog call, and the field stays null
		// until this line runs.
		mProgressDialog = new ProgressDialog(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent gives a view without layout params, so the next overload
		// supplies full-size ones.
		setContentView(View.inflate(this, layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Header views are looked up again on each call, so a second setContentView rebinds the
		// fields to the new header.
		View layout = View.inflate(this, R.layout.back_layout, null);
		mIbBack = (ImageButton) layout.findViewById(R.id.header_back_ibtn);
		mIbRefresh = (ImageButton) layout.findViewById(R.id.header_refresh_ibtn);
		mTvText = (TextView) layout.findViewById(R.id.header_title);
		mProgress = (ProgressBar) layout.findViewById(R.id.header_progress);
		
		FrameLayout container = (FrameLayout) layout.findViewById(R.id.back_content);
		if (view != null) {
			// The params argument applies to the outer layout, while the content view always fills
			// the container.
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// A value of 0 means no merged layout, so a null view leaves the content area empty.
			if (getMergedLayoutResId() != 0) {
				LayoutInflater.from(this).inflate(getMergedLayoutResId(), container, true);
			}
		}
		
		mIbBack.setOnClickListener(onButtonClick);
		mIbRefresh.setOnClickListener(onButtonClick);

		super.setContentView(layout, params);
		// Refresh starts disabled and hidden, so a subclass must call showRefreshButton after
		// setContentView for the button to appear.
		hideRefreshButton();
	}

	/**
	 * Hook for subclasses that pass a null view, returning a layout resource to inflate into the
	 * content area.
	 */
	protected int getMergedLayoutResId() {
		return 0;
	}
	
	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_refresh_ibtn:
				// The spinner is shown before doRefresh, so a refresh that calls refreshFinished
				// inside doRefresh still ends with the spinner hidden.
				refreshStarted();
				doRefresh();
				break;
			case R.id.header_back_ibtn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	protected void doRefresh() {

	}


	public void refreshStarted() {
		mProgress.setVisibility(View.VISIBLE);
		mIbRefresh.setVisibility(View.INVISIBLE);
	}
	
	public void refreshFinished() {
		mProgress.setVisibility(View.INVISIBLE);
		// A button disabled by hideRefreshButton during a refresh stays hidden afterwards.
		if (mIbRefresh.isEnabled()) {
			mIbRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	public void setBannerTitle(int strId) {
		setBannerTitle(getString(strId));
		
	}
	
	public void setBannerTitle(String title) {
		// The field is null until setContentView has run.
		if (mTvText != null) {
			mTvText.setText(title);
		}
	}
	
	public void hideRefreshButton() {
		if (mIbRefresh != null) {
			mIbRefresh.setEnabled(false);
			mIbRefresh.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showRefreshButton() {
		if (mIbRefresh != null) {
			mIbRefresh.setEnabled(true);
			mIbRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 弹出等待数据操作进度框
	 */
	public void openDialog() {
		openDialog(null, null);
	}
	
	public void openDialog(String title, String text) {
		// A null title keeps the previous title, while a null text falls back to message_loading;
		// calling this while the dialog shows only updates its text.
		if (title != null) {
			mProgressDialog.setTitle(title);
		}
		if (text != null) {
			mProgressDialog.setMessage(text);
		} else {
			mProgressDialog.setMessage(getString(R.string.message_loading));
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * 取消弹出的进度等待框
	 */
	public void closeDialog() {
		// Any exception from checking or cancelling the dialog is ignored.
		try {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {}
	}
}
