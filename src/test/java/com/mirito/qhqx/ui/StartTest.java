/*
 * Follows the start flow. GuideActivity sends a first start to WelcomeActivity, whose pager
 * finishes by starting GuideActivity again, which then goes to MainActivity. Once the
 * welcome-shown preference is set, GuideActivity goes straight to MainActivity, and the home pager
 * must then load live state for the default station from TestServer.
 */
package com.mirito.qhqx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixnelio.framework.kit.PreferenceKit;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.common.Const;
import com.mirito.qhqx.ui.home.NewHomeFragment;
import com.mirito.qhqx.ui.home.NewHomeItemFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Test
	public void firstStartShowsGuidePagerThenMain() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// On a first start, GuideActivity starts WelcomeActivity and finishes itself.
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		// There are four welcome pages. A fake drag to the left from page index 2 is enough to
		// finish WelcomeActivity.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		pager.beginFakeDrag();
		pager.fakeDragBy(-100);
		pager.fakeDragBy(-50);
		assertTrue(welcome.isFinishing());
		next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// Exactly one activity is started, and it is GuideActivity.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());

		// Built from the intent WelcomeActivity sent, GuideActivity now starts MainActivity.
		guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartOpensHomeWithDefaultStation() throws Exception {
		PreferenceKit.putBoolean(RuntimeEnvironment.getApplication(), Const.PREFERENCE_WELCOME_SHOWN, true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.isAtHome());
		final NewHomeFragment home = NewHomeFragment.getInstance();
		// Two stations are present at startup, and index 1 is 西宁市.
		assertEquals(2, home.getStationList().size());
		// The page for station 29 is created asynchronously, so the test waits until it exists
		// with a view and has received its real state.
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return homePage(main, "29") != null && homePage(main, "29").getRealState() != null;
			}
		});
		assertEquals("西宁市", home.getStationList().get(1).getStationName());
		TextView temp = (TextView) homePage(main, "29").getView().findViewById(R.id.home_item_temp);
		assertTrue(temp.getText().toString().endsWith("℃"));
	}

	/** The home page of a station, as the pager placed it in the activity. */
	public static NewHomeItemFragment homePage(MainActivity main, String stationId) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewHomeItemFragment && f.getView() != null
					&& stationId.equals(((NewHomeItemFragment) f).getStation().getStationId())) {
				return (NewHomeItemFragment) f;
			}
		}
		return null;
	}
}
