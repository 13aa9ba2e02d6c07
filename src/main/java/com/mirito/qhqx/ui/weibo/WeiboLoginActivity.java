/*
 * Performs Weibo OAuth2 authorization in a WebView. It loads the authorization page, watches
 * navigations for a redirect to the callback host that carries a code, and exchanges that code for
 * a token in AccessTask. A token is saved in SessionStore, and the activity finishes whether or
 * not the exchange worked. The back key steps back through web history, or, when there is none,
 * clears the stored session and closes.
 */
package com.mirito.qhqx.ui.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.mirito.qhqx.ui.base.BackActivity;
import com.weibo.net.Oauth2AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.bean.SessionStore;

import java.net.URL;
import java.net.URLDecoder;

/**
 * 新浪微博授权界面。 采用webView进行认证
 * 
 */
public class WeiboLoginActivity extends BackActivity {

	private final String TAG = getClass().getSimpleName();
	private WebView webView = null;
	private RelativeLayout progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_login);
		setTitle("新浪微博");

		progress = (RelativeLayout) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled so that the authorization page can run.
		webView.getSettings().setJavaScriptEnabled(true);

		Bundle bundle = this.getIntent().getExtras();
		// The authorization page address comes in the "URL" extra; without extras, the default one.
		String url = bundle == null ? NewWeiboFragment.AUTH_URL : bundle.getString("URL");
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				try {
					// The callback is also caught at page start; stopLoading keeps the WebView
					// from loading the callback address itself.
					if (isCallbackUrl(url) && url.contains("code")) {
						String code = handleCode(url);
						AccessTask task = new AccessTask(code);
						task.execute();
						view.stopLoading();
					}
				} catch (Exception e) {
					Logger.e(TAG, e.getMessage(), e);
				}
			}

			// Returning true means the WebView never follows links itself: a callback starts the
			// token exchange, and any other address goes to an external viewer through
			// ACTION_VIEW.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (isCallbackUrl(url) && url.contains("code")) {
						String code = handleCode(url);
						AccessTask task = new AccessTask(code);
						task.execute();
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} catch (Exception e) {
					Logger.e(TAG, e.getMessage(), e);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Matches only the http scheme with exactly this host, ignoring case; null never matches.
	 */
	private static boolean isCallbackUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return "http".equalsIgnoreCase(uri.getScheme())
				&& "www.app.example".equalsIgnoreCase(uri.getHost());
	}

	private String handleCode(String url) {
		Bundle values = parseUrl(url);
		// The code may sit in the query or in the fragment; it is null when neither has one or
		// when parsing fails.
		return values.getString("code");
	}

	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				// Each pair is expected as key=value, and both parts are URL-decoded. For example,
				// "code=a%20b&x=1" gives code "a b" and x "1"; "x=" or "x" gives x "".
				params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
		}
		return params;
	}

	public static Bundle parseUrl(String url) {
		url = url.replace("weiboconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			// Fragment values are added after query values, so the fragment wins when both have
			// the same key.
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (Exception e) {

		}
		// Any parse failure gives an empty bundle rather than an exception.
		return new Bundle();
	}

	class AccessTask extends AsyncTask<Void, Void, Oauth2AccessToken> {

		String code = null;

		public AccessTask(String code) {
			this.code = code;
		}

		@Override
		protected Oauth2AccessToken doInBackground(Void... params) {
			Oauth2AccessToken token = null;
			try {
				token = Weibo.getInstance().getOauth2AccessToken(WeiboLoginActivity.this, code);
			} catch (WeiboException e) {
				Logger.d("oauth", "AccessTask StatusCode:" + e.getStatusCode());
				Logger.d("oauth", "AccessTask:" + e);

			}
			return token;
		}

		@Override
		protected void onPostExecute(Oauth2AccessToken result) {
			super.onPostExecute(result);
			// The token is saved only on success. On failure the activity still closes, and the
			// fragment's onResume shows the login prompt again.
			if (result != null) {
				SessionStore.save(result, WeiboLoginActivity.this);
			}
			WeiboLoginActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				// Leaving with no page history clears any stored session, so backing out of login
				// also logs out.
				SessionStore.clear(this);
				WeiboLoginActivity.this.finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
