/*
 * Parses one city entry from a JSONObject into typed fields, and fromArray does this for each
 * element of a JSONArray. Keys are matched exactly as spelled in the TAG_ constants. A missing key
 * leaves its field at the Java default: null, false or 0. The interested flag is never read from
 * JSON, only set by callers, and copy builds a new instance through the setters.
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
 * 城市列表信息
 * 
 */
public class CityContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Log tag taken from the runtime class name, used only when parsing fails.
	 */
	private final String TAG = getClass().getSimpleName() ;
	private final String TAG_ID = "id";
	private final String TAG_NAME = "Name";
	private final String TAG_PYNAME = "PyName";
	private final String TAG_YUBAOSTATIONID = "YubaoStationId";
	private final String TAG_SHIKUANGSTATIONID = "ShikuangStationId";
	private final String TAG_PARENTID = "ParentId";
	private final String TAG_HASCHILD = "HasChild";
	private final String TAG_IS_SUZHOU = "isSuzhou";
	private final String TAG_LATITUDE = "latitude";
	/**
	 * The longitude key is read with this exact spelling, so JSON that spells it otherwise leaves
	 * lon at 0.
	 */
	private final String TAG_LONGTITUDE = "lontitude";
	private final String TAG_LEVEL = "level";
	
	
	
	private String cid;
	private String name;
	private String pyNames;//首拼
	private String yubaoStationId;//预报站
	private String shikuangStationId;//实况站
	private String parentId;//父Id
	private boolean hasChild = false ;
	private boolean isSuzhou = false ;
	private boolean interested = false ;
	private double lat ;
	private double lon ;
	private int level ;
	
	private int id ;
	
	public CityContent(){
	}

	/**
	 * A null json gives an instance with every field at its default. If a getter throws
	 * JSONException, for example getInt on a non-numeric HasChild, the catch logs it. Fields
	 * parsed before that key keep their values, and later ones stay at their defaults.
	 */
	public CityContent(JSONObject json) {// :{"id":"63077","Name":"三江源",
//			"PyName":"sanjiangyuan",
//			"YubaoStationId":"",
//			"ShikuangStationId":"Z8097",
//			"ParentId":"8033",
//			"HasChild":0,"isSuzhou":"0"}
		try {
			if (json != null) {
				if (json.has(TAG_ID)) {
					cid = json.getString(TAG_ID);
				}
				if (json.has(TAG_NAME)) {
					name = json.getString(TAG_NAME);
				}
				if (json.has(TAG_PYNAME)) {
					pyNames = json.getString(TAG_PYNAME);
				}
				if (json.has(TAG_YUBAOSTATIONID)) {
					// An empty station id is stored as "" rather than left null, so a key that is
					// present but blank differs from a missing one.
					if(json.getString(TAG_YUBAOSTATIONID).length()>0){
						yubaoStationId = json.getString(TAG_YUBAOSTATIONID);
					}else{
						yubaoStationId = "" ;
					}
				}
				if (json.has(TAG_SHIKUANGSTATIONID)) {
					if(json.getString(TAG_SHIKUANGSTATIONID).length()>0){
						shikuangStationId = json.getString(TAG_SHIKUANGSTATIONID);
					}else{
						shikuangStationId = "" ;
					}
				}
				if (json.has(TAG_PARENTID)) {
					if(json.getString(TAG_PARENTID).length()>0){
						parentId = json.getString(TAG_PARENTID);
					}else{
						parentId = "" ;
					}
				}
				
				// HasChild is read as an int, and only 1 counts as true, so 0 or 2 both give
				// false.
				if (json.has(TAG_HASCHILD)) {
					int child = json.getInt(TAG_HASCHILD);
					setHasChild(child==1);
				}
				
				if (json.has(TAG_IS_SUZHOU)) {
					String isSuzhou = json.getString(TAG_IS_SUZHOU) ;
					// isSuzhou arrives as a string such as "0" or "1", and only the exact string
					// "1" sets true.
					setSuzhou("1".equals(isSuzhou));
				}
				
				if(json.has(TAG_LEVEL)){
					level = json.optInt(TAG_LEVEL);
				}
				
				if(json.has(TAG_LATITUDE)){
					String slat = json.optString(TAG_LATITUDE) ;
					// A blank coordinate is skipped and lat stays 0.0. A non-numeric string makes
					// parseDouble throw NumberFormatException, which the JSONException catch does
					// not handle.
					if(slat != null && slat.length() !=0 ){
						lat = Double.parseDouble(slat);
					}
				}
				if(json.has(TAG_LONGTITUDE)){
					String slon = json.optString(TAG_LONGTITUDE) ;
					if(slon != null && slon.length() !=0 ){
						lon = Double.parseDouble(slon);
					}
					
				}
			}
		} catch (JSONException e) {
			
			Logger.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * A null array gives null. Each index is parsed even if it is not an object: optJSONObject
	 * returns null there and the constructor yields a default instance, so a 3-element array
	 * always gives 3 entries.
	 */
	public static List<CityContent> fromArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		int count = array.length();
		List<CityContent> list = new ArrayList<CityContent>(count);
		for (int i = 0; i < count; i++) {
			list.add(new CityContent(array.optJSONObject(i)));
		}
		return list;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPyNames() {
		return pyNames;
	}

	public void setPyNames(String pyNames) {
		this.pyNames = pyNames;
	}

	public String getYubaoStationId() {
		return yubaoStationId;
	}

	public void setYubaoStationId(String yubaoStationId) {
		this.yubaoStationId = yubaoStationId;
	}

	public String getShikuangStationId() {
		return shikuangStationId;
	}

	public void setShikuangStationId(String shikuangStationId) {
		this.shikuangStationId = shikuangStationId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isSuzhou() {
		return isSuzhou;
	}

	public void setSuzhou(boolean isSuzhou) {
		this.isSuzhou = isSuzhou;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isInterested() {
		return interested;
	}

	public void setInterested(boolean interested) {
		this.interested = interested;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Copies every parsed field plus interested into a new instance; the int id field is not
	 * copied.
	 */
	public CityContent copy(){
		CityContent city = new CityContent() ;
		city.setCid(cid);
		city.setName(name);
		city.setParentId(parentId);
		city.setPyNames(pyNames);
		city.setShikuangStationId(shikuangStationId);
		city.setYubaoStationId(yubaoStationId);
		city.setSuzhou(isSuzhou);
		city.setInterested(interested);
		city.setHasChild(hasChild);
		city.setLat(lat);
		city.setLon(lon);
		city.setLevel(level);
		return city ;
	}
}
