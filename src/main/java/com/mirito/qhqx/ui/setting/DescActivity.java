/*
 * Shows the web page named by the intent in a CommonWebView created in code, with the banner title
 * also taken from the intent.
 */
package com.mirito.qhqx.ui.setting;

import android.os.Bundle;

import com.mirito.qhqx.ui.base.BackActivity;
import com.mirito.qhqx.view.CommonWebView;

/**
 * 以extra "TITLE"为标题, 显示extra "URL"的页面
 */
public class DescActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonWebView webView = new CommonWebView(this);
		setContentView(webView);
		setBannerTitle(getIntent().getStringExtra("TITLE"));
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
