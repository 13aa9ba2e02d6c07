/*
 * Robolectric tests of two statistics adapters, with views inflated in a plain activity. The first
 * checks that the city list keeps the map's insertion order for its groups and shows child names,
 * including in a recycled child view. The second parses three detail records and checks each row's
 * date, its value and unit by record type, its bar length between max and min, and its bar colour.
 * It then probes how a given min becomes the lower bound and how temperature colours behave at the
 * ends.
 */
package com.mirito.qhqx.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.CityContent;
import com.mirito.qhqx.bean.StatSiteDetail;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void cityGroupsAndChildren() {
		// LinkedHashMap keeps the insertion order that the group indexes rely on.
		Map<String, List<CityContent>> map = new LinkedHashMap<String, List<CityContent>>();
		map.put("西宁市", Arrays.asList(city("城东区"), city("城中区")));
		map.put("海东市", Arrays.asList(city("平安区")));
		StatCityListAdapter adapter = new StatCityListAdapter(activity);
		adapter.setCityListMap(map);
		assertEquals(2, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals("海东市", ((TextView) adapter.getGroupView(1, false, null, null)).getText().toString());
		View child = adapter.getChildView(0, 1, false, null, null);
		assertEquals("城中区", text(child, R.id.stat_item_text));
		// Passing the previous child back as convertView checks that a reused row shows the new
		// name.
		assertEquals("平安区", text(adapter.getChildView(1, 0, true, child, null), R.id.stat_item_text));
	}

	@Test
	public void siteDetailRowsByType() throws Exception {
		StatSiteDetailAdapter adapter = new StatSiteDetailAdapter(activity);
		// The single quotes and bare keys parse because org.json reads them leniently.
		adapter.setDetailList(StatSiteDetail.fromJsonArray(new JSONArray("["
				+ "{CREATE_DATE:'07-01',Typer:'TEMP',VALUE:'9',VALUE2:'10'},"
				+ "{CREATE_DATE:'07-02',Typer:'rain',VALUE:'9',VALUE2:'2'},"
				+ "{CREATE_DATE:'07-03',Typer:'wind',VALUE:'3.5',VALUE2:'9'}]")));
		adapter.setMaxMin(30, -3);
		assertEquals(3, adapter.getCount());
		// 条长为(值-下限)/(上限-下限)的千分比, 下限-3取到-5
		View row = adapter.getView(0, null, null);
		assertEquals("07-01", text(row, R.id.stat_site_detail_time_text));
		assertEquals("10℃", text(row, R.id.stat_site_detail_value_text));
		// The temperature row shows VALUE2: (10 + 5) / (30 + 5) = 15/35 ≈ 0.4286, which truncates
		// to 428 out of 1000.
		assertEquals(428, bar(row).getProgress());
		assertEquals(Color.parseColor("#32dce1"), barColor(row));
		// Reusing the row checks that both the text and the bar are rewritten.
		row = adapter.getView(1, row, null);
		assertEquals("2mm", text(row, R.id.stat_site_detail_value_text));
		// The rain row also shows VALUE2: (2 + 5) / 35 = 0.2, so 200.
		assertEquals(200, bar(row).getProgress());
		row = adapter.getView(2, null, null);
		assertEquals("3.5m/s", text(row, R.id.stat_site_detail_value_text));
		// The wind row shows VALUE instead: (3.5 + 5) / 35 ≈ 0.2428, so 242.
		assertEquals(242, bar(row).getProgress());

		// 下限分档, 温度色标按四舍五入取整并限于-10..40
		float[][] mins = { { -5, -10 }, { -12, -20 }, { 4, 0 } };
		for (float[] m : mins) {
			adapter.setMaxMin(30, m[0]);
			// Each pair is a given min and the minValue expected from it: -5 becomes -10, -12
			// becomes -20, and 4 becomes 0.
			assertEquals(m[1], adapter.minValue, 0);
		}
		assertEquals(Color.parseColor("#3c5ac8"), adapter.getTempColor("-2.5"));
		assertEquals(Color.parseColor("#96a0be"), adapter.getTempColor("-15"));
		assertEquals(Color.parseColor("#ff4100"), adapter.getTempColor("41"));
	}

	private static CityContent city(String name) {
		CityContent city = new CityContent();
		city.setName(name);
		return city;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ProgressBar bar(View row) {
		return (ProgressBar) row.findViewById(R.id.stat_site_detail_pb);
	}

	/**
	 * Reaches the fill colour through the progress layer's clip drawable; the test expects the
	 * adapter to have put a ShapeDrawable there.
	 */
	private static int barColor(View row) {
		LayerDrawable layers = (LayerDrawable) bar(row).getProgressDrawable();
		ClipDrawable clip = (ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress);
		return ((ShapeDrawable) clip.getDrawable()).getPaint().getColor();
	}
}
