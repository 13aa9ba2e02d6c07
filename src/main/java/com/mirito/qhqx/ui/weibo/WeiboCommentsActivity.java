/*
 * Lists the comments of one status, whose id arrives as the long STATUS_ID extra, in a
 * pull-to-refresh list. Loading runs in GetDataTask: creation, a pull gesture and the base class's
 * doRefresh each start a new task, whose background step calls getComments2 and whose
 * onPostExecute hands the result to CmtAdapter and ends the refresh indicators. The banner's
 * refresh button becomes a write button that opens WeiboWriteActivity to comment on the same
 * status.
 */
package com.mirito.qhqx.ui.weibo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.PullToRefreshListView;
import com.mirito.qhqx.R;
import com.mirito.qhqx.adapter.CmtAdapter;
import com.mirito.qhqx.ui.base.BackActivity;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.bean.Comment;

import java.util.LinkedList;
import java.util.List;

public class WeiboCommentsActivity extends BackActivity {
    private final String TAG = getClass().getSimpleName();
    private View mProgress;
    private PullToRefreshListView lv = null;
    private CmtAdapter adapter;
    private long status_id;
    private List<Comment> mListItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_comment_activity);
        setBanner();

        lv = (PullToRefreshListView) findViewById(R.id.weibo_comments_listview);
        mProgress = findViewById(R.id.weibo_comments_progress);
        // The intent must carry extras, since getExtras returns null otherwise and this line then
        // throws; a missing key yields 0.
        status_id = getIntent().getExtras().getLong("STATUS_ID");
        Logger.d(TAG, "STATUS_ID: " + status_id);
        lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetDataTask().execute("");
            }
        });
        mListItems = new LinkedList<Comment>();
        new GetDataTask().execute("");
        // The adapter starts on the empty list and receives each completed load through
        // setCmtList.
        adapter = new CmtAdapter(this, mListItems);
        lv.setAdapter(adapter);
    }

    @Override
    protected void doRefresh() {
        new GetDataTask().execute("");
    }
    
    public void setBanner() {
        setBannerTitle(R.string.title_weibo_comments);
        showRefreshButton();
        ImageView iv_write = (ImageView) findViewById(R.id.header_refresh_ibtn);
        iv_write.setImageResource(R.drawable.btn_write);
        iv_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WeiboCommentsActivity.this, WeiboWriteActivity.class);
                intent.putExtra("STATUS_ID", status_id);
                // OPERATION 3 asks the write screen for a comment on status_id.
                intent.putExtra("OPERATION", 3);
                startActivity(intent);
            }
        });
    }

    private class GetDataTask extends AsyncTask<String, Void, List<Comment>> {

        @Override
        protected List<Comment> doInBackground(String... params) {
            try {
                Weibo weibo = Weibo.getInstance();
                Logger.d(TAG, "STATUS_ID: " + status_id);
                // The fetched list replaces mListItems; when the call throws, the previous list is
                // returned unchanged, so a failed refresh keeps showing the old comments.
                mListItems = weibo.getComments2(status_id + "");
            } catch (WeiboException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
            return mListItems;
        }

        @Override
        protected void onPostExecute(List<Comment> result) {
            // Runs on the UI thread and clears both the banner refresh state and the list's pull
            // header whether or not the fetch succeeded.
            refreshFinished();
            mProgress.setVisibility(View.INVISIBLE);
            adapter.setCmtList(result);
            adapter.notifyDataSetChanged();
            lv.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
