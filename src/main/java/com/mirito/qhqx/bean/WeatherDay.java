/*
 * Converts one day's weather values between JSON and an object of fourteen string fields. fromJson
 * and toJson use the same key-to-field table in opposite directions, and fromArray applies
 * fromJson to every element of an array. Several keys do not match their field names, so the key
 * table, not the field names, defines the JSON format.
 */
package com.mirito.qhqx.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherDay implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = "WeatherDay";

	private String id;
	private String weatherDay;
	private String temperatureLow;
	private String temperatureHigh;
	private String windDirectionNight;
	private String dayOfWeek;
	private String date;
	private String reportDate;
	private String weatherNight;
	private String weatherIconNight;
	private String weatherIconDay;
	private String windLevelNight;
	private String windDirectionDay;
	private String windLevelDay;

	public static WeatherDay fromJson(JSONObject json){
		if(json == null){
			return null;
		}
		WeatherDay weater= new WeatherDay();
		// The key and field names cross over: key tempDescDay fills the weatherDay field, while
		// key weatherDay fills date. Keys tempDesc2 and tempDesc3, and their Night forms, fill the
		// wind fields. Missing keys become empty strings through optString.
		weater.setWeatherDay(json.optString("tempDescDay"));
		weater.setTemperatureLow(json.optString("tempLow"));
		weater.setTemperatureHigh(json.optString("tempHigh"));
		weater.setWindDirectionNight(json.optString("tempDesc2Night"));
		weater.setDayOfWeek(json.optString("weatherDayCHN"));
		weater.setDate(json.optString("weatherDay"));
		weater.setReportDate(json.optString("reportdate"));
		weater.setWeatherNight(json.optString("tempDescNight"));
		weater.setWeatherIconNight(json.optString("tempIconNight"));
		weater.setId(json.optString("id"));
		weater.setWeatherIconDay(json.optString("tempIconDay"));
		weater.setWindLevelNight(json.optString("tempDesc3Night"));
		weater.setWindDirectionDay(json.optString("tempDesc2"));
		weater.setWindLevelDay(json.optString("tempDesc3"));
		return weater;
	}
	
	/**
	 * Returns null for a null array. Elements that are not objects yield null from optJSONObject
	 * and are left out, so the result can be shorter than the array.
	 */
	public static List<WeatherDay> fromArray(JSONArray array){
		if (array == null) {
			return null;
		}
		final List<WeatherDay> list = new ArrayList<WeatherDay>(array.length());
		for(int i = 0; i<array.length();i++){
			final JSONObject json = array.optJSONObject(i);
			final WeatherDay day = fromJson(json);
			if (day != null) {
				list.add(day);
			}		
		}
		return list;		
	}
	
	/**
	 * Writes the same keys that fromJson reads, so fromJson(toJson(day)) restores every non-null
	 * field. JSONObject.put with a null value stores no key, so a null field is omitted from the
	 * output and comes back from fromJson as an empty string.
	 */
	public static JSONObject toJson(WeatherDay day) {
		if (day == null)
			return null;
		JSONObject json = new JSONObject();
		try {
			json.put("tempDescDay", day.getWeatherDay());
			json.put("tempLow", day.getTemperatureLow());
			json.put("tempHigh", day.getTemperatureHigh());
			json.put("tempDesc2Night", day.getWindDirectionNight());
			json.put("weatherDayCHN", day.getDayOfWeek());
			json.put("weatherDay", day.getDate());
			json.put("reportdate", day.getReportDate());
			json.put("tempDescNight", day.getWeatherNight());
			json.put("tempIconNight", day.getWeatherIconNight());
			json.put("id", day.getId());
			json.put("tempIconDay", day.getWeatherIconDay());
			json.put("tempDesc3Night", day.getWindLevelNight());
			json.put("tempDesc2", day.getWindDirectionDay());
			json.put("tempDesc3", day.getWindLevelDay());
		} catch (Exception e) {
			Logger.e("", e.getMessage());
		}
		return json;
	}
	
	/**
	 * The accessors keep values exactly as given, with no trimming or conversion.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeatherDay() {
		return weatherDay;
	}

	public void setWeatherDay(String weatherDay) {
		this.weatherDay = weatherDay;
	}

	public String getTemperatureLow() {
		return temperatureLow;
	}

	public void setTemperatureLow(String temperatureLow) {
		this.temperatureLow = temperatureLow;
	}

	public String getTemperatureHigh() {
		return temperatureHigh;
	}

	public void setTemperatureHigh(String temperatureHigh) {
		this.temperatureHigh = temperatureHigh;
	}

	public String getWindDirectionNight() {
		return windDirectionNight;
	}

	public void setWindDirectionNight(String windDirectionNight) {
		this.windDirectionNight = windDirectionNight;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	public String getWeatherNight() {
		return weatherNight;
	}

	public void setWeatherNight(String weatherNight) {
		this.weatherNight = weatherNight;
	}

	public String getWeatherIconNight() {
		return weatherIconNight;
	}

	public void setWeatherIconNight(String weatherIconNight) {
		this.weatherIconNight = weatherIconNight;
	}

	public String getWeatherIconDay() {
		return weatherIconDay;
	}

	public void setWeatherIconDay(String weatherIconDay) {
		this.weatherIconDay = weatherIconDay;
	}

	public String getWindLevelNight() {
		return windLevelNight;
	}

	public void setWindLevelNight(String windLevelNight) {
		this.windLevelNight = windLevelNight;
	}

	public String getWindDirectionDay() {
		return windDirectionDay;
	}

	public void setWindDirectionDay(String windDirectionDay) {
		this.windDirectionDay = windDirectionDay;
	}

	public String getWindLevelDay() {
		return windLevelDay;
	}

	public void setWindLevelDay(String windLevelDay) {
		this.windLevelDay = windLevelDay;
	}

}
