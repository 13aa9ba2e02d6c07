/*
 * Shows one status passed as the serializable STATUS extra: its text, repost and comment counts,
 * time and picture, plus, when it reposts another status, that status's author, text and picture
 * in a separate block. onCreate binds the views and gives them one shared click listener before
 * initData fills them, so status must be set before initData runs. Taps open WeiboWriteActivity to
 * repost or comment, ImageShowActivity for the picture, or WeiboCommentsActivity for the comment
 * list; favoriting runs the API call on a new thread and posts a toast back to the UI thread.
 * Favoriting and the comment list need stored access and otherwise open WeiboLoginActivity.
 */
package com.mirito.qhqx.ui.weibo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelio.framework.cache.ImageCache;
import com.ixnelio.framework.kit.DateKit;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.ui.ImageShowActivity;
import com.mirito.qhqx.ui.base.BackActivity;
import com.weibo.net.Weibo;
import com.weibo.net.bean.SessionStore;
import com.weibo.net.bean.Status;

import java.lang.ref.WeakReference;

public class WeiboDetailActivity extends BackActivity {
    private final String TAG = getClass().getSimpleName();
    private ImageCache cache;

    // 微博详情
    private TextView tweet_time;
    private TextView tweet_message;
    private Button tweet_redirect;
    private Button tweet_comment;
    private ImageView small_favorite;
    private ImageView small_share;
    private ImageView small_comment;
    private ImageView tweet_upload_pic;
    private RelativeLayout tweet_upload_pic_relation;

    // 微博详情-转发
    private LinearLayout src_text_block;
    private TextView tweet_oriTxt;
    private ImageView tweet_upload_pic2;
    private TextView tweet_redirect_rt;
    private TextView tweet_comment_rt;

    private Status status = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_detail);

        // Sets the banner title and turns the banner's refresh button into a write button.
        initTop();

        // 个人微博详情页面
        tweet_time = (TextView) findViewById(R.id.tweet_time);
        tweet_message = (TextView) findViewById(R.id.tweet_message);
        tweet_redirect = (Button) findViewById(R.id.tweet_redirect);
        tweet_comment = (Button) findViewById(R.id.tweet_comment);
        small_favorite = (ImageView) findViewById(R.id.id_small_favorite);
        small_share = (ImageView) findViewById(R.id.id_small_share);
        small_comment = (ImageView) findViewById(R.id.id_small_comment);
        tweet_upload_pic = (ImageView) findViewById(R.id.tweet_upload_pic);
        tweet_upload_pic_relation = (RelativeLayout) findViewById(R.id.RelativeLayout01);

        src_text_block = (LinearLayout) findViewById(R.id.src_text_block);
        tweet_oriTxt = (TextView) findViewById(R.id.tweet_oriTxt);
        tweet_upload_pic2 = (ImageView) findViewById(R.id.tweet_upload_pic2);
        tweet_redirect_rt = (TextView) findViewById(R.id.tweet_redirect_rt);
        tweet_comment_rt = (TextView) findViewById(R.id.tweet_comment_rt);

        cache = new ImageCache();

        tweet_comment.setOnClickListener(onclick);
        tweet_redirect.setOnClickListener(onclick);
        small_favorite.setOnClickListener(onclick);
        small_share.setOnClickListener(onclick);
        small_comment.setOnClickListener(onclick);
        tweet_upload_pic.setOnClickListener(onclick);

        // A missing STATUS key leaves status null, and initData then throws on its first line.
        status = (Status) getIntent().getExtras().getSerializable("STATUS");
        initData();
    }

    private void initTop() {
        setBannerTitle(R.string.title_weibo_detail);
        ImageView iv_write = (ImageView) findViewById(R.id.header_refresh_ibtn);
        iv_write.setImageResource(R.drawable.btn_write);
        iv_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeiboDetailActivity.this, WeiboWriteActivity.class);
                // The write screen is opened with no extras here, unlike the repost and comment
                // actions below.
                startActivity(intent);
            }
        });
    }

    private void initData() {
        tweet_message.setText(status.getText());
        tweet_redirect.setText(status.getReposts_count());
        tweet_comment.setText(status.getComments_count());
        tweet_time.setText(DateKit.getSimpleDate(status.getCreatedAt()));
        // The picture block is shown only for a non-null, non-empty picture URL; the container
        // becomes visible at once, while the image arrives later through the callback.
        if (status.getOriginal_pic() != null && status.getOriginal_pic().length() != 0) {

            // ImageCache.load reports through imageLoaded; a null drawable leaves the view's
            // current image in place.
            ImageCache.load(status.getOriginal_pic(), new ImageCache.ImageCallback() {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        tweet_upload_pic.setImageDrawable(imageDrawable);
                    }
                }
            });
            tweet_upload_pic_relation.setVisibility(View.VISIBLE);
        }

        // When a reposted status is present, its user must be non-null, since the name is read
        // without a check.
        Status retweet = status.getRetweeted_status();
        if (retweet != null) {
            // 有转发消息
            String username = retweet.getUser().getName();
            // Only the "name: " prefix is wrapped in the red font tag. Name and text are the
            // users' own words, escaped so that Html.fromHtml shows them as typed.
            String s = TextUtils.htmlEncode(username + ": ");
            String text = TextUtils.htmlEncode(retweet.getText());
            // For example, author Ann with text a<b shows "Ann: " in red followed by a<b as plain
            // text.
            tweet_oriTxt.setText(Html.fromHtml("<font color=\"red\">" + s + "</font>" + text));
            if (retweet.getOriginal_pic() != null && retweet.getOriginal_pic().length() != 0) {
                ImageCache.load(retweet.getOriginal_pic(), new ImageCache.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (imageDrawable != null) {
                            tweet_upload_pic2.setImageDrawable(imageDrawable);
                        }
                    }
                });
                tweet_upload_pic2.setVisibility(View.VISIBLE);
            }
            // The source block is shown only for reposts; a repost without a picture still shows
            // its text.
            src_text_block.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves all six clickable views and dispatches on the view id; any other id
     * reaches default and does nothing.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.id_small_favorite:
                // 收藏
                if (SessionStore.hasAccess(WeiboDetailActivity.this)) {
                    openDialog();
                    final Weibo weibo = Weibo.getInstance();
                    // The flag is read once on the UI thread, so the worker acts in the direction
                    // the user saw: create when not favorited, destroy when favorited.
                    final boolean isFavorited = status.isFavorited();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String word = null;
                            if (!isFavorited) {
                                try {
                                    weibo.createFavorite2(status.getId());
                                    // The local flag flips only after the API call returns without
                                    // throwing, so a failed call leaves status unchanged and the
                                    // next tap tries the same direction again.
                                    status.setFavorited(true);
                                    word = "收藏成功!";
                                } catch (Exception e) {
                                    Logger.e(TAG, e.getMessage(), e);
                                    word = "收藏失败!";
                                }
                            } else {
                                try {
                                    weibo.destroyFavorite2(status.getId());
                                    status.setFavorited(false);
                                    word = "取消收藏成功!";
                                } catch (Exception e) {
                                    Logger.e(TAG, e.getMessage(), e);
                                    word = "取消收藏失败!";
                                }
                            }
                            // Each of the four branches sets word, so the toast always shows;
                            // toast and closeDialog must run on the UI thread, and closeDialog
                            // ends the dialog opened before the thread started.
                            final String words = word;
                            WeiboDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (words != null)
                                        MyToast.show(WeiboDetailActivity.this, words);
                                    closeDialog();
                                }
                            });
                        };
                    }.start();
                } else {
                    toLoginPage();
                }
                break;
            // Share and the repost count button both open a repost; unlike the repost from
            // NewWeiboFragment, this intent carries the full status and also FLAG 1.
            case R.id.id_small_share:
            case R.id.tweet_redirect:
                Intent repostIntent = new Intent(WeiboDetailActivity.this, WeiboWriteActivity.class);
                repostIntent.putExtra("STATUS", status);
                repostIntent.putExtra("OPERATION", 1);
                repostIntent.putExtra("FLAG", 1);
                startActivity(repostIntent);
                break;
            // Commenting has no access check here; the id goes as a long STATUS_ID with OPERATION
            // 3.
            case R.id.id_small_comment:
                Intent intent = new Intent(WeiboDetailActivity.this, WeiboWriteActivity.class);
                intent.putExtra("STATUS_ID", status.getId());
                intent.putExtra("OPERATION", 3);
                startActivity(intent);
                break;
            // The picture URL goes to ImageShowActivity under the "URL" extra.
            case R.id.tweet_upload_pic:
                Intent pictureIntent = new Intent(WeiboDetailActivity.this, ImageShowActivity.class);
                pictureIntent.putExtra("URL", status.getOriginal_pic());
                startActivity(pictureIntent);
                break;
            // The comment count button opens the comment list, which fetches through the API, so
            // stored access is checked first.
            case R.id.tweet_comment:
                if (SessionStore.hasAccess(WeiboDetailActivity.this)) {
                    Intent commentsIntent = new Intent();
                    commentsIntent.setClass(WeiboDetailActivity.this, WeiboCommentsActivity.class);
                    commentsIntent.putExtra("STATUS_ID", status.getId());
                    startActivity(commentsIntent);
                } else
                    toLoginPage();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Unlike startAuth in NewWeiboFragment, no authorize URL extra is sent to the login screen.
     */
    private void toLoginPage() {
        Intent intent = new Intent(WeiboDetailActivity.this, WeiboLoginActivity.class);
        startActivity(intent);
    }

    static class MyHandler extends Handler {
        private WeakReference<WeiboDetailActivity> mReference;

        public MyHandler(WeiboDetailActivity activity) {
            mReference = new WeakReference<WeiboDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WeiboDetailActivity activity = mReference.get();
            if (activity != null) {
                switch (msg.what) {
                case 1:
                    activity.initData();
                    break;
                case 2:
                    MyToast.show(activity, "转发数、评论数获取失败!");
                    break;
                }
            }
        }
    }
}
