/*
 * Treats only status 200 as success, so 201 or 204 also give null, as does a null response.
 */
package com.ixnelio.framework.net;

public class ResponseHelper {

	/**
	 * 成功(200)的应答返回正文，否则返回 null
	 */
	public static String parseString(HttpResponse response) {
		if (response != null && response.getStatusCode() == 200) {
			return response.getContent();
		}
		return null;
	}
}
