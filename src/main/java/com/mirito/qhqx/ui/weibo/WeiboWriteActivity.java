/*
 * Lets the user write and send a weibo post: a new status, a repost, a comment on a status, or
 * text shared in from another app, optionally with a picture from the camera or gallery. onCreate
 * reads the intent into OPERATION and retweet_id and pre-fills the editor. The header send button
 * calls submit, which starts SendNewStatusTask. onActivityResult stores the chosen picture in file
 * and shows a preview. OPERATION, retweet_id and file are set on the UI thread and read later by
 * the background task, so together they decide what is sent.
 */
package com.mirito.qhqx.ui.weibo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.framework.kit.ImageKit;
import com.ixnelio.framework.kit.StringKit;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.common.FileOperation;
import com.mirito.qhqx.ui.base.BackActivity;
import com.weibo.net.Weibo;
import com.weibo.net.bean.SessionStore;
import com.weibo.net.bean.Status;

import java.io.File;

import org.json.JSONObject;

public class WeiboWriteActivity extends BackActivity {

    private final String TAG = getClass().getSimpleName();

    private TextView  tv_text_limit;
    private EditText  et_mblog;
    private ImageView ib_insert_pic;
    private ImageView ib_insert_localpic;
    private ImageView iv_insertpic;

    private int         REQUEST_CODE_LOCAL  = 100;
    private int         REQUEST_CODE_CAMERA = 101;
    /**
     * Mode of the screen: -1 when no extras arrived (a plain new status), 4 for text shared with
     * ACTION_SEND, otherwise the caller's "OPERATION" extra, where 1 reposts and 3 comments.
     */
    private int         OPERATION           = -1;
    /**
     * Id of the status to repost or comment on; it stays -1 for new posts.
     */
    private long        retweet_id          = -1;
    /**
     * Picture to attach, set only in onActivityResult; null means a new status goes out as text
     * only.
     */
    private File        file                = null;
    // The camera's file is fixed, so a screen made anew while the camera runs still finds it.
    private File        tempfile            = new File(FileOperation.ROOT_PATH + "temp.png");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weibo_new);
        initTop();

        tv_text_limit = (TextView) findViewById(R.id.tv_text_limit);
        et_mblog = (EditText) findViewById(R.id.et_mblog);
        ib_insert_pic = (ImageView) findViewById(R.id.ib_insert_pic);
        ib_insert_localpic = (ImageView) findViewById(R.id.ib_insert_localpic);
        iv_insertpic = (ImageView) findViewById(R.id.iv_insertpic);

        et_mblog.addTextChangedListener(editListener);
        ib_insert_pic.setOnClickListener(onclick);
        ib_insert_localpic.setOnClickListener(onclick);
        iv_insertpic.setOnClickListener(onclick);

        // 接收参数
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        String action = intent.getAction();
        // Shared text wins over other extras: an ACTION_SEND intent with extras is treated as a
        // new post with EXTRA_TEXT pre-filled.
        if (action != null && action.equals(Intent.ACTION_SEND) && bundle != null) {
            OPERATION = 4;
            String content = bundle.getString(Intent.EXTRA_TEXT);
            et_mblog.setText(content);
        } else if (bundle != null) {
            final int operation = bundle.getInt("OPERATION");
            OPERATION = operation;

            if (operation == 3) { // Reply
                retweet_id = bundle.getLong("STATUS_ID");
            } else if (operation == 1) {// Repost
                Status status = (Status) bundle.getSerializable("STATUS");
                // For a repost, the target is the status this one replies to when
                // getInReplyToStatusId is not -1, otherwise the status itself; either way its text
                // is pre-filled.
                if (status.getInReplyToStatusId() != -1) {// 判断微博是否是转发的
                    et_mblog.setText(status.getText());
                    retweet_id = status.getInReplyToStatusId();
                } else {
                    retweet_id = status.getId();
                    et_mblog.setText(status.getText());
                }
            }
        }

        // 界面标题
        initTitle();
    }

    /**
     * Shows how many of 140 characters remain after every edit; e.g. 150 characters give -10 in
     * red, while 0 or more stays black.
     */
    TextWatcher editListener = new TextWatcher() {
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            int length = et_mblog.getText().length();
            int left = 140 - length;
            tv_text_limit.setText(String.valueOf(left));
            if (left < 0) {
                tv_text_limit.setTextColor(Color.RED);
            } else {
                tv_text_limit.setTextColor(Color.BLACK);
            }
        }

        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

        public void afterTextChanged(Editable s) {}
    };

    /**
     * One listener serves the header send button and both picture buttons, dispatching by view id.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.header_refresh_ibtn:
                submit();
                break;
            case R.id.ib_insert_pic:
                selectPictureFromCamera();
                break;
            case R.id.ib_insert_localpic:
                selectPictureFromLocal();
                break;
            }
        }
    };

    /**
     * Reuses the header refresh button as the send button and points it at the shared click
     * listener.
     */
    private void initTop() {
        showRefreshButton();
        ImageView iv_write = (ImageView) findViewById(R.id.header_refresh_ibtn);
        iv_write.setImageResource(R.drawable.ic_send_weibo);
        iv_write.setOnClickListener(onclick);
    }

    /**
     * onCreate calls this only after reading the extras, since the title depends on OPERATION; 1
     * and 3 get the repost and comment titles, every other value the new-post title.
     */
    private void initTitle() {
        switch (OPERATION) {
        case 1:
            setBannerTitle(R.string.title_weibo_repost);
            break;
        case 3:
            setBannerTitle(R.string.title_weibo_write_comment);
            break;
        case 5:
            setBannerTitle(R.string.title_weibo_new);
            break;
        default:
            setBannerTitle(R.string.title_weibo_new);
            break;
        }
    }

    /*
     * 本地插入图片 
     */
    private void selectPictureFromLocal() {
        // Any app that returns image content may answer; its result comes back to onActivityResult
        // under REQUEST_CODE_LOCAL.
        Intent localIntent = new Intent();
        localIntent.setType("image/*");
        localIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(localIntent, REQUEST_CODE_LOCAL);
    }

    private void selectPictureFromCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its output straight into tempfile under ROOT_PATH, so the
            // directory is created first; onActivityResult then only has to adopt tempfile.
            File dir = new File(FileOperation.ROOT_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            tempfile = new File(FileOperation.ROOT_PATH + "temp.png");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /*
     * 发送微博 
     */
    private void submit() {
        // Without a stored session the login screen opens instead and nothing is sent; empty text
        // only shows a prompt.
        if (SessionStore.hasAccess(this)) {
            String content = et_mblog.getText().toString();
            if (StringKit.isEmpty(content)) {
                MyToast.show(this, "说点什么吧?");
            } else {
                new SendNewStatusTask().execute(content);
            }
        } else {
            Intent intent = new Intent(this, WeiboLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends the post off the UI thread: a progress dialog opens before, and afterwards the dialog
     * closes, the result message is toasted and the screen finishes, whether the send succeeded or
     * failed.
     */
    private class SendNewStatusTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            openDialog();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            Weibo weibo = Weibo.getInstance();

            String content = params[0];
            try {
                // New and shared posts get a fixed mention appended; text over 135 characters is
                // first cut to its first 135, so a 200-character post sends characters 0 to 134
                // plus the mention.
                if (OPERATION == -1 || OPERATION == 4) { // New Status
                    if (content != null && content.length() > 135) {
                        content = content.substring(0, 135) + "@示例账号";
                    } else {
                        content = content + "@示例账号";
                    }

                    // The picture is attached only on this new-post path; reposts and comments do
                    // not read file.
                    if (file == null) {
                        weibo.updateStatus2(content);
                    } else {
                        weibo.uploadPhoto(content, file);
                    }
                } else if (OPERATION == 1) {// Repost
                    // A repost with empty text sends a default repost phrase instead.
                    if (content == null || content.length() == 0) {
                        content = "转发微博";
                    }
                    weibo.repostStatus(content, String.valueOf(retweet_id));
                } else if (OPERATION == 3) {// Reply
                    weibo.commentStatus(content, String.valueOf(retweet_id));
                }
                // Reached only when the chosen send call returns without throwing.
                result = "发布成功!";

            } catch (Exception e) {
                result = "发布失败!";
                Logger.e(TAG, e.getMessage(), e);
                try {
                    // The exception message is expected to hold a JSON body: the text from the
                    // first "{" to the last "}" inclusive is parsed, and its "error" field is
                    // added on a new line. If there are no braces or the JSON is invalid, the
                    // nested catch keeps the plain failure text.
                    String error = e.getMessage().substring(e.getMessage().indexOf("{"), e.getMessage().lastIndexOf("}") + 1);
                    JSONObject json = new JSONObject(error);
                    if (json.has("error")) {
                        result += "\n";
                        result += json.getString("error");
                    }
                } catch (Exception e2) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            closeDialog();
            MyToast.show(WeiboWriteActivity.this, result);
            finish();
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, requestCode + "--------------onActivityResult--------------" + resultCode);

        // Cancelled results change nothing, so an earlier picture stays attached.
        if (resultCode == RESULT_OK) {
            Bitmap photo = null;
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera has already written to tempfile, so it becomes the attachment and no
                // intent data is needed.
                file = tempfile;
            } else if (requestCode == REQUEST_CODE_LOCAL) {
                Uri uri = data.getData();
                try {
                    if (uri != null) {
                        // Resolves the content Uri to a file path through the MediaStore DATA
                        // column of the first row.
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        String img_path = actualimagecursor.getString(actual_image_column_index);
                        Logger.d(TAG, "File Path:" + img_path);
                        file = new File(img_path);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
            try {
                // The picture is decoded smaller only for the preview; the file itself is what
                // gets uploaded. If file is still null, the exception is logged and no preview
                // appears.
                photo = ImageKit.compressBitmap(file.getAbsolutePath());
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
            }

            if (photo != null) {
                iv_insertpic.setImageBitmap(photo);
                iv_insertpic.setVisibility(View.VISIBLE);
            }

        }
    }
}
