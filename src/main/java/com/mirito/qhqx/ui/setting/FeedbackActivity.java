/*
 * Hands off to an app store page for this app and then closes, showing no screen of its own.
 */
package com.mirito.qhqx.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.common.Const;

/**
 * 意见反馈: 打开应用市场中本应用的页面留言评价
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The market URL prefix plus this package name; when no installed app can handle it, a
			// toast is shown instead and the activity still finishes.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.URL_FEEDBACK_MARKET + getPackageName())));
		} catch (ActivityNotFoundException e) {
			MyToast.show(this, "未找到应用市场");
		}
		finish();
	}
}
