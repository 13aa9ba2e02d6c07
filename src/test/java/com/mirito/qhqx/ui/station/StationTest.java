/*
 * Robolectric tests of city customisation. The setting screen, opened from the home header, must
 * list the same stations as the home pages. Its rows are deleted by swiping, except the first row,
 * which the app refuses to delete with a toast. The add screen searches cities through TestServer,
 * saves the chosen city and adds a home page for it. The helpers compare lists by station name,
 * drive the swipe gesture and run a search followed by a pick, so each test reads like a sequence
 * of user steps. The tests check the stations held by the NewHomeFragment instance and
 * CacheCenter's custom city list after each step.
 */
package com.mirito.qhqx.ui.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.ui.MainActivity;
import com.mirito.qhqx.ui.StartTest;
import com.mirito.qhqx.ui.home.HomeTest;
import com.mirito.qhqx.ui.home.NewHomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@BeforeClass
	public static void server() throws Exception {
		// Starts the test server once for the class, before any test runs.
		TestServer.start();
	}

	/** Opens the city setting from the home header, as the user does. */
	static StationSettingActivity openSetting(MainActivity main) {
		// The header button starts the setting screen; its intent is taken from the queue and used
		// to build the real activity.
		main.findViewById(R.id.home_add_ibtn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(StationSettingActivity.class, intent).setup().get();
	}

	static List<String> names(List<Station> stations) {
		List<String> names = new ArrayList<String>();
		for (Station s : stations) {
			// Keeps the stations' order, so the result can be compared with the setting list row
			// by row.
			names.add(s.getStationName());
		}
		return names;
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Reads the adapter rather than the laid-out child views, so rows that are not on screen
		// are included too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Station) list.getAdapter().getItem(i)).getStationName());
		}
		return names;
	}

	/** Swipes a row to the left and taps its delete button. */
	static void swipeDelete(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getChildAt(position);
		// Every event in the gesture uses the vertical middle of the row.
		float y = row.getTop() + row.getHeight() / 2f;
		for (int x = 280; x >= 0; x -= 20) {
			// x runs 280, 260 and so on down to 0: one DOWN at 280 followed by 14 MOVEs, a 280 px
			// drag to the left, then UP at 0.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, x == 280 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
	}

	/** Types into the search box and picks the first city found. */
	static AddCityActivity pick(final AddCityActivity add, String text) throws Exception {
		((EditText) add.findViewById(R.id.et_search_city)).setText(text);
		// Setting the text starts the search; results arrive later, so the test waits until the
		// result list has at least one row.
		final ListView found = (ListView) add.findViewById(R.id.lv_search_city);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.getAdapter().getCount() > 0;
			}
		});
		// Tapping result 0 selects the first city found.
		shadowOf(found).performItemClick(0);
		return add;
	}

	@Test
	public void citySettingListsHomePagesDeletesAndShows() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewHomeFragment home = NewHomeFragment.getInstance();
		StationSettingActivity setting = openSetting(main);
		assertEquals("城市定制", ((TextView) setting.findViewById(R.id.header_title)).getText().toString());
		ListView list = (ListView) setting.findViewById(R.id.lv_custom_city);
		// The setting list must show the home stations in the same order, and exactly two rows are
		// laid out.
		assertEquals(names(home.getStationList()), rows(list));
		assertEquals(2, list.getChildCount());

		swipeDelete(list, 0);
		// Deleting row 0 is refused with a toast, and the home pages stay at two.
		assertEquals("定位城市不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, home.getStationList().size());

		swipeDelete(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		// Deleting row 1 removes its row and its home page, and leaves CacheCenter's custom list
		// empty.
		assertEquals(1, home.getStationList().size());
		assertTrue(CacheCenter.getCustomCityList().isEmpty());
		// 默认站点每次安装只加一次：删除后再启动不再出现
		Robolectric.buildActivity(MainActivity.class).setup();
		// A new main activity still has a single home page, so the deleted default station is not
		// added back.
		assertEquals(1, NewHomeFragment.getInstance().getStationList().size());
	}

	@Test
	public void addCitySearchesSavesAndAddsAHomePage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewHomeFragment home = NewHomeFragment.getInstance();
		StationSettingActivity setting = openSetting(main);
		setting.findViewById(R.id.ll_add_city).performClick();
		// The request intent is kept, so it can be fed back with receiveResult and also used to
		// build another add screen later.
		Intent request = shadowOf(setting).getNextStartedActivityForResult().intent;
		AddCityActivity add = pick(Robolectric.buildActivity(AddCityActivity.class, request).setup().get(), "海晏");
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();
		// The picked city comes back under "add_city" as station "37" and is appended after the
		// existing custom city.
		assertEquals("37", ((Station) result.getSerializableExtra("add_city")).getStationId());
		assertEquals("[西宁市, 海晏县]", names(CacheCenter.getCustomCityList()).toString());

		// Delivering the result rebuilds the home pages, so the test waits until the setting list
		// matches them again.
		shadowOf(setting).receiveResult(request, Activity.RESULT_OK, result);
		final ListView list = (ListView) setting.findViewById(R.id.lv_custom_city);
		// the rebuilt located page looks its station up again
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names(home.getStationList()).equals(rows(list));
			}
		});
		assertEquals(3, home.getStationList().size());
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
		// After the add, the pager shows the third page, index 2, and the third dot is selected,
		// while the first dot keeps the located-city drawable.
		assertEquals(2, pager.getCurrentItem());
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.home_indexer);
		assertTrue(dots.getChildCount() == 3 && dots.getChildAt(2).isSelected());
		assertEquals(R.drawable.indexer_dot_loc, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// 已添加的城市不能再添加
		AddCityActivity again = pick(Robolectric.buildActivity(AddCityActivity.class, request).setup().get(), "西宁");
		// Picking a city that is already present shows the toast and leaves the add screen open.
		assertEquals("位置已存在,无法重复添加", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		// 带空格的搜索：请求照常，没有相符的城市，列表清空
		((EditText) again.findViewById(R.id.et_search_city)).setText("海 晏");
		// A search containing a space still returns, but with no rows, so the test waits for the
		// list to become empty.
		final ListView found = (ListView) again.findViewById(R.id.lv_search_city);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.getAdapter().getCount() == 0;
			}
		});

		// 点城市行显示它的首页
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Tapping row 1 switches the pager to page 1 and closes the setting screen; the home test
		// helpers then check that the page for station "37" has loaded.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(setting.isFinishing());
		HomeTest.loaded(StartTest.homePage(main, "37"), "37");
	}
}
