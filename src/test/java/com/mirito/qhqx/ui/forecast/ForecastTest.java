/*
 * Robolectric tests of the forecast screen, reached from the menu or from taps on the home pages,
 * and of how it behaves across city picks and lifecycle changes. start() fixes the location before
 * building MainActivity. It keeps the controller so tests can pause, stop, restart or recreate the
 * activity, and GISTest reuses it. loaded() is the sync point that both cards have been rebuilt
 * for a station, and shown() reports which cards are visible as a short string. TestServer.hold
 * and release bracket a pick and a lifecycle change so the city's data arrives only after the
 * screen was left or rebuilt.
 */
package com.mirito.qhqx.ui.forecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.FineForecast;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.WeekForecast;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.MainActivity;
import com.mirito.qhqx.ui.StartTest;
import com.mirito.qhqx.ui.home.NewHomeFragment;
import com.mirito.qhqx.ui.home.NewHomeItemFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** The main screen start() built, to leave or turn it. */
	public static ActivityController<MainActivity> controller;

	/** Starts the main screen at 互助县 and waits until the located home page has found its station. */
	public static MainActivity start() throws Exception {
		// The fix is set before the activity is built, so the located home page gets this position
		// on its first lookup.
		TestServer.fix(36.84, 101.96);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Station "34" is the one these tests show as 互助县; waiting for it means the
				// located page has finished finding its station.
				return "34".equals(NewHomeFragment.getInstance().getLocFragment().getStation().getStationId());
			}
		});
		return main;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until both cards show the station's forecasts: seven columns and every hourly range. */
	static void loaded(final View v, final String name) throws Exception {
		// The expected count of hourly pages is taken from the server's fine forecast of station
		// "34".
		final int ranges = ServiceCenter.getFineForecast("34").getInfo().size();
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewGroup hours = (ViewGroup) v.findViewById(R.id.forecast_hour_container);
				// All four conditions must hold together: seven day columns, one hourly page per
				// range, and both the card title and the first hourly page title naming the city.
				// Together they show that both cards were rebuilt, not just the city label.
				return ((ViewGroup) v.findViewById(R.id.forecast_layout1)).getChildCount() == 7
						&& hours.getChildCount() == ranges && text(v, R.id.forecast_title).equals(name)
						&& text(hours.getChildAt(0), R.id.forecast_hour_title).equals(name);
			}
		});
	}

	static View card(NewForecastAllFragment all, boolean hourly) {
		for (Fragment f : all.getChildFragmentManager().getFragments()) {
			// instanceof binds tighter than ==, so this picks the first hourly child fragment when
			// hourly is true and the first other one when false; null comes back when no child
			// fragment matches.
			if (f instanceof NewForecastHourFragment == hourly) {
				return f.getView();
			}
		}
		return null;
	}

	/** Whether the hourly and the seven-day card show. */
	static String shown(NewForecastAllFragment all) {
		// Pending main-thread work, such as posted visibility changes, is run first so isShown
		// reflects the latest clicks.
		shadowOf(Looper.getMainLooper()).idle();
		// Example: hourly shown and seven-day hidden gives "H+W-".
		return "H" + (card(all, true).isShown() ? "+" : "-") + "W" + (card(all, false).isShown() ? "+" : "-");
	}

	/** A finger's tap at the middle of the view's place on the screen. */
	static void tap(MainActivity main, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The centre is taken from the view's on-screen position plus half its size, so the touch
		// lands on the view wherever it is laid out.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Unlike performClick, the down and the up, 50 ms apart, go through the activity's touch
		// dispatch, so any touch handling above the header also sees them.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void menuOpensForecastOfHomeStations() throws Exception {
		MainActivity main = start();
		main.onMenuButtonClick();
		// A second of looper time lets the menu finish opening before an item is clicked, and
		// later lets the forecast fragment settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main.onMenuClick(main.findViewById(R.id.menu_forecast));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final NewForecastAllFragment all = (NewForecastAllFragment) main.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.TAG_FORECAST);
		final View v = all.getView();
		ListView cities = (ListView) v.findViewById(R.id.forecast_city_list);
		// The city list holds the two home stations: 互助县 first, 西宁市 second.
		assertEquals(2, cities.getCount());
		assertEquals("西宁市", ((Station) cities.getItemAtPosition(1)).getStationName());
		assertEquals("互助县", text(v, R.id.forecast_city_text));
		loaded(v, "互助县");

		// seven days: columns, curve and day/night rows
		List<WeekForecast> week = ServiceCenter.getOneWeekForecast("34").getInfo().getForecastList();
		List<String> temps = new ArrayList<String>();
		for (WeekForecast day : week) {
			temps.add(day.getTemperaturemax() + "℃");
		}
		for (WeekForecast day : week) {
			temps.add(day.getTemperaturemin() + "℃");
		}
		ViewGroup rows = (ViewGroup) v.findViewById(R.id.forecast_layout2);
		assertEquals(8, rows.getChildCount()); // a head and a row a day
		// Column 6, the seventh day, shows the last maximum with a "℃" suffix.
		assertEquals(temps.get(6), text(((ViewGroup) v.findViewById(R.id.forecast_layout1)).getChildAt(6),
				R.id.forecast_item_max_temp));
		// Row 7 is the last day, because row 0 is the head; its night cell shows the last minimum.
		assertEquals(temps.get(13), text(rows.getChildAt(7), R.id.forecast_dan_temp_night));
		final List<String> drawn = new ArrayList<String>();
		// A Canvas subclass records each drawText string, so the curve must draw exactly the
		// maxima and then the minima, in this order, and no other text.
		v.findViewById(R.id.forecast_twoline).draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		assertEquals(temps, drawn);

		// the cards stand in the order added; hourly: one page per range, in the server's order, titled by its range
		ViewGroup container = (ViewGroup) v.findViewById(R.id.forecast_container);
		assertEquals(card(all, true), container.getChildAt(0));
		assertEquals(card(all, false), container.getChildAt(1));
		List<List<FineForecast>> ranges = ServiceCenter.getFineForecast("34").getInfo();
		// Titles are indexed by range position, so the test assumes the server returns at most
		// four ranges.
		int[] titles = { R.string.title_forecast_24h, R.string.title_forecast_12h_24h,
				R.string.title_forecast_24h_72h, R.string.title_forecast_72h_168h };
		List<String> expected = new ArrayList<String>(), pages = new ArrayList<String>();
		ViewGroup hours = (ViewGroup) v.findViewById(R.id.forecast_hour_container);
		for (int i = 0; i < ranges.size(); i++) {
			// Each entry joins a title with a count, such as the 24-hour title followed by "8" for
			// a range of eight items, so comparing the two lists checks order, titles and page
			// sizes together.
			expected.add(main.getString(titles[i]) + ranges.get(i).size());
			View page = hours.getChildAt(i);
			pages.add(text(page, R.id.forecast_hour_type)
					+ ((ViewGroup) page.findViewById(R.id.forecast_hour_item_layout)).getChildCount());
		}
		assertEquals(expected, pages);

		// header taps open and close a card, the city button hides and shows both
		View hourHeader = card(all, true).findViewById(R.id.banner_header);
		View weekHeader = card(all, false).findViewById(R.id.banner_header);
		// Trace: both cards show; the hourly header click hides the seven-day card; a click on the
		// hidden card's header changes nothing; a second hourly click brings it back; each real
		// tap on the seven-day header switches the hourly card off and on; the city button hides
		// both cards and shows them again.
		assertEquals("H+W+", shown(all));
		hourHeader.performClick();
		assertEquals("H+W-", shown(all));
		weekHeader.performClick();
		assertEquals("H+W-", shown(all));
		hourHeader.performClick();
		assertEquals("H+W+", shown(all));
		tap(main, weekHeader);
		assertEquals("H-W+", shown(all));
		tap(main, weekHeader);
		assertEquals("H+W+", shown(all));
		v.findViewById(R.id.forecast_city_btn).performClick();
		assertEquals("H-W-", shown(all));
		v.findViewById(R.id.forecast_city_btn).performClick();
		assertEquals("H+W+", shown(all));

		// picking a city reloads both cards
		v.findViewById(R.id.forecast_city_btn).performClick();
		// The list is opened by the button first; the item click passes no view, with the position
		// as id.
		cities.performItemClick(null, 1, 1);
		assertEquals("西宁市", text(v, R.id.forecast_city_text));
		// Picking a city closes the list and both cards show again.
		assertEquals("H+W+", shown(all));
		loaded(v, "西宁市");
	}

	@Test
	public void homeTapsOpenForecastCardOfThatStation() throws Exception {
		final MainActivity main = start();
		final NewHomeItemFragment located = NewHomeFragment.getInstance().getLocFragment();
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the located page's fine-forecast row and the home page of station "29" must
				// exist, because the test taps one now and the other after going back.
				return ((ViewGroup) located.getView().findViewById(R.id.home_item_forecast)).getChildCount() > 0
						&& StartTest.homePage(main, "29") != null;
			}
		});
		((ViewGroup) located.getView().findViewById(R.id.home_item_forecast)).getChildAt(0).performClick();
		TestServer.idle();
		NewForecastAllFragment all = (NewForecastAllFragment) main.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.TAG_FORECAST);
		View v = all.getView();
		assertEquals("互助县", text(v, R.id.forecast_city_text));
		loaded(v, "互助县");
		// A tap on the fine forecast opens the screen with only the hourly card showing.
		assertEquals("H+W-", shown(all));

		// back home, the three days of 西宁市 open its seven-day card on the same page
		main.onBackPressed();
		StartTest.homePage(main, "29").getView().findViewById(R.id.home_item_weather_layout).performClick();
		TestServer.idle();
		// v still belongs to the same forecast fragment, so the three-day tap reused it and
		// reloaded it for 西宁市 with only the seven-day card showing.
		assertEquals("西宁市", text(v, R.id.forecast_city_text));
		loaded(v, "西宁市");
		assertEquals("H-W+", shown(all));
	}

	static NewForecastAllFragment forecast(MainActivity main) {
		return (NewForecastAllFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_FORECAST);
	}

	/** Picks the city at a place in the list of the forecast screen. */
	static void pick(NewForecastAllFragment all, int position) {
		// The city list is only reachable after the city button opens it, so the button is clicked
		// first each time.
		all.getView().findViewById(R.id.forecast_city_btn).performClick();
		((ListView) all.getView().findViewById(R.id.forecast_city_list)).performItemClick(null, position, position);
	}

	@Test
	public void citiesPickedWhileLeavingOrTurningTheScreen() throws Exception {
		MainActivity main = start();
		main.onMenuClick(main.findViewById(R.id.menu_forecast));
		TestServer.idle();
		NewForecastAllFragment all = forecast(main);
		loaded(all.getView(), "互助县");

		// a picked city's hourly pages take the place of the earlier ones
		pick(all, 1);
		loaded(all.getView(), "西宁市");
		int ranges = ServiceCenter.getFineForecast("29").getInfo().size();
		// The hourly card is the first child fragment, because the cards are added hourly first.
		Fragment hourly = all.getChildFragmentManager().getFragments().get(0);
		List<Fragment> pages = new ArrayList<Fragment>(hourly.getChildFragmentManager().getFragments());
		// The fragment list can hold null entries where fragments were removed; dropping them
		// leaves only the live pages, whose count must equal the new station's ranges.
		pages.removeAll(Collections.singleton(null));
		assertEquals(ranges, pages.size());

		// the user leaves the app while a city loads and comes back to it
		TestServer.hold();
		pick(all, 0);
		// State is saved between pause and stop, as the platform does; the held response is let go
		// while the activity is stopped and must still show after restart and resume.
		controller.pause().saveInstanceState(new Bundle()).stop();
		TestServer.release();
		controller.restart().resume();
		loaded(all.getView(), "互助县");

		// the screen turns while a city loads: each card stands once and opens on its header
		TestServer.hold();
		pick(all, 1);
		// recreate gives a new activity and new fragments, so main and all are looked up again;
		// the old references would point at destroyed views.
		main = controller.recreate().get();
		TestServer.release();
		all = forecast(main);
		// After the rebuild the screen is expected to show 互助县, even though 西宁市 was picked while
		// the load was held.
		loaded(all.getView(), "互助县");
		// Two children mean the restored fragments did not add a second copy of either card.
		assertEquals(2, ((ViewGroup) all.getView().findViewById(R.id.forecast_container)).getChildCount());
		card(all, true).findViewById(R.id.banner_header).performClick();
		assertEquals("H+W-", shown(all));
	}
}
