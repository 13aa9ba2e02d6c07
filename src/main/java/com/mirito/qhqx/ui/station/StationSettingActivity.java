/*
 * Shows the home screen's station list for editing. Position 0 is the located city, drawn
 * highlighted and protected from deletion; later rows are custom cities that can be swiped to
 * delete, tapped to open, or added through AddCityActivity. Each change is passed by position or
 * by station to this adapter, to NewHomeFragment and, when one exists, to NewForecastAllFragment.
 * Deletion also rewrites the custom city cache, while an addition relies on AddCityActivity having
 * already cached the station. A static field holds the most recently created instance for
 * getInstance.
 */
package com.mirito.qhqx.ui.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.NoScrollSwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.ui.base.BackActivity;
import com.mirito.qhqx.ui.forecast.NewForecastAllFragment;
import com.mirito.qhqx.ui.home.NewHomeFragment;
import com.mirito.qhqx.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 城市设置
 */
public class StationSettingActivity extends BackActivity {
	
	/**
	 * Request code that onActivityResult matches to pick out results coming from AddCityActivity.
	 */
	private static final int REQUEST_ADD_CITY = 1000;
	
	/**
	 * Assigned in each onCreate, so getInstance returns the most recently created activity.
	 */
	private static StationSettingActivity mInstance;
	
	private CustomCityAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.activity_station_setting);
		setBannerTitle("城市定制");
		initView();
	}
	
	public static StationSettingActivity getInstance(){
		return mInstance;
	}
	
	private void initView(){
		NoScrollSwipeMenuListView lvCustomCity = (NoScrollSwipeMenuListView) findViewById(R.id.lv_custom_city);
		mAdapter = new CustomCityAdapter(this);
		lvCustomCity.setAdapter(mAdapter);
		
		// step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(StationSettingActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                deleteItem.setWidth(Utils.dip2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

		// set creator
		lvCustomCity.setMenuCreator(creator);
        lvCustomCity.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// 默认定位城市不能删除
				if (position == 0) { 
					MyToast.show("定位城市不能删除");
				} else {
					Station station = mAdapter.getItem(position);
					mAdapter.remove(station);
					mAdapter.notifyDataSetChanged();
					
					// Passes the same position, relying on this list being seeded from
					// NewHomeFragment.getStationList below, so that indexes match the home pages.
					NewHomeFragment.getInstance().removeFragment(position);
					
					// 更新缓存
					List<Station> stationList = new LinkedList<Station>();
					// Starting at 1 leaves the located city out of the cache, so the cache holds
					// only custom cities. For example, deleting position 2 from [loc, A, B, C]
					// leaves the adapter as [loc, A, C] and the cache as [A, C].
					for (int i = 1; i < mAdapter.getCount(); i++) {
						stationList.add(mAdapter.getItem(i));
					}
					CacheCenter.cacheCustomCity(stationList);
					
					// 通知预报页面更新数据
					NewForecastAllFragment f = NewForecastAllFragment.getInstance();
					if (f != null) {
						f.removeStation(station);
					}
				}
			}
		});
        lvCustomCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position picks the home page to show, and then this screen closes.
				NewHomeFragment.getInstance().switchFragment(position);
				finish();
			}
		});
        
		LinearLayout llAddCity = (LinearLayout) findViewById(R.id.ll_add_city);
		llAddCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(StationSettingActivity.this, AddCityActivity.class), REQUEST_ADD_CITY);
			}
		});
		
		// Seeds the list from the home screen so that positions line up with its pages. If the
		// home list is null, this list stays empty.
		List<Station> stationList = NewHomeFragment.getInstance().getStationList();
		if (stationList != null) {
			mAdapter.addAll(stationList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends the station to the end of the list and tells the forecast page, if one exists. The
	 * cache is not written here.
	 */
	public void addCustomCity(Station station){
		if (mAdapter != null) {
			mAdapter.add(station);
			mAdapter.notifyDataSetChanged();
			
			List<Station> cityList = new ArrayList<Station>();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				cityList.add(mAdapter.getItem(i));
			}
			
			// 通知预报页面更新数据
			NewForecastAllFragment f = NewForecastAllFragment.getInstance();
			if (f != null) {
				f.addStation(station);
			}
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		case REQUEST_ADD_CITY:
			if (Activity.RESULT_OK == resultCode) {
				// data carries the "add_city" extra set by AddCityActivity. A cancelled add does
				// not return RESULT_OK, so nothing changes.
				if (data != null) {
					Station station = (Station) data.getSerializableExtra("add_city");
					// Updates this list and the forecast page first, then adds the matching home
					// page.
					addCustomCity(station);
					NewHomeFragment.getInstance().addFragment(station);
				}
			}
			break;
	
		default:
			break;
		}
	}
	
	private class CustomCityAdapter extends ArrayAdapter<Station>{
		
		public CustomCityAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_custom_city, parent, false);
                vh = new ViewHolder();
                vh.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_main_item_lv);
                vh.tvCityName = (TextView) convertView.findViewById(R.id.tv_city_name_item_lv);
                vh.ivLoc = (ImageView) convertView.findViewById(R.id.iv_loc_item_lv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Station item = getItem(position);
            if (item != null) {
            	// Row 0 gets the blue background, white text and location icon, and every other
            	// row gets gray, black and no icon. Each branch sets all three so that a recycled
            	// row does not keep the other style.
            	if (position == 0) {
            		vh.rlMain.setBackgroundResource(R.drawable.bg_round_blue);
            		vh.tvCityName.setTextColor(getResources().getColor(R.color.white));
            		vh.ivLoc.setVisibility(View.VISIBLE);
				} else {
					vh.rlMain.setBackgroundResource(R.drawable.bg_round_gray);
					vh.tvCityName.setTextColor(getResources().getColor(R.color.black));
            		vh.ivLoc.setVisibility(View.GONE);
				}
            	String stationName = item.getStationName();
            	if (stationName != null) {
            		Utils.setText(vh.tvCityName, item.getStationName());
				} else {
					vh.tvCityName.setText("");
				}
			} else {
				// A null item resets the row to the plain style with empty text.
				vh.rlMain.setBackgroundResource(R.drawable.bg_round_gray);
				vh.tvCityName.setTextColor(getResources().getColor(R.color.black));
				vh.tvCityName.setText("");
        		vh.ivLoc.setVisibility(View.GONE);
			}
            return convertView;
        }
		
		class ViewHolder { 
			RelativeLayout rlMain;
			TextView tvCityName;
			ImageView ivLoc;
	    }
	}
}
