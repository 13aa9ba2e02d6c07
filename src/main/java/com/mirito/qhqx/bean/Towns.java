/*
 * Describes a weather station entry: its name, the ids used for real-time and forecast lookups,
 * its district, and a flag for belonging to the Suzhou area. Instances come from the field
 * constructor, the JSON constructor or fromJson. The two JSON paths read the flag differently, and
 * only fromJson reads cityId.
 */
package com.mirito.qhqx.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Towns implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final String TAG_REALTIME_ID = "realtimeID";
    private final String TAG_FORECAST_ID = "forecastID";
    private final String TAG_STATION_NAME = "stationName";
    private final String TAG_QUXIAN = "quXian"; // 所属区县
    private final String TAG_ISSUZHOU = "isSuzhou"; // 苏州地区下属城市

    private String cityId;
    private String realtimeID;
    private String forecastID;
    private String stationName;
    private String quxian;
    /**
     * Defaults to false; only an explicit true value in JSON or a setter call changes it.
     */
    private boolean isSuzhou = false;

    public Towns() {

    }

    public Towns(String realtimeID, String forecastID, String stationName,
                 String quxian, boolean isSuzhou) {
        super();
        this.realtimeID = realtimeID;
        this.forecastID = forecastID;
        this.stationName = stationName;
        this.quxian = quxian;
        this.isSuzhou = isSuzhou;
    }

    public Towns(JSONObject json) {
        if (json != null) {
            try {
                if (json.has(TAG_REALTIME_ID))
                    this.realtimeID = json.getString(TAG_REALTIME_ID);

                if (json.has(TAG_FORECAST_ID))
                    this.forecastID = json.getString(TAG_FORECAST_ID);

                if (json.has(TAG_STATION_NAME))
                    this.stationName = json.getString(TAG_STATION_NAME);

                if (json.has(TAG_QUXIAN)) {
                    this.quxian = json.getString(TAG_QUXIAN);
                }

                // Unlike the other keys, this one is read without a has check, so a missing key
                // throws JSONException. The catch logs it and keeps the fields already set above,
                // leaving isSuzhou false.
                String issuzhou = json.getString(TAG_ISSUZHOU);
                // Lower-casing makes "True" and "TRUE" count as true; any other text leaves the
                // flag false.
                if (issuzhou != null
                        && "true".equals(issuzhou.toLowerCase())) {
                    this.isSuzhou = true;
                }
            } catch (JSONException e) {
                Logger.e(TAG, e.getMessage(), e);
            }

        }

    }
    
	/**
	 * Missing string keys become empty strings and a missing flag becomes false, instead of null
	 * as in the constructor. Returns null only for null input.
	 */
	public static Towns fromJson(JSONObject json) {
        Towns record = null;
		if (json != null) {
			record = new Towns();
			
			// The key here is "cityID", which the JSON constructor never reads.
			record.setCityId(json.optString("cityID"));
            record.setStationName(json.optString("stationName"));
            record.setRealtimeID(json.optString("realtimeID"));
            record.setForecastID(json.optString("forecastID"));
            record.setSuzhou(json.optBoolean("isSuzhou"));
            record.setQuxian(json.optString("quXian"));
        }
        return record;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getRealtimeID() {
        return realtimeID;
    }

    public void setRealtimeID(String realtimeID) {
        this.realtimeID = realtimeID;
    }

    public String getForecastID() {
        return forecastID;
    }

    public void setForecastID(String forecastID) {
        this.forecastID = forecastID;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getQuxian() {
        return quxian;
    }

    public void setQuxian(String quxian) {
        this.quxian = quxian;
    }

    public boolean isSuzhou() {
        return isSuzhou;
    }

    public void setSuzhou(boolean isSuzhou) {
        this.isSuzhou = isSuzhou;
    }

    @Override
    public String toString() {
        // Returns the station name alone, or null when it was never set, so anything that prints
        // the object shows just the name.
        return getStationName();
    }

}
