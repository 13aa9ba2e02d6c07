/*
 * Stand-in for the microblog client's access token: the token text and when it runs out.
 */
package com.weibo.net;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, long expiresTime) {
		this.token = token;
		this.expiresTime = expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() != 0 && System.currentTimeMillis() < expiresTime;
	}
}
