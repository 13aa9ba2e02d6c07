/*
 * Stand-in for the Baidu map SDK: a marker overlay kept by its BaiduMap until removed.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final BaiduMap mMap;
	final LatLng mPosition;
	BitmapDescriptor mIcon;

	Marker(BaiduMap map, LatLng position) {
		mMap = map;
		mPosition = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	public void remove() {
		mMap.mOverlays.remove(this);
	}
}
