/*
 * A progress dialog preset with the loading string; a touch outside the dialog does not dismiss
 * it.
 */
package com.mirito.qhqx.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.mirito.qhqx.R;

/**
 * 请求期间显示的等待进度框
 */
public class LoadProcessDialog extends ProgressDialog {

	public LoadProcessDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.message_loading));
		setCanceledOnTouchOutside(false);
	}
}
