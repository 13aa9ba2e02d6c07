/*
 * Stand-in for the Baidu map SDK: the position and icon of a marker to add.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	@Override
	Marker create(BaiduMap map) {
		Marker marker = new Marker(map, mPosition);
		marker.setIcon(mIcon);
		return marker;
	}
}
