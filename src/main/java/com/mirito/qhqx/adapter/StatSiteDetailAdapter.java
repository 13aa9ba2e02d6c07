/*
 * List adapter that shows one row per site reading, with its date, value and unit, and a
 * horizontal bar whose fill is proportional to the value. setMaxMin fixes the scale shared by all
 * rows. Temperature rows colour the bar from a static table keyed by whole degrees, while rain and
 * wind rows use a single fixed colour. Each recycled row holds its own ShapeDrawable, so bar
 * colours can be set per row.
 */
package com.mirito.qhqx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.StatSiteDetail;

import java.util.List;

public class StatSiteDetailAdapter extends BaseAdapter {

	public static final String TAG = "StatSiteDetailAdapter";

	/**
	 * The bar scale. Call setMaxMin before rows are bound, since getView divides by maxValue -
	 * minValue.
	 */
	float maxValue, minValue;

	/**
	 * Built lazily on first use and shared by all instances.
	 */
	private static SparseIntArray mColorTable = null;
	private Context mContext;
	private List<StatSiteDetail> mDetailList = null;

	public StatSiteDetailAdapter(Context context) {
		this.mContext = context;
	}

	public void setDetailList(List<StatSiteDetail> detailList) {
		this.mDetailList = detailList;
	}

	/**
	 * Only the minimum is rounded outward to a fixed floor: -3 becomes -5, -7.3 becomes -10, -12
	 * becomes -20, and any value of 0 or more becomes 0. The maximum is kept as given.
	 */
	public void setMaxMin(float max, float min) {
		maxValue = max;
		if (min < 0) {
			if (min > -5)
				minValue = -5;
			else if (min > -10)
				minValue = -10;
			else
				minValue = -20;
		}else {
			minValue = 0;
		}
	}

	@Override
	public int getCount() {
		return mDetailList != null ? mDetailList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDetailList != null ? mDetailList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.stat_site_detail_item, null);
			vh = new ViewHolder();
			vh.date = (TextView) convertView.findViewById(R.id.stat_site_detail_time_text);
			vh.value = (TextView) convertView.findViewById(R.id.stat_site_detail_value_text);
			vh.progressBar = (ProgressBar) convertView.findViewById(R.id.stat_site_detail_pb);
			// Each new row gets a layer drawable whose progress layer is replaced by a
			// left-anchored ClipDrawable around this row's ShapeDrawable. The clip reveals the
			// fill according to the progress level, and the shape's paint colour can then be
			// changed per row.
			LayerDrawable layerDrawable = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.progress_bar_layer);
			vh.shapeDrawable = new ShapeDrawable();
			ClipDrawable clipDrawable = new ClipDrawable(vh.shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			layerDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);
			vh.progressBar.setProgressDrawable(layerDrawable);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		StatSiteDetail detail = (StatSiteDetail) getItem(position);
		if (detail != null) {
			vh.date.setText(detail.getCreate_date());
			// The row type picks the unit, the value field and the bar colour. Types other than
			// the three handled leave the value and bar as they were.
			if (detail.getTyper().equalsIgnoreCase("temp")) {
				vh.value.setText(detail.getValue2() + "℃");
				float value = Float.parseFloat(detail.getValue2());
				// Fraction of the scale times 1000: with max 30 and min 0, a reading of 12 gives
				// 0.4 * 1000 = 400. abs means readings below the minimum still produce a positive
				// length.
				int ratio = (int) (Math.abs((value - minValue) / (maxValue - minValue)) * 1000);
				vh.shapeDrawable.getPaint().setColor(getTempColor(detail.getValue2()));
				vh.progressBar.setProgress(ratio);
			} else if (detail.getTyper().equalsIgnoreCase("rain")) {
				vh.value.setText(detail.getValue2() + "mm");
				float value = Float.parseFloat(detail.getValue2());
				int ratio = (int) (Math.abs((value - minValue) / (maxValue - minValue)) * 1000);
				vh.shapeDrawable.getPaint().setColor(Color.parseColor("#ffdc14"));
				vh.progressBar.setProgress(ratio);
			} else if (detail.getTyper().equalsIgnoreCase("wind")) {
				// Wind rows read getValue, while temperature and rain rows read getValue2.
				vh.value.setText(detail.getValue() + "m/s");
				float value = Float.parseFloat(detail.getValue());
				int ratio = (int) (Math.abs((value - minValue) / (maxValue - minValue)) * 1000);
				vh.shapeDrawable.getPaint().setColor(Color.parseColor("#ffdc14"));
				vh.progressBar.setProgress(ratio);
			}
		}
		return convertView;
	}

	/**
	 * 51 entries, one per whole degree from -10 to 40, appended in ascending key order.
	 * getTempColor relies on that order when it uses keyAt(0) and keyAt(size - 1) as the table's
	 * ends.
	 */
	private static void initColorTable() {
		mColorTable = new SparseIntArray();
		mColorTable.append(-10, Color.parseColor("#96a0be"));
		mColorTable.append(-9, Color.parseColor("#8c96be"));
		mColorTable.append(-8, Color.parseColor("#828cbe"));
		mColorTable.append(-7, Color.parseColor("#7882be"));
		mColorTable.append(-6, Color.parseColor("#6e78be"));
		mColorTable.append(-5, Color.parseColor("#6473be"));
		mColorTable.append(-4, Color.parseColor("#5a6ec3"));
		mColorTable.append(-3, Color.parseColor("#5064c3"));
		mColorTable.append(-2, Color.parseColor("#3c5ac8"));
		mColorTable.append(-1, Color.parseColor("#2850d2"));
		mColorTable.append(0, Color.parseColor("#1446d2"));
		mColorTable.append(1, Color.parseColor("#0f4be6"));
		mColorTable.append(2, Color.parseColor("#1e50fa"));
		mColorTable.append(3, Color.parseColor("#1e64fa"));
		mColorTable.append(4, Color.parseColor("#1e7de6"));
		mColorTable.append(5, Color.parseColor("#1e91e6"));
		mColorTable.append(6, Color.parseColor("#1ea0e6"));
		mColorTable.append(7, Color.parseColor("#32afdc"));
		mColorTable.append(8, Color.parseColor("#32bee1"));
		mColorTable.append(9, Color.parseColor("#32cde1"));
		mColorTable.append(10, Color.parseColor("#32dce1"));
		mColorTable.append(11, Color.parseColor("#28ebe1"));
		mColorTable.append(12, Color.parseColor("#32f0d2"));
		mColorTable.append(13, Color.parseColor("#32fabe"));
		mColorTable.append(14, Color.parseColor("#3cffaa"));
		mColorTable.append(15, Color.parseColor("#3cfa96"));
		mColorTable.append(16, Color.parseColor("#3cf082"));
		mColorTable.append(17, Color.parseColor("#32eb73"));
		mColorTable.append(18, Color.parseColor("#41eb5a"));
		mColorTable.append(19, Color.parseColor("#5aeb50"));
		mColorTable.append(20, Color.parseColor("#73eb46"));
		mColorTable.append(21, Color.parseColor("#8ceb4b"));
		mColorTable.append(22, Color.parseColor("#9beb4b"));
		mColorTable.append(23, Color.parseColor("#a5eb4b"));
		mColorTable.append(24, Color.parseColor("#afeb4b"));
		mColorTable.append(25, Color.parseColor("#b9eb4b"));
		mColorTable.append(26, Color.parseColor("#c8eb4b"));
		mColorTable.append(27, Color.parseColor("#d7eb23"));
		mColorTable.append(28, Color.parseColor("#e6eb23"));
		mColorTable.append(29, Color.parseColor("#f5eb1e"));
		mColorTable.append(30, Color.parseColor("#fae61e"));
		mColorTable.append(31, Color.parseColor("#ffdc14"));
		mColorTable.append(32, Color.parseColor("#ffcd1e"));
		mColorTable.append(33, Color.parseColor("#ffbe1e"));
		mColorTable.append(34, Color.parseColor("#ffaf1e"));
		mColorTable.append(35, Color.parseColor("#ffa00f"));
		mColorTable.append(36, Color.parseColor("#ff910f"));
		mColorTable.append(37, Color.parseColor("#ff7d0f"));
		mColorTable.append(38, Color.parseColor("#ff6900"));
		mColorTable.append(39, Color.parseColor("#ff5500"));
		mColorTable.append(40, Color.parseColor("#ff4100"));
	}

	public int getTempColor(String temp) {
		if (mColorTable == null)
			initColorTable();
		// Rounds to the nearest degree, so "23.4" gives 23 and "-12.6" gives -13, which the clamp
		// below lifts to -10.
		int tempInt = Math.round(Float.parseFloat(temp));
		// clamp to the range covered by the color table
		if (tempInt < mColorTable.keyAt(0))
			tempInt = mColorTable.keyAt(0);
		else if (tempInt > mColorTable.keyAt(mColorTable.size() - 1))
			tempInt = mColorTable.keyAt(mColorTable.size() - 1);
		return mColorTable.get(tempInt);
	}

	/**
	 * Caches the row's views and its bar ShapeDrawable, so recolouring a recycled row does not
	 * create new drawables.
	 */
	static class ViewHolder {
		TextView date;
		TextView value;
		ProgressBar progressBar;
		ShapeDrawable shapeDrawable;
	}

}
