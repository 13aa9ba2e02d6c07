/*
 * Holds one reported disaster record and builds it from JSON. The JSONObject constructor copies
 * each key that is present into its field, turning the seconds-based time into a day string, and
 * fromJson(JSONArray) runs that constructor on every element of an array. Fields absent from the
 * JSON stay null, and the setters let callers fill or override any field afterwards.
 */
package com.mirito.qhqx.bean;

import com.ixnelio.framework.kit.DateKit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NaturalDisaster implements Serializable {

    private final String TAG = getClass().getSimpleName();
    /**
     * These are the JSON key names the JSON constructor reads. The address comes from "locale",
     * and the large and small images come from "remote" and "smallImg".
     */
    private final String TAG_ID = "ID";
    private final String TAG_USER_ID = "user_id";
    private final String TAG_TIME = "time";
    private final String TAG_ADDRESS = "locale";
    private final String TAG_DESC = "description";
    private final String TAG_PHONE = "phone";
    private final String TAG_IMAGE_LARGE = "remote";
    private final String TAG_IMAGE_ICON = "smallImg";
    private final String TAG_WEATHER = "weather"; // 天气

    private String id;
    private String userId;
    private String phone;

    /**
     * When filled from JSON, this holds a formatted day string rather than the raw seconds value.
     */
    private String time;
    private String address;
    private String desc;

    private String imageLarge;
    private String imageIcon;
    private String weather;

    public NaturalDisaster() {

    }

    public NaturalDisaster(JSONObject json) {
        // A null object gives an instance with every field null, the same as the no-argument
        // constructor.
        if (json != null) {
            if (json.has(TAG_ID)) {
                this.id = json.optString(TAG_ID);
            }
            if (json.has(TAG_USER_ID)) {
                this.userId = json.optString(TAG_USER_ID);
            }
            if (json.has(TAG_PHONE)) {
                this.phone = json.optString(TAG_PHONE);
            }
            if (json.has(TAG_TIME)) {
                // The value is read as seconds since the epoch and scaled to milliseconds. Because
                // times is a long, the product is computed in long: 86400 becomes 86,400,000 ms,
                // one day after the epoch. Only year, month and day are kept, so the time of day
                // is lost.
                long times = json.optLong(TAG_TIME);
                Date date = new Date(1000 * times);
                this.time = DateKit.getDateString("yyyy-MM-dd", date);
            }
            if (json.has(TAG_ADDRESS)) {
                this.address = json.optString(TAG_ADDRESS);
            }
            if (json.has(TAG_DESC)) {
                this.desc = json.optString(TAG_DESC);
            }
            if (json.has(TAG_IMAGE_LARGE)) {
                this.imageLarge = json.optString(TAG_IMAGE_LARGE);
            }
            if (json.has(TAG_IMAGE_ICON)) {
                this.imageIcon = json.optString(TAG_IMAGE_ICON);
            }
            if (json.has(TAG_WEATHER)) {
                this.weather = json.optString(TAG_WEATHER);
            }
        }
    }

    public static List<NaturalDisaster> fromJson(JSONArray array) {
        // A null array returns null and an empty array returns an empty list, so callers must
        // handle both.
        List<NaturalDisaster> result = null;
        if (array != null) {
            result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // getJSONObject throws for an element that is not an object. The catch drops
                    // that element silently so the rest of the array is still read, which means
                    // the list can be shorter than the array.
                    JSONObject object = array.getJSONObject(i);
                    result.add(new NaturalDisaster(object));
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon(String imageIcon) {
        this.imageIcon = imageIcon;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
