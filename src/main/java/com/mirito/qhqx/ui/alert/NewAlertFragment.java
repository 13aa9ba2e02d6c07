/*
 * Lists weather alerts page by page in a pull-to-refresh list and opens AlertDetailActivity with
 * the tapped alert. mPage holds the last requested page number and is shared by the refresh
 * listeners, doRefresh and GetAlertTaskNew. Pulling down or doRefresh resets it to 1, pulling up
 * raises it, and a failed later page lowers it again. Each task clears the adapter before
 * requesting page 1 and appends its results for any page, so the list grows as the user pulls up.
 */
package com.mirito.qhqx.ui.alert;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Alert;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewAlertFragment extends BannerFragment {
	public static final String TAG = NewAlertFragment.class.getSimpleName();
	
	private AlertAdapterNew mAdapter;
	private PullToRefreshListView mListView;
	
	private int mPage = 1;
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setBannerTitle("气象预警");
		View view = inflater.inflate(R.layout.fragment_alert, container, false);
		initView(view);
		// The first page is requested as soon as the view exists, while mPage is still 1.
		new GetAlertTaskNew(mPage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return view;
	}
	
	private void initView(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_alert);
		// BOTH enables pulling from the top to reload from page 1 and from the bottom to load the
		// next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				new GetAlertTaskNew(mPage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
	
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the request, so after page 1 this asks for page 2.
				// It is lowered again if that request fails.
				new GetAlertTaskNew(++mPage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Alert alert = (Alert) parent.getItemAtPosition(position);
				Intent intent = new Intent(getContext(), AlertDetailActivity.class);
				// The alert goes to the detail screen as a serializable extra under "alert", the
				// key AlertDetailActivity reads.
				intent.putExtra("alert", alert);
				startActivity(intent);
			}
		});
		mAdapter = new AlertAdapterNew(getContext());
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void doRefresh() {
		mPage = 1;
		new GetAlertTaskNew(mPage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class AlertAdapterNew extends ArrayAdapter<Alert> {
		
		public AlertAdapterNew(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout instead of using
			// ArrayAdapter's default view.
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a row's views are looked up once when it is inflated and cached
			// in a ViewHolder on its tag, so reuse skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_alert, parent, false);
				vh = new ViewHolder();
				convertView.setTag(vh);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_item_alert);
				vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title_item_alert);
				vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content_item_alert);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			Alert alert = getItem(position);
			if (alert != null) {
				ImageLoader.getInstance().displayImage(ServiceCenter.getResource(alert.getImageurl()), vh.iv);
				vh.tvTitle.setText(alert.getTitle());
				vh.tvContent.setText(alert.getIssue_content());
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView iv;
			TextView tvTitle;
			TextView tvContent;
		}
		
	}
	
	private class GetAlertTaskNew extends AsyncTask<Void, Void, Result<List<Alert>>> {
		/**
		 * The page is fixed when the task is built, so later changes to mPage do not change what
		 * this task fetches.
		 */
		int page;

		public GetAlertTaskNew(int page) {
			this.page = page;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshStarted();
			// Only a page-1 request clears the list; later pages keep the earlier rows and are
			// appended in onPostExecute.
			if (page == 1) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected Result<List<Alert>> doInBackground(Void... params) {
			return ServiceCenter.getWeatherAlert(page);
		}
		
		@Override
		protected void onPostExecute(Result<List<Alert>> listResult) {
			super.onPostExecute(listResult);
			refreshFinished();
			// The pull indicator is stopped whether the request succeeded or not.
			mListView.onRefreshComplete();
			// A failed page is asked for again on the next pull-up.
			if ((listResult == null || !listResult.isResultOk()) && page > 1) {
				// Example: a pull-up from page 2 starts a task for page 3; if it fails, mPage goes
				// back to 2 and the next pull-up asks for page 3 again.
				mPage = page - 1;
			}
			if(listResult != null){
				if(listResult.isResultOk()){
					List<Alert> list = listResult.getInfo() ;
					if (list != null) {
						mAdapter.addAll(list);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					MyToast.show(listResult.getMessage());
				}
			}else{
				// A null result means the request itself failed, and the network error is shown.
				Utils.showError();
			}
		}
		
	}
		
}
