/*
 * Builds a summary of the current temperature, the day and night icon values and the alert images
 * from one JSON object through fromJson.
 */
package com.mirito.qhqx.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GisBean implements Serializable {

	private String temperature;
	private String imageDay;
	private String imageNight;
	private List<String> alarmImage;

	/**
	 * awsReal is required: if it is missing, getJSONObject throws JSONException to the caller. A
	 * missing sevenDays is caught and logged separately for each icon, leaving that field null.
	 */
	public static GisBean fromJson(JSONObject object) throws JSONException {

		GisBean gisBean = new GisBean();
		gisBean.setTemperature(object.getJSONObject("awsReal").optString("wenDu"));
		try {
			gisBean.setImageDay(object.getJSONObject("sevenDays").optString("tempIconDay"));
		} catch (Exception e) {
			Logger.e("", "", e);
		}
		try {
			gisBean.setImageNight(object.getJSONObject("sevenDays").optString("tempIconNight"));
		} catch (Exception e) {
			Logger.e("", "", e);
		}
		// alarmImage stays null when there is no Alarm key. Otherwise it is a list, possibly
		// empty, that holds each entry's AlertImage in order and skips entries without one.
		if (object.has("Alarm")) {
			gisBean.setAlarmImage(new ArrayList<String>());
			JSONArray alarmArray = object.getJSONArray("Alarm");
			for (int i = 0; i < alarmArray.length(); i++) {
				JSONObject al = alarmArray.getJSONObject(i);
				if (al.has("AlertImage")) {
					gisBean.getAlarmImage().add(al.getString("AlertImage"));
				}
			}
		}
		return gisBean; 
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getImageDay() {
		return imageDay;
	}

	public void setImageDay(String imageDay) {
		this.imageDay = imageDay;
	}

	public String getImageNight() {
		return imageNight;
	}

	public void setImageNight(String imageNight) {
		this.imageNight = imageNight;
	}

	public List<String> getAlarmImage() {
		return alarmImage;
	}

	public void setAlarmImage(List<String> alarmImage) {
		this.alarmImage = alarmImage;
	}

}
