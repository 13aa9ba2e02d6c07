/*
 * Shows a Sina Weibo timeline in a pull-to-refresh list, or a login prompt when SessionStore holds
 * no access. After the activity is created, and again on each resume, the session is checked. With
 * access and no list yet, GetDataTask fetches statuses on a background thread into the shared
 * statusList field. onLoadFinished then hands that list to the adapter and reveals the list. Taps
 * open the detail screen, and long presses open an operation menu that either forwards the status
 * to the write screen or toggles its favorite state on a plain thread under a progress dialog. The
 * header buttons either notify the hosting activity through OnChildCallbackListener or open the
 * write screen.
 */
package com.mirito.qhqx.ui.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.view.MyToast;
import com.ixnelio.framework.view.PullToRefreshListView;
import com.mirito.qhqx.R;
import com.mirito.qhqx.adapter.TimelineListAdapter;
import com.mirito.qhqx.ui.OnChildCallbackListener;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.bean.SessionStore;
import com.weibo.net.bean.Status;

import java.util.List;

/**
 * 微博碎片
 * 
 */
public class WeiboFragment extends Fragment {
	public static final String TAG = WeiboFragment.class.getSimpleName();

	/**
	 * Created in onCreate and shared by openDialog and closeDialog, so neither may be called
	 * before onCreate.
	 */
	private ProgressDialog mProgressDialog = null;

	private RelativeLayout loginLayout;
	private ImageButton login;
	private PullToRefreshListView lv;
	private View pb;

	private TimelineListAdapter adapter = null;
	/**
	 * Stays null until the first successful load; authorization and onResume treat null as "not
	 * loaded yet" and start a fetch. GetDataTask writes it from its background thread, and
	 * onLoadFinished and the item listeners read it.
	 */
	private List<Status> statusList = null;

	/**
	 * Stays null when the host activity does not implement the interface; the menu button then
	 * does nothing.
	 */
	private OnChildCallbackListener mMenuListener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is swallowed here, leaving the listener null rather than failing the
		// attach.
		try {
			mMenuListener = (OnChildCallbackListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built in onCreate, before any view exists, and is attached to the list
		// each time onCreateView runs.
		adapter = new TimelineListAdapter(getActivity());
		mProgressDialog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weibo_fragment, container, false);

		ImageButton ibMenu = (ImageButton) view.findViewById(R.id.header_menu_ibtn);
		ImageButton ibWrite = (ImageButton) view.findViewById(R.id.header_write_ibtn);
		loginLayout = (RelativeLayout) view.findViewById(R.id.need_login_layout);
		login = (ImageButton) view.findViewById(R.id.weibo_login);
		lv = (PullToRefreshListView) view.findViewById(R.id.weibo_tl_listview);
		adapter.setListView(lv);
		// The list stays hidden until onLoadFinished or onResume shows it.
		lv.setVisibility(View.INVISIBLE);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(onItemLongClick);
		lv.setOnItemClickListener(onItemClick);
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Each pull starts a fresh task, which replaces statusList and ends the refresh
				// state in onLoadFinished.
				new GetDataTask().execute();
			}
		});
		pb = view.findViewById(R.id.weibo_tl_pb);

		ibMenu.setOnClickListener(onButtonClick);
		ibWrite.setOnClickListener(onButtonClick);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreate so that getActivity is available for the session check
		// and the login intent.
		authorization();
	}

	public void authorization() {
		if (SessionStore.hasAccess(getActivity())) {
			if (statusList == null) {
				new GetDataTask().execute();
			} else {
				// Already loaded, so the cached list is shown again without a network call.
				onLoadFinished();
			}
		} else {
			Intent intent = new Intent(getActivity(), WeiboLoginActivity.class);
			startActivity(intent);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs after returning from WeiboLoginActivity, so a session saved there
		// starts the first load here.
		if (SessionStore.hasAccess(getActivity())) {
			if (statusList == null) {
				new GetDataTask().execute();
			}
			loginLayout.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
		} else {
			// The spinner is hidden so that only the login prompt shows.
			pb.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WeiboLoginActivity.class);
					startActivity(intent);
				}
			});
			lv.setVisibility(View.GONE);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<com.weibo.net.bean.Status>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<com.weibo.net.bean.Status> doInBackground(Void... params) {
			try {
				Weibo weibo = Weibo.getInstance();
				// The result is stored in the field directly; onPostExecute reads the field, not
				// its own parameter.
				statusList = weibo.getTimelineBatch("2049013040");
				return statusList;
			} catch (WeiboException e) {
				Logger.e(TAG, e.getMessage(), e);
			}
			// On failure this returns whatever statusList already held: null on a first load, so
			// the failure toast appears, or the previous list on a refresh, so old data stays on
			// screen.
			return statusList;
		}

		@Override
		protected void onPostExecute(List<com.weibo.net.bean.Status> result) {
			onLoadFinished();
		}
	}

	/**
	 * Always clears the spinner and the pull-refresh state and shows the list; the adapter is
	 * updated only when there is data.
	 */
	private void onLoadFinished() {
		pb.setVisibility(View.GONE);
		lv.onRefreshComplete();
		lv.setVisibility(View.VISIBLE);
		if (statusList != null) {
			adapter.setStatusList(statusList);
			adapter.notifyDataSetChanged();
		} else {
			MyToast.show(getActivity(), "获取微博信息失败!");
		}
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_menu_ibtn:
				if (mMenuListener != null) {
					mMenuListener.onMenuButtonClick();
				}
				break;
			case R.id.header_write_ibtn:
				Intent intent = new Intent(getActivity(), WeiboWriteActivity.class);
				WeiboFragment.this.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击微博，显示微博详情
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger.d(TAG, "INDEX: " + position);
			// 此处position包括ListView的headView
			Status status = statusList.get(position - 1);

			Bundle bundle = new Bundle();
			// 到微博详情界面
			bundle.putSerializable("STATUS", status);
			Intent intent = new Intent(WeiboFragment.this.getActivity(), WeiboDetailActivity.class);
			intent.putExtras(bundle);
			WeiboFragment.this.startActivity(intent);
		}
	};

	/**
	 * 长按微博，显示操作列表（含收藏或取消收藏）
	 */
	AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int index, final long id) {
			Logger.d(TAG, "Retweet ID: " + id);
			// The same one-row offset applies here as in onItemClick.
			final Status tempStatus = statusList.get(index - 1);
			// The menu resource depends on the favorite state, and item 2 of either list toggles
			// that state.
			int operation = R.array.operation_list_nofavorite;
			if (!tempStatus.isFavorited()) {
				operation = R.array.operation_list_withfavorite;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(WeiboFragment.this.getActivity()).setItems(operation,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.d(TAG, "You Select " + which);
							switch (which) {
							// Item 0 passes the whole status, with OPERATION 1 and FLAG 1.
							case 0:
								Intent intent;
								intent = new Intent(WeiboFragment.this.getActivity(), WeiboWriteActivity.class);
								intent.putExtra("STATUS", tempStatus);
								intent.putExtra("OPERATION", 1);
								intent.putExtra("FLAG", 1);
								WeiboFragment.this.startActivity(intent);
								break;
							case 1:
								intent = new Intent(WeiboFragment.this.getActivity(), WeiboWriteActivity.class);
								// Item 1 passes only the status id, with OPERATION 3.
								intent.putExtra("STATUS_ID", tempStatus.getId());
								intent.putExtra("OPERATION", 3);
								WeiboFragment.this.startActivity(intent);
								break;
							case 2:
								// Toggling needs a session; without one, the login page opens
								// instead.
								if (SessionStore.hasAccess(WeiboFragment.this.getActivity())) {
									WeiboFragment.this.openDialog();
									final Weibo weibo = Weibo.getInstance();
									// The branch follows the state shown when the menu opened, not
									// any later change.
									final boolean isFavorited = tempStatus.isFavorited();
									// Kept for the answer, which may come after this page has left.
									final Activity activity = WeiboFragment.this.getActivity();

									// The network call runs on a plain thread, and its result is
									// posted back through runOnUiThread on the captured activity.
									new Thread() {
										public void run() {
											super.run();
											String msg = null;
											if (!isFavorited) {
												try {
													weibo.createFavorite2(tempStatus.getId());
													msg = "收藏成功!";
													// The local flag flips only when the request went through.
													tempStatus.setFavorited(true);
												} catch (Exception e) {
													Logger.e(TAG, e.getMessage(), e);
													msg = "收藏失败!";
												}
											} else {
												try {
													weibo.destroyFavorite2(tempStatus.getId());
													msg = "取消收藏成功!";
													tempStatus.setFavorited(false);
												} catch (Exception e) {
													Logger.e(TAG, e.getMessage(), e);
													msg = "取消收藏失败!";
												}
											}
											final String words = msg;
											activity.runOnUiThread(new Runnable() {
												public void run() {
													if (words != null) {
														MyToast.show(activity, words);
													}
													// Closes the dialog opened before the thread
													// started; this runs after both success and failure.
													WeiboFragment.this.closeDialog();
												}
											});
										};
									}.start();
								} else {
									WeiboFragment.this.toLoginPage();
								}
								break;
							// Item 5 matches item 0 except for FLAG 2; items 3 and 4 have no case
							// and do nothing.
							case 5:
								intent = new Intent(WeiboFragment.this.getActivity(), WeiboWriteActivity.class);
								intent.putExtra("STATUS", tempStatus);
								intent.putExtra("OPERATION", 1);
								intent.putExtra("FLAG", 2);
								WeiboFragment.this.startActivity(intent);
								break;
							}
						}

					});
			builder.show();
			// Returning true consumes the long press, so onItemClick does not also fire for it.
			return true;
		}
	};

	/**
	 * @see #openDialog(String, String)
	 */
	public void openDialog() {
		// With nulls, the title stays as it was and the message falls back to the loading string.
		openDialog(null, null);
	}

	/**
	 * 打开进度对话框
	 * 
	 * @param title
	 */
	public void openDialog(String title, String text) {
		if (title != null) {
			mProgressDialog.setTitle(title);
		}
		if (text != null) {
			mProgressDialog.setMessage(text);
		} else {
			mProgressDialog.setMessage(getString(R.string.message_loading));
		}
		// A second call while the dialog is showing only updates its title and message.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * 关闭进度对话框
	 */
	public void closeDialog() {
		// Any exception from cancel is swallowed, so closing never throws to the caller.
		try {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 跳转到用户未登录页面
	 */
	private void toLoginPage() {
		Intent intent = new Intent(getActivity(), WeiboLoginActivity.class);
		startActivity(intent);
	}

}
