/*
 * Shows a station's week forecast as a row of day columns with a two-line temperature chart under
 * it, then as a list of day and night rows. Each load runs GetWeekForecastTask on the thread pool,
 * whether it comes from view creation, setStation or doRefresh. The task clears the views before
 * the fetch and fills the column row, the chart sizing and the list on the UI thread. One-shot
 * layout listeners measure the content area and give the chart whatever height the column row
 * leaves. The inflated root is kept in mSavedView and handed back when the view is created again.
 */
package com.mirito.qhqx.ui.forecast;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.framework.kit.StringKit;
import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.WeekForecast;
import com.mirito.qhqx.bean.WeekForecastInfo;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.ForecastBaseFragment;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.view.TwoLineView;

import java.util.ArrayList;
import java.util.List;

public class NewForecastFragment extends ForecastBaseFragment 
{
	public static final String TAG = "ForecastFragment";
	
	private TextView mTvReportDate;
	private LinearLayout mWeekLayout;
	
	private LinearLayout mDayNightLayout;
	private TwoLineView  mTwoLineView;
	private TextView mTvTitle;
	
	/**
	 * Chart height in pixels, computed by initLayoutDimensions as content height minus column row
	 * height.
	 */
	private int mTwoLineHeight;
	/**
	 * Content width and height are 0 until a layout pass has measured forecast_content;
	 * showWeekForcast divides the width among the day columns.
	 */
	private int mContentHeight;
	private int mContentWidth;
	private Station mStation;
	private String mTitle;
	/**
	 * Root view, inflated once; it is returned again on later view creation and is the view that
	 * fixHeight measures.
	 */
	private View mSavedView;
	private View mProgress;
	
	/**
	 * The station goes into the arguments bundle, so onCreate can read it back, including when the
	 * system recreates the fragment.
	 */
	public static NewForecastFragment newInstance(Station station) 
	{
		NewForecastFragment f = new NewForecastFragment();
	        Bundle args = new Bundle();
	        args.putSerializable("station", station);
	        f.setArguments(args);
		
        return f;
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
		if (args != null) 
		{
			mStation = (Station) args.getSerializable("station");
		}
		mTitle = getString(R.string.title_forecast);
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		// A kept view must be detached from its old parent before it is returned. It keeps its
		// filled content, and this path starts no new fetch.
		if (mSavedView != null)
		{
			// 需要先移除旧的View的父节点，否则报错
			ViewGroup parent = (ViewGroup) mSavedView.getParent();
	        if (parent != null) 
	        {
	        	parent.removeView(mSavedView);
	        }
			return mSavedView;
		}
		final View view = inflater.inflate(R.layout.forecast_fragment, container, false);
		mTvTitle = (TextView) view.findViewById(R.id.forecast_title);
		mWeekLayout = (LinearLayout) view.findViewById(R.id.forecast_layout1);
		mDayNightLayout = (LinearLayout) view.findViewById(R.id.forecast_layout2);
		mTwoLineView = (TwoLineView) view.findViewById(R.id.forecast_twoline);
		mTvReportDate = (TextView) view.findViewById(R.id.forecast_date_text);
		mProgress = view.findViewById(R.id.forecast_progress);
		
		// If no size is known yet, it is measured after the first layout. The listener removes
		// itself, so it runs once per registration.
		if (mContentHeight == 0 || mContentWidth == 0)
		{
			ViewTreeObserver vto = view.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{ 
				@Override 
			    public void onGlobalLayout() 
				{ 
					View content = view.findViewById(R.id.forecast_content);
					mContentWidth = content.getWidth();
					mContentHeight = content.getHeight();
					Logger.e("leo","mContentHeight:"+mContentHeight);
			        initLayoutDimensions();
			        view.getViewTreeObserver().removeGlobalOnLayoutListener( this ); 
				} 
			}); 
		}
		else
		{
			initLayoutDimensions();
		}
		
		mSavedView = view;
		
		// With no station nothing is fetched; setStation starts the load later.
		if (mStation != null)
		{
			mTvTitle.setText(mStation.getStationName());
			new GetWeekForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		this.setBannerTitle(mTitle);
	}
	
	@Override
	public void setStation(Station station) 
	{
		super.setStation(station);
		// Only a non-null station that differs from the current one triggers a reload, so setting
		// the same station again does nothing. mTvTitle must already exist, so this needs the
		// content view to have been created.
		if (station != null && !station.equals(mStation))
		{
			mStation = station;
			mTvTitle.setText(mStation.getStationName());
			new GetWeekForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Empty point lists clear the chart while loading. postInvalidate asks for a redraw.
	 */
	private void clearContent()
	{
		mWeekLayout.removeAllViews();
		if (mDayNightLayout != null){
			mDayNightLayout.removeAllViews();
		}
		mTwoLineView.setPointsHigh(new ArrayList<Float>());
		mTwoLineView.setPointsLow(new ArrayList<Float>());
		mTwoLineView.postInvalidate();
		mTvReportDate.setText("");
	}

    @Override
    protected void doRefresh() 
    {
        new GetWeekForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * The station id is captured when the task is created, so onPostExecute can compare it with
	 * the station shown at the time the result arrives.
	 */
	private class GetWeekForecastTask extends AsyncTask<Void, Void, Result<WeekForecastInfo>> 
	{
		
		private String stationId;
		
		public GetWeekForecastTask(String stationId)
		{
			this.stationId = stationId;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			clearContent();
		}

		@Override
		protected Result<WeekForecastInfo> doInBackground(Void... params)
		{
			return ServiceCenter.getOneWeekForecast(stationId);
		}

		@Override
		protected void onPostExecute(Result<WeekForecastInfo> result)
		{
			super.onPostExecute(result);
			// A result that comes after the page has left its activity, or for a station that is no
			// longer shown, is dropped.
			if (!isAdded() || !stationId.equals(mStation.getStationId()))
			{
				return;
			}
			// The refresh state and progress view are ended before the result is checked, so they
			// also end on a null or failed result. Only a null result shows an error; a result
			// that is not OK leaves the views empty.
			refreshFinished();
			mProgress.setVisibility(View.GONE);
			if (result != null)
			{
				if (result.isResultOk())
				{
					WeekForecastInfo info = result.getInfo();
					if (info != null)
					{
						// The column row is filled first so its new height exists when fixHeight's
						// listener measures after the next layout; the chart is then resized to
						// match.
						showWeekForcast(info);
						
						// fix height
						fixHeight(mSavedView);
						
						showDayNightForecast(info);
					}
				}
			}
			else
			{
				Utils.showError();
			}
		}

	}
	
	/**
	 * Example: content height 900 and column row height 300 give a chart 600 high. This depends on
	 * the column row having been laid out, since getHeight is 0 before that.
	 */
	private void initLayoutDimensions()
	{
		int weekLayoutHeight = mWeekLayout.getHeight();
		mTwoLineHeight = mContentHeight - weekLayoutHeight;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTwoLineHeight);
		mTwoLineView.setLayoutParams(params);
		Logger.e("leo", "weekLayoutHeight:"+weekLayoutHeight);
		Logger.e("leo", "mTwoLineHeight:"+mTwoLineHeight);
	}
	
	
	
	/**
	 * 展示一周预报概况
	 */
	private void showWeekForcast(WeekForecastInfo info) 
	{
		List<WeekForecast> forecastList = info.getForecastList();
		// With a null list the views stay as cleared, and the chart keeps whatever points it had.
		if (forecastList != null) 
		{
			mWeekLayout.removeAllViews();
			int totalCount = forecastList.size();
			int remainWidth = mContentWidth;
			List<Float> lowTempList = new ArrayList<Float>(totalCount);
			List<Float> highTempList = new ArrayList<Float>(totalCount);
			for (int i = 0; i < totalCount; i ++) 
			{
				View convertView = View.inflate(getActivity(), R.layout.forecast_item, null);
				
				TextView tvDate = (TextView) convertView.findViewById(R.id.forecast_item_text1);
				TextView tvDow = (TextView) convertView.findViewById(R.id.forecast_item_text2);
				TextView tvWeather = (TextView) convertView.findViewById(R.id.forecast_item_text3);
				ImageView ivIcon = (ImageView) convertView.findViewById(R.id.forecast_item_icon);
				TextView tvMaxTemp = (TextView) convertView.findViewById(R.id.forecast_item_max_temp);
				TextView tvMinTemp = (TextView) convertView.findViewById(R.id.forecast_item_min_temp);
				
				WeekForecast forecast = forecastList.get(i);
				tvDate.setText(forecast.getWeatherDay());
				tvDow.setText(forecast.getWeatherDayCHN());
				tvWeather.setText(forecast.getTempDescDay());
				// The drawable name is "d" followed by the day weather code; the night icon uses
				// "n".
				ivIcon.setImageResource(Utils.getDrawableId("d" + forecast.getTempCodeDay()));
				tvMaxTemp.setText(forecast.getTemperaturemax() + "℃");
				tvMinTemp.setText(forecast.getTemperaturemin() + "℃");
				
				if (i == forecastList.size()-1) // 最后一个需要隐藏分割线
				{
					View divider = convertView.findViewById(R.id.forecast_item_divider);
					divider.setVisibility(View.GONE);
				}
				
				// Each column takes the remaining width divided by the columns left, so rounding
				// leftovers spread and the widths sum exactly. For example, 1000 px over 7 columns
				// gives 142 for the first column, then 143 for each of the other six.
				int itemWidth = remainWidth / (totalCount-i);
				remainWidth -= itemWidth;
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				
				mWeekLayout.addView(convertView, lp);
				
				String minTemp = forecast.getTemperaturemin();
				// A missing temperature becomes 0, so both point lists keep one entry per column
				// in day order. A string that is not an integer makes Integer.valueOf throw
				// NumberFormatException.
				if (StringKit.isNotEmpty(minTemp))
				{	
					lowTempList.add(Float.valueOf(Integer.valueOf(minTemp)));
				}
				else
				{
					lowTempList.add(0f);
				}
				
				String maxTemp = forecast.getTemperaturemax();
				if (StringKit.isNotEmpty(maxTemp))
				{
					highTempList.add(Float.valueOf(Integer.valueOf(maxTemp)));
				}
				else
				{
					highTempList.add(0f);
				}
			}
			
			// The chart gets the low and high series built above and is redrawn on the UI thread.
			mTwoLineView.setPointsLow(lowTempList);
			mTwoLineView.setPointsHigh(highTempList);
			mTwoLineView.invalidate();
		}
	}
	
	private void showDayNightForecast(WeekForecastInfo weekForecast) 
	{
		List<WeekForecast> forecastList = weekForecast.getForecastList();

		if (forecastList != null)
		{
			mDayNightLayout.removeAllViews();
			
			int count = forecastList.size();
			
			// The header goes first, so the row for forecast i is child i + 1 of mDayNightLayout.
			View headView =LayoutInflater.from(getContext()).inflate(R.layout.head_week_forecast, null);
			mDayNightLayout.addView(headView);
			
			for (int i = 0; i < count; i ++) 
			{
				View itemConv = getDayNightItemView(getActivity(), forecastList.get(i), i);
				mDayNightLayout.addView(itemConv);
			}
			// The report date is written only after the list is built, so it stays blank when the
			// list is null.
			Utils.setText(mTvReportDate, weekForecast.getUpdateTime());
		}
	}
	
	/**
	 * Builds one day and night row from a forecast. For a null forecast it returns null.
	 * Temperatures are set only when non-empty, so a blank value never shows a bare "℃".
	 */
	private static View getDayNightItemView(Context context,WeekForecast forecast, int pos)
	{
		View convertView = null;
		if (forecast != null) {
			convertView = View.inflate(context, R.layout.new_forecast_dayandnight_item, null);
			TextView tvDate = (TextView) convertView.findViewById(R.id.forecast_dan_date);
			TextView tvWeatherDay = (TextView) convertView.findViewById(R.id.forecast_dan_weather_day);
			TextView tvTempDay = (TextView) convertView.findViewById(R.id.forecast_dan_temp_day);
			TextView tvDayOfWeek = (TextView) convertView.findViewById(R.id.forecast_dan_dayofweek);
			TextView tvWeatherNight = (TextView) convertView.findViewById(R.id.forecast_dan_weather_night);
			TextView tvTempNight = (TextView) convertView.findViewById(R.id.forecast_dan_temp_night);
			ImageView ivIconDay = (ImageView) convertView.findViewById(R.id.forecast_dan_icon_day);
			ImageView ivIconNight = (ImageView) convertView.findViewById(R.id.forecast_dan_icon_night);
			TextView tvWindDay = (TextView) convertView.findViewById(R.id.tv_forecast_lv_item_wind_day);
			TextView tvWindNight = (TextView) convertView.findViewById(R.id.tv_forecast_lv_item_wind_night);
			tvDate.setText(forecast.getWeatherDay());
			tvWeatherDay.setText(forecast.getTempDescDay());
			if (StringKit.isNotEmpty(forecast.getTemperaturemax())) {
				tvTempDay.setText(forecast.getTemperaturemax() + "℃");
			}
			tvDayOfWeek.setText(forecast.getWeatherDayCHN());
			tvWeatherNight.setText(forecast.getTempDescNight());
			if (StringKit.isNotEmpty(forecast.getTemperaturemin())) {
				tvTempNight.setText(forecast.getTemperaturemin() + "℃");
			}
			ivIconDay.setImageResource(Utils.getDrawableId("d" + forecast.getTempCodeDay()));
			ivIconNight.setImageResource(Utils.getDrawableId("n" + forecast.getTempCodeNight()));
			Utils.setText(tvWindDay, forecast.getWindDay());
			Utils.setText(tvWindNight, forecast.getWindNight());
		}
		
		return convertView;
	}
	
	/**
	 * Registers a one-shot listener that, after the next layout, measures forecast_content again
	 * and resizes the chart. Each call adds a new listener, and each one removes itself after it
	 * runs.
	 */
	private void fixHeight(final View view)
	{
		ViewTreeObserver vto = view.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{ 
			@Override 
		    public void onGlobalLayout() 
		    { 
				View content = view.findViewById(R.id.forecast_content);
				mContentWidth = content.getWidth();
		    	mContentHeight = content.getHeight();
		    	Logger.e("leo", "mContentHeight1:"+mContentHeight);
		    	initLayoutDimensions();
		    	view.getViewTreeObserver().removeGlobalOnLayoutListener( this ); 
		    } 
		}); 
	}
}
