/*
 * App-wide constants: forecast page kinds, display strings, the followed-city limit, cache key
 * names, button operation codes, preference keys, intent extra keys and activity request codes.
 * Nothing here is computed, and other classes refer to these values by name. Changing a key string
 * therefore affects any data or intents that were stored or sent under the old value.
 */
package com.mirito.qhqx.common;

/**
 * 常量和配置
 * 
 */
public class Const {
	// 日志所用的Tag
	public static final String TAG_LOG = "dev";
	public static final String SERVER_BASE_URL = "";

	public static final String PACKAGE_NAME = "com.mirito.qhqx";

	/**
	 * The six forecast kinds use the distinct values 0 to 5. Any code that switches on them relies
	 * on these exact numbers.
	 */
	public static final int FORECAST_MAIN = 0;// 主页
	public static final int FORECAST_12H = 1;// 12H
	public static final int FORECAST_12H_24H = 2;// 0-24H
	public static final int FORECAST_24H_72H = 3;// 24-72H
	public static final int FORECAST_72H_168H = 4;// 72-168H
	public static final int FORECAST_24H = 5;// 24H
	// 单位
	public static final String TEMPERATURE_UNIT = "\u2103";
	// 网络异常
	public static final String PAGE_NETWORK_ERROR = "file:///android_asset/404.html";
	// 没有温度数值
	public static final String NO_TEMPERATURE = "N/A";

	// 我关注的城市的数量限制
	public final static int INTERESTED_CITIES_LIMIT = 10;

	/**
	 * CacheCenter uses these as FileKit storage names. Renaming one makes data saved under the old
	 * name unreachable.
	 */
	public static final String CACHE_USER = "cache_user";
	public static final String CACHE_CUSTOM_CITY = "cache_custom_city";

	// 按键触发的不同事件
	public static final int OPERATION_RETWEET = 1;
	/**
	 * The operation codes are not listed in numeric order, but they must stay distinct (1 to 5) so
	 * that handlers can tell them apart.
	 */
	public static final int OPERATION_REPLY = 3;
	public static final int OPERATION_CREATE = 5;
	public static final int OPERATION_SHARE = 4;
	public static final int OPERATION_FAVORITE = 2;

	// Preferences
	public static final String PREFERENCE_WELCOME_SHOWN = "welcome_show";
	/**
	 * These preference key strings must stay stable, or values saved earlier are no longer found.
	 */
	public static final String PREFERENCE_ADD_DEFAULT_STATION = "add_default_station";
	public static final String PREFERENCE_REPORT_IMG_PATH = "report_img_path";
	public static final String PREFERENCE_REPORT_WEATHER = "report_weather";
	public static final String PREFERENCE_USER_PHONE = "user_phone";
	public static final String PREFERENCE_BACKGROUND_IMG = "background_img";

	// Intent Extra
	public static final String WEIBO_UID = "YOUR_WEIBO_UID";
	public static final String URL_FEEDBACK_MARKET = "market://details?id=";
	public final static String EXTRA_ALERT = "alert";
	public final static String EXTRA_NATURAL_DISASTER = "natural_disaster";
	public final static String EXTRA_SHOW_BOTTOM_BAR = "show_bottom";
	public final static String EXTRA_URL = "url";
	public final static String EXTRA_ADD_CITY = "add_city";
	public final static String EXTRA_USER = "extra_user";
	public final static String EXTRA_PUBLISH_IMAGE_PATH = "pulish_image_path";
	public final static String EXTRA_STATION = "station";
	public final static String EXTRA_UPDATE_SERVER_URL = "http://update.example:8081/ANDROID_NEWEST_VERSION.txt";

	// Request Code
	public static final int REQUEST_CODE_CAMERA = 5001;
	/**
	 * The request codes 5001 to 5003 must differ from each other so that each activity result can
	 * be matched to the request that produced it.
	 */
	public static final int REQUEST_CODE_LOCAL = 5002;
	public static final int REQUEST_CODE_LOCAL_KITKAT = 5003;
}
