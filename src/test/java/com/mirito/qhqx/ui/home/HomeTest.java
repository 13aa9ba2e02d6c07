/*
 * Robolectric tests of the home pager: a first page for the located station, then pages for the
 * saved stations, each showing live state, three days and a fine forecast. TestServer.fix sets the
 * position the app locates, and loaded() is the sync point that a page has drawn a given station.
 * The tests also cover taps from a page to the alert and forecast screens, the pull and header
 * refreshes, a location that arrives after the located page asked for one, and leaving the app
 * while requests are held.
 */
package com.mirito.qhqx.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.RealState;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.MainActivity;
import com.mirito.qhqx.ui.StartTest;
import com.mirito.qhqx.ui.WebFragment;
import com.mirito.qhqx.ui.forecast.NewForecastAllFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Waits until the page shows the real state of the station, three days and the fine forecast. */
	public static View loaded(final NewHomeItemFragment page, final String stationId) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = page.getView();
				// A view, a real state for this station, three day cells and more than six
				// fine-forecast items must all be present; a page showing another station's state
				// keeps waiting.
				return v != null && page.getRealState() != null && stationId.equals(page.getRealState().getStationId())
						&& ((ViewGroup) v.findViewById(R.id.home_item_weather_layout)).getChildCount() == 3
						&& ((ViewGroup) v.findViewById(R.id.home_item_forecast)).getChildCount() > 6;
			}
		});
		return page.getView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsLocatedPageThenSavedStationsWithTheirWeather() throws Exception {
		TestServer.fix(36.84, 101.96); // 互助县
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewHomeFragment home = NewHomeFragment.getInstance();
		// The pager lists two stations, with "29" second after the located one.
		assertEquals(2, home.getStationList().size());
		assertEquals("29", home.getStationList().get(1).getStationId());
		View v = loaded(home.getLocFragment(), "34");
		assertEquals("互助县", text(v, R.id.home_item_name));
		assertTrue(text(v, R.id.home_item_date).startsWith("最近自动站："));
		assertTrue(text(v, R.id.home_item_temp).endsWith("℃"));
		assertTrue(text(v, R.id.tv_home_weather_desc).length() > 0 && text(v, R.id.home_item_wind).length() > 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.home_item_wind_pointer).getVisibility());
		ViewFlipper info = (ViewFlipper) v.findViewById(R.id.home_item_info_viewflipper);
		// The info flipper has three children and flips on its own.
		assertTrue(info.getChildCount() == 3 && info.isFlipping());
		Calendar now = Calendar.getInstance();
		// The day and year-month cells are compared with the device calendar; the month is raised
		// by one because Calendar months start at 0.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) + "", text(v, R.id.home_item_day));
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(v, R.id.home_item_year_month));

		// 精细化预报的箭头：左端只有右箭头，滚到右端只有左箭头
		View left = v.findViewById(R.id.home_item_arrow_left), right = v.findViewById(R.id.home_item_arrow_right);
		assertTrue(left.getVisibility() == View.INVISIBLE && right.getVisibility() == View.VISIBLE);
		// A scroll far past the content moves the fine forecast to its right end.
		v.findViewById(R.id.home_item_hsv).scrollTo(100000, 0);
		assertTrue(left.getVisibility() == View.VISIBLE && right.getVisibility() == View.INVISIBLE);

		// 定位页轮播警报，其他页没有
		final ViewFlipper alerts = (ViewFlipper) v.findViewById(R.id.home_item_alert_viewflipper);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return alerts.getChildCount() > 0;
			}
		});
		// The flipper is expected to hold one child more than page 1's alerts.
		assertEquals(ServiceCenter.getWeatherAlert(1).getInfo().size() + 1, alerts.getChildCount());
		assertTrue(alerts.isFlipping());
		View xining = loaded(StartTest.homePage(main, "29"), "29");
		assertEquals("西宁市", text(xining, R.id.home_item_name));
		// Only the located page shows the alert flipper; the page of station "29" hides it
		// completely.
		assertEquals(View.GONE, xining.findViewById(R.id.home_item_alert_viewflipper).getVisibility());

		// 点警报打开警报网页，点精细化预报或三天预报打开该站点的预报页
		alerts.getChildAt(0).performClick();
		TestServer.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_ALERT) instanceof WebFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_ALERT).isVisible());
		main.onBackPressed();
		TestServer.idle();
		((ViewGroup) xining.findViewById(R.id.home_item_forecast)).getChildAt(0).performClick();
		TestServer.idle();
		NewForecastAllFragment forecast = (NewForecastAllFragment) main.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.TAG_FORECAST);
		assertTrue(forecast.isVisible());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 预报页完成首次布局
		main.onBackPressed();
		TestServer.idle();
		// Going back leaves the forecast fragment in place but hidden, so the three-day tap below
		// shows the same fragment again.
		assertTrue(main.isAtHome() && !forecast.isVisible());
		v.findViewById(R.id.home_item_weather_layout).performClick();
		TestServer.idle();
		assertTrue(forecast.isVisible());
	}

	@Test
	public void pullAndHeaderRefreshReload() throws Exception {
		// This fix is expected to locate station "29".
		TestServer.fix(36.62, 101.78);
		Robolectric.buildActivity(MainActivity.class).setup();
		final NewHomeFragment home = NewHomeFragment.getInstance();
		final NewHomeItemFragment page = home.getLocFragment();
		loaded(page, "29");
		final RealState first = page.getRealState();
		// 下拉：按下，向下拖过头部，松开
		View ptr = page.getView().findViewById(R.id.home_pulltorefresh);
		// Worked steps: a down at y 50, then forty moves 20 px apart down to 850, all with time 0,
		// and an up at 850.
		for (int y = 0; y <= 800; y += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 50 + y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 850, 0));
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The check compares object identity, so it passes on any new RealState, even one
				// with equal values.
				return page.getRealState() != first;
			}
		});
		final View refresh = home.getView().findViewById(R.id.header_refresh_ibtn);
		final RealState second = page.getRealState();
		refresh.performClick();
		// While the header refresh runs, the progress shows and the refresh button is hidden; both
		// return to their resting state once the page holds a new state.
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.header_progress).getVisibility());
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page.getRealState() != second && refresh.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.header_progress).getVisibility());
	}

	@Test
	public void fixAfterTheLocatedPageAskedShowsTheNearestStation() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		final NewHomeItemFragment page = NewHomeFragment.getInstance().getLocFragment();
		// 还没有定位：定位页显示占位名并提示错误（同一沙箱里先前的定位可能仍在，则显示那个站点）
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Either an error toast or a state from an earlier fix in the same sandbox ends
				// the wait.
				return page.getView() != null && (ShadowToast.getTextOfLatestToast() != null || page.getRealState() != null);
			}
		});
		// The fix comes only after the located page has asked for a location, and must still bring
		// the page to station "41", 格尔木市.
		TestServer.fix(36.42, 94.90);
		View v = loaded(page, "41");
		assertEquals("格尔木市", text(v, R.id.home_item_name));
		assertTrue(text(v, R.id.home_item_date).startsWith("最近自动站："));
	}

	/** The user quits as soon as the app opens: the weather that comes after finds no page to show on. */
	@Test
	public void pagesLeftWhileLoading() throws Exception {
		TestServer.fix(36.84, 101.96);
		// Requests are held from the start, so the activity is destroyed before any answer
		// arrives; the test passes if nothing throws once they are released.
		TestServer.hold();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		TestServer.release();
	}
}
