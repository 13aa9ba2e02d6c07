/*
 * Shows advice items as tabbed pages, one SubAdviceFragment per item, under a fixed banner title.
 * GetAdviceTask fetches the list from ServiceCenter on the thread-pool executor, empties the pager
 * before the request and fills it on success. The task is started when the content view is
 * created, on every resume and by doRefresh. The tab strip is bound to the same ViewPager and is
 * notified alongside the adapter, so tabs and pages stay in step.
 */
package com.mirito.qhqx.ui.advice;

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
import com.mirito.qhqx.bean.Advice;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.view.PagerSlidingTabStrip;

import java.util.List;

public class NewAdviceFragment extends BannerFragment {

    public static final String TAG = NewAdviceFragment.class.getSimpleName();

    private ViewPager mViewPager;
    private AdviceAdapter mAdapter;
    private PagerSlidingTabStrip mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBannerTitle("温馨提示");
        View view = inflater.inflate(R.layout.advice_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.pager_advice);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        mAdapter = new AdviceAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_advice);
        mIndicator.setTextSize(Utils.dip2px(16.f));
        mIndicator.setViewPager(mViewPager);

        new GetAdviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        doRefresh();
    }

    @Override
    protected void doRefresh() {
        new GetAdviceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class GetAdviceTask extends AsyncTask<Void, Void, Result<List<Advice>>> {

        @Override
        protected void onPreExecute() {
            refreshStarted();
            // clear() sets the list to null, so getCount() returns 0 and both pager and tabs show
            // nothing until the new result arrives.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
        }

        @Override
        protected Result<List<Advice>> doInBackground(Void... params) {
            return ServiceCenter.getAdvice();
        }

        @Override
        protected void onPostExecute(Result<List<Advice>> result) {
            refreshFinished();
            // A null result shows the error. A result that is not ok, or that carries no list,
            // leaves the pager empty as it was cleared in onPreExecute.
            if (result != null) {
                if (result.isResultOk()) {
                    List<Advice> adviceList = result.getInfo();
                    if (adviceList != null) {
                        mAdapter.setItems(adviceList);
                        mAdapter.notifyDataSetChanged();
                        mIndicator.notifyDataSetChanged();
                        // Returns to the first tab once the new pages are built.
                        mViewPager.setCurrentItem(0);
                    }
                }
            } else {
                Utils.showError();
            }
        }
    }

    class AdviceAdapter extends FragmentStatePagerAdapter {

        private List<Advice> adviceList;

        public AdviceAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addAll(List<Advice> list) {
            adviceList.addAll(list);
        }

        public void setItems(List<Advice> list) {
            // Keeps a reference to the caller's list, which getItem, getPageTitle and addAll then
            // use directly.
            this.adviceList = list;
        }

        public void clear() {
            this.adviceList = null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return adviceList.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh SubAdviceFragment is built each time the pager asks for this position, and
            // POSITION_NONE makes that happen after every data change.
            return SubAdviceFragment.newInstance(adviceList.get(position));
        }

        @Override
        public int getCount() {
            return (adviceList == null) ? 0 : adviceList.size();
        }

        // Forces the pager to recreate its pages whenever the data changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

}
