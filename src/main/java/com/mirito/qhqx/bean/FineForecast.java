/*
 * Holds one forecast slot's time, weather code, description and temperature as strings, and
 * derives a display hour and a day or night flag from the time text.
 */
package com.mirito.qhqx.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class FineForecast implements Serializable {

	private String time;
	private String tempCode;
	private String tempDescDay;// 天气状况描述
	private String temperature;// 温度

	public String getTime() {
		return time;
	}

	/**
	 * Keeps the text before the first colon and appends 时, e.g. "08:00" gives "08时"; a time
	 * without a colon is returned unchanged.
	 */
	public String getFormattedTime() {
		String ftime = time;
		if (!TextUtils.isEmpty(time) && time.contains(":")) {
			int index = time.indexOf(":");
			ftime = time.substring(0, index) + "时";
		}
		return ftime;
	}

	/**
	 * Keeps the part after the last 日, cuts it at the colon and drops a leading 0, e.g. "12日08:00"
	 * gives 8, which counts as day. Hours 7 to 17 inclusive are day, and an empty time counts as
	 * day. Text left over that is not an integer makes parseInt throw.
	 */
	public boolean isDay() {
		boolean isDay = true;
		if (!TextUtils.isEmpty(time)) {
			String hour = time;
			if (hour.contains("日")) {
				String[] arr = hour.split("日");
				if (arr != null) {
					hour = arr[arr.length - 1];
				}
			}
			if (hour.contains(":")) {
				int index = hour.indexOf(":");
				hour = hour.substring(0, index);
			}
			if (hour.startsWith("0")) {
				hour = hour.replaceFirst("0", "");
			}
			int iHour = Integer.parseInt(hour);
			isDay = iHour >= 7 && iHour <= 17;
		}
		return isDay;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTempCode() {
		return tempCode;
	}

	public void setTempCode(String tempCode) {
		this.tempCode = tempCode;
	}

	public String getTempDescDay() {
		return tempDescDay;
	}

	public void setTempDescDay(String tempDescDay) {
		this.tempDescDay = tempDescDay;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
}
