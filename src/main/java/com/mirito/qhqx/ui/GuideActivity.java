/*
 * Launch screen that chooses between the welcome flow and the main screen based on one stored
 * flag.
 */
package com.mirito.qhqx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnelio.framework.kit.PreferenceKit;
import com.mirito.qhqx.common.Const;

/**
 * 启动页: 未看过欢迎页时打开WelcomeActivity, 否则进入MainActivity
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceKit.getBoolean(this, Const.PREFERENCE_WELCOME_SHOWN, false)) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, WelcomeActivity.class));
		}
		// Finishes at once so it leaves the back stack and is never returned to.
		finish();
	}
}
