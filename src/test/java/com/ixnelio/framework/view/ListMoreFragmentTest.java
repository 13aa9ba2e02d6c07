/*
 * Robolectric test of ListMoreFragment's paging, driven through a subclass that serves pages from
 * an in-memory list and counts each finished load. The test adds the fragment to an activity and
 * acts like a user, clicking the footer button for more pages and faking a pull gesture to
 * refresh. Loads finish asynchronously, so each step first waits until the load counter reaches
 * the expected value, then checks the rows, header and button.
 */
package com.ixnelio.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.mirito.qhqx.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ListMoreFragmentTest {

	/** A caller's list: pages of ten from a list of names, the next page after the last one shown. */
	public static class Names extends ListMoreFragment<String> {
		final List<String> source = new ArrayList<String>();
		/**
		 * The test sets this to make every fetch throw.
		 */
		volatile boolean failing;
		/**
		 * Counts each first or more load the fragment reports as done. The test expects the failed
		 * refresh to be counted as well, since it waits for 4 after it. It is volatile so the
		 * polling test thread sees each increment.
		 */
		volatile int loads;

		@Override
		public ArrayAdapter<String> getAdapter() {
			return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		}

		@Override
		public List<String> fetchFirst() {
			return page(0);
		}

		@Override
		public List<String> fetchMore() {
			// The next page starts right after the last item shown: with ten shown the last is 站9
			// at index 9, so the page starts at 10.
			return page(source.indexOf(getLast()) + 1);
		}

		private List<String> page(int from) {
			if (failing) {
				throw new IllegalStateException("offline");
			}
			// The end is clamped to the list size, so a page starting at 20 of 23 holds three
			// items.
			return new ArrayList<String>(source.subList(from, Math.min(from + getFetchNumber(), source.size())));
		}

		@Override
		public void afterFetchFirst(List<String> data) {
			loads++;
		}

		@Override
		public void afterFetchMore(List<String> data) {
			loads++;
		}
	}

	@Test
	public void firstPageMoreAndPullRefresh() throws Exception {
		final Names names = new Names();
		for (int i = 0; i < 23; i++) {
			names.source.add("站" + i);
		}
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, names).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView list = (PullToRefreshListView) names.getListView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Row 0 is the pull header and the last row is the more button; both sit around the
		// wrapped adapter.
		TextView header = (TextView) rows.getView(0, null, list);
		Button more = (Button) rows.getView(rows.getCount() - 1, null, list);

		loads(names, 1);
		assertEquals(10, rows.getWrappedAdapter().getCount());
		assertTrue(more.isClickable());
		more.performClick();
		loads(names, 2);
		// After two pages of ten the last item is the one at index 19.
		assertEquals("站19", names.getLast());
		more.performClick();
		loads(names, 3);
		assertEquals(23, rows.getWrappedAdapter().getCount());
		// The third page only brings 3, and after it the button reads no more and ignores clicks.
		assertEquals("无更多内容", more.getText().toString());
		assertFalse(more.isClickable());

		// a failed refresh keeps the list and the button, and still puts the header back
		names.failing = true;
		pull(list);
		assertEquals("正在刷新...", header.getText().toString());
		loads(names, 4);
		// A height of 0 means the header is hidden again.
		assertEquals(0, header.getLayoutParams().height);
		assertEquals(23, rows.getWrappedAdapter().getCount());
		assertFalse(more.isClickable());

		names.failing = false;
		// With a new first item, a successful refresh replaces the 23 rows with a new first page
		// of 10. Row 1 holds the new item because row 0 is the header.
		names.source.add(0, "新站");
		pull(list);
		loads(names, 5);
		assertEquals(10, rows.getWrappedAdapter().getCount());
		assertEquals("新站", rows.getItem(1));
		assertEquals("更多", more.getText().toString());
		assertTrue(more.isClickable());
	}

	private static void pull(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y position: press and move at 10, drag down 390px to 400,
		// then release there, with x fixed at 50.
		float[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 10 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (float[] m : moves) {
			list.onTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 50, m[1], 0));
		}
	}

	private static void loads(final Names names, final int count) throws Exception {
		// TestServer.waitFor runs the main looper between checks and fails once its time runs out.
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names.loads == count;
			}
		});
	}
}
