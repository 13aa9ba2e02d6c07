/*
 * Robolectric test of the settings page opened from the main menu. It checks the version text and
 * the service-line dialog with its call and close buttons. It also checks the three entries that
 * open the about, disclaimer and feedback screens. Each entry is followed by taking the intent the
 * main activity started and building the target activity from that intent, so the test keeps the
 * order a user would follow.
 */
package com.mirito.qhqx.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsFromMenu() throws Exception {
		TestServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onMenuClick(main.findViewById(R.id.menu_settings));
		// Let the test server finish its pending work, then drain the main looper so that posted
		// UI updates land before the text is read.
		TestServer.idle();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1.0", MyApplication.getInstance().getAppVersion());
		// The version shown on the page must match the one the application reports.
		assertEquals("1.0", ((TextView) main.findViewById(R.id.settings_version)).getText().toString());

		// 服务热线: 拨打 opens the dialer with 12121 and closes the dialog; 关闭 only closes it
		main.findViewById(R.id.setting_tel).performClick();
		// ShadowAlertDialog keeps the most recently shown dialog, which is the one the
		// service-line click just opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getWindow().findViewById(R.id.ll_make_call).performClick();
		assertFalse(dialog.isShowing());
		// The call button both closes the dialog and starts an ACTION_DIAL intent with the
		// asserted tel: URI.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12121", dial.getDataString());
		main.findViewById(R.id.setting_tel).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.btn_close_dialog).performClick();
		assertFalse(dialog.isShowing());
		// The close button only dismisses the dialog, so no activity is waiting in the started
		// queue.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.settings1).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.header_title)).getText().toString());

		main.findViewById(R.id.settings2).performClick();
		DescActivity desc = Robolectric.buildActivity(DescActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals("免责声明", ((TextView) desc.findViewById(R.id.header_title)).getText().toString());
		// The disclaimer WebView is the first child of back_content, and its shadow reports the
		// bundled asset as the last URL it loaded.
		WebView web = (WebView) ((android.view.ViewGroup) desc.findViewById(R.id.back_content)).getChildAt(0);
		assertEquals("file:///android_asset/service.html", shadowOf(web).getLastLoadedUrl());

		main.findViewById(R.id.settings3).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The feedback screen opens the market page and finishes itself during setup, so it never
		// stays in front.
		assertEquals("market://details?id=com.mirito.qhqx",
				shadowOf(feedback).getNextStartedActivity().getDataString());
		assertTrue(feedback.isFinishing());
	}
}
