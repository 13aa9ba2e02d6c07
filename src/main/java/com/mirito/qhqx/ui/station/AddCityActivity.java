/*
 * Lets the user search stations by name and pick one to add as a custom city. Each edit of the
 * search box cancels the search task still running and starts a new one, and that task's result
 * replaces the list contents on the UI thread. Picking a row checks the cached custom city list by
 * station name. A new station is appended to that cache and returned to the caller as the
 * "add_city" extra with RESULT_OK, and the screen closes; a duplicate only shows a toast.
 */
package com.mirito.qhqx.ui.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BaseActivity;
import com.mirito.qhqx.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddCityActivity extends BaseActivity {
	
	/**
	 * The most recent search, kept so that the next keystroke can cancel it before starting
	 * another.
	 */
	private GetCitySearchTask mSearchTask;
	private SearchCityAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_city);
		setTitle("添加城市");
		initView();
	}
	
	private void initView(){
		EditText etSearch = (EditText) findViewById(R.id.et_search_city);
		// 监听editText输入内容的变化
		etSearch.addTextChangedListener(new TextWatcher() { 
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) { 
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { 
            }
            @Override
            public void afterTextChanged(Editable s) { 
            	// Empty or whitespace-only input starts no search and leaves the previous results
            	// on screen; for example, "  xi " searches for "xi".
            	String searchContent = s.toString().trim();
            	if (!TextUtils.isEmpty(searchContent)) {
            		if (mSearchTask != null) {
            			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an
            			// earlier query that is still running cannot overwrite the results of the
            			// latest one.
            			mSearchTask.cancel(true);
            		}
            		mSearchTask = new GetCitySearchTask(searchContent);
    				mSearchTask.execute();
				}
            }
        }); 
		
		
		ListView lvSearchCity = (ListView) findViewById(R.id.lv_search_city);
		mAdapter = new SearchCityAdapter(this);
		lvSearchCity.setAdapter(mAdapter);
		lvSearchCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Station item = (Station) parent.getItemAtPosition(position);
				if (item != null) {
					List<Station> customCityList = CacheCenter.getCustomCityList();
					// With no cache yet, the check starts from an empty list, so it passes and the
					// picked station becomes the first cached entry.
					if (customCityList == null) {
						customCityList = new ArrayList<Station>();
					} 
					
					boolean isExists = false; 
					for (Station city : customCityList) {
						// Duplicates are found by exact station name, not by object identity, and
						// only against the cached list.
						if (item.getStationName().equals(city.getStationName())) {
							isExists = true;
							break;
						}
					}
				
					if (!isExists) {
						
						// Reuses the launching intent to carry the chosen station back. The result
						// is set before finish() so the caller receives it.
						Intent intent = getIntent();
						intent.putExtra("add_city", item);
						setResult(Activity.RESULT_OK, intent);
						
						// 更新缓存
						customCityList.add(item);
						CacheCenter.cacheCustomCity(customCityList);
						
						finish();
					} else {
						MyToast.show("位置已存在,无法重复添加");
					}
				}
			}
		});
	}
	
	class SearchCityAdapter extends ArrayAdapter<Station>{
		
		public SearchCityAdapter(Context context) {
			// Passes resource id 0 because getView inflates its own row layout.
			super(context, 0);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                vh = new ViewHolder();
                vh.tvCity = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Station item = getItem(position);
            if (item != null) {
            	Utils.setText(vh.tvCity, item.getStationName());
			}
            return convertView;
        }
		
		class ViewHolder { 
			TextView tvCity;
	    }
	}
	
	/**
	 * 搜索城市
	 */
	class GetCitySearchTask extends AsyncTask<Void, Void, Result<List<Station>>>{
		
		String searchContent;
		
		public GetCitySearchTask(String searchContent) {
			this.searchContent = searchContent;
		}
		
		@Override
        protected Result<List<Station>> doInBackground(Void... args) {
            return ServiceCenter.getSearchStation(searchContent);
        }
        
        @Override
        protected void onPostExecute(Result<List<Station>> listWxResult) {
            super.onPostExecute(listWxResult);
            // A null result shows a generic error. A non-null result that is not OK leaves the
            // list unchanged without any message.
            if (listWxResult != null) {
                if (listWxResult.isResultOk()) {
                    List<Station> info = listWxResult.getInfo();
                    // clear followed by addAll replaces the whole list with this query's stations
                    // instead of appending to the previous ones.
                    mAdapter.clear();
                    mAdapter.addAll(info);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                Utils.showError();
			}
        }
	}
}
