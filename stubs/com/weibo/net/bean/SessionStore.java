/*
 * Stand-in for the microblog client's session store: keeps the access token in the app's
 * SharedPreferences and hands it to the Weibo client.
 */
package com.weibo.net.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.net.Oauth2AccessToken;
import com.weibo.net.Weibo;

public class SessionStore {
	private static final String NAME = "weibo_session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires_time";

	public static void save(Oauth2AccessToken token, Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES, token.getExpiresTime()).commit();
		Weibo.getInstance().setAccessToken(token);
	}

	/**
	 * 是否有未过期的令牌; 有则交给Weibo使用
	 */
	public static boolean hasAccess(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken(sp.getString(KEY_TOKEN, null), sp.getLong(KEY_EXPIRES, 0));
		if (!token.isSessionValid()) {
			return false;
		}
		Weibo.getInstance().setAccessToken(token);
		return true;
	}

	public static void clear(Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
		Weibo.getInstance().setAccessToken(null);
	}
}
