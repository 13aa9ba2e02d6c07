/*
 * Holds a tip with an id and a name, parsed from JSON either by the constructor or by fromJson.
 * fromJsonArray collects one Tips per object element of an array. tipContent is filled only
 * through its setter.
 */
package com.mirito.qhqx.bean;

import com.ixnelio.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tips implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String TAG = getClass().getSimpleName();
    private final String TAG_ID = "id";
    private final String TAG_NAME = "name";

    private String id;
    private String name;
    private String tipContent;

    public Tips() {

    }

    /**
     * Reads only keys that are present and leaves the others null. A JSONException from getString
     * is logged, and any field assigned before it is kept.
     */
    public Tips(JSONObject json) {
        if (json != null) {
            try {
                if (json.has(TAG_ID))
                    this.id = json.getString(TAG_ID);
                if (json.has(TAG_NAME))
                    this.name = json.getString(TAG_NAME);
            } catch (JSONException e) {
                Logger.e(TAG, e.getMessage(), e);
            }

        }

    }
    
    
	/**
	 * Unlike the constructor, missing keys become empty strings here, and a null object returns
	 * null.
	 */
	public static Tips fromJson(JSONObject json) {
		Tips record = null;
		if (json != null) {
			record = new Tips();
			
			record.setId(json.optString("id"));
			record.setName(json.optString("name"));				
		} 
		return record;
	}
	
    public static List<Tips> fromJsonArray(JSONArray array) {
        List<Tips> listData = null;
        if (array != null) {
            int len = array.length();
            // Non-object elements are skipped, so the list can be shorter than the array; null
            // input returns null.
            listData = new ArrayList<Tips>(len);
            Tips item = null;
            JSONObject itemObj = null;
            for (int i = 0; i < len; i++) {
                itemObj = array.optJSONObject(i);
                if (itemObj != null) {
                    item = Tips
                            .fromJson(itemObj);
                    if (item != null) {
                        listData.add(item);
                    }
                }
            }
        }
        return listData;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

	public String getTipContent() {
		return tipContent;
	}

	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}


}
