/*
 * Carries one snapshot of current weather readings for a station as plain strings, filled through
 * setters by code outside this class. No value is parsed or checked when it is set. Only
 * getFormattedUpdatetime derives anything, reformatting the update time string for display.
 */
package com.mirito.qhqx.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding or
 * removing fields changes it, and earlier serialized instances can then no longer be read back.
 */
public class RealState implements Serializable {
	private String stationId;
	/**
	 * Must follow the "yyyy-MM-dd HH:mm" pattern for getFormattedUpdatetime to produce output; any
	 * other shape formats as an empty string.
	 */
	private String updatetime;
	private String temperature;
	private String tempCode;
	private String tempDescDay;
	private String hour;
	private String aqi;
	private String aqidescription;
	private String visibility;
	private String vdescription;
	private String pa;
	private String windSpreed;
	private String windAngle;
	private String windDirection;
	private String o2;
	private String ray;
	private String pm25;
	private String humidity;
	private String largeImage;
	private String smallImage;

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getStationId() {
		return stationId;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	/**
	 * @return 格式为（日 小时：分钟）
	 */
	public String getFormattedUpdatetime() {
		// Empty or null input skips parsing and returns the empty string.
		if (!TextUtils.isEmpty(updatetime)) {
			// Each call creates its own formatters, so no SimpleDateFormat instance, which holds
			// parse state, is shared between callers.
			SimpleDateFormat srcSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			Date date = null;
			try {
				date = srcSdf.parse(updatetime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				// Year and month are dropped: a time on day 5 at 08:30 renders as "5日 08:30", with
				// the day unpadded and hours in 24-hour form.
				SimpleDateFormat dstSdf = new SimpleDateFormat("d日 HH:mm",
						Locale.CHINA);
				return dstSdf.format(date);
			}
		}
		return "";
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTempCode(String tempCode) {
		this.tempCode = tempCode;
	}

	public String getTempCode() {
		return tempCode;
	}

	public void setTempDescDay(String tempDescDay) {
		this.tempDescDay = tempDescDay;
	}

	public String getTempDescDay() {
		return tempDescDay;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getHour() {
		return hour;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqidescription(String aqidescription) {
		this.aqidescription = aqidescription;
	}

	public String getAqidescription() {
		return aqidescription;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVdescription(String vdescription) {
		this.vdescription = vdescription;
	}

	public String getVdescription() {
		return vdescription;
	}

	public void setPa(String pa) {
		this.pa = pa;
	}

	public String getPa() {
		return pa;
	}

	public void setWindSpreed(String windSpreed) {
		this.windSpreed = windSpreed;
	}

	public String getWindSpreed() {
		return windSpreed;
	}

	public void setWindAngle(String windAngle) {
		this.windAngle = windAngle;
	}

	public String getWindAngle() {
		return windAngle;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setO2(String o2) {
		this.o2 = o2;
	}

	public String getO2() {
		return o2;
	}

	public void setRay(String ray) {
		this.ray = ray;
	}

	public String getRay() {
		return ray;
	}

	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

	public String getPm25() {
		return pm25;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getHumidity() {
		return humidity;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

}
