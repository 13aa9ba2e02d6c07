/*
 * Holds observed current weather values and the image strings of any alarms, read from a JSON
 * object with an "awsReal" part and an optional "Alarm" array. The two ways to build it expect
 * different input shapes. The JSONObject constructor reads "awsReal" as text holding a JSON array
 * and uses its first element. fromJson reads "awsReal" as a nested object through
 * parseRealtimeWeather and then hands "Alarm" to parseAlarms. The two paths also fill different
 * fields from the same keys, so code reading an instance should know which path built it.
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
 * 实时天气、预警信息
 */
public class WeatherReal implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Because this is an instance field, the log tag is the runtime class name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Only the constructor reads these keys. parseRealtimeWeather repeats the same keys as string
	 * literals, so a key change must be made in both places.
	 */
	private final String TAG_WINDSPEED="fengSu";//风速
	private final String TAG_WINDDIRECTION="fengXiang"; //风向描述
	private final String TAG_TEMPERATURE="wenDu";//温度
	private final String TAG_WINDVALUE = "fengXiangValue";//风向编码
	private final String TAG_WEATHERYEAR = "weatherYear";//数据时间年
	private final String TAG_WEATHERMONTH= "weatherMonth";
	private final String TAG_WEATHERDAY = "weatherDay";//数据时间日
	private final String TAG_WEATHERWEEKDAY = "weatherWeekDay"; //数据时间星期
	private final String TAG_WEATHERTIME="weatherTime"; //数据时间时分秒
	private final String TAG_VISIBLE = "nengJianDu";
	private final String TAG_VISIBLE_DESC ="nengJianDuDesc";
	private final String TAG_AIRPRESSURE = "qiYa";
	private final String TAG_RASER = "ziWaiXian";
	private final String TAG_WET = "shiDu";
	private final String TAG_RAIN = "yuLiang";
	private final String TAG_ZIWAIXIAN = "ziWaiXianLevel";
	private final String TAG_DATE = "date";
	private final String TAG_ALARM = "Alarm";
	
	private String windSpeed;
	private String windDirection;
	private String temperature;
	private String windValue;
	private String weatherYear;
	private String weatherMonth;
	private String weatherDay;
	private String weatherWeek;
	private String weatherTime;
	private String visible;
	private String visibleDesc;
	private String airPressure;
	private String raser;
	private String wet;
	private String rain;
	private String razorLevel;
	private String date;
	/**
	 * Stays null when no "Alarm" array was parsed, so readers must check for null as well as for
	 * an empty list.
	 */
	private List<String> alarmImage;//预警图片
	/**
	 * pm25, aqi and qiya are set only by fromJson; the constructor never assigns them.
	 */
	private String pm25;
	private String aqi;
	private String qiya;
	
	public WeatherReal(){
		
	}
	
	/**
	 * A JSONException anywhere is logged and stops parsing, for example when the "awsReal" text is
	 * not a JSON array. Because "awsReal" is read first, such a failure also leaves alarmImage
	 * unset.
	 */
	public WeatherReal(JSONObject jobj){
		try {
			if(null!=jobj){
				if (jobj.has("awsReal")) {
					String strResult = jobj.getString("awsReal");
					JSONArray arry = new JSONArray(strResult);
					// An empty array leaves every realtime field null. Only element 0 is read,
					// even when there are more elements.
					if (arry.length() != 0) {
						JSONObject jobjs = arry.getJSONObject(0);
						if (jobjs.has(TAG_WINDSPEED)) {
							this.windSpeed = jobjs.getString(TAG_WINDSPEED);
						}
						if (jobjs.has(TAG_WINDDIRECTION)) {
							this.windDirection = jobjs.getString(TAG_WINDDIRECTION);
						}
						if (jobjs.has(TAG_TEMPERATURE)) {
							this.temperature = jobjs.getString(TAG_TEMPERATURE);
						}
						if (jobjs.has(TAG_WINDVALUE)) {
							this.windValue = jobjs.getString(TAG_WINDVALUE);
						}
						if (jobjs.has(TAG_WEATHERYEAR)) {
							this.weatherYear = jobjs.getString(TAG_WEATHERYEAR);
						}
						if(jobjs.has(TAG_WEATHERMONTH)){
							this.weatherMonth = jobjs.getString(TAG_WEATHERMONTH);
						}
						if(jobjs.has(TAG_WEATHERDAY)){
							this.weatherDay = jobjs.getString(TAG_WEATHERDAY);
						}
						if(jobjs.has(TAG_WEATHERWEEKDAY)){
							this.weatherWeek = jobjs.getString(TAG_WEATHERWEEKDAY);
						}
						if(jobjs.has(TAG_WEATHERTIME)){
							this.weatherTime = jobjs.getString(TAG_WEATHERTIME);
						}
						if(jobjs.has(TAG_VISIBLE)){
							this.visible = jobjs.getString(TAG_VISIBLE);
						}
						if(jobjs.has(TAG_VISIBLE_DESC)){
							this.visibleDesc = jobjs.getString(TAG_VISIBLE_DESC);
						}
						// On this path qiYa fills airPressure, while parseRealtimeWeather puts the
						// same key into pm25.
						if(jobjs.has(TAG_AIRPRESSURE)){
							this.airPressure = jobjs.getString(TAG_AIRPRESSURE);
						}
						if(jobjs.has(TAG_RASER)){
							this.raser = jobjs.getString(TAG_RASER);
						}
						if(jobjs.has(TAG_WET)){
							this.wet = jobjs.getString(TAG_WET);
						}
						if(jobjs.has(TAG_RAIN)){
							this.rain = jobjs.getString(TAG_RAIN);
						}
						if(jobjs.has(TAG_ZIWAIXIAN)){
							this.razorLevel = jobjs.getString(TAG_ZIWAIXIAN);
						}
						if(jobjs.has(TAG_DATE)){
							this.date = jobjs.getString(TAG_DATE);
						}
					}	
				}
				// alarmImage is created only here, so it stays null when there is no "Alarm" key.
				// Items without "AlertImage" are skipped, so the list can be shorter than the
				// array.
				if(jobj.has("Alarm")){
					Logger.d(TAG, "========================解析预警信息=========================");
					//取出预警信息
					alarmImage = new ArrayList<String>();
					JSONArray alarms = jobj.getJSONArray("Alarm");
					for(int i=0;i<alarms.length();i++){
						JSONObject item = alarms.getJSONObject(i);
						if(item.has("AlertImage")){
							alarmImage.add(item.getString("AlertImage"));
						}
					}
				}
			}
		} catch (JSONException e) {
			Logger.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Returns a non-null instance for any non-null object. optJSONObject yields null when
	 * "awsReal" is absent or is not an object, which includes the array-in-text form the
	 * constructor accepts, and then every realtime field stays null. The same holds for "Alarm"
	 * and alarmImage.
	 */
	public static WeatherReal fromJson(JSONObject target) {
		if (target == null) return null;
		WeatherReal info = new WeatherReal();
		//解析实时气象
		JSONObject jsonReal = target.optJSONObject("awsReal");
		parseRealtimeWeather(info, jsonReal);
		// 解析预警信息
		JSONArray jsonArray = target.optJSONArray("Alarm");
		parseAlarms(info, jsonArray);
		return info;
	}
	
	/**
	 * Sets each mapped field through its setter, using "" for any missing key, and reads the keys
	 * as literals rather than the TAG_ constants. qiYa goes to pm25 and qiYaReal goes to qiya,
	 * while airPressure is left untouched.
	 */
	private static void parseRealtimeWeather(WeatherReal realWeather, JSONObject jsonReal) {
		if (realWeather == null || jsonReal == null) return;
		
		realWeather.setWeatherYear(jsonReal.optString("weatherYear"));
		realWeather.setWeatherMonth(jsonReal.optString("weatherMonth"));
		realWeather.setWeatherDay(jsonReal.optString("weatherDay"));
		realWeather.setWeatherWeek(jsonReal.optString("weatherWeekDay"));
		realWeather.setWeatherTime(jsonReal.optString("weatherTime"));
		realWeather.setTemperature(jsonReal.optString("wenDu"));
		realWeather.setWindSpeed(jsonReal.optString("fengSu"));
		realWeather.setWindValue(jsonReal.optString("fengXiangValue"));
		realWeather.setWindDirection(jsonReal.optString("fengXiang"));
		realWeather.setDate(jsonReal.optString("date"));
		realWeather.setPm25(jsonReal.optString("qiYa"));
		realWeather.setWet(jsonReal.optString("shiDu"));
		realWeather.setRain(jsonReal.optString("yuLiang"));
		realWeather.setVisible(jsonReal.optString("nengJianDu"));
		realWeather.setVisibleDesc(jsonReal.optString("nengJianDuDesc"));
		realWeather.setRaser(jsonReal.optString("ziWaiXian"));
		realWeather.setRazorLevel(jsonReal.optString("ziWaiXianLevel"));
		realWeather.setAqi(jsonReal.optString("aqi"));
		realWeather.setQiya(jsonReal.optString("qiYaReal"));
	}
	
	/**
	 * Replaces any earlier alarmImage with a new list sized to the array. Unlike the constructor,
	 * an alarm object without "AlertImage" still adds "", so the list gets one entry for each
	 * object element. Elements that are not objects are skipped.
	 */
	private static void parseAlarms(WeatherReal realWeather, JSONArray jsonArray) {
		if (realWeather == null || jsonArray == null) return ;
		
		int length = jsonArray.length();
		realWeather.setAlarmImage(new ArrayList<String>(length));
		for (int i=0; i< length; i++) {
			JSONObject jsonAlarm = jsonArray.optJSONObject(i);
			if (jsonAlarm == null) continue;
			realWeather.getAlarmImage().add(jsonAlarm.optString("AlertImage"));
		}
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWindValue() {
		return windValue;
	}

	public void setWindValue(String windValue) {
		this.windValue = windValue;
	}

	public String getWeatherYear() {
		return weatherYear;
	}

	public void setWeatherYear(String weatherYear) {
		this.weatherYear = weatherYear;
	}

	public String getWeatherMonth() {
		return weatherMonth;
	}

	public void setWeatherMonth(String weatherMonth) {
		this.weatherMonth = weatherMonth;
	}

	public String getWeatherDay() {
		return weatherDay;
	}

	public void setWeatherDay(String weatherDay) {
		this.weatherDay = weatherDay;
	}

	public String getWeatherWeek() {
		return weatherWeek;
	}

	public void setWeatherWeek(String weatherWeek) {
		this.weatherWeek = weatherWeek;
	}

	public String getWeatherTime() {
		return weatherTime;
	}

	public void setWeatherTime(String weatherTime) {
		this.weatherTime = weatherTime;
	}

	public List<String> getAlarmImage() {
		return alarmImage;
	}

	public void setAlarmImage(List<String> alarmImage) {
		this.alarmImage = alarmImage;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getVisibleDesc() {
		return visibleDesc;
	}

	public void setVisibleDesc(String visibleDesc) {
		this.visibleDesc = visibleDesc;
	}

	public String getAirPressure() {
		return airPressure;
	}

	public void setAirPressure(String airPressure) {
		this.airPressure = airPressure;
	}

	public String getRaser() {
		return raser;
	}

	public void setRaser(String raser) {
		this.raser = raser;
	}

	public String getWet() {
		return wet;
	}

	public void setWet(String wet) {
		this.wet = wet;
	}

	public String getRain() {
		return rain;
	}

	public void setRain(String rain) {
		this.rain = rain;
	}

	public String getRazorLevel() {
		return razorLevel;
	}

	public void setRazorLevel(String razorLevel) {
		this.razorLevel = razorLevel;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPm25() {
		return pm25;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}

	public String getQiya() {
		return qiya;
	}

	public void setQiya(String qiya) {
		this.qiya = qiya;
	}
	
}
