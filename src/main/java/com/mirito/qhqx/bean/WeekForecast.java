/*
 * A mutable bean for one day's forecast entry: an int id plus ten String fields for the day label,
 * the min and max temperature, the day and night description/code pairs, and the day and night
 * wind. It has only plain getters and setters. Nothing is validated or converted, and temperatures
 * are kept as text. Any parsing, unit formatting or check of min against max has to happen in the
 * code that reads these values.
 */
package com.mirito.qhqx.bean;

/**
 * 七日预报
 * 
 */
public class WeekForecast {
	private int id;
	private String weatherDay;
	private String weatherDayCHN;
	/**
	 * The min and max are stored as strings, so their order is not enforced and they do not
	 * compare numerically as stored.
	 */
	private String temperaturemin;
	private String temperaturemax;
	/**
	 * The description and code for each half-day are set independently, and nothing here keeps a
	 * pair consistent.
	 */
	private String tempDescDay;
	private String tempCodeDay;
	private String tempDescNight;
	private String tempCodeNight;
	private String windDay;
	private String windNight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWeatherDay() {
		return weatherDay;
	}

	public void setWeatherDay(String weatherDay) {
		this.weatherDay = weatherDay;
	}

	public String getWeatherDayCHN() {
		return weatherDayCHN;
	}

	public void setWeatherDayCHN(String weatherDayCHN) {
		this.weatherDayCHN = weatherDayCHN;
	}

	public String getTemperaturemin() {
		return temperaturemin;
	}

	public void setTemperaturemin(String temperaturemin) {
		this.temperaturemin = temperaturemin;
	}

	public String getTemperaturemax() {
		return temperaturemax;
	}

	public void setTemperaturemax(String temperaturemax) {
		this.temperaturemax = temperaturemax;
	}

	public String getTempDescDay() {
		return tempDescDay;
	}

	public void setTempDescDay(String tempDescDay) {
		this.tempDescDay = tempDescDay;
	}

	public String getTempCodeDay() {
		return tempCodeDay;
	}

	public void setTempCodeDay(String tempCodeDay) {
		this.tempCodeDay = tempCodeDay;
	}

	public String getTempDescNight() {
		return tempDescNight;
	}

	public void setTempDescNight(String tempDescNight) {
		this.tempDescNight = tempDescNight;
	}

	public String getTempCodeNight() {
		return tempCodeNight;
	}

	public void setTempCodeNight(String tempCodeNight) {
		this.tempCodeNight = tempCodeNight;
	}

	public String getWindDay() {
		return windDay;
	}

	public void setWindDay(String windDay) {
		this.windDay = windDay;
	}

	public String getWindNight() {
		return windNight;
	}

	public void setWindNight(String windNight) {
		this.windNight = windNight;
	}

}
