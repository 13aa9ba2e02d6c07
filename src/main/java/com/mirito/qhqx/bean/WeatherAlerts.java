/*
 * Splits parsed alerts into two lists, signals from the Xinhao array and information from the
 * Xinxi array. Callers reach the lists either directly or by numeric group position.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class WeatherAlerts implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TAG = "WeatherAlerts";

	private List<WeatherAlert> signalList; // 信号
	private List<WeatherAlert> informationList; // 信息

	/**
	 * A missing or non-array key makes optJSONArray return null, and fromJsonArray passes that
	 * null through, so either list may be null rather than empty.
	 */
	public static WeatherAlerts fromJson(JSONObject json) {
		if (json == null)
			return null;
		WeatherAlerts alerts = new WeatherAlerts();

		alerts.setSignalList(WeatherAlert.fromJsonArray(json
				.optJSONArray("Xinhao")));
		alerts.setInformationList(WeatherAlert.fromJsonArray(json
				.optJSONArray("Xinxi")));

		return alerts;
	}

	public List<WeatherAlert> getSignalList() {
		return signalList;
	}

	public void setSignalList(List<WeatherAlert> signalList) {
		this.signalList = signalList;
	}

	public List<WeatherAlert> getInformationList() {
		return informationList;
	}

	public void setInformationList(List<WeatherAlert> informationList) {
		this.informationList = informationList;
	}

	/**
	 * Counts the lists that are both non-null and non-empty, giving 0, 1 or 2.
	 */
	public int getGroupCount() {
		int count = 0;
		List<WeatherAlert> signal = this.getSignalList();
		if (signal != null && signal.size() > 0)
			count++;
		List<WeatherAlert> information = this.getInformationList();
		if (information != null && information.size() > 0)
			count++;
		return count;
	}

	/**
	 * Positions are fixed, whatever the list sizes: 0 maps to the signal list, 1 to the
	 * information list, and any other position returns null.
	 */
	public List<WeatherAlert> getChild(int groupPosition) {
		if (groupPosition == 0)
			return this.getSignalList();
		else if (groupPosition == 1)
			return this.getInformationList();
		return null;
	}

}
