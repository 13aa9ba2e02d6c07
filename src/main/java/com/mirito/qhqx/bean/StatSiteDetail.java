/*
 * Holds one statistics row, built either through the full constructor or from JSON. fromJson maps
 * the upper-case keys to fields, and fromJsonArray applies it to every object element of an array.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatSiteDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String create_date;

	private String create_date_sort;   // 排序
	private String typer;              // 要素
	private String value;
	private String value2;
	
	public StatSiteDetail() {
		
	}
	
	public StatSiteDetail(String create_date, String create_date_sort, String typer,
			String value, String value2) {
		super();
		this.create_date = create_date;
		this.create_date_sort = create_date_sort;
		this.typer = typer;
		this.value = value;
		this.value2 = value2;
	}

	/**
	 * Returns null only for a null object. A missing key becomes an empty string through optString
	 * rather than null, so fields built here differ from the null ones the no-argument constructor
	 * leaves.
	 */
	public static StatSiteDetail fromJson(JSONObject json) {
		StatSiteDetail statSiteDetail = null;
		if (json != null) {
			statSiteDetail = new StatSiteDetail();
			statSiteDetail.setCreate_date(json.optString("CREATE_DATE"));
			// The key is matched case-sensitively, so it must appear in the JSON with exactly this
			// casing.
			statSiteDetail.setCreate_date_sort(json.optString("CREATE_DATE_Sort"));
			statSiteDetail.setTyper(json.optString("Typer"));
			statSiteDetail.setValue(json.optString("VALUE"));
			statSiteDetail.setValue2(json.optString("VALUE2"));
		}
		return statSiteDetail;
	}
	
	public static List<StatSiteDetail> fromJsonArray(JSONArray array) {
		List<StatSiteDetail> listData = null;
		if (array != null) {
			int len = array.length();
			// Capacity is preset to the array length. Elements that are not JSON objects are
			// skipped, so the list can be shorter than the array. A null array gives null and an
			// empty array gives an empty list.
			listData = new ArrayList<StatSiteDetail>(len);
			StatSiteDetail item = null;
			JSONObject itemObj = null;
			for (int i=0; i<len; i++) {
				itemObj = array.optJSONObject(i);
				if (itemObj != null) {
					item = StatSiteDetail.fromJson(itemObj);
					if (item != null) {
						listData.add(item);
					}
				}
			}
		}
		return listData;
	}
	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getCreate_date_sort() {
		return create_date_sort;
	}

	public void setCreate_date_sort(String create_date_sort) {
		this.create_date_sort = create_date_sort;
	}

	public String getTyper() {
		return typer;
	}

	public void setTyper(String typer) {
		this.typer = typer;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}
	
	
}
