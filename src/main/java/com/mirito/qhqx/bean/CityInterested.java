/*
 * Describes one followed city by its ids, name, expiry string and isSuzhou flag, and converts
 * between JSON, CityContent and Towns. fromJson and fromArray read the server fields.
 * fromCityContent and fromTown copy the ids across with expireTime fixed at "-1", and toTown and
 * toTownList convert back. Equality and hashing use cityId alone, so two entries for the same city
 * count as duplicates in lists and sets.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityInterested implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 关注的实况站Id
	 */
	private String realtimeId;

	/**
	 * 关注的城镇id
	 */
	private String cityId;

	/**
	 * 城镇的预报站Id
	 */
	private String forecastId;
	/**
	 * 城镇的名称.
	 */
	private String cityName;
	/**
	 * 过期时间
	 */
	private String expireTime;
	private boolean isSuzhou;

	/**
	 * A missing string key becomes "" through optString, not null; isSuzhou is true only when it
	 * reads as the integer 1.
	 */
	public static CityInterested fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		CityInterested city = new CityInterested();
		city.setRealtimeId(json.optString("ShikuangStationId"));
		city.setCityId(json.optString("city_id"));
		city.setForecastId(json.optString("YubaoStationId"));
		city.setCityName(json.optString("city_nm"));
		city.setExpireTime(json.optString("expire_time"));
		city.setIsSuzhou(json.optInt("isSuzhou") == 1);
		return city;
	}

	/**
	 * Unlike CityContent.fromArray, elements that are not JSON objects are dropped, so the list
	 * can be shorter than the array.
	 */
	public static List<CityInterested> fromArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		int size = array.length();
		List<CityInterested> list = new ArrayList<CityInterested>(size);
		for (int i = 0; i < size; i++) {
			CityInterested city = fromJson(array.optJSONObject(i));
			if (city != null) {
				list.add(city);
			}
		}
		return list;
	}

	public static CityInterested fromCityContent(CityContent city) {
		if (city == null) {
			return null;
		}
		CityInterested in = new CityInterested();
		in.setCityId(city.getCid());
		in.setCityName(city.getName());
		in.setExpireTime("-1");
		in.setForecastId(city.getYubaoStationId());
		in.setIsSuzhou(city.isSuzhou());
		in.setRealtimeId(city.getShikuangStationId());
		return in;
	}
	
	public static CityInterested fromTown(Towns town) {
		if (town == null) {
			return null;
		}
		CityInterested in = new CityInterested();
		in.setCityId(town.getCityId());
		in.setCityName(town.getStationName());
		in.setExpireTime("-1");
		in.setForecastId(town.getForecastID());
		in.setIsSuzhou(town.isSuzhou());
		in.setRealtimeId(town.getRealtimeID());
		return in;
	}
	
	public Towns toTown(){
		// The fourth Towns argument is always an empty string here, and cityId is set separately
		// after construction.
		Towns town = new Towns(getRealtimeId(), getForecastId(), getCityName(), "", isSuzhou()) ;
        town.setCityId(getCityId());
        return town ;
	}
	
	/**
	 * A null list gives null; otherwise the result holds one Towns per entry, in the same order.
	 */
	public static List<Towns> toTownList(List<CityInterested> list){
		if(list == null){
			return null ;
		}
		List<Towns> tList = new ArrayList<Towns>(list.size());
		for(CityInterested city : list){
			tList.add(city.toTown());
		}
		return tList ;
	}
	

	public String getRealtimeId() {
		return realtimeId;
	}

	public void setRealtimeId(String realtimeId) {
		this.realtimeId = realtimeId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getForecastId() {
		return forecastId;
	}

	public void setForecastId(String forecastId) {
		this.forecastId = forecastId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public boolean isSuzhou() {
		return isSuzhou;
	}

	public void setIsSuzhou(boolean isSuzhou) {
		this.isSuzhou = isSuzhou;
	}
	
	/**
	 * Any object that is not a CityInterested, including null, fails the cast or the null check
	 * and compares false; otherwise only cityId is compared.
	 */
	@Override
	public boolean equals(Object o) {
		CityInterested city2 = null; 
		try{
			city2 = (CityInterested) o ; 
		}catch(ClassCastException e){
			
		}
		return city2!=null && cityId.equals(city2.getCityId());
	}

	/**
	 * Agrees with equals by hashing cityId only; a null cityId hashes to 0.
	 */
	@Override
	public int hashCode() {
		return cityId == null ? 0 : cityId.hashCode();
	}

}
