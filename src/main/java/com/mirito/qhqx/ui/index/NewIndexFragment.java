/*
 * Shows a list of weather indices under a banner, loaded from the service in the background. Each
 * load, started on first view creation and on every refresh, empties the list, shows the banner's
 * refresh state, fetches the data off the main thread and then fills the adapter back on the main
 * thread. Rows show a colored bar, an icon, a title, an optional level badge and multi-line text.
 */
package com.mirito.qhqx.ui.index;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Index;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 指数
 *
 */

public class NewIndexFragment extends BannerFragment {
	
	public static final String TAG = NewIndexFragment.class.getSimpleName();
	
	private ListView mListView;
	private IndexAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new IndexAdapter(getActivity());
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		setBannerTitle("指数");
		View view =  inflater.inflate(R.layout.fragment_index, container, false);
		initView(view);
		// Loads run on the thread pool, so a refresh started while another load is running
		// proceeds in parallel with it.
		new GetIndexTaskRe().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return view;
	}
	
	@Override
	protected void doRefresh() {
		new GetIndexTaskRe().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void initView(View view){
		mListView = (ListView)view.findViewById(R.id.lv_index);
		// Replaces the adapter created in onCreate, so the list always uses the one bound here.
		mAdapter = new IndexAdapter(getContext());
		mListView.setAdapter(mAdapter);
	}
	
	class GetIndexTaskRe extends AsyncTask<Void, Void, Result<List<Index>>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared up front so stale rows vanish while the new load runs.
			mAdapter.clear();
			refreshStarted();
		}
		
		@Override
		protected Result<List<Index>> doInBackground(Void... params) {
			// Runs off the main thread; its result is delivered to onPostExecute on the main
			// thread.
			return ServiceCenter.getWeatherIndex();
		}
		@Override
		protected void onPostExecute(Result<List<Index>> listResult) {
			super.onPostExecute(listResult);
			refreshFinished();
			// A null result shows an error; a non-null result that is not OK leaves the list empty
			// with no message.
			if (listResult != null) {
				if(listResult.isResultOk()){ 
					List<Index> info = listResult.getInfo();
					// Emptied again here, so a load that overlapped this one leaves no rows behind.
					mAdapter.clear();
					mAdapter.addAll(info);
					mAdapter.notifyDataSetChanged();
				}
			}else{
				Utils.showError();
			}
		}
	}
	
	class IndexAdapter extends ArrayAdapter<Index>{

		public IndexAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field is set on each call, including the empty cases, or
			// a previous row's data would show through.
			ViewHolder vh = null;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_index, parent, false);
				vh = new ViewHolder();
				convertView.setTag(vh);
				
				vh.leftView = convertView.findViewById(R.id.left_view_item_index);
				vh.iv = (ImageView)convertView.findViewById(R.id.iv_item_index);
				vh.tvTitle = (TextView)convertView.findViewById(R.id.tv_title_item_index);
				vh.tvLevel = (TextView)convertView.findViewById(R.id.tv_level_item_index);
				vh.tvContent = (TextView)convertView.findViewById(R.id.tv_content_item_index);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			Index item = getItem(position);
			if (item != null) {
				// The color must be a string that Color.parseColor accepts, such as "#RRGGBB".
				// A missing or malformed one leaves the bar without a color.
				try {
					vh.leftView.setBackgroundColor(Color.parseColor(item.getColor()));
				} catch (RuntimeException e) {
					vh.leftView.setBackgroundColor(Color.TRANSPARENT);
				}
				// The image value is passed through ServiceCenter.getResource before the image
				// loader fetches it into the icon.
				ImageLoader.getInstance().displayImage(ServiceCenter.getResource(item.getImage()), vh.iv);
				String title = item.getName();
				if (title != null) {
					vh.tvTitle.setText(item.getName());
				}else{
					vh.tvTitle.setText("");
				}
				
				String level = item.getLevel();
				// A null or empty level hides the badge by clearing both its text and its
				// background.
				if (!TextUtils.isEmpty(level)) {
					vh.tvLevel.setText(item.getLevel());
					vh.tvLevel.setBackgroundResource(R.drawable.bg_round_corner_blue);
				}else{
					vh.tvLevel.setText("");
					vh.tvLevel.setBackgroundResource(0);
				}
				
				String content = item.getContent();
				if (content != null) {
					// Turns the two characters backslash and n into a real line break; for example
					// a\nb is shown as a on one line and b on the next.
					if (content.contains("\\n")) {
						content = content.replace("\\n", "\n");
					}
					vh.tvContent.setText(content);
				}else{
					vh.tvContent.setText("");
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			View leftView;
			ImageView iv;
			TextView tvTitle,tvLevel,tvContent;
		}
	}
}
