/*
 * Adapter for an expandable list with one group per map key and one child row per city under that
 * key. Groups are found by position by walking the key set in iteration order, so the order of the
 * supplied map decides the group order. Group rows show the key itself, and child rows show each
 * city's name.
 */
package com.mirito.qhqx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.CityContent;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatCityListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Set by the caller; until then the adapter reports no groups. The adapter keeps the map it is
	 * given, so later changes to it show up on the next bind.
	 */
	private Map<String, List<CityContent>> mCityListMap;
	
	public StatCityListAdapter(Context context) {
		this.mContext = context;
	}
	
	public void setCityListMap(Map<String, List<CityContent>> cityListMap) {
		mCityListMap = cityListMap;
	}
	
	@Override
	public int getGroupCount() {
		// Counts only keys, including keys whose list is null; those groups then report zero
		// children.
		return mCityListMap != null ? mCityListMap.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String groupName = getGroup(groupPosition);
		if (groupName != null) {
			List<CityContent> cityList = mCityListMap.get(groupName);
			if (cityList != null) {
				return cityList.size();
			}
		}
		return 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		if (mCityListMap != null) {
			Set<String> keySet = mCityListMap.keySet();
			Iterator<String> iter = keySet.iterator();
			int p = 0;
			String groupName = null;
			while(iter.hasNext()) {
				groupName = iter.next();
				if (p++ == groupPosition) {
					break;
				}
			}
			return groupName;
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String groupName = getGroup(groupPosition);
		if (groupName != null) {
			List<CityContent> cityList = mCityListMap.get(groupName);
			if (cityList != null) {
				return cityList.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Combines both positions, for example group 2, child 5 gives 205.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from positions rather than from the data, so they are not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder gvh = null;
		if (convertView == null) {
			// The group layout's root is the TextView itself, so the holder just casts it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.stat_item_group, null);
			gvh = new GroupViewHolder();
			gvh.parentCity = (TextView) convertView;
			convertView.setTag(gvh);
		} else {
			gvh = (GroupViewHolder) convertView.getTag();
		}
		String group = getGroup(groupPosition);
		// For this one group name the text view's compound drawables are removed. Other groups
		// keep whatever drawables the view already has.
		if (group.equalsIgnoreCase("苏州市")) {
			gvh.parentCity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		gvh.parentCity.setText(group);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cvh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.stat_item, null);
			cvh = new ChildViewHolder();
			cvh.childCity = (TextView) convertView.findViewById(R.id.stat_item_text);
			convertView.setTag(cvh);
		} else {
			cvh = (ChildViewHolder) convertView.getTag();
		}
		// A null child leaves the previous text on a recycled row.
		CityContent city = (CityContent) getChild(groupPosition, childPosition);
		if (city != null) {
			cvh.childCity.setText(city.getName());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	static class GroupViewHolder {
		TextView parentCity;
	}
	
	static class ChildViewHolder {
		TextView childCity;
	}

}
