/*
 * Shows one NaturalDisaster, received as the Serializable extra "natural_disaster". Its large
 * image goes into a TouchImageView by URL, and its text fields are joined into a scrolling detail
 * view. btnClick dispatches on the clicked view's id. It either closes the screen, saves the
 * displayed bitmap to the media store through SaveTask, or shares the detail text through a
 * chooser. onDestroy recycles the displayed bitmap.
 */
package com.mirito.qhqx.ui.report;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.framework.kit.ImageKit;
import com.ixnelio.framework.kit.StringKit;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.NaturalDisaster;
import com.mirito.qhqx.view.TouchImageView;

/**
 * 灾害性服务列表详情
 */
public class ReportDetailActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();
    private NaturalDisaster work;

    private TextView mDetail;
    private TouchImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_detail);
        mImageView = (TouchImageView) findViewById(R.id.xh_work_largeimage);
        mDetail = (TextView) findViewById(R.id.xh_work_detail);
        // This lets long detail text scroll inside the TextView.
        mDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
        work = (NaturalDisaster) getIntent().getSerializableExtra("natural_disaster");

        if (work != null) {
            mImageView.setImageUrl(work.getImageLarge());
            // The weather comes first with no label, then each labelled field starts on a new
            // line, and empty fields are skipped. For example, with only weather and time set, the
            // result is the weather, a newline, then the time label and the time.
            String detail = "";
            if (work != null) {
                if (StringKit.isNotEmpty(work.getWeather())) {
                    detail += work.getWeather();
                }
                if (StringKit.isNotEmpty(work.getAddress())) {
                    detail += "\n具体地址：";
                    detail += work.getAddress();
                }
                if (StringKit.isNotEmpty(work.getTime())) {
                    detail += "\n时间：";
                    detail += work.getTime();
                }
                if (StringKit.isNotEmpty(work.getDesc())) {
                    detail += "\n描述：";
                    detail += work.getDesc();
                }
            }
            mDetail.setText(detail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory, so the view must not draw it afterwards.
        if (mImageView.getBitmap() != null) {
            mImageView.getBitmap().recycle();
        }
    }

    public void btnClick(View view) {
        // Any exception from a button action is logged instead of reaching the UI thread.
        try {
            switch (view.getId()) {
                case R.id.xh_workdetail_back:
                    finish();
                    break;
                case R.id.xh_workdetail_save:
                    // Saving needs an image that has finished loading; without one, the tap does
                    // nothing.
                    if (mImageView.getBitmap() != null) {
                        new SaveTask(ReportDetailActivity.this, mImageView.getBitmap()).execute();
                    }
                    break;
                case R.id.xh_workdetail_share:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_share_subject));
                    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.text_share_subject));
                    // The shared text is whatever the detail view shows, built in onCreate.
                    String share = mDetail.getText().toString();
                    intent.putExtra(Intent.EXTRA_TEXT, share);
                    startActivity(Intent.createChooser(intent, getString(R.string.text_share_subject)));
                    break;
            }
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

    /**
     * Saves a bitmap to the device's media store off the UI thread, with toasts for start, success
     * and failure.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {
        Context mContext;
        Bitmap mBitmap;

        public SaveTask(Context context, Drawable drawable) {
            mContext = context;
            // A Drawable is first converted to a Bitmap through ImageKit.
            mBitmap = ImageKit.drawableToBitmap(drawable);
        }

        public SaveTask(Context context, Bitmap bitmap) {
            mContext = context;
            // A copy of its own: the screen frees the shown bitmap when it closes, maybe mid-save.
            mBitmap = bitmap.copy(bitmap.getConfig(), false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyToast.show(ReportDetailActivity.this, R.string.message_saveimage_saving);
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = null;
            try {
                ContentResolver cr = mContext.getContentResolver();
                // insertImage returns the new item's content URI as a string, or null when the
                // insert fails; a thrown exception also leaves url null.
                url = MediaStore.Images.Media.insertImage(cr, mBitmap, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result, from either failure path, shows the failure toast.
            if (result != null) {
                MyToast.show(ReportDetailActivity.this, R.string.message_saveimage_success);
            } else {
                MyToast.show(ReportDetailActivity.this, R.string.message_saveimage_failure);
            }
        }
    }
}
