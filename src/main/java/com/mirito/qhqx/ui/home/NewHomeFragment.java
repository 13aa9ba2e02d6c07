/*
 * Shows one weather page per station in a swipeable pager, with a dot indicator and a header
 * refresh button. On first view creation it builds the station list, with the location page first
 * and then the cached custom stations, and wraps each station in a NewHomeItemFragment held by the
 * inner adapter. Other screens reach the live instance through getInstance to add, remove or read
 * pages, and each change rebuilds the pager and the indicator from the adapter's count. The
 * refresh button asks the current page to reload and swaps the button for a progress bar until
 * that page reports completion.
 */
package com.mirito.qhqx.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.ixnelio.framework.kit.PreferenceKit;
import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.ui.OnChildCallbackListener;
import com.mirito.qhqx.ui.station.StationSettingActivity;
import com.mirito.qhqx.view.IndexerView;
import com.mirito.qhqx.view.MyViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewHomeFragment extends Fragment {

	public static final String TAG = NewHomeFragment.class.getSimpleName();
	
	private ImageButton mIbRefresh;
	private ProgressBar mProgress;
	
	private MyViewPager mViewPager;
	private List<Station> mStationList;
	private StationPagerAdapter mAdapter;
	private IndexerView mIndexer;
	/**
	 * True until the first onActivityCreated call, so the pager's no-touch setup runs once per
	 * fragment instance.
	 */
	private boolean mCreate = true;
	/**
	 * Touch-exclusion area read back from the pager in onPause, offered to it again when the
	 * one-time setup runs.
	 */
	private Rect mNoTouchZone;
	/**
	 * Null when the host activity does not implement the interface; the menu button then does
	 * nothing.
	 */
	private OnChildCallbackListener mListener;
	
	/**
	 * Set in onCreate to the most recently created instance and returned by getInstance; null
	 * until one is created.
	 */
	private static NewHomeFragment mInstance;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnChildCallbackListener) activity;
		} catch (ClassCastException e) {
			Logger.i(TAG, "No OnChildCallbackListener for this HomeFragment");
		}
	}

	public static NewHomeFragment getInstance() {
		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
	}
	
	/**
	 * Root view kept across view re-creation, so the adapter and pages are built only once per
	 * fragment instance.
	 */
	private View mSavedView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		if(mSavedView != null) {
			// A view can have only one parent, so the kept view is detached from its old container
			// before it is returned again.
			ViewGroup parent = (ViewGroup) mSavedView.getParent();
			if(parent != null) {
				parent.removeView(mSavedView);
			}
			view = mSavedView;
		}else{
			view = inflater.inflate(R.layout.home_fragment, null, false);

			mIbRefresh = (ImageButton) view.findViewById(R.id.header_refresh_ibtn);
			mProgress = (ProgressBar) view.findViewById(R.id.header_progress);
			mIbRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.header_refresh_ibtn:
						refreshStarted();
						// instantiateItem hands back the fragment already at the current position
						// rather than building a new one.
						NewHomeItemFragment fragment = (NewHomeItemFragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
						// The completion listener is attached only the first time, so repeated
						// clicks do not stack listeners on the page.
						if(fragment.getOnRefreshListener() == null) {
							fragment.setOnRefreshListener(new NewHomeItemFragment.OnRefreshCompleteListener() {
								@Override
								public void onRefreshComplete() {
									refreshFinished();
								}
							});
						}
						fragment.refreshWeather();
						break;
					default:
						break;
					}
					
				}
			});
			
			mIndexer = (IndexerView) view.findViewById(R.id.home_indexer);
			ImageButton ibMenu = (ImageButton) view.findViewById(R.id.home_menu_ibtn);
			ibMenu.setOnClickListener(onBtnClick);
			
			ImageButton ibAdd = (ImageButton) view.findViewById(R.id.home_add_ibtn);
			ibAdd.setOnClickListener(onBtnClick);
			
			mSavedView = view;
			
			mViewPager = (MyViewPager) view.findViewById(R.id.home_viewpager);
			mViewPager.setOnPageChangeListener(mOnPageChange);

			mAdapter = new StationPagerAdapter(getFragmentManager());
			mViewPager.setAdapter(mAdapter);
			
			loadStationList();
		}
		
		return view;
	}
	
	public void refreshStarted() {
		mProgress.setVisibility(View.VISIBLE);
		mIbRefresh.setVisibility(View.INVISIBLE);
	}
	
	public void refreshFinished() {
		mProgress.setVisibility(View.INVISIBLE);
		mIbRefresh.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A zone saved in onPause takes priority over locating the scrollable item view by its id.
		if(mCreate) {
			if(mNoTouchZone != null) {
				mViewPager.setNoTouchZone(mNoTouchZone);
			} else {
				mViewPager.setNoTouchViewId(R.id.home_item_hsv);
			}
			mCreate = false;
		}
	}
	
	@Override
	public void onPause() {
		mNoTouchZone = mViewPager.getNoTouchZone();
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers refresh; every other result code is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			refresh();
			break;
		}
	}
	
	public void refresh() {
		// Only the indicator is rebuilt, from the number of pages, with the first dot selected.
		// The pages are not reloaded.
		mIndexer.initIndexer(mAdapter.getCount(), 0);
		mIndexer.select(0);
	}
	
	private void loadStationList() {
		mStationList = new LinkedList<Station>();
		
		// Page 0 is always the location page, and newInstance gets true only for index 0.
		Station locStation = new Station();
		locStation.setLocCity(true);
		mStationList.add(locStation);
		
		// The preference flag makes the default station get written to the custom-city cache only
		// on the first load.
		if(!PreferenceKit.getBoolean(getContext(), "add_default_station", false)) {
			Station defaultStation = new Station();
			defaultStation.setStationId("29");
			defaultStation.setStationName("西宁市");
			List<Station> stationList = new ArrayList<Station>();
			stationList.add(defaultStation);
			CacheCenter.cacheCustomCity(stationList);
			PreferenceKit.putBoolean(getContext(), "add_default_station", true);
		}
		
		List<Station> customStationList = CacheCenter.getCustomCityList();
		if(customStationList != null)
			mStationList.addAll(customStationList);
		
		// Example: two cached custom stations give three pages, indices 0 to 2, and a three-dot
		// indicator.
		for(int i = 0; i < mStationList.size(); i++) {
			NewHomeItemFragment f = NewHomeItemFragment.newInstance(mStationList.get(i), i == 0);
			mAdapter.add(f);
		}
		
		mAdapter.notifyDataSetChanged();
		mIndexer.initIndexer(mStationList.size(), 0);
		mIndexer.select(0);
		
		// The limit equals the page count, so every page stays alive off screen instead of being
		// destroyed while swiping.
		mViewPager.setOffscreenPageLimit(mAdapter.getCount());
	}
	
	/**
	 * 获得当前加载的定位城市Fragment
	 */
	public NewHomeItemFragment getLocFragment() {
		return mAdapter.getLocFragment();
	}
	
	/**
	 * 添加新的站点Fragment页
	 */
	public void addFragment(Station station) {
		mAdapter.add(NewHomeItemFragment.newInstance(station, false));
		mAdapter.notifyDataSetChanged();
		mIndexer.initIndexer(mAdapter.getCount(), 0);
		mViewPager.setOffscreenPageLimit(mAdapter.getCount());
		// Asks for the position one past the last page; ViewPager clamps it, so the pager scrolls
		// to the newly added last page.
		mViewPager.setCurrentItem(mAdapter.getCount(), true);
	}
	
	/**
	 * 移除相应位置的站点Fragment页
	 */
	public void removeFragment(int position) {
		mAdapter.remove(position);
		mAdapter.notifyDataSetChanged();
		mIndexer.initIndexer(mAdapter.getCount(), 0);
		mViewPager.setOffscreenPageLimit(mAdapter.getCount());
		// After removal the pager jumps back to the location page without animation, since indices
		// after the removed page have shifted.
		mViewPager.setCurrentItem(0, false);
	}
	
	@SuppressWarnings("unused")
	public void switchFragment(int position) {
		mViewPager.setCurrentItem(position, true);
		mIndexer.select(position);
	}
	
	/**
	 * 获取包含所有Fragment页上站点信息的List
	 */
	public List<Station> getStationList() {
		// Built fresh from the adapter's pages in page order, so the location station comes first.
		List<Station> stationList = new LinkedList<Station>();
		List<NewHomeItemFragment> fragmentList = mAdapter.getFragmentList();
		for(NewHomeItemFragment fragment : fragmentList) {
			stationList.add(fragment.getStation());
		}
		return stationList;
	}
	
	private ViewPager.OnPageChangeListener mOnPageChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator dot in step with swipes and programmatic page changes.
			mIndexer.select(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_menu_ibtn:
				if(mListener != null) {
					mListener.onMenuButtonClick();
				}
				break;
			case R.id.home_add_ibtn:
				startActivity(new Intent(NewHomeFragment.this.getContext(), StationSettingActivity.class));
				break;
			}
		}
	};
	
	/**
	 * Owns the list of page fragments; the pager asks it for pages by position.
	 */
	class StationPagerAdapter extends FragmentStatePagerAdapter {
		
		private List<NewHomeItemFragment> fragmentList = new ArrayList<NewHomeItemFragment>();
		public StationPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void add(NewHomeItemFragment fragment) {
			fragmentList.add(fragment);
		}
		
		public void remove(int index) {
			// An index at or past the end is ignored.
			if(fragmentList.size() > index) {
				fragmentList.remove(index);
			}
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList != null ? fragmentList.size() : 0;
		}
		
		public NewHomeItemFragment getLocFragment() {
			// Relies on loadStationList having added the location page first.
			return fragmentList.get(0);
		}
		
		public List<NewHomeItemFragment> getFragmentList() {
			return fragmentList;
		}
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so adds
			// and removes appear at the right positions.
			return POSITION_NONE;
		}
		
	}
	
}
