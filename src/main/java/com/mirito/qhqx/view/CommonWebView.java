/*
 * WebView subclass that draws a thin progress bar along its top, enables JavaScript and the wide
 * viewport, and tags the user agent. It installs its own chrome client, which drives the bar and
 * then forwards each callback to the client a caller sets through setWebChromeClient. It also
 * installs its own CommonWebViewClient, which sends phone and Word-document links to other apps
 * and shows a local error page when a load fails. Callers can replace the page client only through
 * the CommonWebViewClient overload; a plain WebViewClient is dropped.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.mirito.qhqx.R;
import com.mirito.qhqx.util.Utils;

@SuppressWarnings("deprecation")
public class CommonWebView extends WebView {

    private static final String TAG = CommonWebView.class.getSimpleName();

    ProgressBar         progressbar;
    WebChromeClient     mWebChromeClient;

    public CommonWebView(Context context) {
        super(context);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * Runs from every constructor. The bar is 3dp high, full width, placed at 0,0 inside the view
     * and styled by the progress_style drawable.
     */
    private void initWebView() {
        progressbar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(3), 0, 0));
        Drawable d = getContext().getResources().getDrawable(R.drawable.progress_style);
        progressbar.setProgressDrawable(d);

        addView(progressbar);

        // The super calls are needed here, because the overridden setters in this class would
        // store or drop the client instead of installing it.
        super.setWebChromeClient(new CommonWebChromeClient());
        Log.d(TAG, "-- initWebView --");
        String userAgent = getSettings().getUserAgentString();
        // The "(wxweather)" prefix is put in front of the platform's existing user agent, keeping
        // the rest intact.
        getSettings().setUserAgentString("(wxweather)" + userAgent);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        super.setWebViewClient(new CommonWebViewClient());
    }

    /**
     * Does not replace the internal client; it only records the client that receives forwarded
     * callbacks. Passing null stops the forwarding, while the bar keeps working.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
    }

    /**
     * Java picks the overload by the argument's declared type, so any client whose static type is
     * not CommonWebViewClient lands here and the current page client stays in place.
     */
    @Override
    @Deprecated
    /**
     * 此方法已经废弃，请通过setWebViewClient(CommonWebViewClient client)设置客户端
     */
    public void setWebViewClient(WebViewClient client) {
    }

    /**
     * Installs the client directly, replacing the default CommonWebViewClient; subclasses keep the
     * tel and doc handling unless they override it.
     */
    public void setWebViewClient(CommonWebViewClient client) {
        super.setWebViewClient(client);
    }

    /**
     * Each callback updates the bar where needed and then delegates to mWebChromeClient; callbacks
     * returning boolean fall back to WebChromeClient's default result when no client is set.
     */
    private class CommonWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
            // The bar appears on the first progress below 100 and hides at 100; e.g. 30, then 80,
            // then 100 shows it, fills it further, then hides it.
            if (newProgress < 100) {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);

                progressbar.setProgress(newProgress);

            } else if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);
            }

            if (mWebChromeClient != null) {
                mWebChromeClient.onProgressChanged(view, newProgress);
            }
        }

        public void onCloseWindow(WebView window) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onCloseWindow(window);
            }
        }

        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return mWebChromeClient != null ? mWebChromeClient.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
        }

        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return mWebChromeClient != null ? mWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg) : super.onCreateWindow(view, isDialog,
                    isUserGesture, resultMsg);
        }

        public void onGeolocationPermissionsHidePrompt() {
            if (mWebChromeClient != null) {
                mWebChromeClient.onGeolocationPermissionsHidePrompt();
            }
        }

        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        public void onHideCustomView() {
            if (mWebChromeClient != null) {
                mWebChromeClient.onHideCustomView();
            }
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return mWebChromeClient != null ? mWebChromeClient.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
        }

        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return mWebChromeClient != null ? mWebChromeClient.onJsBeforeUnload(view, url, message, result) : super.onJsBeforeUnload(view, url, message, result);
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return mWebChromeClient != null ? mWebChromeClient.onJsConfirm(view, url, message, result) : super.onJsConfirm(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            return mWebChromeClient != null ? mWebChromeClient.onJsPrompt(view, url, message, defaultValue, result) : super.onJsPrompt(view, url, message,
                    defaultValue, result);
        }

        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onReceivedIcon(view, icon);
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onReceivedTitle(view, title);
            }
        }

        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
            }
        }

        public void onRequestFocus(WebView view) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onRequestFocus(view);
            }
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mWebChromeClient != null) {
                mWebChromeClient.onShowCustomView(view, callback);
            }
        }
    }

    /**
     * Being public and static, it can be created and subclassed outside this view and passed to
     * the overload above.
     */
    public static class CommonWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL is claimed by returning true. "tel" links open the dialer, URLs ending in
            // lowercase doc or docx go to a viewing app, and all others load in this same view. A
            // null URL is ignored but still returns true.
            if (url != null) {
                if (url.startsWith("tel")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                } else if (url.endsWith("doc") || url.endsWith("docx")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, String.format("errorCode: %s, description: %s, when open: %s", errorCode, description, failingUrl));
            // Any load error replaces the page with the bundled 404.html asset, after logging the
            // code, the description and the URL.
            view.loadUrl("file:///android_asset/404.html");
        }
    }

}
