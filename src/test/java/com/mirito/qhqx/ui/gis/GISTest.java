/*
 * Robolectric tests of the map screen: the markers show the stations the server gives round a
 * point, and the screen reloads them after a map move or a scale button. The map's markers are
 * read through reflection on private fields of the map library's objects. markers() turns each one
 * into an "address ℃" or "address ?" label, and showsStations waits until the sorted labels equal
 * the server's list for the same point and scale. The second test destroys the activity while the
 * station request is held, then lets the response arrive.
 */
package com.mirito.qhqx.ui.gis;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.GIS;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.MainActivity;
import com.mirito.qhqx.ui.forecast.ForecastTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GISTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField only looks at the runtime class itself, so a field declared on a
		// superclass throws NoSuchFieldException here.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** What the map's markers show: "address temperature", sorted; "?" for a marker still loading. */
	static List<String> markers(BaiduMap map) throws Exception {
		List<String> shown = new ArrayList<String>();
		// mOverlays, mIcon and mView are field names inside the map library's classes; each
		// marker's icon is a view whose children are read below.
		for (Object marker : (List<?>) field(map, "mOverlays")) {
			View icon = (View) field(field(marker, "mIcon"), "mView");
			String temp = ((TextView) icon.findViewById(R.id.tv_temp_overlay_gis)).getText().toString();
			// A marker counts as loaded when its progress view is not visible and its weather
			// image is set.
			boolean loaded = icon.findViewById(R.id.progress_overlay_gis).getVisibility() != View.VISIBLE
					&& ((ImageView) icon.findViewById(R.id.iv_weather_overlay_gis)).getDrawable() != null;
			// The temperature value is dropped: "A 12℃" when loaded gives "A ℃", and a marker
			// still loading gives "A ?", so the comparison does not depend on readings.
			shown.add(((TextView) icon.findViewById(R.id.tv_address_overlay_gis)).getText() + " "
					+ (loaded && temp.endsWith("℃") ? "℃" : "?"));
		}
		// Sorting makes the comparison independent of the order in which markers were added.
		Collections.sort(shown);
		return shown;
	}

	/** Waits until the map shows, with their weather, the stations the server gives round a point. */
	static void showsStations(final BaiduMap map, double lat, double lon, String scale) throws Exception {
		final List<String> expected = new ArrayList<String>();
		// The coordinates are cast to float, so the expected list is fetched with the same rounded
		// point the screen is expected to send.
		for (GIS gis : ServiceCenter.getGISList((float) lat, (float) lon, scale).getInfo()) {
			expected.add(gis.getAddress() + " ℃");
		}
		Collections.sort(expected);
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return markers(map).equals(expected);
			}
		});
	}

	@Test
	public void mapShowsStationsRoundLocationAndReloadsOnScaleAndMove() throws Exception {
		MainActivity main = ForecastTest.start();
		main.onMenuClick(main.findViewById(R.id.menu_gis));
		TestServer.idle();
		View v = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_GIS).getView();
		BaiduMap map = ((MapView) v.findViewById(R.id.mapview)).getMap();
		double lat = MyApplication.getLat(), lon = MyApplication.getLon();
		// The location is the one ForecastTest.start fixed, within 1e-6.
		assertEquals(36.84, lat, 1e-6);
		showsStations(map, lat, lon, "scaleCity");

		// a finished move reloads round the new centre at the scale of its zoom
		map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(new LatLng(36.28, 100.62)).zoom(12).build()));
		showsStations(map, 36.28, 100.62, "scaleSubCity");

		// a scale button recentres on the location
		v.findViewById(R.id.rb_gis_province).performClick();
		// The province button goes back to the fixed location, not to the centre the map was moved
		// to.
		showsStations(map, lat, lon, "scaleProvince");
	}

	/** The user quits while the stations load: what comes after finds no page to draw on. */
	@Test
	public void mapLeftWhileStationsLoad() throws Exception {
		MainActivity main = ForecastTest.start();
		// The map's request is held so the activity can be destroyed before the answer comes; the
		// test passes if nothing throws when the response is released.
		TestServer.hold();
		main.onMenuClick(main.findViewById(R.id.menu_gis));
		TestServer.idle();
		ForecastTest.controller.pause().stop().destroy();
		TestServer.release();
	}
}
