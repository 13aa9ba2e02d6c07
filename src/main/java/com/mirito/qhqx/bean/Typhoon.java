/*
 * Holds a typhoon's number and two names, parsed from the "Num", "Ename" and "Zname" keys either
 * by the constructor or by fromJson. fromJsonArray collects one Typhoon per object element of an
 * array.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Typhoon implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String TAG_NUM = "Num";
	private final String TAG_Ename = "Ename";
	/**
	 * The "Zname" value is stored in the cname field.
	 */
	private final String TAG_Zname = "Zname";
	
	private String num;
	private String ename;
	private String cname;
	
	public Typhoon() {
		
	}
	
	/**
	 * JSONException from getString is not caught here; it passes to the caller, who then gets no
	 * instance.
	 */
	public Typhoon(JSONObject object) throws JSONException {
		
		if (object != null) {
			if (object.has(TAG_NUM)) {
				this.num = object.getString(TAG_NUM);
			}
			if (object.has(TAG_Ename)) {
				this.ename = object.getString(TAG_Ename);
			}
			if (object.has(TAG_Zname)) {
				this.cname = object.getString(TAG_Zname);
			}
		}
	}
	
	/**
	 * Missing keys become empty strings; null input returns null.
	 */
	public static Typhoon fromJson(JSONObject json) {
		Typhoon record = null;
		if (json != null) {
			record = new Typhoon();
			
			record.setNum(json.optString("Num"));
			record.setEname(json.optString("Ename"));
			record.setCname(json.optString("Zname"));				
		} 
		return record;
	}
	
	public static List<Typhoon> fromJsonArray(JSONArray array) {
		List<Typhoon> listData = null;
		if (array != null) {
			int len = array.length();
			listData = new ArrayList<Typhoon>(len);
			Typhoon item = null;
			JSONObject itemObj = null;
			for (int i=0; i<len; i++) {
				itemObj = array.optJSONObject(i);
				if (itemObj != null) {
					item = Typhoon.fromJson(itemObj);
					if (item != null) {
						listData.add(item);
					}
				}
			}
		}
		return listData;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	@Override
	public String toString() {
		// Renders as cname(ename): names "A" and "B" give "A(B)". An unset field prints as "null"
		// through string concatenation.
		return (getCname() + "(" + getEname() + ")");
	}

}
