/*
 * Lets the user pick or take a photo, add optional text and a location line, and upload them as a
 * post. The picture path comes from the launching intent's extra or from a camera or album result,
 * and each source decodes a scaled preview and sets mImageFile, which is what gets uploaded.
 * Tapping share gathers the text, the address if shown, and weather and temperature from the home
 * location fragment, then runs PostThreadTask off the main thread. The camera's target file is
 * kept in instance state so its result can still be found if the activity is recreated.
 */
package com.mirito.qhqx.ui.thread;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.framework.Config;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BaseActivity;
import com.mirito.qhqx.ui.home.NewHomeFragment;
import com.mirito.qhqx.ui.home.NewHomeItemFragment;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.view.LoadProcessDialog;

import java.io.File;
import java.util.UUID;

public class PublishActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private ImageView mIvPic;
	private EditText mEtContent;
	private TextView mTvAddr;
	
	/**
	 * Path passed in by the launching intent; may be null, in which case no preview is shown until
	 * the user picks a picture.
	 */
	private String mImagePath;
	/**
	 * File the camera app is told to write into; it is read back only when request 5001 returns
	 * RESULT_OK.
	 */
	private File mCameraTempFile;
	/**
	 * The picture that will be uploaded; the last successful pick or capture replaces any earlier
	 * one.
	 */
	private File mImageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		if (savedInstanceState != null) {
			// Restored before anything else so a camera result arriving after recreation still
			// knows where the photo was written.
			mCameraTempFile = (File) savedInstanceState.getSerializable("camera_file");
		}

		// initData must run before setupView, which reads mImagePath, and initView must run before
		// setupView, which needs mIvPic.
		initData();
		hideTitle();
		initView();
		setupView(mImagePath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; the photo's file must come back with its result.
		outState.putSerializable("camera_file", mCameraTempFile);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mImagePath = intent.getStringExtra("pulish_image_path");
		}
	}

	private void initView() {
		mIvPic = (ImageView) findViewById(R.id.iv_photo_publish);
		mEtContent = (EditText) findViewById(R.id.et_content_publish);
		mTvAddr = (TextView) findViewById(R.id.tv_addr_publish);
		try {
			// Any null along this chain of lookups throws, and the empty catch then leaves the
			// address view with its layout text.
			mTvAddr.setText(NewHomeFragment.getInstance().getLocFragment().getStation().getStationName());
		} catch (Exception e) {}

		CheckBox cbAddr = (CheckBox) findViewById(R.id.cb_addr_publish);
		cbAddr.setOnCheckedChangeListener(this);
		CheckBox cbContent = (CheckBox) findViewById(R.id.cb_text_publish);
		cbContent.setOnCheckedChangeListener(this);

		Button btnPhoto = (Button) findViewById(R.id.btn_photo_publish);
		btnPhoto.setOnClickListener(this);
		Button btnShare = (Button) findViewById(R.id.btn_share_publish);
		btnShare.setOnClickListener(this);
		Button btnClose = (Button) findViewById(R.id.btn_close_publish);
		btnClose.setOnClickListener(this);
		Button btnMore = (Button) findViewById(R.id.btn_more_publish);
		btnMore.setOnClickListener(this);
	}

	/**
	 * Two-pass decode: the first pass with inJustDecodeBounds reads only the dimensions, so
	 * Utils.computeSampleSize can choose a shrink factor against a budget of 128*128*16 = 262,144
	 * pixels before the real decode. BitmapFactory rounds the factor down to a power of two, so a
	 * factor of 4 decodes a 4000x3000 photo as 1000x750.
	 */
	private void setupView(String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			opts.inSampleSize = Utils.computeSampleSize(opts, -1,
					128 * 128 * 16);
			opts.inJustDecodeBounds = false;
			Bitmap bmpImage = BitmapFactory.decodeFile(imagePath, opts);
			if (bmpImage != null) {
				mIvPic.setImageBitmap(bmpImage);
			}

			// The File is set even if decoding failed, so the upload check in postThread relies on
			// the file's length rather than on the preview.
			mImageFile = new File(imagePath);
			Logger.i("leo", "fileSize:" + mImageFile.length());
			Logger.d("leo", "File Path:" + imagePath);
		}
	}

	private void showPhotoSourceDialog() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("上传图片")
				.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index in the items array: 0 is camera, 1 is album.
						switch (which) {
						case 0:
							getPhotoFromCamera();
							break;
						case 1:
							getPhotoFromAlbum();
							break;
						default:
							break;
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void getPhotoFromAlbum() {
		// Below API 19 the picker returns a media URI queried directly (request 5002); from 19 on,
		// the document URI is resolved through its document id (request 5003).
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 5002);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 5003);
		}
	}

	private void getPhotoFromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String path = Config.getCacheRootFolder() + "upload/";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

			// A random name gives each capture its own file, so an earlier photo is never
			// overwritten.
			String filename = UUID.randomUUID().toString() + ".jpg";
			mCameraTempFile = new File(path + filename);
			Uri fileUri = Uri.fromFile(mCameraTempFile);
			// With EXTRA_OUTPUT the full-size image is written to this file and the returned
			// intent may carry no data, which is why the 5001 result reads mCameraTempFile.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 5001);
		} catch (Exception e) {
			Logger.e("leo", e.getMessage(), e);
		}
	}
	
	private void postThread() {
		String uuid;
		// The text is read even when its check box has hidden the field; only the address depends
		// on visibility.
		String content = mEtContent.getText().toString().trim();
		String addr = "";
		if (mTvAddr.getVisibility() == View.VISIBLE) {
			addr = mTvAddr.getText().toString();
		}
		String weather = "";
		String temperature = "";
		NewHomeItemFragment locFragment = NewHomeFragment.getInstance().getLocFragment();
		if (locFragment != null) {
			weather = locFragment.getTodayWeather();
			// The degree sign is appended here, so the server receives temperature as display
			// text.
			temperature = locFragment.getRealState().getTemperature() + "℃";
			Logger.e("leo", "addr:" + addr);
			Logger.e("leo", "weather:" + weather);
			Logger.e("leo", "temperature:" + temperature);
		}
		
		// Uploading needs a picture with some bytes; a zero-length file, such as a camera file
		// never written, is refused with a toast.
		if (mImageFile != null && mImageFile.length() > 0) {
			uuid = CacheCenter.getUser().getUuid();
			new PostThreadTask(uuid, content, mImageFile, addr, weather, temperature).execute();
		} else {
			MyToast.show("请添加图片");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close_publish:
			finish();
			break;
		case R.id.btn_photo_publish:
			showPhotoSourceDialog();
			break;
		case R.id.btn_share_publish:
			postThread();
			break;
		case R.id.btn_more_publish:
			MyToast.show("敬请期待");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_addr_publish:
			// Hiding the address also removes it from the post, since postThread reads it only
			// when visible.
			if (isChecked) {
				mTvAddr.setVisibility(View.VISIBLE);
			} else {
				mTvAddr.setVisibility(View.GONE);
			}
			break;
		case R.id.cb_text_publish:
			if (isChecked) {
				mEtContent.setVisibility(View.VISIBLE);
			} else {
				mEtContent.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		// Stays empty on cancel or on any failed lookup, in which case the current picture is
		// kept.
		String imagePath = "";
		if (data != null) {
			uri = data.getData();
		}

		switch (requestCode) {
		case 5002:
			if (uri != null) {
				try {
					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor actualImageCursor = managedQuery(uri, proj, null,
							null, null);
					int actual_image_column_index = actualImageCursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualImageCursor.moveToFirst();
					imagePath = actualImageCursor
							.getString(actual_image_column_index);
				} catch (Exception e) {
					Logger.e("leo", e.getMessage(), e);
				}
			}
			break;
		case 5003:
			if (uri != null) {
				try {
					String wholeID = DocumentsContract.getDocumentId(uri);
					// Document ids here have the form type:number, such as image:42; the part
					// after the colon is the MediaStore row id. An id without a colon throws, is
					// caught and logged, and leaves imagePath empty.
					String id = wholeID.split(":")[1];
					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[] { id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);
					if (cursor.moveToFirst()) {
						imagePath = cursor.getString(columnIndex);
					}
					cursor.close();
				} catch (Exception e) {
					Logger.e("leo", e.getMessage(), e);
				}
			}
			break;

		case 5001:
			// Only a confirmed capture is used; a cancelled camera may leave an empty file behind.
			if (RESULT_OK == resultCode) {
				Logger.d("leo", "camera ok");
				imagePath = mCameraTempFile.getAbsolutePath();
			}
			break;

		default:
			break;
		}

		// Same scaled decode as setupView, applied to whichever source produced a path.
		if (!TextUtils.isEmpty(imagePath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opts);
			opts.inSampleSize = Utils.computeSampleSize(opts, -1,
					128 * 128 * 16);
			opts.inJustDecodeBounds = false;
			Bitmap bmpImage = BitmapFactory.decodeFile(imagePath, opts);
			if (bmpImage != null) {
				mIvPic.setImageBitmap(bmpImage);
			}

			mImageFile = new File(imagePath);
			Logger.i("leo", "fileSize:" + mImageFile.length());
			Logger.d("leo", "File Path:" + imagePath);
		}
	}

	class PostThreadTask extends AsyncTask<Void, Void, Result<Void>> {

		/**
		 * Values are copied in at construction so the background thread never reads the activity's
		 * views.
		 */
		String uuid;
		String content;
		File imageFile;
		String addr;
		String weather;
		String temperature;
		LoadProcessDialog dialog;

		public PostThreadTask(String uuid, String content, File imageFile, String addr, String weather, String temperature) {
			this.uuid = uuid;
			this.content = content;
			this.imageFile = imageFile;
			this.addr = addr;
			this.weather = weather;
			this.temperature = temperature;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread here and dismissed in onPostExecute, blocking
			// further input while the upload runs.
			dialog = new LoadProcessDialog(PublishActivity.this);
			dialog.show();
		}

		@Override
		protected Result<Void> doInBackground(Void... params) {
			// Runs on a worker thread; a null return is treated below as a failed request.
			return ServiceCenter.postThread(uuid, content, imageFile, addr, weather, temperature);
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Any non-null result counts as done: its message is shown whatever it says, RESULT_OK
			// goes back with the original intent, and the screen closes.
			if (result != null) {
				MyToast.show(result.getMessage());
				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				// On null the screen stays open with its inputs, so the user can tap share again.
				Utils.showError();
			}
		}
	}
}
