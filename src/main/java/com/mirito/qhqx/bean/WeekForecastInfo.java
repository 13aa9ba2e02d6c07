/*
 * Groups a list of WeekForecast entries with an update time string. The setter keeps the exact
 * list reference it is given, so later changes to that list by the caller show through the getter.
 */
package com.mirito.qhqx.bean;

import java.util.List;

public class WeekForecastInfo {
	private List<WeekForecast> forecastList;
	private String updateTime;

	public List<WeekForecast> getForecastList() {
		return forecastList;
	}

	public void setForecastList(List<WeekForecast> forecastList) {
		this.forecastList = forecastList;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
