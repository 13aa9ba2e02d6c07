/*
 * Immutable result of one request: the HTTP status code, and the body text, which is null when the
 * response had no entity.
 */
package com.ixnelio.framework.net;

/**
 * 一次请求的应答：状态码和正文
 */
public class HttpResponse {

	private int statusCode;
	private String content;

	public HttpResponse(int statusCode, String content) {
		this.statusCode = statusCode;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getContent() {
		return content;
	}
}
