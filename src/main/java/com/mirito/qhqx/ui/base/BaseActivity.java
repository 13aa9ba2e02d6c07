/*
 * Wraps every int-based setContentView in a shared title layout, so subclasses get a title bar
 * that shows their activity title.
 */
package com.mirito.qhqx.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.qhqx.R;

/**
 * 带标题栏的Activity: 子类布局放在标题栏下方, setTitle显示在标题栏中
 */
public class BaseActivity extends Activity {

	private TextView mTvTitle;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.base_layout);
		mTvTitle = (TextView) findViewById(R.id.base_title);
		// The subclass layout is inflated into base_content and attached there, below the title.
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Before setContentView the title view is still null, so a title set at that point is not
		// shown here.
		if (mTvTitle != null) {
			mTvTitle.setText(title);
		}
	}

	public void hideTitle() {
		// Requires setContentView(int) to have run first.
		mTvTitle.setVisibility(View.GONE);
	}
}
