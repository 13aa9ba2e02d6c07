/*
 * Holds two time strings, an update-time string and a small and a big picture string for one
 * weather picture, read from JSON under the keys in the TAG_ constants. There are two ways to
 * build it, and they treat missing keys differently. The JSONObject constructor reads only the
 * keys that are present and leaves the rest null. fromJson, which fromJsonArray also uses for each
 * array element, sets every field and uses "" for a missing key.
 */
package com.mirito.qhqx.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气图片信息
 *
 */
public class WeatherPicture implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "WeatherPicture";
	
	/**
	 * These JSON keys are shared by the constructor and fromJson, so changing one affects both
	 * parse paths.
	 */
	private static final String TAG_TIMESTRING = "PicTimeString";
	private static final String TAG_TIME = "PicTime";
	private static final String TAG_UPDATETIMESTRING = "UpdateTimeString";
	private static final String TAG_URLSMALL = "PicUrl320";
	private static final String TAG_URLBIG="PicUrl480";
	
	private String picTimeString;
	private String picTime;
	private String updateTimeString;
	private String picSmall;
	private String picBig;
	
	public WeatherPicture(){}
	
	/**
	 * Reads a field only if its key exists, and a null object yields an instance with all fields
	 * null. A JSONException from any getString is logged and ends the reads. Fields read before it
	 * keep their values, and the later ones stay null.
	 */
	public WeatherPicture(JSONObject json){
		try {
			if (null != json) {
				if (json.has(TAG_TIMESTRING))
					this.picTimeString = json.getString(TAG_TIMESTRING);
				if (json.has(TAG_TIME))
					this.picTime = json.getString(TAG_TIME);
				if (json.has(TAG_UPDATETIMESTRING))
					this.updateTimeString = json.getString(TAG_UPDATETIMESTRING);
				if (json.has(TAG_URLSMALL))
					this.picSmall = json.getString(TAG_URLSMALL);
				if (json.has(TAG_URLBIG))
					this.picBig = json.getString(TAG_URLBIG);
			}
		} catch (JSONException e) {
			Logger.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Unlike the constructor, it returns null for a null object and sets every field, giving ""
	 * for each missing key.
	 */
	public static WeatherPicture fromJson(JSONObject target) {
		if (target == null) return null;
		WeatherPicture info = new WeatherPicture();
		info.setPicTimeString(target.optString(TAG_TIMESTRING));
		info.setPicTime(target.optString(TAG_TIME));
		info.setUpdateTimeString(target.optString(TAG_UPDATETIMESTRING));
		info.setPicSmall(target.optString(TAG_URLSMALL));
		info.setPicBig(target.optString(TAG_URLBIG));
		return info;
	}
	
	/**
	 * Keeps array order and skips elements that are not JSON objects. Returns null for a null
	 * array.
	 */
	public static List<WeatherPicture> fromJsonArray(JSONArray jsonArray) {
		if (jsonArray == null) return null;
		int length = jsonArray.length();
		List<WeatherPicture> list = new ArrayList<WeatherPicture>(length);
		for (int i=0; i< length; i++) {
			WeatherPicture info = fromJson(jsonArray.optJSONObject(i));
			if (info != null) {
				list.add(info);
			}
		}
		return list;
	}
	
	public String getPicTimeString() {
		return picTimeString;
	}

	public void setPicTimeString(String picTimeString) {
		this.picTimeString = picTimeString;
	}

	public String getPicTime() {
		return picTime;
	}

	public void setPicTime(String picTime) {
		this.picTime = picTime;
	}

	public String getUpdateTimeString() {
		return updateTimeString;
	}

	public void setUpdateTimeString(String updateTimeString) {
		this.updateTimeString = updateTimeString;
	}

	public String getPicSmall() {
		return picSmall;
	}

	public void setPicSmall(String picSmall) {
		this.picSmall = picSmall;
	}

	public String getPicBig() {
		return picBig;
	}

	public void setPicBig(String picBig) {
		this.picBig = picBig;
	}
		
}
