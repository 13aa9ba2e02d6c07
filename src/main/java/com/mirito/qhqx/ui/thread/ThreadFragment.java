/*
 * Shows a paged list of threads with pull-to-refresh at both ends, and lets a signed-in user start
 * a post from a photo. The banner button checks the cached user: with one it offers camera or
 * album, and without one it opens LoginActivity. Each picker returns to onActivityResult under its
 * own request code, which resolves a file path and passes it to PublishActivity. GetThreadListTask
 * shares mPage and mAdapter with the refresh listeners: page 1 clears the adapter first, later
 * pages append, and a failed later page rolls mPage back. ThreadLikeTask marks one row liked in
 * place once the server accepts the like.
 */
package com.mirito.qhqx.ui.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnelio.framework.Config;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.ThreadInfo;
import com.mirito.qhqx.bean.UserInfo;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.LoginActivity;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class ThreadFragment extends BannerFragment {
	/**
	 * Request code for PublishActivity; onActivityResult has no case for it, so its result reaches
	 * the default case and, with path left empty, starts nothing.
	 */
	public static final int REQUEST_PUBLISH = 101;
	/**
	 * Set in getPhotoFromCamera and read back in onActivityResult under request code 5001.
	 */
	private File mPhotoFile;
	/**
	 * Last page requested: 1 after the first load or a pull-down, raised before each pull-up, and
	 * lowered again if that page fails.
	 */
	private int mPage;
	private PullToRefreshListView mListView;
	/**
	 * Holds the rows of every loaded page; GetThreadListTask clears it for page 1 and appends to
	 * it for any other page.
	 */
	private ListViewAdapter mAdapter;

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_thread, container, false);
		// Restores the camera target so a photo taken while the fragment was recreated can still
		// be found.
		if (savedInstanceState != null) {
			mPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
		}
		initView(view);
		setupView();
		// Page 1 makes the first load clear the adapter before filling it.
		mPage = 1;
		new GetThreadListTask(mPage).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this page; the photo's file must come back with its result.
		outState.putSerializable("photo_file", mPhotoFile);
	}

	private void initView(View view) {
		// The banner's refresh button becomes the entry point for posting: it gets the write icon
		// and opens the photo chooser instead of refreshing.
		getRefreshButton().setImageResource(R.drawable.report_write);
		getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs a signed-in user; with no cached user the click opens
				// LoginActivity and no chooser is shown.
				UserInfo userInfo = CacheCenter.getUser();
				if (userInfo != null) {
					showPhotoSourceDialog();
				} else {
					startActivity(new Intent(getContext(), LoginActivity.class));
				}
			}
		});

		mListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_thread_list);
		mAdapter = new ListViewAdapter(getContext());
		mListView.setAdapter(mAdapter);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reset to 1 so the task clears the adapter before the fresh first page is added.
				mPage = 1;
				new GetThreadListTask(mPage).execute((Void[]) null);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pre-increment, so the task asks for the next page: with mPage at 2 it fetches
				// page 3 and appends it.
				new GetThreadListTask(++mPage).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
			}
		});
	}

	private void setupView() {
		setBannerTitle("应急");
	}

	private void showPhotoSourceDialog() {
		new AlertDialog.Builder(getContext(),
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("上传图片")
				.setItems(new String[] { "拍照", "相册" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 leads to getPhotoFromCamera and 1 to getPhotoFromAlbum;
								// any other index does nothing.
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

	private void getPhotoFromCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 打开系统相机的Action

			// Photos go to an upload folder under the framework's cache root, which is created on
			// first use.
			String photoPath = Config.getCacheRootFolder() + "upload/";
			File photoFile = new File(photoPath);
			if (!photoFile.exists()) {
				photoFile.mkdirs();
			}

			// A random UUID name keeps each capture from overwriting an earlier one.
			String photoName = UUID.randomUUID().toString() + ".jpg";
			mPhotoFile = new File(photoPath + photoName);
			// The camera writes the full image to this file, so the result intent does not need to
			// carry it.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			startActivityForResult(intent, 5001);
		} catch (Exception e) {
			// Any failure here, such as no activity able to take a picture, is logged and the user
			// is asked to try again.
			Logger.e("leo", e.getMessage(), e);
			MyToast.show("请重新拍照");
		}
	}

	private void getPhotoFromAlbum() {
		// Below API 19 the album opens with ACTION_GET_CONTENT under request 5002, and its uri is
		// resolved through the DATA column. From 19 on, ACTION_OPEN_DOCUMENT under 5003 returns a
		// document uri whose id must be looked up in MediaStore.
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

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// path stays empty unless a case below resolves it, and an empty path skips the publish
		// step at the end.
		Uri uri = null;
		String path = "";

		// data can be null, for example when the picker is cancelled, and then uri stays null.
		if (data != null) {
			uri = data.getData();
		}

		switch (requestCode) {
		case 5001:
			if (Activity.RESULT_OK == resultCode) {
				// The camera writes to the file passed as EXTRA_OUTPUT, so the path comes from
				// mPhotoFile rather than from the returned intent.
				path = mPhotoFile.getAbsolutePath();
				Logger.d("leo", "imagePath:" + path);
			} else {
				// A cancelled or failed capture returns early, so PublishActivity is not started.
				MyToast.show("请重新拍照");
				return;
			}
			break;
		case 5002:
			// Takes the DATA column of the first row as the file path; any failure is logged and
			// leaves path empty.
			if (uri != null) {
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = getActivity().managedQuery(uri,
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					path = actualimagecursor
							.getString(actual_image_column_index);
				} catch (Exception e) {
					Logger.e("leo", e.getMessage(), e);
				}
			}
			break;
		case 5003:
			try {
				if (uri != null) {
					// document id has the form "type:id"
					String wholeID = DocumentsContract.getDocumentId(uri);
					// Keeps the part after the colon, so "image:42" gives "42", and matches it
					// against _ID in external images.
					String id = wholeID.split(":")[1];
					String[] column = { MediaStore.Images.Media.DATA };
					String sel = MediaStore.Images.Media._ID + "=?";
					Cursor cursor = getContext()
							.getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									column, sel, new String[] { id }, null);
					int columnIndex = cursor.getColumnIndex(column[0]);
					// An empty cursor leaves path empty, so nothing is published.
					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			} catch (Exception e) {
				Logger.e("leo", e.getMessage(), e);
			}
			break;
		default:
			break;
		}

		// Only a resolved path reaches PublishActivity; a cancelled pick or a failed lookup ends
		// here without a message.
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(getContext(), PublishActivity.class);
			intent.putExtra("pulish_image_path", path);
			startActivityForResult(intent, REQUEST_PUBLISH);
		}

	}

	/**
	 * Passes no layout resource to the super constructor; getView inflates its own row layout and
	 * caches the row's views in a ViewHolder.
	 */
	private class ListViewAdapter extends ArrayAdapter<ThreadInfo> {
		public ListViewAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			// A new row is inflated and its views looked up once, while a recycled row reuses the
			// holder in its tag. Because of this reuse, fields such as the address and the like
			// count are set on both branches below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_lv_thread_list, parent, false);
				vh = new ViewHolder();
				vh.ivMain = (ImageView) convertView
						.findViewById(R.id.iv_main_item_lv_discover);
				vh.ivHead = (ImageView) convertView
						.findViewById(R.id.iv_head_item_lv_discover);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.tv_name_item_lv_discover);
				vh.tvAddr = (TextView) convertView
						.findViewById(R.id.tv_addr_item_lv_discover);
				vh.ivShare = (ImageView) convertView
						.findViewById(R.id.iv_share_item_lv_discover);
				vh.ivLike = (ImageView) convertView
						.findViewById(R.id.iv_like_item_lv_discover);
				vh.tvLikeCount = (TextView) convertView
						.findViewById(R.id.tv_like_count_item_lv_discover);
				vh.tvCreateTime = (TextView) convertView
						.findViewById(R.id.tv_thread_create_time_item_lv_discover);
				vh.tvWeather = (TextView) convertView
						.findViewById(R.id.tv_weather_item_lv_discover);
				vh.tvAbstract = (TextView) convertView
						.findViewById(R.id.tv_abstract_item_lv_discover);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final ThreadInfo item = getItem(position);

			if (item != null) {
				// scale the main image to screen width, keeping its aspect ratio
				if (!TextUtils.isEmpty(item.getImagewidth())
						&& !TextUtils.isEmpty(item.getImageheight())) {
					int screenWidth = MyApplication.getDisplayMetrics().widthPixels;
					// Height is screen width / image width * image height; a 1080-pixel screen and
					// an 800x600 image give 1080 / 800 * 600 = 810 pixels.
					int mainHeight = (int) (screenWidth
							/ Float.valueOf(item.getImagewidth()) * Float
							.valueOf(item.getImageheight()));
					vh.ivMain.getLayoutParams().height = mainHeight;
				}
				ImageLoader.getInstance().displayImage(
						ServiceCenter.getResource(item.getImage()), vh.ivMain);
				ImageLoader.getInstance().displayImage(
						ServiceCenter.getResource(item.getUserphoto()),
						vh.ivHead);
				setText(item.getUsername(), vh.tvName);
				if (!TextUtils.isEmpty(item.getLocation())) {
					Drawable dLocation = getResources().getDrawable(
							R.drawable.ic_real_state_loc);
					// setCompoundDrawables draws only a drawable whose bounds are set; here they
					// are 8x11 dp converted to pixels.
					dLocation.setBounds(0, 0, Utils.dip2px(8),
							Utils.dip2px(11));
					setText(item.getLocation(), vh.tvAddr);
					vh.tvAddr.setCompoundDrawables(dLocation, null, null, null);
				} else {
					vh.tvAddr.setText("");
					vh.tvAddr.setCompoundDrawables(null, null, null, null);
				}
				// ":00" is appended to the creation time before Utils.getShortTime formats it.
				setText(Utils.getShortTime(item.getCreatetime() + ":00"),
						vh.tvCreateTime);
				setText(item.getWeather() + " " + item.getDegree(),
						vh.tvWeather);
				setText(item.getThreadAbstract(), vh.tvAbstract);
				// A final copy lets the share listener read this row's text views when it is
				// clicked.
				final ViewHolder holder = vh;
				vh.ivShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_share_subject));
						// Shares the row's text as it shows: abstract, address, weather.
						intent.putExtra(Intent.EXTRA_TEXT, holder.tvAbstract.getText() + " "
								+ holder.tvAddr.getText() + " " + holder.tvWeather.getText());
						startActivity(Intent.createChooser(intent, getString(R.string.text_share_subject)));
					}
				});
				// Only an iszan of "0" gets a click listener; "1" removes it, so a liked row
				// cannot be liked twice.
				if ("0".equals(item.getIszan())) {
					vh.ivLike.setImageResource(R.drawable.ic_like);
					vh.tvLikeCount.setTextColor(getResources().getColor(R.color.grey));
					vh.ivLike.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserInfo userInfo = CacheCenter.getUser();
							if (userInfo != null) {
								// The position and thread id let onPostExecute find this item
								// again and update it.
								new ThreadLikeTask(position, item.getId(),
										userInfo.getUuid())
										.execute((Void[]) null);
							} else {
								startActivity(new Intent(getContext(),
										LoginActivity.class));
							}
						}
					});
				}
				if ("1".equals(item.getIszan())) {
					vh.ivLike.setImageResource(R.drawable.ic_liked);
					vh.tvLikeCount.setTextColor(getResources().getColor(R.color.blue));
					vh.ivLike.setOnClickListener(null);
				}
				String likeCount = item.getZancount();
				// A count of zero or less shows as blank rather than as "0".
				if (!TextUtils.isEmpty(likeCount)
						&& Integer.valueOf(likeCount) > 0) {
					vh.tvLikeCount.setText(likeCount);
				} else {
					vh.tvLikeCount.setText("");
				}
			}

			return convertView;
		}

		/**
		 * Writes blank text for null or empty values so a recycled view does not keep the previous
		 * row's text.
		 */
		private void setText(String text, TextView textView) {
			if (!TextUtils.isEmpty(text)) {
				textView.setText(text);
			} else {
				textView.setText("");
			}
		}

		/**
		 * The looked-up views of one row, stored as the row's tag.
		 */
		class ViewHolder {
			ImageView ivMain;
			ImageView ivHead;
			TextView tvName;
			TextView tvAddr;
			ImageView ivShare;
			ImageView ivLike;
			TextView tvLikeCount;
			TextView tvCreateTime;
			TextView tvWeather;
			TextView tvAbstract;
		}
	}

	/**
	 * The page is fixed when the task is built, so later changes to mPage do not affect a task
	 * that is already running.
	 */
	private class GetThreadListTask extends
			AsyncTask<Void, Void, Result<List<ThreadInfo>>> {
		int page;

		public GetThreadListTask(int page) {
			this.page = page;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the main thread, so the list is emptied before the reloaded first page
			// arrives.
			if (this.page == 1) {
				mAdapter.clear();
			}
		}

		@Override
		protected Result<List<ThreadInfo>> doInBackground(Void... params) {
			UserInfo user = CacheCenter.getUser();
			String uuid = "";
			if (user != null) {
				uuid = user.getUuid();
			}
			return ServiceCenter.getThreadList(page, uuid);
		}

		@Override
		protected void onPostExecute(Result<List<ThreadInfo>> result) {
			super.onPostExecute(result);
			mListView.onRefreshComplete();
			// The page == mPage check keeps a stale task from undoing a newer request; if page 3
			// fails after a pull-down has reset mPage to 1, mPage stays at 1.
			if ((result == null || result.getInfo() == null) && page > 1 && page == mPage) {
				// A failed pull-up asks for the same page next time.
				mPage--;
			}
			if (result != null) {
				List<ThreadInfo> datas = result.getInfo();
				if (datas != null) {
					mAdapter.addAll(datas);
					mAdapter.notifyDataSetChanged();
				} else {
					// A result without data shows the server's message, and a null result shows
					// the generic error.
					MyToast.show(result.getMessage());
				}
			} else {
				Utils.showError();
			}
		}

	}

	/**
	 * Sends one like for a thread and, on success, updates the bound item without reloading the
	 * list.
	 */
	private class ThreadLikeTask extends AsyncTask<Void, Void, Result<Void>> {

		private int position;
		private String uuid;
		private int threadId;

		public ThreadLikeTask(int position, int threadId, String uuid) {
			this.position = position;
			this.uuid = uuid;
			this.threadId = threadId;
		}

		@Override
		protected Result<Void> doInBackground(Void... params) {
			return ServiceCenter.threadLike(uuid, String.valueOf(threadId));
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			super.onPostExecute(result);
			if (result != null) {
				// The bounds check covers a list that has shrunk, for example after a pull-down
				// cleared it, before the task returns.
				ThreadInfo item = position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
				// The position was captured when the row was bound; a reload since may have moved
				// the thread, and then the reloaded row is left as the server gave it.
				if (result.isResultOk() && item != null && item.getId() == threadId) {
					// Bumps the cached count and flag locally so the row turns liked without
					// reloading the list, e.g. "5" becomes "6", and an empty count "1".
					item.setZancount(String.valueOf((TextUtils.isEmpty(item.getZancount()) ? 0
							: Integer.valueOf(item.getZancount())) + 1));
					item.setIszan("1");
					mAdapter.notifyDataSetChanged();
				}
				// The server's message is shown whether or not the like succeeded.
				MyToast.show(result.getMessage());
			} else {
				Utils.showError();
			}
		}

	}
}
