/*
 * Stand-in for the microblog client's error: a failed call, with the status code the service
 * would answer and a message holding its JSON error body.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	private int statusCode;

	public WeiboException(int statusCode, String error) {
		super("{\"error_code\":" + statusCode + ",\"error\":\"" + error + "\"}");
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
