/*
 * Shows a web page, taken from the "url" argument, inside a banner fragment and turns taps on
 * repost and comment links into native compose screens. onCreate reads the URL;
 * onCreateContentView inflates the layout, runs initView to wire the write button and the WebView
 * client, then runs setupView to load the URL, so mWebView must be set before setupView runs. Each
 * compose action first checks SessionStore for access and otherwise opens WeiboLoginActivity with
 * an OAuth authorize URL.
 */
package com.mirito.qhqx.ui.weibo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.view.CommonWebView;
import com.weibo.net.Weibo;
import com.weibo.net.bean.SessionStore;
import com.weibo.net.bean.Status;
import com.weibo.net.bean.User;

public class NewWeiboFragment extends BannerFragment{

    private CommonWebView mWebView;
    /**
     * Stays null when the fragment has no arguments or the arguments hold no "url" key.
     */
    private String mUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString("url");
            Logger.e("weibo", "url:" + mUrl);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        initView(view);
        setBannerTitle(getResources().getString(R.string.app_name));
        setupView();
        return view;
    }

    private void initView(View view){
        // The refresh button is hidden here and then reused below as the write button, so it ends
        // up visible with a different image and click action.
        getRefreshButton().setVisibility(View.GONE);
        View bottomContainer = view.findViewById(R.id.webbrowser_bottom_bar);
        // The browser's bottom navigation bar is not used in this screen.
        bottomContainer.setVisibility(View.GONE);
        //增加写微博
        ImageButton btnWriteWeibo = getRefreshButton();
        btnWriteWeibo.setImageResource(R.drawable.btn_write);
        btnWriteWeibo.setVisibility(View.VISIBLE);
        btnWriteWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without stored access the tap goes to authorization instead of the compose
                // screen; the write screen is opened with no extras.
                if(isAuth()){
                    startActivity(new Intent(getActivity(), WeiboWriteActivity.class));                
                }else{
                    startAuth();
                }
            }
        });
        mWebView = (CommonWebView) view.findViewById(R.id.web_view);
        // Every navigation inside the page comes through here, and every branch returns true, so
        // the WebView never loads a URL on its own; links that are not turned into compose screens
        // must be loaded explicitly with view.loadUrl.
        mWebView.setWebViewClient(new CommonWebView.CommonWebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e("weibo", "url:" + url);
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                // For example, a link whose path contains "repost" with the query id=123 opens a
                // repost of status 123, while id=abc or no id falls through to a plain page load.
                Uri uri = Uri.parse(url);
                String path = uri.getPath();//取除域名后的路径
                String id = uri.getQueryParameter("id");//获取id号
                // Repost and comment links need a numeric id; others load in the page.
                if (!TextUtils.isEmpty(path) && id != null && id.matches("\\d+")) {
                    // The path tests use contains, so a path holding both words counts as a repost
                    // because that test comes first.
                    if (path.contains("repost")) {//转发
                        Logger.e("weibo","转发id:"+id);
                        if(isAuth()){
                            // The Status given to the write screen carries only the id from the
                            // link; its user name is the app name and its text is a fixed phrase.
                            User user = new User();
                            user.setName(getResources().getString(R.string.app_name));
                            Status status = new Status();
                            status.setUser(user);
                            // Long.valueOf cannot fail on format because id matched digits only,
                            // but a digit string beyond the range of a long still throws
                            // NumberFormatException.
                            status.setId(Long.valueOf(id));
                            status.setInReplyToStatusId(-1L);
                            status.setText("我就看看，不说话。");
                            Intent intent = new Intent(getActivity(), WeiboWriteActivity.class);
                            intent.putExtra("STATUS", status);
                            // OPERATION 1 asks the write screen for a repost and 3 for a comment,
                            // the same codes WeiboDetailActivity sends.
                            intent.putExtra("OPERATION", 1);//转发
                            startActivity(intent);
                        }else{
                            startAuth();
                        }
                    } else if (path.contains("comment")) {//评论
                        Logger.e("weibo", "评论id:"+id);
                        if (isAuth()) {
                            Intent intent = new Intent(getActivity(), WeiboWriteActivity.class);
                            // Only the id is passed for a comment, as a long under STATUS_ID.
                            intent.putExtra("STATUS_ID", Long.valueOf(id));
                            intent.putExtra("OPERATION", 3);//评论
                            startActivity(intent);
                        }else{
                            startAuth();
                        }
                    }else{
                        view.loadUrl(url);
                    }
                }else{
                    view.loadUrl(url);
                }
                return true;
            }           
        });
    }
    
    private void setupView(){      
        mWebView.loadUrl(mUrl);
    }
    

    /**
     * Authorization depends only on whether SessionStore reports stored access for the hosting
     * activity.
     */
    private boolean isAuth() {
        return SessionStore.hasAccess(getActivity());
    }
    
    /**
     * Built once when the class loads, from the app key and a fixed redirect URI, asking for the
     * mobile display and an authorization code response.
     */
    static final String AUTH_URL = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?display=mobile&client_id=" + Weibo.APP_KEY
                + "&redirect_uri=http://www.app.example&response_type=code";

    private void startAuth() {
        // The login screen receives the full authorize URL under the "URL" extra.
        Intent intent = new Intent(getContext(), WeiboLoginActivity.class);
        intent.putExtra("URL", AUTH_URL);
        startActivity(intent);
    }
}
