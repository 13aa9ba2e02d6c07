/*
 * Static HTTP helpers built on HttpURLConnection, Apache HttpClient and the framework's HttpKit.
 * doGetBase and doPostBase retry by calling themselves with the count lowered by one. A 200
 * returns the body, 403, 404 and 405 stop at once, and any other status tries again, so a count of
 * 3 allows four attempts. Exceptions are logged and become null rather than a retry. The multipart
 * doPost sends a progress-reporting MyMultipartEntity through excute, and the methods ending in
 * New delegate to HttpKit.
 */
package com.mirito.qhqx.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnelio.framework.kit.StringKit;
import com.ixnelio.framework.log.Logger;
import com.ixnelio.framework.net.HttpKit;
import com.ixnelio.framework.net.HttpResponse;
import com.ixnelio.framework.net.ResponseHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpOperation {

	private static final String TAG = HttpOperation.class.getSimpleName();

	/**
	 * 下载
	 * 
	 * @param url_path
	 * @return
	 * @throws Exception
	 */
	public static String download(String url_path) throws Exception {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		try {
			url = new URL(url_path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			inStream = conn.getInputStream();
			byte[] data = StringKit.stream2Bytes(inStream);
			return new String(data);
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The pairs are sent as one JSON object, not as form fields. Null means every attempt failed
	 * or the server answered 403, 404 or 405.
	 */
	public static String doPost(String url, List<NameValuePair> nameValuePairs) {
		String result = null;
		byte[] data = doPostBase(url, nameValuePairs, 3);
		if (data != null) {
			result = new String(data);
			Logger.i(TAG, "HttpResponse: " + result);
		}
		return result;
	}

	/**
	 * A fresh DefaultHttpClient is built for each attempt. With testnum 3, attempts run at 3, 2, 1
	 * and 0; the call made with -1 skips the request and returns null.
	 */
	public static byte[] doPostBase(String url,
			List<NameValuePair> nameValuePairs, int testnum) {
		byte[] data = null;
		if (testnum >= 0) {
			try {
				// 获取HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// 建立HttpPost
				HttpPost httppost = new HttpPost(url);
				// The header is set even when nameValuePairs is null, in which case no body is
				// sent.
				httppost.setHeader("content-type", "application/json");
				if (nameValuePairs != null) {
					StringEntity stringEntity = new StringEntity(
							getEntityString(nameValuePairs), "UTF-8");
					stringEntity.setContentType("application/json");
					stringEntity.setContentEncoding("utf-8");
					httppost.setEntity(stringEntity);
				}
				// 执行请求返回相应
				org.apache.http.HttpResponse response = httpclient.execute(httppost);
				// 取得相应状态码
				int status = response.getStatusLine().getStatusCode();
				if (status == 200) {
					data = EntityUtils.toByteArray(response.getEntity());
				} else if (status == 404 || status == 403 || status == 405) {
					// 中断
				} else if (testnum >= 0) {
					data = doPostBase(url, nameValuePairs, --testnum);
				}
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
		}
		return data;
	}

	/**
	 * 执行http
	 * 
	 * @param httpRequest
	 * @param retryTime
	 */
	public static org.apache.http.HttpResponse excute(HttpUriRequest httpRequest, int retryTime) {
		org.apache.http.HttpResponse httpResponse = null;
		if (retryTime < 0) {
			return null;
		}
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpRequest);
			// 取得相应状态码
			int status = httpResponse.getStatusLine().getStatusCode();
			// 取得返回结果
			if (status == 200) {
				Logger.d(TAG, "Method: doGet, Response:"
						+ httpResponse.toString());
			} else if (status == 404 || status == 403 || status == 405) {
				// 中断
			} else if (retryTime >= 0) {
				org.apache.http.HttpResponse retryResponse = excute(httpRequest, --retryTime);
				if (retryResponse != null) {
					httpResponse = retryResponse;
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		return httpResponse;
	}

	/**
	 * Null when every attempt fails or the bytes do not decode as an image.
	 */
	public static Bitmap doGetBitmap(String url) {
		byte[] data = doGetBase(url, 3);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static String doGetString(String url) {
		byte[] data = doGetBase(url, 3);
		String result = null;
		if (data != null) {
			// Decoded with the platform default charset.
			result = new String(data);
		}
		return result;
	}

	/**
	 * 使用HttpGet请求url
	 * 
	 * @param url
	 * @param testnum
	 * @return
	 */
	public static byte[] doGetBase(String url, int testnum) {
		byte[] data = null;
		if (testnum >= 0) {
			try {
				// 获取HttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// 建立HttpGet
				HttpGet httpget = new HttpGet(url);
				// 执行请求返回相应
				org.apache.http.HttpResponse response = httpclient.execute(httpget);
				// 取得相应状态码
				int status = response.getStatusLine().getStatusCode();
				// 取得返回结果
				if (status == 200) {
					Logger.d(TAG, "Method: doGet, Response:"
							+ response.toString());
					data = EntityUtils.toByteArray(response.getEntity());
				} else if (status == 404 || status == 403 || status == 405) {
					// 中断
				} else if (testnum >= 0) {
					data = doGetBase(url, --testnum);
				}
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage(), e);
			}
		}
		return data;
	}

	/**
	 * 将list<NameValuePair>转转成JSON结构的String
	 * 
	 * @param nameValuePairs
	 * @return
	 */
	private static String getEntityString(List<NameValuePair> nameValuePairs) {
		if (nameValuePairs == null) {
			return null;
		}
		JSONObject jsons = new JSONObject();
		for (int i = 0; i < nameValuePairs.size(); i++) {
			BasicNameValuePair single = (BasicNameValuePair) nameValuePairs
					.get(i);
			try {
				jsons.put(single.getName(), single.getValue());
			} catch (org.json.JSONException e) {
				Logger.e(TAG, e.getMessage(), e);
			}
		}
		Logger.d(TAG, "REQUEST_JSON： " + jsons.toString());
		return jsons.toString();
	}

	/**
	 * @param url
	 * @param files
	 * @param nameValuePairs
	 * @return 传送文件并且带参数
	 */
	public static String doPost(String url, List<FileBody> files,
			List<NameValuePair> nameValuePairs,
			MyMultipartEntity.TransferListener progressListener) {
		HttpPost httppost = new HttpPost(url);
		MyMultipartEntity mpEntity;
		try {
			mpEntity = new MyMultipartEntity(progressListener);
			if (files != null) {
				for (FileBody fileBody : files) {
					mpEntity.addPart(fileBody.getFilename(), fileBody);
				}
			}
			if (nameValuePairs != null) {
				for (NameValuePair pairs : nameValuePairs) {
					mpEntity.addPart(pairs.getName(), new StringBody(pairs
							.getValue(), Charset.forName("utf-8")));
				}
			}
			httppost.setEntity(mpEntity);
			org.apache.http.HttpResponse httpResponse = excute(httppost, 1);
			if (httpResponse != null) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	public static String doGetNew(String url) {
		Logger.d(TAG, "url:" + url);
		return ResponseHelper.parseString(HttpKit.get(url));
	}

	/**
	 * Arguments are logged only in debug mode. Only HttpException is caught here, and null is
	 * returned when HttpKit gives no response.
	 */
	public static String doPostNew(String url,
			List<NameValuePair> nameValuePairs) {
		String response = null;
		try {
			if (Logger.getDebug()) {
				Logger.d(TAG,
						"Request --------------------------divider----------------------------");
				Logger.d(TAG, "Request URL: " + url);
				if (nameValuePairs != null) {
					for (int i = 0; i < nameValuePairs.size(); i++) {
						Logger.d(TAG, String.format("Request arg: %s, value: %s", nameValuePairs.get(i).getName(), nameValuePairs.get(i).getValue()));
					}
				}
				Logger.d(TAG,
						"Request --------------------------divider----------------------------");
			}
			
			HttpResponse httpResponse = HttpKit.post(url,
					toMap(nameValuePairs));
			if (httpResponse != null) {
				response = httpResponse.getContent();
			}
		} catch (org.apache.http.HttpException e) {
			Logger.e(TAG, e.getMessage(), e);
		}
		Logger.d(TAG, "Request Response: " + response);
		return response;
	}

	/**
	 * A null list gives a null map; with duplicate names the last value wins.
	 */
	private static Map<String, String> toMap(List<NameValuePair> params) {
		if (params == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (NameValuePair param : params) {
			map.put(param.getName(), param.getValue());
		}
		return map;
	}
}
