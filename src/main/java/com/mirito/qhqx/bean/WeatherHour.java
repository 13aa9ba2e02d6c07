/*
 * Holds one hourly forecast entry read from JSON and turns its temperature into a display color.
 * fromArray passes each array element to fromJson, which copies the string fields unchanged and
 * parses forecastTime with the shared date format. getTempColor rounds the temp string to a whole
 * degree, clamps it to the table's range and looks it up in a color table keyed by whole degrees
 * from -10 to 40. The date format and the table are static, so every instance shares them, and the
 * static initializer fills the table once.
 */
package com.mirito.qhqx.bean;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherHour implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = WeatherHour.class.getSimpleName();
	
	/** 解析Json格式数据的时间格式*/
	private static final DateFormat mDateFormat = new SimpleDateFormat("MM d y hh:mm", Locale.CHINA);
	
	/** 温度颜色对应表*/
	private static SparseIntArray mColorTable = null;
	static {
		// Runs when the class is loaded, so the table is already filled before any instance can
		// call getTempColor.
		initColorTable();
	}
	
	/** 风速*/
	private String windSpeed;
	
	/** 风向*/
	private String windDirection;
	
	/** 预报顺序*/
	private String sequence;
	
	/** 预报小时*/
	private String weatherHour;
	
	/** 最低温度*/
	private String tempLow;
	
	/** 温度*/
	private String temp;
	
	/** 最高温度*/
	private String tempHigh;
	
	/** 气象描述*/
	private String weatherDescription;
	
	/** 气象图标*/
	private String tempIcon;
	
	/** 预报时间*/
	private Date forecastTime;
	
	/**
	 * Returns null only for a null object. Otherwise each string field gets optString's value,
	 * which is "" when the key is missing, so no string field is left null. forecastTime goes
	 * through the String overload of setForecastTime, so it stays null when the text is missing or
	 * does not match the date pattern.
	 */
	public static WeatherHour fromJson(JSONObject target) {
		if (target == null) return null;
		WeatherHour weatherHour = new WeatherHour();
		weatherHour.setWindSpeed( target.optString("windSpeed") );
		weatherHour.setWindDirection( target.optString("windDirection") );
		weatherHour.setSequence( target.optString("sequence") );
		weatherHour.setWeatherHour( target.optString("weatherHour") );
		weatherHour.setTempLow( target.optString("tempLow") );
		weatherHour.setTemp( target.optString("temp") );
		weatherHour.setTempHigh( target.optString("tempHigh") );
		weatherHour.setWeatherDescription( target.optString("weatherDescription") );
		weatherHour.setTempIcon( target.optString("tempIcon") );
		weatherHour.setForecastTime( target.optString("forecastTime") );
		return weatherHour;
	}
	
	/**
	 * Builds the list in array order and returns null for a null array or an empty list for an
	 * empty one. An element that is not a JSON object makes optJSONObject return null and is
	 * dropped, so the list can be shorter than the array.
	 */
	public static List<WeatherHour> fromArray(JSONArray jsonArray) {
		if (jsonArray == null) return null;
		List<WeatherHour> list = new ArrayList<WeatherHour>(jsonArray.length());
		for (int i = 0; i< jsonArray.length(); i++) {
			WeatherHour wh = fromJson(jsonArray.optJSONObject(i));
			if (wh != null) {
				list.add(wh);
			}
		}
		return list;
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

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getWeatherHour() {
		return weatherHour;
	}

	public void setWeatherHour(String weatherHour) {
		this.weatherHour = weatherHour;
	}

	public String getTempLow() {
		return tempLow;
	}

	public void setTempLow(String tempLow) {
		this.tempLow = tempLow;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getTempHigh() {
		return tempHigh;
	}

	public void setTempHigh(String tempHigh) {
		this.tempHigh = tempHigh;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public String getTempIcon() {
		return tempIcon;
	}

	public void setTempIcon(String tempIcon) {
		this.tempIcon = tempIcon;
	}

	public Date getForecastTime() {
		return forecastTime;
	}

	public void setForecastTime(Date forecastTime) {
		this.forecastTime = forecastTime;
	}
	
	/**
	 * Parses with the pattern "MM d y hh:mm", which is month, day and year followed by hour and
	 * minutes. On a ParseException the error is logged and forecastTime keeps its earlier value,
	 * which is null on a fresh instance. This includes the "" that fromJson passes for a missing
	 * key.
	 */
	public void setForecastTime(String forecastTime) {
		try {
			this.forecastTime = mDateFormat.parse(forecastTime);
		} catch (ParseException e) {
			Logger.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * 温度对应颜色表
	 * 值对应颜色
	 */
	private static void initColorTable() {
		// Holds one entry for each whole degree from -10 to 40, 51 in all, and Color.parseColor
		// turns each hex string into an int color. The keys are appended in rising order, so the
		// SparseIntArray stays sorted with keyAt(0) as the lowest and keyAt(size - 1) as the
		// highest. getTempColor relies on that order to clamp.
		mColorTable = new SparseIntArray();
		mColorTable.append(-10, Color.parseColor("#96a0be"));
		mColorTable.append(-9, Color.parseColor("#8c96be"));
		mColorTable.append(-8, Color.parseColor("#828cbe"));
		mColorTable.append(-7, Color.parseColor("#7882be"));
		mColorTable.append(-6, Color.parseColor("#6e78be"));
		mColorTable.append(-5, Color.parseColor("#6473be"));
		mColorTable.append(-4, Color.parseColor("#5a6ec3"));
		mColorTable.append(-3, Color.parseColor("#5064c3"));
		mColorTable.append(-2, Color.parseColor("#3c5ac8"));
		mColorTable.append(-1, Color.parseColor("#2850d2"));
		mColorTable.append(0, Color.parseColor("#1446d2"));
		mColorTable.append(1, Color.parseColor("#0f4be6"));
		mColorTable.append(2, Color.parseColor("#1e50fa"));
		mColorTable.append(3, Color.parseColor("#1e64fa"));
		mColorTable.append(4, Color.parseColor("#1e7de6"));
		mColorTable.append(5, Color.parseColor("#1e91e6"));
		mColorTable.append(6, Color.parseColor("#1ea0e6"));
		mColorTable.append(7, Color.parseColor("#32afdc"));
		mColorTable.append(8, Color.parseColor("#32bee1"));
		mColorTable.append(9, Color.parseColor("#32cde1"));
		mColorTable.append(10, Color.parseColor("#32dce1"));
		mColorTable.append(11, Color.parseColor("#28ebe1"));
		mColorTable.append(12, Color.parseColor("#32f0d2"));
		mColorTable.append(13, Color.parseColor("#32fabe"));
		mColorTable.append(14, Color.parseColor("#3cffaa"));
		mColorTable.append(15, Color.parseColor("#3cfa96"));
		mColorTable.append(16, Color.parseColor("#3cf082"));
		mColorTable.append(17, Color.parseColor("#32eb73"));
		mColorTable.append(18, Color.parseColor("#41eb5a"));
		mColorTable.append(19, Color.parseColor("#5aeb50"));
		mColorTable.append(20, Color.parseColor("#73eb46"));
		mColorTable.append(21, Color.parseColor("#8ceb4b"));
		mColorTable.append(22, Color.parseColor("#9beb4b"));
		mColorTable.append(23, Color.parseColor("#a5eb4b"));
		mColorTable.append(24, Color.parseColor("#afeb4b"));
		mColorTable.append(25, Color.parseColor("#b9eb4b"));
		mColorTable.append(26, Color.parseColor("#c8eb4b"));
		mColorTable.append(27, Color.parseColor("#d7eb23"));
		mColorTable.append(28, Color.parseColor("#e6eb23"));
		mColorTable.append(29, Color.parseColor("#f5eb1e"));
		mColorTable.append(30, Color.parseColor("#fae61e"));
		mColorTable.append(31, Color.parseColor("#ffdc14"));
		mColorTable.append(32, Color.parseColor("#ffcd1e"));
		mColorTable.append(33, Color.parseColor("#ffbe1e"));
		mColorTable.append(34, Color.parseColor("#ffaf1e"));
		mColorTable.append(35, Color.parseColor("#ffa00f"));
		mColorTable.append(36, Color.parseColor("#ff910f"));
		mColorTable.append(37, Color.parseColor("#ff7d0f"));
		mColorTable.append(38, Color.parseColor("#ff6900"));
		mColorTable.append(39, Color.parseColor("#ff5500"));
		mColorTable.append(40, Color.parseColor("#ff4100"));
	}	
	
	/**
	 * 获取气温对应颜色值
	 */
	public int getTempColor() {
		if (mColorTable == null) initColorTable();
		// A temp that is not a number, such as "" for a missing key, gives no color (transparent).
		// Math.round rounds half up, for example "23.6" gives 24 and "-3.5" gives -3.
		int temp;
		try {
			temp = Math.round(Float.parseFloat(this.getTemp()));
		} catch (NumberFormatException e) {
			return Color.TRANSPARENT;
		}
        // Clamps to the table's range so every lookup hits a key. For example, "45" rounds to 45
        // and is lowered to 40, and "-12.4" rounds to -12 and is raised to -10.
        if (temp < mColorTable.keyAt(0)) {//最小值，
        	temp = mColorTable.keyAt(0);
        } else if (temp > mColorTable.keyAt(mColorTable.size() -1)){
        	temp = mColorTable.keyAt(mColorTable.size()-1);
        }
        // Every whole degree between the bounds has an entry, so after clamping get never falls
        // back to its default of 0.
        return mColorTable.get(temp);
	}
}
