package com.mirito.qhqx.ui.forecast;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.FineForecast;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.ForecastBaseFragment;
import com.mirito.qhqx.util.Utils;

import java.util.List;

public class NewForecastHourFragment extends ForecastBaseFragment 
{
	public static final String TAG = "ForecastHourFragment";
	
	private ViewGroup mItemContainer;
	
	private Station mStation;
    private SparseArray<NewForecastHourItemFragment> mFragments;
	
	public static NewForecastHourFragment newInstance(Station station)
	{
		NewForecastHourFragment f = new NewForecastHourFragment();
        Bundle args = new Bundle();
        args.putSerializable("station", station);
        f.setArguments(args);
        return f;
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Created before any view or task can call addFragment.
        mFragments = new SparseArray<NewForecastHourItemFragment>();
        Bundle args = getArguments();
		if (args != null) 
		{
			mStation = (Station) args.getSerializable("station");
		}
	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.forecast_hour_fragment, container, false);
		setBannerTitle(R.string.title_forecast_hour);
		initView(view);
		if (mStation != null)
		{
			new GetFineForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return view;
	}

	private void initView(View view)
	{
		// The refresh button is hidden, so doRefresh only runs when triggered from elsewhere.
		getRefreshButton().setVisibility(View.GONE);
		
		mItemContainer = (ViewGroup) view.findViewById(R.id.forecast_hour_container);
		
	}
    @Override
    protected void doRefresh() 
    {
        if (mStation != null)
        {
            new GetFineForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }        
    }
    
    private void initFragments(List<List<FineForecast>> list)
	{
    	// Empties the container before the new fragments are added into it.
    	mItemContainer.removeAllViews();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragments of an earlier load, restored ones too, are removed and not only their views,
		// so they do not stay added beside the new ones.
		if (fm.getFragments() != null)
		{
			for (Fragment old : fm.getFragments())
			{
				if (old != null) ft.remove(old);
			}
		}
		// Position i in the list is keyed by dimensions[i]: group 0 becomes 5, then 2, 3 and 4. The
		// list can therefore hold at most four groups.
		int[] dimensions = { 5, 2, 3, 4 };
		for (int i = 0; i < list.size(); i ++)
		{
			addFragment(ft, dimensions[i], list.get(i));
			// Each group is committed in a transaction of its own, applied asynchronously after
			// commit, so the views stand in the order in which they are added. A result that comes
			// after the activity saved its state is still shown when it returns.
			ft.commitAllowingStateLoss();
			ft = fm.beginTransaction();
		}
	}
    
    private void addFragment(FragmentTransaction ft, int dimension, List<FineForecast> data)
    {
        NewForecastHourItemFragment f = NewForecastHourItemFragment.newInstance(dimension, mStation, data);
        ft.add(R.id.forecast_hour_container, f);
        // Keyed by dimension, so a later fragment with the same dimension replaces the earlier
        // entry.
        mFragments.put(dimension, f);
    }
    
	
	@Override
	public void setStation(Station station) 
	{
		super.setStation(station);
		// Reloads only for a different, non-null station.
		if (station != null && !station.equals(mStation))
		{
			mStation = station;
			new GetFineForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private class GetFineForecastTask extends AsyncTask<Void, Void, Result<List<List<FineForecast>>>>
	{
        private String stationId;
        
        public GetFineForecastTask(String stationId)
        {
        	this.stationId = stationId;
        }
        
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
        }

        @Override
        protected Result<List<List<FineForecast>>> doInBackground(Void... params)
        {
            return ServiceCenter.getFineForecast(stationId);
        }

        @Override
        protected void onPostExecute(Result<List<List<FineForecast>>> listResult)
        {
            super.onPostExecute(listResult);
            refreshFinished();
            // Once the page has left its activity there is no manager to add the groups to.
            if (!isAdded())
            {
                return;
            }
            // Only a null result shows an error. A non-OK result or null info leaves the container
            // as it was.
            if (listResult != null)
            {
                if (listResult.isResultOk())
                {
                    List<List<FineForecast>> list = listResult.getInfo();
                    if (list != null)
                    {
					initFragments(list);
                    }
                }
            }
            else
            {
                Utils.showError();
            }
        }
        
    }
	
}
