/*
 * Stacks an image view and a spinner, both centered, and fills the image from a URL on a
 * background task. setImageUrl shows the spinner and downloads off the UI thread. It then hides
 * the spinner and either stores and shows the bitmap or shows a failure toast. Layout passes this
 * container's size to the inner view, and touches and clicks are routed between the two.
 */
package com.mirito.qhqx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.http.HttpOperation;

public class TouchImageView extends RelativeLayout {
	private static final String TAG = TouchImageView.class.getSimpleName();
	private TouchView mTouchView;
	private Bitmap mBitmap;
	private ProgressBar mProgressBar;
	
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TouchImageView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mTouchView = new TouchView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mTouchView, lp);
		
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar = new ProgressBar(context);
		addView(mProgressBar, lp1);
		
		// Clicks on the inner view are raised again as clicks of this container, so listeners set
		// on the container fire.
		mTouchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performClick();
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The container's own size, e.g. l=0 and r=480 give w=480, is handed to the inner view
		// after every layout pass.
		int w = r-l;
		int h = b-t;
		Logger.d(TAG, "W: " + w + " H: " + h);
		mTouchView.setScreenHeight(h);
		mTouchView.setScreenWidth(w);
	}
	
	// 依靠异步任务获取网络图片
	public void setImageUrl(String url){
		// Each call starts a new task, and mBitmap is replaced only by a non-null result.
		new ImageDownload(url).execute();
	}
	
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	class ImageDownload extends AsyncTask<String, Integer, Bitmap>{
		private String url;
		public ImageDownload(String url){
			this.url = url;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressBar.setProgress(values[0]);
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return HttpOperation.doGetBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The spinner is hidden on both success and failure. On a null download, mBitmap keeps
			// its previous value.
			mProgressBar.setVisibility(View.GONE);
			if(result != null){
				mBitmap = result;
				mTouchView.setImageBitmap(result);
			}else{
				MyToast.show(getContext(), "图片加载失败!");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the container goes to the inner view, and its return value decides
		// whether the gesture is consumed.
		return mTouchView != null ? mTouchView.onTouchEvent(event) : super.onTouchEvent(event);
	}
	
	public interface OnTrueClickListener{
		void onClick(View view);
	}
}
