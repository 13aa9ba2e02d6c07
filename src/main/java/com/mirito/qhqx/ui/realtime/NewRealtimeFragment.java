/*
 * Shows live images as a tabbed pager, one page per item, and reloads them on refresh.
 * onCreateContentView binds the tab strip to the ViewPager and its adapter, then starts the fetch
 * task; doRefresh starts the same task. Each run first empties the adapter on the UI thread and
 * calls ServiceCenter.getLiveImage in the background. On success it hands the list to
 * RealTimeAdapter, which builds a SubRealTimeFragment per item with the item's title as the tab
 * label. After every change to the adapter, both the adapter and the tab strip are notified so
 * that tabs and pages stay in step.
 */
package com.mirito.qhqx.ui.realtime;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.LiveImage;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.view.IndexerView;
import com.mirito.qhqx.view.PagerSlidingTabStrip;

import java.util.List;

public class NewRealtimeFragment extends BannerFragment {
    public static final String TAG = NewRealtimeFragment.class.getSimpleName();

    private IndexerView mIndexer;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;

    private RealTimeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBannerTitle("天气实况");
        View view = inflater.inflate(R.layout.fragment_main_realtime, container, false);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_real_time);
        // The size is passed in pixels, converted from 16 dp.
        mIndicator.setTextSize(Utils.dip2px(16));

        mIndexer = (IndexerView) view.findViewById(R.id.realtime_indexer);
        mViewPager = (ViewPager) view.findViewById(R.id.pager_real_time);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mAdapter = new RealTimeAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mAdapter);

        // This is bound after the adapter is set, because the strip builds its tabs from the
        // pager's adapter.
        mIndicator.setViewPager(mViewPager);

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new GetRealTimeTaskRe().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    protected void doRefresh() {
        new GetRealTimeTaskRe().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Loads the list in the background and swaps it into the adapter on the UI thread.
     */
    class GetRealTimeTaskRe extends AsyncTask<Void, Void, Result<List<LiveImage>>> {
        @Override
        protected void onPreExecute() {
            refreshStarted();
            // With the list nulled, getCount returns 0, so the pager and tabs show nothing while
            // the load runs.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
        }

        @Override
        protected Result<List<LiveImage>> doInBackground(Void... params) {
            return ServiceCenter.getLiveImage();
        }

        @Override
        protected void onPostExecute(Result<List<LiveImage>> listResult) {
            super.onPostExecute(listResult);
            refreshFinished();
            // A null result shows an error. A result that is not ok, or that has null info, leaves
            // the pager empty from onPreExecute.
            if (listResult != null) {
                if (listResult.isResultOk()) {
                    List<LiveImage> info = listResult.getInfo();
                    if (info != null) {
                        mAdapter.setItems(info);
                        mAdapter.notifyDataSetChanged();
                        mIndicator.notifyDataSetChanged();
                        // A new list always opens on its first tab.
                        mViewPager.setCurrentItem(0);
                    }
                }
            } else {
                Utils.showError();
            }
        }
    }

    class RealTimeAdapter extends FragmentStatePagerAdapter {
        /**
         * This is null until setItems runs, and null counts as zero pages.
         */
        private List<LiveImage> realTimeList;

        public RealTimeAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addAll(List<LiveImage> liveImageList) {
            realTimeList.addAll(liveImageList);
        }

        public void setItems(List<LiveImage> liveImageList) {
            // The caller's list is kept by reference.
            realTimeList = liveImageList;
        }

        public void clear() {
            realTimeList = null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return realTimeList.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh page is built from the item; the state adapter destroys off-screen pages and
            // saves their state.
            return SubRealTimeFragment.newInstance(realTimeList.get(position));
        }

        @Override
        public int getCount() {
            return realTimeList == null ? 0 : realTimeList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page get rebuilt on notifyDataSetChanged, so no
            // page keeps showing an item from an earlier list.
            return POSITION_NONE;
        }
    }
}
