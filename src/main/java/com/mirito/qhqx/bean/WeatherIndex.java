/*
 * Holds one weather index entry read from JSON under upper-case keys such as KEYID and CONTENT,
 * with every value kept as a string. fromJsonArray feeds each array element to fromJson, which
 * builds one instance per JSON object.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain Serializable holder whose fields are set only through the setters, including by
 * fromJson.
 */
public class WeatherIndex implements Serializable {

	private static final long serialVersionUID = 1L;
    private String keyId;				// 主键
    private String content;				// 指数描述内容
    private String indexLevel;			// 指数级别
    private String name;				// 指数名称
    private String indexDate;			// 指数日期
    
    /**
     * Returns null for a null object. A missing key becomes "" through optString, so no field is
     * left null.
     */
    public static WeatherIndex fromJson(JSONObject target) {
		if (target == null) return null;
		WeatherIndex weacherIndex = new WeatherIndex();
		weacherIndex.setKeyId(target.optString("KEYID"));
		weacherIndex.setContent(target.optString("CONTENT"));
		weacherIndex.setIndexLevel(target.optString("INDEXLEVEL"));
		weacherIndex.setName(target.optString("NAME"));
		weacherIndex.setIndexDate(target.optString("INDEXDATE"));
		return weacherIndex;
	}
	
	/**
	 * Keeps array order and skips elements that are not JSON objects. A null array gives null, and
	 * an empty one gives an empty list.
	 */
	public static List<WeatherIndex> fromJsonArray(JSONArray jsonArray) {
		if (jsonArray == null) return null;
		List<WeatherIndex> list = new ArrayList<WeatherIndex>(jsonArray.length());
		for (int i = 0; i< jsonArray.length(); i++) {
			WeatherIndex wh = fromJson(jsonArray.optJSONObject(i));
			if (wh != null) {
				list.add(wh);
			}
		}
		return list;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIndexLevel() {
		return indexLevel;
	}

	public void setIndexLevel(String indexLevel) {
		this.indexLevel = indexLevel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndexDate() {
		return indexDate;
	}

	public void setIndexDate(String indexDate) {
		this.indexDate = indexDate;
	}
    
}
