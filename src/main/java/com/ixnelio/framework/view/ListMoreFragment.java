/*
 * Abstract list fragment that loads a first page of items and appends later pages on demand. The
 * subclass supplies the adapter and the blocking fetchFirst and fetchMore calls, which run on
 * loader worker threads. When the activity is created, on a pull-to-refresh or on forceFresh,
 * loader 0 runs and replaces the adapter contents. The footer button runs loader 1, which appends.
 * After each load, the footer button is enabled or disabled by comparing the page size with
 * fetchNumber, and onPause destroys both loaders.
 */
package com.ixnelio.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

public abstract class ListMoreFragment<T> extends Fragment {
	
	/**
	 * Uses the runtime class, so log lines carry the concrete subclass name.
	 */
	public final String TAG = getClass().getSimpleName();
	
	private RelativeLayout mContainer;
	private PullToRefreshListView mListView;
	private ArrayAdapter<T> adapter;
	private ProgressBar progress;
	private Button moreButton;
	
	/**
	 * Expected page size: a page at least this long means more items may follow.
	 */
	private int fetchNumber = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = getAdapter();
		// The adapter is fetched once here, before any view exists, so getAdapter must return
		// non-null at this point in the lifecycle.
		if (adapter==null) throw new RuntimeException("Adapter can't be null, please check getAdapter() method.");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is built in code as a full-size list with a progress bar centred over it.
		mContainer = new RelativeLayout(getActivity());
		mListView = new PullToRefreshListView(getActivity());
		progress = new ProgressBar(getActivity());
		RelativeLayout.LayoutParams paramListView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mContainer.addView(mListView, paramListView);
		RelativeLayout.LayoutParams paramProgress = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
		mContainer.addView(progress, paramProgress);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListMoreFragment.this.onItemClick(parent, view, position, id);
			}
		});
		moreButton = new Button(getActivity());
		moreButton.setText("更多");
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFetchMore();
			}
		});
		if (hasMoreButton()) mListView.addFooterView(moreButton);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doFetchFirst();
			}
		});
		// Runs after all views and listeners exist, so the init hook it calls can adjust them.
		additionalAction();
		return mContainer;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "----onActivityCreated----");
		doFetchFirst();
	}
	
	private void doFetchFirst() {
		// restartLoader with a fixed id discards any load still running under that id, so a new
		// refresh supersedes an old one.
		getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<List<T>>() {
			@Override
			public Loader<List<T>> onCreateLoader(int id, Bundle args) {
				// The before hook and the progress spinner run when the loader is created, just
				// before background work starts.
				beforeFetchFirst();
				progress.setVisibility(View.VISIBLE);
				return new FirstTask<List<T>>(getActivity(), ListMoreFragment.this);
			}
			@Override
			public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
				afterFetchFirst(data);
				progress.setVisibility(View.GONE);
				if (data!=null) resetMoreBtnStatus(data.size());
				// Called even when data is null, so the pull header always leaves its refreshing
				// state.
				mListView.onRefreshComplete();
				if (data!=null && adapter!=null) {
					// A first-page load replaces everything: clear, then add each item.
					adapter.clear();
					for(T item:data) adapter.add(item);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onLoaderReset(Loader<List<T>> loader) {
			}
		});
	}
	
	private void doFetchMore() {
		// Id 1 keeps paging separate from refresh, so both can exist at once.
		getLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<List<T>>() {
			@Override
			public Loader<List<T>> onCreateLoader(int id, Bundle args) {
				beforeFetchMore();
				progress.setVisibility(View.VISIBLE);
				return new MoreTask<List<T>>(getActivity(), ListMoreFragment.this);
			}
			@Override
			public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
				afterFetchMore(data);
				progress.setVisibility(View.GONE);
				if (data!=null) resetMoreBtnStatus(data.size());
				if (data!=null && adapter!=null) {
					// Appends to the current items. There is no clear and no refresh-complete call
					// here.
					for(T item:data) adapter.add(item);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onLoaderReset(Loader<List<T>> loader) {
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both loaders are destroyed so their callbacks do not reach the views while paused.
		getLoaderManager().destroyLoader(0);
		getLoaderManager().destroyLoader(1);
	}
	
	public void beforeFetchFirst() {
	}
	public void afterFetchFirst(List<T> data) {
	}
	public void beforeFetchMore() {
	}
	public void afterFetchMore(List<T> data) {
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	private void additionalAction() {
		moreButton.setTextColor(Color.BLACK);
		moreButton.setBackgroundResource(android.R.drawable.list_selector_background);
		moreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);
		moreButton.setPadding(10, 15, 10, 15);
		init();
	}
	
	public void init() {
	}
	
	/**
	 * Called on a background thread. Any exception it throws is swallowed and treated as a null
	 * result, which leaves the list unchanged.
	 */
	public abstract List<T> fetchFirst();
	public abstract List<T> fetchMore();
	public abstract ArrayAdapter<T> getAdapter();
	
	public boolean hasMoreButton() {
		return true;
	}
	
	public int getFetchNumber() {
		return fetchNumber;
	}
	
	public void setFetchNumber(int number) {
		fetchNumber = number;
	}
	
	/**
	 * With fetchNumber 10, a page of 10 keeps the button clickable with the more label. A page of
	 * 7 switches it to the end-of-list label and makes it unclickable.
	 */
	protected void resetMoreBtnStatus(int size) {
		if (size>=getFetchNumber()) {
			moreButton.setText("更多");
			moreButton.setClickable(true);
		} else {
			moreButton.setText("无更多内容");
			moreButton.setClickable(false);
		}
	}
	
	public void forceFresh() {
		doFetchFirst();
	}
	
	/**
	 * Returns the last item shown, or null when the adapter is empty.
	 */
	public T getLast() {
		T data = null;
		if (adapter!=null && adapter.getCount()>0) data = adapter.getItem(adapter.getCount()-1);
		return data;
	}
	
	protected ListView getListView() {
		return mListView;
	}
	
	/**
	 * Loader that calls fetchMore on a worker thread and hands the list back through the generic
	 * type by an unchecked cast.
	 */
	static class MoreTask<T> extends AsyncTaskLoader<T> {
		ListMoreFragment fragment;
		public MoreTask(Context context, ListMoreFragment fragment) {
			super(context);
			this.fragment = fragment;
		}
		protected void onStartLoading() {
			super.onStartLoading();
			// No result is cached, so every start forces a fresh background load.
			forceLoad();
		};
		@SuppressWarnings("unchecked")
		public T loadInBackground() {
			List result = null;
			try{
				result = fragment.fetchMore();
			} catch(Exception e) {
			}
			return (T)result;
		}
	}
	
	/**
	 * Same as MoreTask, but calls fetchFirst.
	 */
	static class FirstTask<T> extends AsyncTaskLoader<T> {
		ListMoreFragment fragment;
		public FirstTask(Context context, ListMoreFragment fragment) {
			super(context);
			this.fragment = fragment;
		}
		protected void onStartLoading() {
			super.onStartLoading();
			forceLoad();
		};
		@SuppressWarnings("unchecked")
		public T loadInBackground() {
			List result = null;
			try{
				result = fragment.fetchFirst();
			} catch(Exception e) {
			}
			return (T)result;
		}
	}
	
}
