/*
 * Serializable station record. The three @Expose fields come from service data; locCity has no
 * @Expose and only a setter, and distance stays as the text the service sent.
 */
package com.mirito.qhqx.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 站点（城市）：站号、站名、与定位点的距离；是否定位城市由应用设置，不解析
 */
public class Station implements Serializable {
	@Expose
	private String stationId;
	@Expose
	private String stationName;
	@Expose
	private String distance;
	private boolean locCity;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getDistance() {
		return distance;
	}

	public void setLocCity(boolean locCity) {
		this.locCity = locCity;
	}

}
