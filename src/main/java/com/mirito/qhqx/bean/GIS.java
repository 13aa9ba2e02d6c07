/*
 * Station data for the map. The four @Expose fields are the only ones Gson maps when it is built
 * to require that annotation, while marker and realState are set by the app through their setters.
 */
package com.mirito.qhqx.bean;

import com.baidu.mapapi.map.Marker;
import com.google.gson.annotations.Expose;

/**
 * 地图上的站点：站号、地名、经纬度；标注和实况由应用设置，不解析
 */
public class GIS {
	@Expose
	private String stationId;
	@Expose
	private String address;
	@Expose
	private double latitude;
	@Expose
	private double longitude;
	private Marker marker;
	private RealState realState;

	public String getStationId() {
		return stationId;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public void setRealState(RealState realState) {
		this.realState = realState;
	}

}
