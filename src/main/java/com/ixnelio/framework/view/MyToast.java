/*
 * Shows short toasts from text or from a string resource.
 */
package com.ixnelio.framework.view;

import android.content.Context;
import android.widget.Toast;

import com.mirito.qhqx.MyApplication;

public class MyToast {

	/** 用应用的 Context 显示 */
	public static void show(String text) {
		// Needs MyApplication.onCreate to have run first, since getInstance returns null before
		// that.
		show(MyApplication.getInstance(), text);
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
