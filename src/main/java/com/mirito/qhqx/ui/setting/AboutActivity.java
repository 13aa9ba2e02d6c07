/*
 * Shows the about text in a single TextView built in code.
 */
package com.mirito.qhqx.ui.setting;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.ui.base.BackActivity;
import com.mirito.qhqx.util.Utils;

/**
 * 关于我们: 应用名称、版本和简介
 */
public class AboutActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding of 16 dp at the sides and 24 dp on top, converted to pixels.
		tv.setPadding(Utils.dip2px(16), Utils.dip2px(24), Utils.dip2px(16), 0);
		// The text is the app name, a space, the version name (empty if the lookup fails), a blank
		// line, then the description.
		tv.setText(getString(R.string.app_name) + " " + MyApplication.getInstance().getAppVersion()
				+ "\n\n" + getString(R.string.about_desc));
		setContentView(tv);
		setBannerTitle(R.string.about_title);
	}
}
