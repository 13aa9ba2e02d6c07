/*
 * Static helpers that save and load the current user and the followed-city list through FileKit.
 * They use the application instance as context and the key names CACHE_USER and CACHE_CUSTOM_CITY
 * from Const. Each save returns FileKit's success flag. Each load casts whatever object is stored
 * under that key.
 */
package com.mirito.qhqx.cache;

import com.ixnelio.framework.kit.FileKit;
import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.UserInfo;
import com.mirito.qhqx.common.Const;

import java.util.List;

/**
 * 缓存中心，用户、我关注的城市
 * 
 */
public class CacheCenter {

	public static boolean cacheUser(UserInfo user) {
		return FileKit.save(MyApplication.getInstance(), user, Const.CACHE_USER);
	}

	public static UserInfo getUser() {
		return (UserInfo) FileKit.getObject(MyApplication.getInstance(), Const.CACHE_USER);
	}

	public static boolean cacheCustomCity(List<Station> cityList) {
		return FileKit.save(MyApplication.getInstance(), cityList, Const.CACHE_CUSTOM_CITY);
	}

	/**
	 * The cast only checks that the stored object is a List. The element type is not checked until
	 * an element is used as a Station.
	 */
	@SuppressWarnings("unchecked")
	public static List<Station> getCustomCityList() {
		return (List<Station>) FileKit.getObject(MyApplication.getInstance(), Const.CACHE_CUSTOM_CITY);
	}

}
