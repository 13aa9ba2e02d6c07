/*
 * Switches a container between tagged fragments, using one transaction per switch that hides the
 * old fragment and shows or creates the new one. mFragments remembers fragments added in this
 * session so find works before the commit executes; after a restore the map is empty and find
 * falls back to the manager. saveStateSimple and restoreFromBundle carry the tag list and the
 * current tag across recreation.
 */
package com.mirito.qhqx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按tag管理容器中的Fragment: 每个tag只创建一次, 同一时间只显示一个, 其余隐藏而不移除
 */
public class FragmentHelper {
	private static final String STATE_TAGS = "fragment_helper_tags";
	private static final String STATE_CURRENT = "fragment_helper_current";

	private Context mContext;
	private FragmentManager mFm;
	private int mContainerId;
	/**
	 * Tags in creation order; they are saved and restored so that restore knows which fragments to
	 * hide.
	 */
	private ArrayList<String> mTags = new ArrayList<String>();
	private HashMap<String, Fragment> mFragments = new HashMap<String, Fragment>();
	private String mCurrentTag;

	public FragmentHelper(Context context, FragmentManager fm, int containerId) {
		mContext = context;
		mFm = fm;
		mContainerId = containerId;
	}

	public void switchFragment(String tag, Intent intent) {
		switchFragment(tag, intent, FragmentTransaction.TRANSIT_NONE);
	}

	public void switchFragment(String tag, Intent intent, int transition) {
		FragmentTransaction ft = mFm.beginTransaction();
		ft.setTransition(transition);
		Fragment current = getCurrentFragment();
		Fragment fragment = find(tag);
		// Switching to the tag that is already current skips the hide and just shows that fragment
		// again.
		if (current != null && current != fragment) {
			ft.hide(current);
		}
		if (fragment == null) {
			// 由Intent中的类名创建, extras作为参数
			fragment = Fragment.instantiate(mContext, intent.getComponent().getClassName(), intent.getExtras());
			ft.add(mContainerId, fragment, tag);
			mTags.add(tag);
			mFragments.put(tag, fragment);
		} else {
			ft.show(fragment);
		}
		ft.commit();
		// Updated right after commit, before the transaction runs, so getCurrentFragment relies on
		// the map lookup in find.
		mCurrentTag = tag;
	}

	/** 刚提交的Fragment在事务执行前就可取得 */
	private Fragment find(String tag) {
		Fragment fragment = mFragments.get(tag);
		return fragment != null ? fragment : mFm.findFragmentByTag(tag);
	}

	public Fragment getCurrentFragment() {
		return mCurrentTag == null ? null : find(mCurrentTag);
	}

	public String getCurrentFragmentId() {
		return mCurrentTag;
	}

	public void saveStateSimple(Bundle outState) {
		outState.putStringArrayList(STATE_TAGS, mTags);
		outState.putString(STATE_CURRENT, mCurrentTag);
	}

	public void restoreFromBundle(Bundle savedInstanceState) {
		mTags = savedInstanceState.getStringArrayList(STATE_TAGS);
		// The bundle must come from saveStateSimple; without a saved tag list the loop below would
		// fail.
		mCurrentTag = savedInstanceState.getString(STATE_CURRENT);
		// 恢复后的Fragment不记得隐藏状态, 重新隐藏当前之外的
		FragmentTransaction ft = mFm.beginTransaction();
		for (String tag : mTags) {
			Fragment fragment = mFm.findFragmentByTag(tag);
			if (fragment != null && !tag.equals(mCurrentTag)) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// Applies the hides now instead of waiting for the main thread to run the queued
		// transaction.
		mFm.executePendingTransactions();
	}
}
