/*
 * Forwards log calls to android.util.Log while the debug flag is set.
 */
package com.ixnelio.framework.log;

import android.util.Log;

/**
 * 日志，只在调试开关打开时输出
 */
public class Logger {

	/**
	 * Starts true, and nothing in this class changes it; getDebug lets callers check it.
	 */
	private static boolean debug = true;

	public static boolean getDebug() {
		return debug;
	}

	public static void d(String tag, String msg) {
		if (debug) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (debug) Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (debug) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (debug) Log.e(tag, msg, tr);
	}
}
