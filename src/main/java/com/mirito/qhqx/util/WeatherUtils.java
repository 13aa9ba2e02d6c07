/*
 * Looks up warning image names in a JSON asset, and picks a day or night code from the current
 * hour. The asset is read and parsed on the first lookup and kept in a static field for later
 * calls.
 */
package com.mirito.qhqx.util;

import android.content.res.AssetManager;

import com.mirito.qhqx.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUtils {

    private static JSONObject warningJson;


    /**
     * Reads the asset line by line and joins the lines without separators; returns "" if the asset
     * cannot be read.
     */
    private static String getWarningMapping(){
        AssetManager am = MyApplication.getInstance().getAssets();
        String result = "";
        try {
            InputStream is = am.open("WarningMapping.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String str = null;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            br.close();
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取预警图片名字
     * @param name ：预警名字：如台风预警、蓝色
     * @return 预警图片名：warning_type_level
     */
    public static String getWarningImageId(String name) {
        // If parsing fails, the cache stays null and the next call tries again; names missing from
        // the mapping yield "".
        if(warningJson == null) {
            String json = getWarningMapping();
            try {
                warningJson = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String id = "";
        if( warningJson != null && warningJson.has(name)) {
            try {
                id = (String) warningJson.get(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    public static String getDayOrNight() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.CHINA);
        String hourStr = sdf.format(System.currentTimeMillis());
        int hour = Integer.valueOf(hourStr);
        String dayOrNight;
        // Hours 7 through 16 of the default time zone count as day, so 16:59 gives "d" and 17:00
        // gives "n".
        if(7 <= hour && hour < 17){
            dayOrNight = "d";
        } else {
            dayOrNight = "n";
        }
        return dayOrNight;
    }
}
