/*
 * Stand-in for the Baidu map view: a plain view holding its BaiduMap; it draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** Nothing is drawn, so there are no zoom controls to show or hide. */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** After destroy the map drops its overlays and reports no more moves. */
	public void onDestroy() {
		mMap.setOnMapStatusChangeListener(null);
		mMap.mOverlays.clear();
	}
}
