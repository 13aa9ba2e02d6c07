/*
 * Holds one record of seventeen string fields read from JSON: a date plus a group of weidu,
 * jingdu, qiya and fengsu values for the now prefix and for each of the 24, 48 and 72 suffixes.
 * Records are built in one of two ways. The JSON constructor leaves absent keys null and lets
 * JSONException escape. fromJson fills absent keys with empty strings and returns null only for
 * null input. fromJsonArray applies fromJson to each element of an array, and all other access
 * goes through plain getters and setters with no checks or conversions.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TyphoonRoute implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = "TyphoonRoute";
	/**
	 * JSON keys, one per field. Both the JSON constructor and fromJson read these same constants,
	 * so changing one changes the key expected by both parse paths.
	 */
	private static final String TAG_date = "tydate";
	private static final String TAG_nowweidu = "nowweidu";
	private static final String TAG_nowjingdu = "nowjingdu";
	private static final String TAG_nowqiya = "nowqiya";
	private static final String TAG_nowfengsu = "nowfengsu";
	private static final String TAG_weidu24 = "weidu24";
	private static final String TAG_jingdu24 = "jingdu24";
	private static final String TAG_qiya24 = "qiya24";
	private static final String TAG_fengsu24 = "fengsu24";
	private static final String TAG_weidu48 = "weidu48";
	private static final String TAG_jingdu48 = "jingdu48";
	private static final String TAG_qiya48 = "qiya48";
	private static final String TAG_fengsu48 = "fengsu48";
	private static final String TAG_weidu72 = "weidu72";
	private static final String TAG_jingdu72 = "jingdu72";
	private static final String TAG_qiya72 = "qiya72";
	private static final String TAG_fengsu72 = "fengsu72";
	
	/**
	 * Every value is kept as the raw string from the input. Nothing here parses numbers, so
	 * callers must convert and validate them.
	 */
	private String date;
	private String nowweidu;
	private String nowjingdu;
	private String nowqiya;
	private String nowfengsu;
	private String weidu24;
	private String jingdu24;
	private String qiya24;
	private String fengsu24;
	private String weidu48;
	private String jingdu48;
	private String qiya48;
	private String fengsu48;
	private String weidu72;
	private String jingdu72;
	private String qiya72;
	private String fengsu72;
	
	/**
	 * Leaves every field null. fromJson starts from this instance and then sets all seventeen
	 * fields through the setters.
	 */
	public TyphoonRoute(){
		
	}
	
	/**
	 * Fills only the date and the now group. The 24, 48 and 72 groups stay null.
	 */
	public TyphoonRoute(String date, String weidu, String jingdu, String qiya, String fengsu){
		this.date = date;
		this.nowweidu = weidu;
		this.nowjingdu = jingdu;
		this.nowqiya = qiya;
		this.nowfengsu = fengsu;
	}
	
	/**
	 * Copies a field only when its key is present, so a missing key leaves that field null rather
	 * than empty. A null json yields an instance with every field null, and getString failures
	 * surface as the declared JSONException.
	 */
	public TyphoonRoute(JSONObject json) throws JSONException {
		if (json != null) {
			if (json.has(TAG_date)) this.date = json.getString(TAG_date);
			if (json.has(TAG_nowweidu)) this.nowweidu = json.getString(TAG_nowweidu);
			if (json.has(TAG_nowjingdu)) this.nowjingdu = json.getString(TAG_nowjingdu);
			if (json.has(TAG_nowqiya)) this.nowqiya = json.getString(TAG_nowqiya);
			if (json.has(TAG_nowfengsu)) this.nowfengsu = json.getString(TAG_nowfengsu);
			if (json.has(TAG_weidu24)) this.weidu24 = json.getString(TAG_weidu24);
			if (json.has(TAG_jingdu24)) this.jingdu24 = json.getString(TAG_jingdu24);
			if (json.has(TAG_qiya24)) this.qiya24 = json.getString(TAG_qiya24);
			if (json.has(TAG_fengsu24)) this.fengsu24 = json.getString(TAG_fengsu24);
			if (json.has(TAG_weidu48)) this.weidu48 = json.getString(TAG_weidu48);
			if (json.has(TAG_jingdu48)) this.jingdu48 = json.getString(TAG_jingdu48);
			if (json.has(TAG_qiya48)) this.qiya48 = json.getString(TAG_qiya48);
			if (json.has(TAG_fengsu48)) this.fengsu48 = json.getString(TAG_fengsu48);
			if (json.has(TAG_weidu72)) this.weidu72 = json.getString(TAG_weidu72);
			if (json.has(TAG_jingdu72)) this.jingdu72 = json.getString(TAG_jingdu72);
			if (json.has(TAG_qiya72)) this.qiya72 = json.getString(TAG_qiya72);
			if (json.has(TAG_fengsu72)) this.fengsu72 = json.getString(TAG_fengsu72);
		}
	}
	
	/**
	 * Unlike the JSON constructor, this reads every key with optString, so a missing key becomes
	 * an empty string. For example, for {"tydate":"x"} the date is x and the other sixteen fields
	 * are empty strings, never null.
	 */
	public static TyphoonRoute fromJson(JSONObject json){
		if(json == null){
			return null;
		}
		TyphoonRoute route= new TyphoonRoute();
		route.setDate(json.optString(TAG_date));
		route.setNowweidu(json.optString(TAG_nowweidu));
		route.setNowjingdu(json.optString(TAG_nowjingdu));
		route.setNowqiya(json.optString(TAG_nowqiya));
		route.setNowfengsu(json.optString(TAG_nowfengsu));
		route.setWeidu24(json.optString(TAG_weidu24));
		route.setJingdu24(json.optString(TAG_jingdu24));
		route.setQiya24(json.optString(TAG_qiya24));
		route.setFengsu24(json.optString(TAG_fengsu24));
		route.setWeidu48(json.optString(TAG_weidu48));
		route.setJingdu48(json.optString(TAG_jingdu48));
		route.setQiya48(json.optString(TAG_qiya48));
		route.setFengsu48(json.optString(TAG_fengsu48));
		route.setWeidu72(json.optString(TAG_weidu72));
		route.setJingdu72(json.optString(TAG_jingdu72));
		route.setQiya72(json.optString(TAG_qiya72));
		route.setFengsu72(json.optString(TAG_fengsu72));
		
		return route;
	}
	
	/**
	 * Returns null for a null array; otherwise the list may be shorter than the input.
	 * optJSONObject yields null for an element that is not an object, fromJson then returns null,
	 * and the element is dropped. For [{...}, 5, {...}] the list holds two routes, kept in array
	 * order.
	 */
	public static List<TyphoonRoute> fromJsonArray(JSONArray array) {
		if (array == null) return null;
		final int count = array.length();
		// Capacity is the element count, which is the most the result can hold.
		List<TyphoonRoute> lst = new ArrayList<TyphoonRoute>(count);
		for (int i = 0; i < count; i++) {
			JSONObject json = array.optJSONObject(i);
			TyphoonRoute route = fromJson(json);
			if (route != null) lst.add(route);
		}
		return lst;
	}

	/**
	 * The accessors below store and return values unchanged, including null and empty strings.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNowweidu() {
		return nowweidu;
	}

	public void setNowweidu(String nowweidu) {
		this.nowweidu = nowweidu;
	}

	public String getNowjingdu() {
		return nowjingdu;
	}

	public void setNowjingdu(String nowjingdu) {
		this.nowjingdu = nowjingdu;
	}

	public String getNowqiya() {
		return nowqiya;
	}

	public void setNowqiya(String nowqiya) {
		this.nowqiya = nowqiya;
	}

	public String getNowfengsu() {
		return nowfengsu;
	}

	public void setNowfengsu(String nowfengsu) {
		this.nowfengsu = nowfengsu;
	}

	public String getWeidu24() {
		return weidu24;
	}

	public void setWeidu24(String weidu24) {
		this.weidu24 = weidu24;
	}

	public String getJingdu24() {
		return jingdu24;
	}

	public void setJingdu24(String jingdu24) {
		this.jingdu24 = jingdu24;
	}

	public String getQiya24() {
		return qiya24;
	}

	public void setQiya24(String qiya24) {
		this.qiya24 = qiya24;
	}

	public String getFengsu24() {
		return fengsu24;
	}

	public void setFengsu24(String fengsu24) {
		this.fengsu24 = fengsu24;
	}

	public String getWeidu48() {
		return weidu48;
	}

	public void setWeidu48(String weidu48) {
		this.weidu48 = weidu48;
	}

	public String getJingdu48() {
		return jingdu48;
	}

	public void setJingdu48(String jingdu48) {
		this.jingdu48 = jingdu48;
	}

	public String getQiya48() {
		return qiya48;
	}

	public void setQiya48(String qiya48) {
		this.qiya48 = qiya48;
	}

	public String getFengsu48() {
		return fengsu48;
	}

	public void setFengsu48(String fengsu48) {
		this.fengsu48 = fengsu48;
	}

	public String getWeidu72() {
		return weidu72;
	}

	public void setWeidu72(String weidu72) {
		this.weidu72 = weidu72;
	}

	public String getJingdu72() {
		return jingdu72;
	}

	public void setJingdu72(String jingdu72) {
		this.jingdu72 = jingdu72;
	}

	public String getQiya72() {
		return qiya72;
	}

	public void setQiya72(String qiya72) {
		this.qiya72 = qiya72;
	}

	public String getFengsu72() {
		return fengsu72;
	}

	public void setFengsu72(String fengsu72) {
		this.fengsu72 = fengsu72;
	}

}
