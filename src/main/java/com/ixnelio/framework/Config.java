/*
 * Returns the app's external cache folder path with a trailing separator, so callers can append
 * file names directly.
 */
package com.ixnelio.framework;

import com.mirito.qhqx.MyApplication;

import java.io.File;

public class Config {

	/**
	 * 应用的缓存目录(外部存储上应用自己的 cache 目录)，以分隔符结尾
	 */
	public static String getCacheRootFolder() {
		return MyApplication.getInstance().getExternalCacheDir().getAbsolutePath() + File.separator;
	}
}
