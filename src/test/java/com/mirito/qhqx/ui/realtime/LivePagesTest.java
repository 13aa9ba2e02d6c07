/*
 * Robolectric tests of three menu screens of live data: live images and advice, each with a tab
 * strip over a pager, and the index list. tabs() opens a screen from the menu and waits until its
 * strip holds one tab per item from the server. fragment() and page() fetch a pager's page the way
 * the pager does, and refreshes() checks that the header refresh builds new page fragments.
 * Expected data comes from ServiceCenter calls to the same TestServer the screens load from.
 */
package com.mirito.qhqx.ui.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.Advice;
import com.mirito.qhqx.bean.Index;
import com.mirito.qhqx.bean.LiveImage;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.ImageShowActivity;
import com.mirito.qhqx.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** Live images, advice and indexes: the menu's pages of live data. */
@RunWith(RobolectricTestRunner.class)
public class LivePagesTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Waits until a view group holds the given number of children. */
	static void waitForChildren(final ViewGroup group, final int count) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return group.getChildCount() == count;
			}
		});
	}

	/** The tab strip's tabs of a page opened from the menu, once there is one per item. */
	static ViewGroup tabs(MainActivity main, int menu, String tag, int strip, int items) throws Exception {
		main.onMenuClick(main.findViewById(menu));
		TestServer.idle();
		View v = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
		// The tabs are the children of the strip's first child, not of the strip itself.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) v.findViewById(strip)).getChildAt(0);
		waitForChildren(tabs, items);
		return tabs;
	}

	static Fragment fragment(MainActivity main, int pager, int item) {
		ViewPager p = (ViewPager) main.findViewById(pager);
		// The page is asked from the pager's adapter for the given position, the same call the
		// pager uses, and cast to a Fragment.
		return (Fragment) p.getAdapter().instantiateItem(p, item);
	}

	static View page(MainActivity main, int pager, int item) {
		return fragment(main, pager, item).getView();
	}

	/** A refresh makes the pages anew from the list it got, not from the pages it held. */
	static void refreshes(MainActivity main, String tag, int strip, int pager, int items) throws Exception {
		Fragment first = fragment(main, pager, 0);
		main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.header_refresh_ibtn).performClick();
		waitForChildren((ViewGroup) ((ViewGroup) main.findViewById(strip)).getChildAt(0), items);
		// Identity is compared, so the refresh must have made a new fragment for position 0 and
		// not reused the old one.
		assertNotSame(first, fragment(main, pager, 0));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void liveImagesTabPerImageTapShowsIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<LiveImage> live = ServiceCenter.getLiveImage().getInfo();
		ViewGroup tabs = tabs(main, R.id.menu_realtime, MainActivity.TAG_REALTIME, R.id.tabs_real_time, live.size());
		LiveImage image = live.get(1);
		assertEquals(image.getTitle(), ((TextView) tabs.getChildAt(1)).getText());
		tabs.getChildAt(1).performClick();
		// Tapping the second tab moves the pager to page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_real_time)).getCurrentItem());
		View page = page(main, R.id.pager_real_time, 1);
		assertEquals(image.getUpdateTimeString(), text(page, R.id.realtime_item_text0));
		// The second text cell joins the highest value and its station with one space.
		assertEquals(image.getHigh() + " " + image.getHighStation(), text(page, R.id.realtime_item_text1));
		assertEquals(image.getXiningBase(), text(page, R.id.realtime_item_text3));

		page.findViewById(R.id.realtime_item_image).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		// The image is opened by passing the full resource URL of the image path in the "URL"
		// extra.
		assertEquals(ServiceCenter.getResource(image.getImage()), show.getStringExtra("URL"));
		ImageShowActivity full = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
		// The image view is the first child of the content root of ImageShowActivity.
		final ImageView shown = (ImageView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		// The drawable appears only after the image has been loaded from the server, so the test
		// waits for it.
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.getDrawable() != null;
			}
		});

		refreshes(main, MainActivity.TAG_REALTIME, R.id.tabs_real_time, R.id.pager_real_time, live.size());
		// After the refresh, page 0 shows the first image's update time again.
		assertEquals(live.get(0).getUpdateTimeString(), text(page(main, R.id.pager_real_time, 0), R.id.realtime_item_text0));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void adviceTabPerItemAndIndexRows() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<Advice> advice = ServiceCenter.getAdvice().getInfo();
		ViewGroup tabs = tabs(main, R.id.menu_advice, MainActivity.TAG_ADVICE, R.id.tabs_advice, advice.size());
		for (int i = 0; i < advice.size(); i++) {
			assertEquals(advice.get(i).getTitle(), ((TextView) tabs.getChildAt(i)).getText());
		}
		assertEquals(advice.get(0).getContent(), text(page(main, R.id.pager_advice, 0), R.id.sub_advice_content));
		refreshes(main, MainActivity.TAG_ADVICE, R.id.tabs_advice, R.id.pager_advice, advice.size());
		assertEquals(advice.get(0).getContent(), text(page(main, R.id.pager_advice, 0), R.id.sub_advice_content));

		main.onMenuClick(main.findViewById(R.id.menu_index));
		TestServer.idle();
		ListView list = (ListView) main.findViewById(R.id.lv_index);
		List<Index> indexes = ServiceCenter.getWeatherIndex().getInfo();
		// Counting the list's child views waits until all index rows have been laid out.
		waitForChildren(list, indexes.size());
		for (int i = 0; i < indexes.size(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so the check does
			// not depend on scrolling.
			View row = list.getAdapter().getView(i, null, list);
			Index index = indexes.get(i);
			assertEquals(index.getName(), text(row, R.id.tv_title_item_index));
			assertEquals(index.getLevel(), text(row, R.id.tv_level_item_index));
			assertEquals(index.getContent(), text(row, R.id.tv_content_item_index));
			// The left strip's background is a ColorDrawable of the index's parsed color.
			assertEquals(Color.parseColor(index.getColor()),
					((ColorDrawable) row.findViewById(R.id.left_view_item_index).getBackground()).getColor());
		}
		// an index that comes without a color gets its row all the same
		((ArrayAdapter<Index>) list.getAdapter()).add(new Gson().fromJson("{\"name\":\"x\"}", Index.class));
		assertEquals("x", text(list.getAdapter().getView(indexes.size(), null, list), R.id.tv_title_item_index));
	}
}
