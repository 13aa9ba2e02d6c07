/*
 * Shows a web page inside a BannerFragment. The banner title starts as the app name and is
 * replaced by the page title once it arrives. The base class's refresh calls doRefresh, which
 * reloads the page, and the refresh ends when loading reaches 100 percent.
 */
package com.mirito.qhqx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirito.qhqx.R;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.view.CommonWebView;

/**
 * 显示参数"url"的网页, 参数"show_bottom"为true时显示底部栏
 */
public class WebFragment extends BannerFragment {

	private CommonWebView mWebView;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		setBannerTitle(R.string.app_name);
		// Arguments must be set, since both show_bottom and url are read from them.
		Bundle args = getArguments();
		mWebView = (CommonWebView) view.findViewById(R.id.web_view);
		// 底部栏: 网页后退、前进
		LinearLayout bottomBar = (LinearLayout) view.findViewById(R.id.webbrowser_bottom_bar);
		bottomBar.setVisibility(args.getBoolean("show_bottom") ? View.VISIBLE : View.GONE);
		// The back and forward buttons are added to the bottom bar in code, even when the bar is
		// hidden.
		addBarButton(bottomBar, "后退").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goBack();
			}
		});
		addBarButton(bottomBar, "前进").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.goForward();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress also reaches 100 on ordinary page loads, so refreshFinished is called
				// only while a refresh is in progress.
				if (newProgress == 100 && isRefreshing()) {
					refreshFinished();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setBannerTitle(title);
			}
		});
		mWebView.loadUrl(args.getString("url"));
		return view;
	}

	private Button addBarButton(LinearLayout bar, String text) {
		Button button = new Button(getActivity());
		button.setText(text);
		// Zero width with weight 1 gives every button an equal share of the bar.
		bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	@Override
	protected void doRefresh() {
		mWebView.reload();
	}
}
