/*
 * Robolectric tests of the alert list screen and of the mapping from warning signal names to image
 * names, run against the TestServer started once for the class. The list test opens the alerts
 * fragment inside MainActivity and fetches the same pages through ServiceCenter to get the
 * expected rows. It taps a row and builds the detail activity from the intent that was started. It
 * then uses pull to drag the pull-to-refresh list up for the next page and down for a reload.
 * waitForRows is the sync point after each load.
 */
package com.mirito.qhqx.ui.alert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.Alert;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.MainActivity;
import com.mirito.qhqx.util.WeatherUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	@BeforeClass
	public static void server() throws Exception {
		// Each test reads its expected data from this same server through ServiceCenter, so it has
		// to be running before any activity is built.
		TestServer.start();
	}

	/** Scrolls to a row, then drags the list by dy (down: positive) and lets go. */
	static void pull(PullToRefreshListView ptr, int row, float dy) {
		ListView lv = ptr.getRefreshableView();
		// Selecting a row only asks for a new layout; measuring and laying out the list at its
		// present size applies that at once, so the touches that follow find the list already at
		// the row.
		lv.setSelection(row);
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		long t = SystemClock.uptimeMillis();
		// Worked values: dy = -600 starts at y 400 with s = -1 and moves to 370, 360 and then
		// -200; dy = 600 starts at 10 and moves to 40, 50 and then 610. A downward drag starts
		// near the top and an upward one lower down.
		float y = dy > 0 ? 10 : 400, s = Math.signum(dy);
		float[][] moves = { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y + 30 * s },
				{ MotionEvent.ACTION_MOVE, y + 40 * s }, { MotionEvent.ACTION_MOVE, y + dy }, { MotionEvent.ACTION_UP, y + dy } };
		for (float[] m : moves) {
			// Every event is given the same down time and event time t, x 50 and no meta state;
			// the action is stored as a float in the table and cast back.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 50, m[1], 0));
		}
	}

	static void waitForRows(final ListView lv, final int rows) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is null until the list has been given one, so the check fails
				// quietly instead of throwing while the first load is pending.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 2; // + pull header and footer
			}
		});
	}

	@Test
	public void alertListPagesAndOpensDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.switchTo("alerts", new Intent(main, NewAlertFragment.class));
		TestServer.idle();
		View v = main.getSupportFragmentManager().findFragmentByTag("alerts").getView();
		PullToRefreshListView ptr = (PullToRefreshListView) v.findViewById(R.id.lv_alert);
		ListView lv = ptr.getRefreshableView();
		// The expected pages come from the same server the screen loads from, so page sizes and
		// contents agree without fixed numbers.
		List<Alert> page1 = ServiceCenter.getWeatherAlert(1).getInfo();
		int more = ServiceCenter.getWeatherAlert(2).getInfo().size();
		waitForRows(lv, page1.size());

		// a row shows the alert, a tap opens its detail
		View row = lv.getAdapter().getView(2, null, lv);
		// Adapter position 0 is the pull header, so position n shows alert n - 1: position 2 holds
		// page1.get(1).
		assertEquals(page1.get(1).getTitle(), ((TextView) row.findViewById(R.id.tv_title_item_alert)).getText());
		lv.performItemClick(row, 2, 2);
		// Robolectric records the started intent instead of launching it; that intent is then used
		// to build the detail activity by hand.
		Intent detail = shadowOf(main).getNextStartedActivity();
		AlertDetailActivity d = Robolectric.buildActivity(AlertDetailActivity.class, detail).setup().get();
		assertEquals(page1.get(1).getIssue_content(), ((TextView) d.findViewById(R.id.tv_alert_content)).getText());

		// pull up appends the next page, pull down reloads page 1
		pull(ptr, page1.size(), -600);
		waitForRows(lv, page1.size() + more);
		// The first alert is still at position 1, so the second page was appended and did not
		// replace page 1.
		assertEquals(page1.get(0).getId(), ((Alert) lv.getItemAtPosition(1)).getId());
		pull(ptr, 0, 600);
		// After the downward pull the count falls back to page 1's size, so a reload replaces the
		// appended rows.
		waitForRows(lv, page1.size());
	}

	@Test
	public void warningNamesMapToImageNames() throws Exception {
		for (Alert alert : ServiceCenter.getWeatherAlert(1).getInfo()) {
			// The pattern removes everything up to the last slash and a trailing ".png":
			// "img/abc.png" gives "abc".
			String key = alert.getImageurl().replaceAll(".*/|\\.png$", "");
			// getWarningImageId returns an image name string, and the test expects "warning_"
			// followed by the file name from the alert's image URL.
			assertEquals("warning_" + key, WeatherUtils.getWarningImageId(alert.getSignal_type()));
		}
		// A signal name outside the mapping is expected to give an empty name rather than throw.
		assertEquals("", WeatherUtils.getWarningImageId("台风红色"));
	}
}
