/*
 * Checks MainActivity's shell: push tags stored at startup, the sliding menu and its keys,
 * switching to the settings fragment, which fragments survive recreation, the back path to home
 * and then to the quit dialog, and the dialog shown when starting offline.
 */
package com.mirito.qhqx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.ui.setting.SettingsFragment;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/**
	 * Returns the fragment only if it is added under tag and not hidden, otherwise null.
	 */
	private static Fragment shown(MainActivity main, String tag) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && !f.isHidden() ? f : null;
	}

	@Test
	public void menuBackAndRecreation() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		SlidingMenu menu = (SlidingMenu) main.findViewById(android.R.id.content).getParent();
		// Startup stores a push tag set in the "jpush" preferences, and that set must contain
		// qhtq_warning.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE)
				.getStringSet("tags", null).contains("qhtq_warning"));

		// The menu key opens the sliding menu, and back closes it before doing anything else.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isMenuShowing());
		main.onBackPressed();
		assertFalse(menu.isMenuShowing());

		main.onMenuButtonClick();
		// Choosing settings closes the menu and shows settings, while the home fragment stays
		// added but is no longer current.
		main.onMenuClick(main.findViewById(R.id.menu_settings));
		TestServer.idle();
		assertFalse(menu.isMenuShowing());
		assertTrue(shown(main, MainActivity.TAG_SETTINGS) instanceof SettingsFragment);
		assertFalse(main.isAtHome());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_HOME));

		// After recreation, settings is still the visible fragment and home is hidden.
		main = controller.recreate().get();
		assertTrue(shown(main, MainActivity.TAG_SETTINGS) instanceof SettingsFragment);
		assertEquals(null, shown(main, MainActivity.TAG_HOME));

		// Back from a non-home page returns to home. Back again at home opens the quit dialog
		// instead of leaving.
		main.onBackPressed();
		TestServer.idle();
		assertTrue(main.isAtHome());
		assertNotNull(shown(main, MainActivity.TAG_HOME));
		main.onBackPressed();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		assertEquals(main.getString(R.string.dialog_quit), shadowOf(quit).getMessage().toString());
	}

	@Test
	public void offlineStartShowsNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline, so building MainActivity must show a dialog that
		// mentions the network.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("网络"));
	}
}
