/*
 * Sends GET and form POST requests and returns the status code and body as an HttpResponse. Every
 * public method ends in execute, which runs the request on a new DefaultHttpClient and reads the
 * whole body as a UTF-8 string. The Map overload of post turns I/O failures into HttpException,
 * while the other methods log them and return null.
 */
package com.ixnelio.framework.net;

import com.ixnelio.framework.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求。除 post(url, Map) 抛出 HttpException 外，出错时都返回 null。
 */
public class HttpKit {

	private static final String TAG = HttpKit.class.getSimpleName();

	public static HttpResponse get(String url) {
		try {
			return execute(new HttpGet(url));
		} catch (IOException | IllegalArgumentException e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** 以表单(UTF-8)提交 */
	public static HttpResponse postForm(String url, List<NameValuePair> params) {
		try {
			// The UTF-8 entity constructor can throw UnsupportedEncodingException, which is an
			// IOException, so it is caught here.
			return post(url, new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	public static HttpResponse post(String url, HttpEntity entity) {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		try {
			return execute(post);
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/** 以表单提交，params 为 null 时不带参数 */
	public static HttpResponse post(String url, Map<String, String> params) throws HttpException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null) {
			// Each map entry becomes one form field, in the map's iteration order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			return execute(post);
		} catch (IOException e) {
			// Keeps the original exception as the cause so callers can tell what failed.
			throw new HttpException(e.getMessage(), e);
		}
	}

	private static HttpResponse execute(HttpUriRequest request) throws IOException {
		// Each call gets a fresh client, so no connections or cookies carry over between requests.
		org.apache.http.HttpResponse response = new DefaultHttpClient().execute(request);
		HttpEntity entity = response.getEntity();
		// A response without an entity gives null content. The status code is kept whatever its
		// value, and ResponseHelper decides what counts as success.
		return new HttpResponse(response.getStatusLine().getStatusCode(),
				entity == null ? null : EntityUtils.toString(entity, "UTF-8"));
	}
}
