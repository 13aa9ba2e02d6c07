/*
 * Maps alert JSON objects to instances with six string fields. Input can be an array of objects
 * (fromJsonArray) or an array whose elements are JSON text (fromJsonArrayForPush), and both hand
 * each element to fromJson. Instances order themselves by comparing their id strings.
 */
package com.mirito.qhqx.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherAlert implements Serializable, Comparable<WeatherAlert> {

	public static final String TAG = "WeatherAlert";
	private static final long serialVersionUID = 1L;

	private String id;
	private String city;
	private String category;
	private String image;
	private String time;
	private String content;

	public static WeatherAlert fromJson(JSONObject json) {
		if (json == null)
			return null;
		WeatherAlert alert = new WeatherAlert();

		// Each field is read from a differently named key. optString turns a missing key into an
		// empty string, so fromJson never leaves a field null.
		alert.setId(json.optString("id"));
		alert.setCity(json.optString("QuXian"));
		alert.setCategory(json.optString("Category"));
		alert.setImage(json.optString("AlertImage"));
		alert.setTime(json.optString("SendDatetime"));
		alert.setContent(json.optString("SendContent"));

		return alert;
	}

	/**
	 * Elements that are not objects give null from optJSONObject and are skipped. A null array
	 * gives null, not an empty list.
	 */
	public static List<WeatherAlert> fromJsonArray(final JSONArray array) {
		if (array == null)
			return null;
		final int count = array.length();
		final List<WeatherAlert> list = new ArrayList<WeatherAlert>(count);
		for (int i = 0; i < count; i++) {
			final JSONObject json = array.optJSONObject(i);
			final WeatherAlert alert = fromJson(json);
			if (alert != null) {
				list.add(alert);
			}
		}
		return list;
	}
	
	/**
	 * Each element is read as a string and parsed as JSON text. An element that fails to parse is
	 * logged and skipped, and the loop continues with the next one.
	 */
	public static List<WeatherAlert> fromJsonArrayForPush(final JSONArray array) {
		if (array == null)
			return null;

		final int count = array.length();
		final List<WeatherAlert> list = new ArrayList<WeatherAlert>(count);
		for (int i = 0; i < count; i++) {
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(array.optString(i));
				final WeatherAlert alert = WeatherAlert.fromJson(jsonData);
				if (alert != null)
					list.add(alert);
			} catch (Exception e) {
				Logger.e(TAG, "", e);
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int compareTo(WeatherAlert another) {
		return this.getId().compareTo(another.getId());
	}

}
