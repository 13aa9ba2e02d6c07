/*
 * Builds addresses on one base server, sends GET, form, multipart or JSON requests through
 * HttpKit, and turns each response string into a Result with Gson. Each endpoint method formats a
 * path that carries the access token in its query string or body, then calls one of the low-level
 * get/post helpers. It parses the whole body into a raw Result, then reads the payload field
 * ("info", "cityList", "forecast", "forecastweather" or top-level keys) again with a typed
 * TypeToken and stores it with setInfo. An empty response string makes the endpoint return null
 * instead of a Result. The final four methods only build share-page addresses and send nothing;
 * the class keeps no state besides constants.
 */
package com.mirito.qhqx.http;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.net.HttpKit;
import com.ixnelio.framework.net.ResponseHelper;
import com.mirito.qhqx.bean.Advice;
import com.mirito.qhqx.bean.Alert;
import com.mirito.qhqx.bean.FineForecast;
import com.mirito.qhqx.bean.GIS;
import com.mirito.qhqx.bean.Index;
import com.mirito.qhqx.bean.LiveImage;
import com.mirito.qhqx.bean.RealState;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.ThreadInfo;
import com.mirito.qhqx.bean.WeekForecast;
import com.mirito.qhqx.bean.WeekForecastInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCenter {

	/**
	 * One of three candidate base addresses; URL_SERVER picks which one every request and resource
	 * address is built on.
	 */
	private static final String URL_LOCAL = "http://192.168.168.109:3001";
	
	private static final String URL_STAGING = "http://staging.weather-api.example:8081";
	
	/**
	 * Changing URL_SERVER's choice among these three constants redirects every endpoint,
	 * URL_STATISTICS and every share-page address at once.
	 */
	private static final String URL_PRODUCTION = "http://weather-api.example:8081";
	
	/** 服务器的基础地址 **/
	public static final String URL_SERVER = URL_PRODUCTION;
	
	/** 青海官方微博地址 */
	public static final String URL_QH_WEIBO = "http://m.weibo.cn/u/1234567890";
	
	/** 统计页面的请求地址 */
	public static final String URL_STATISTICS = URL_SERVER + "/share/count/temp";
	
	public final static String URL_ALERT = "http://alert.example/Index/yj.html?winzoom=1";
	
	/** 接口访问令牌 */
	public final static String TOKEN_VALUE = "YOUR_API_TOKEN";
	/**
	 * Query-string form of the token, placed right after "?" by the GET paths and threadLike;
	 * multipart and JSON bodies carry TOKEN_VALUE as a field instead.
	 */
	public final static String TOKEN_STR = "token=" + TOKEN_VALUE;

	/**
	 * Prefixes a missing slash so "live/getStation?..." and "/live/getStation?..." both become
	 * base + "/api/v1/live/getStation?...". The response is reduced to a string by ResponseHelper,
	 * and callers treat an empty string as no result.
	 */
	public static String getApiV1(String uri) {
		if (!uri.startsWith("/")) {
			uri = "/" + uri;
		}
		String url = URL_SERVER + "/api/v1" + uri;
		Logger.d("leo", url);
		return ResponseHelper.parseString(HttpKit.get(url));
	}

	/**
	 * Unlike getApiV1, no slash is added here, so uri must already begin with "/" or it would be
	 * glued onto "v1". The params list becomes the form-encoded request body.
	 */
	public static String postApiV1(String uri, List<NameValuePair> params) {
		String url = URL_SERVER + "/api/v1" + uri;
		Logger.d("leo", url);
		return ResponseHelper.parseString(HttpKit.postForm(url, params));
	}

	/**
	 * Takes a complete address rather than a path, so postFileApiV1 is the way to reach the
	 * versioned API with a multipart body.
	 */
	public static String postFile(String url, MultipartEntity mpEntity) {
		Logger.d("leo", url);
		return ResponseHelper.parseString(HttpKit.post(url, mpEntity));
	}

	public static String postFileApiV1(String uri, MultipartEntity mpEntity) {
		String url = URL_SERVER + "/api/v1" + uri;
		return postFile(url, mpEntity);
	}

	/**
	 * The entity is sent as given, so its content type must be set by the caller beforehand, as
	 * getRealState does for JSON.
	 */
	public static String postEntityApiV1(String uri, HttpEntity entity) {
		String url = URL_SERVER + "/api/v1" + uri;
		Logger.d("leo", url);
		return ResponseHelper.parseString(HttpKit.post(url, entity));
	}

	/**
	 * Returns an absolute address without any request. An empty uri yields the bare base address,
	 * and "img/a.png" becomes base + "/img/a.png".
	 */
	public static String getResource(String uri) {
		if (!TextUtils.isEmpty(uri) && !uri.startsWith("/")) {
			uri = "/" + uri;
		}
		return URL_SERVER + uri;
	}

	/***********************************************************************************************
	 * --------------------
	 * @category { 用户接口Interface }
	 * --------------------
	 * 
	 * 获取登录所需的验证码
	 **********************************************************************************************/
	public static Result getValicode(String phoneNum) {
		// The phone number is inserted as given, without percent-encoding.
		String uri = "/userLogin/getValicode?" + TOKEN_STR + "&phone=%s";
		uri = String.format(uri, phoneNum);
		String result = getApiV1(uri);
		Logger.d("leo", "getValicode:" + result);
		Result js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			// The body is parsed into a raw Result with no typed payload; this method sets no info
			// of its own.
			js = gson.fromJson(result, Result.class);
		}
		return js;
	}

	/**
	 * 点击登录按钮登录
	 */
	public static Result<String> userLogin(String phoneNum, String valiCode) {
		String uri = "/userLogin/login?" + TOKEN_STR + "&phone=%s&code=%s";
		uri = String.format(uri, phoneNum, valiCode);
		String result = getApiV1(uri);
		Logger.d("leo", "userLogin:" + result);
		Result<String> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			// Gson fills the common fields first; the second parse below reads the same string as
			// a tree to reach the top-level "uuid".
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			// The login response carries "uuid" at top level rather than inside "info", so it is
			// copied into info for callers to read with getInfo. Without that key, info keeps
			// whatever the raw parse produced.
			if (jsonObj.has("uuid")) {
				String uuid = jsonObj.get("uuid").getAsString();
				js.setInfo(uuid);
			}
		}
		return js;
	}

	/***********************************************************************************************
	 * --------------------
	 * @category { 说说接口Interface }
	 * --------------------
	 * 
	 * 获取说说
	 **********************************************************************************************/
	public static Result<List<ThreadInfo>> getThreadList(int pageIndex, String uuid) {
		String uri = "/community/getcThread?" + TOKEN_STR + "&pageNo=%s&uuid=%s";
		// pageIndex is formatted in decimal, e.g. page 2 gives "&pageNo=2"; uuid is inserted
		// unencoded.
		uri = String.format(uri, pageIndex, uuid);
		String result = getApiV1(uri);
		Logger.d("leo", "getThreadList:" + result);
		Result<List<ThreadInfo>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			final JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			if (jsonObj.has("info")) {
				// "info" must be a JSON array here; it is parsed once by Gson into ThreadInfo
				// objects and kept as a tree for the manual pass below.
				JsonArray jsonArray = jsonObj.get("info").getAsJsonArray();
				Type type = new TypeToken<List<ThreadInfo>>() {
				}.getType();
				List<ThreadInfo> info = gson.fromJson(jsonArray, type);
				// An empty or absent list skips setInfo, so the Result keeps the info value from
				// the raw parse.
				if (info != null && info.size() > 0) {
					// "abstract" is a Java keyword, so it is read by hand
					for (int i = 0; i < info.size(); i++) {
						ThreadInfo tempInfo = info.get(i);
						// Element i of the Gson list and element i of the tree array are the same
						// JSON object, because both come from the same array in order.
						JsonObject tempJO = jsonArray.get(i).getAsJsonObject();
						if (tempJO.has("abstract")) {
							String threadAbstract = tempJO.get("abstract").getAsString();
							tempInfo.setThreadAbstract(threadAbstract);
						}
					}
					js.setInfo(info);
				}
			}
		}
		return js;
	}

	/**
	 * 点赞
	 * @param uuid
	 * @param tid
	 */
	public static Result threadLike(String uuid, String tid) {
		String uri = "/community/updateZan?" + TOKEN_STR;
		// uuid and tid go in the form body while the token rides in the query string already on
		// uri.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("tid", tid));
		String result = postApiV1(uri, params);
		Logger.d("leo", "threadLike:" + result);
		Result js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);
		}
		return js;
	}

	/**
	 * 发布说说
	 * @param uuid
	 * @param content
	 * @param imgFile
	 */
	public static Result<Void> postThread(String uuid, String content, File imgFile, String location,
		String weather, String degree) {
		String uri = "/community/postcThread";
		// Every value is a separate multipart field; the text fields from abstract onward are
		// written as UTF-8, while uuid and token use StringBody's default charset.
		MultipartEntity mpEntity = new MultipartEntity();
		try {
			mpEntity.addPart("uuid", new StringBody(uuid));
			mpEntity.addPart("token", new StringBody(TOKEN_VALUE));
			mpEntity.addPart("abstract", new StringBody(content, Charset.forName("UTF-8")));
			// The image part is always labelled image/jpeg, whatever format the file holds.
			mpEntity.addPart("image", new FileBody(imgFile, "image/jpeg"));
			mpEntity.addPart("location", new StringBody(location, Charset.forName("UTF-8")));
			Logger.d("leo", "weather[" + weather + "]");
			Logger.d("leo", "imageFileLen:" + imgFile.length());
			mpEntity.addPart("weather", new StringBody(weather, Charset.forName("UTF-8")));
			mpEntity.addPart("degree", new StringBody(degree, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			Logger.e("leo", "postThread:" + e);
		}
		Result<Void> js = null;
		String result = postFileApiV1(uri, mpEntity);
		Logger.d("leo", "postThread:" + result);
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);
		}
		return js;
	}

	/***********************************************************************************************
	 * --------------------
	 * @category { 地址接口Interface }
	 * --------------------
	 * 
	 * 获取关键字相关的地点
	 * @param content
	 **********************************************************************************************/
	public static Result<List<Station>> getSearchStation(String content) {
		String uri = "/orderCity/searchCity?" + TOKEN_STR + "&searchContent=%s";
		// The search text is percent-encoded so spaces, "&" and non-ASCII place names reach the
		// server intact instead of breaking the query string.
		uri = String.format(uri, Uri.encode(content));
		String result = getApiV1(uri);
		Logger.d("leo", "getSearchStation:" + result);
		Result<List<Station>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			// Search results arrive under "cityList", not "info".
			if (jsonObj.has("cityList")) {
				JsonArray jsonArray = jsonObj.get("cityList").getAsJsonArray();
				Type type = new TypeToken<List<Station>>() {
				}.getType();
				// Only Station fields marked with @Expose are filled from each element; all other
				// fields keep their defaults.
				List<Station> info = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
					.fromJson(jsonArray, type);
				js.setInfo(info);
			}
		}
		return js;
	}

	/***********************************************************************************************
	 * --------------------
	 * @category { 实况预报Interface }
	 * --------------------
	 * 
	 * ----------
	 * @category {七日预报}
	 * ----------
	 * 根据站号获取七日预报
	 * @param stationId
	 **********************************************************************************************/
	public static Result<WeekForecastInfo> getOneWeekForecast(String stationId) {
		String uri = "/forecastService/getAllSevenDaysForecast?" + TOKEN_STR + "&stationId=%s";
		uri = String.format(uri, stationId);
		String result = getApiV1(uri);
		Logger.d("leo", "getOneWeekForecast:" + result);
		Result<WeekForecastInfo> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			// The WeekForecastInfo is created and set even when neither key is present, so a
			// non-empty response always gives a non-null info, possibly with no list or update
			// time.
			WeekForecastInfo info = new WeekForecastInfo();
			if (jsonObj.has("forecastweather")) {
				JsonArray jsonArray = jsonObj.get("forecastweather").getAsJsonArray();
				Type type = new TypeToken<List<WeekForecast>>() {
				}.getType();
				// The "forecastweather" array holds the daily entries in server order.
				List<WeekForecast> weeksList = gson.fromJson(jsonArray, type);
				info.setForecastList(weeksList);
			}
			if (jsonObj.has("updateTime")) {
				info.setUpdateTime(jsonObj.get("updateTime").getAsString());
			}
			js.setInfo(info);
		}
		return js;
	}

	/**
	 * 精细预报
	 * @param stationId
	 **********************************************************************************************/
	public static Result<List<List<FineForecast>>> getFineForecast(String stationId) {
		String uri = "/forecastService/getDetailForecast?" + TOKEN_STR + "&stationId=%s";
		uri = String.format(uri, stationId);
		String result = getApiV1(uri);
		Logger.d("leo", "getFineForecast:" + result);
		Result<List<List<FineForecast>>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			if (jsonObj.has("forecast")) {
				JsonArray jsonArray = jsonObj.get("forecast").getAsJsonArray();
				// The payload is an array of arrays, so the TypeToken must be nested to match;
				// each inner array becomes one List of FineForecast.
				Type type = new TypeToken<List<List<FineForecast>>>() {
				}.getType();
				List<List<FineForecast>> info = gson.fromJson(jsonArray, type);
				js.setInfo(info);
			}
		}
		return js;
	}

	/***********************************************************************************************
	 * --------------------
	 * @category { 实况服务Interface }
	 * --------------------
	 * 
	 * ----------
	 * @category {台站配置}
	 * ----------
	 * 获取地图的地点
	 **********************************************************************************************/
	public static Result<List<GIS>> getGISList(float lat, float lon, String scaleType) {
		String uri = "/live/getGisStation?" + TOKEN_STR + "&latitude=%s&longitude=%s&scale=%s";
		// Coordinates are formatted with %s, which uses Float.toString, e.g. 36.62f gives "36.62";
		// scaleType is inserted as given.
		uri = String.format(uri, lat, lon, scaleType);
		String result = getApiV1(uri);
		Logger.d("leo", "getGISList:" + result);
		Result<List<GIS>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			if (jsonObj.has("info")) {
				Type type = new TypeToken<List<GIS>>() {
				}.getType();
				// GIS entries are read with @Expose filtering, so only annotated GIS fields are
				// filled from each element of "info".
				List<GIS> info = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()
					.fromJson(jsonObj.get("info"), type);
				js.setInfo(info);
			}
		}
		return js;
	}

	/**
	 * ----------
	 * @category {天气指数}
	 * ----------
	 * 获取天气指数
	 **********************************************************************************************/
	public static Result<List<Index>> getWeatherIndex() {
		String uri = "/live/getWeatherIndex?" + TOKEN_STR;
		String result = getApiV1(uri);
		Logger.e("leo", "getWeatherIndex:" + result);
		Result<List<Index>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			if (jsonObj.has("info")) {
				// "info" holds the index list; it is parsed into Index objects and replaces the
				// raw info.
				Type type = new TypeToken<List<Index>>() {
				}.getType();
				List<Index> info = gson.fromJson(jsonObj.get("info"), type);
				js.setInfo(info);
			}
		}
		return js;
	}

	/**
	 * ----------
	 * @category { 预警服务Interface }
	 * ----------
	 * 获取预警信息
	 * @param page
	 **********************************************************************************************/
	public static Result<List<Alert>> getWeatherAlert(int page) {
		String uri = "/live/getWarning?" + TOKEN_STR + "&page=%s";
		// page is formatted in decimal, e.g. 1 gives "&page=1".
		uri = String.format(uri, page);
		String result = getApiV1(uri);
		Logger.d("leo", "getWeatherAlert:" + result);
		Result<List<Alert>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			if (jsonObj.has("info")) {
				Type type = new TypeToken<List<Alert>>() {
				}.getType();
				List<Alert> info = gson.fromJson(jsonObj.get("info"), type);
				js.setInfo(info);
			}
		}
		return js;
	}

	/***********************************************************************************************
	 * --------------------
	 * @category { 实况服务Interface }
	 * --------------------
	 * 
	 * ----------
	 * @category {台站配置}
	 * ----------
	 * 逆地址解析区划台站
	 * @param lat
	 * @param lon
	 **********************************************************************************************/
	public static Result<Station> getStation(double lat, double lon) {
		String uri = "/live/getStation?" + TOKEN_STR + "&lat=%s&lon=%s";
		// Doubles go through %s as Double.toString, e.g. 36.6 gives "&lat=36.6".
		uri = String.format(uri, lat, lon);
		String result = getApiV1(uri);
		Logger.e("leo", "getStation:" + result);
		Result<Station> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);
			// The station is read from the whole response body, not a sub-field, so its @Expose
			// fields sit at top level beside the Result fields.
			Station info = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(result, Station.class);
			js.setInfo(info);
		}
		return js;
	}

	/**
	 * ----------
	 * @category { 实况实况 }
	 * ----------
	 * 获取观测站的实况信息
	 * @param stationIdList
	 *            站号（传站号数组）
	 **********************************************************************************************/
	public static Result<List<RealState>> getRealState(List<String> stationIdList) {
		String uri = "/live/getWeather";
		// Builds a JSON body such as {"token":..., "stationId":["s1","s2"]}; an empty list sends
		// an empty array.
		JSONObject data = new JSONObject();
		StringEntity se = null;
		try {
			data.put("token", TOKEN_VALUE);
			JSONArray jsonArray = new JSONArray();
			for (String stationId : stationIdList) {
				jsonArray.put(stationId);
			}
			data.put("stationId", jsonArray);
			Logger.d("leo", "stationIdList:" + jsonArray);
			se = new StringEntity(data.toString(), "UTF-8");
		} catch (Exception e) {
			Logger.e("leo", "getRealStateE:" + e);
		}
		Result<List<RealState>> js = null;
		if (se != null) {
			// Content type and encoding are set on the entity before posting, since
			// postEntityApiV1 sends it unchanged.
			se.setContentType("application/json");
			se.setContentEncoding("utf-8");
			String result = postEntityApiV1(uri, se);
			Logger.d("leo", "getRealState:" + result);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				js = gson.fromJson(result, Result.class);

				JsonParser jsonParser = new JsonParser();
				JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
				if (jsonObj.has("info")) {
					// "info" must be a JSON array of live readings, parsed into RealState objects.
					JsonArray jsonArray = jsonObj.get("info").getAsJsonArray();
					Type type = new TypeToken<List<RealState>>() {
					}.getType();
					List<RealState> info = gson.fromJson(jsonArray, type);
					js.setInfo(info);
				}
			}
		}
		return js;
	}

	/**
	 * ----------
	 * @category { 提醒服务Interface }
	 * ----------
	 * 获取生活提醒
	 **********************************************************************************************/
	public static Result<List<Advice>> getAdvice() {
		String uri = "/live/getRemind?" + TOKEN_STR;
		String result = getApiV1(uri);
		Logger.e("leo", "getRemind:" + result);
		Result<List<Advice>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			// Reminders arrive under "info" and replace the raw payload once parsed into Advice
			// objects.
			if (jsonObj.has("info")) {
				Type type = new TypeToken<List<Advice>>() {
				}.getType();
				List<Advice> info = gson.fromJson(jsonObj.get("info"), type);
				js.setInfo(info);
			}
		}
		return js;
	}

	/**
	 * ----------
	 * @category { 直播服务Interface }
	 * ----------
	 * 获取直播实况
	 **********************************************************************************************/
	public static Result<List<LiveImage>> getLiveImage() {
		String uri = "/live/getLiveImage?" + TOKEN_STR;
		String result = getApiV1(uri);
		Result<List<LiveImage>> js = null;
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			js = gson.fromJson(result, Result.class);

			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
			// Live images arrive under "info" and are parsed into LiveImage objects.
			if (jsonObj.has("info")) {
				Type type = new TypeToken<List<LiveImage>>() {
				}.getType();
				List<LiveImage> info = gson.fromJson(jsonObj.get("info"), type);
				js.setInfo(info);
			}
		}
		return js;
	}

	/**
	 * Builds a share-page address with no request; uuid is inserted unencoded, and a null uuid
	 * becomes the text "null".
	 */
	public static String getRadarUrl(String uuid) {
		String uri = URL_SERVER + "/share/live/radar?uuid=%s";
		return String.format(uri, uuid);
	}

	public static String getCloudUrl(String uuid) {
		String uri = URL_SERVER + "/share/live/cloud?uuid=%s";
		return String.format(uri, uuid);
	}

	/**
	 * Same pattern as the radar address, for a page under the decision-service path.
	 */
	public static String getPolicyUrl(String uuid) {
		String uri = URL_SERVER + "/share/decisionService/importantWeather?uuid=%s";
		return String.format(uri, uuid);
	}

	public static String getThunderUrl(String uuid) {
		String uri = URL_SERVER + "/share/live/thunder?uuid=%s";
		return String.format(uri, uuid);
	}

}
