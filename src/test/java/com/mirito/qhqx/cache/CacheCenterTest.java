/*
 * Saves a user and a two-city list through CacheCenter, then changes the caller's objects and
 * reads both back. The reads must still return the values and the order that were stored at save
 * time.
 */
package com.mirito.qhqx.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheCenterTest {

	/** CacheCenter keeps nothing in memory: each read is a fresh read of FileKit's file. */
	@Test
	public void userAndSavedCitiesSurvive() {
		// Both reads start as null because nothing has been cached in this test's environment.
		assertNull(CacheCenter.getUser());
		assertNull(CacheCenter.getCustomCityList());
		UserInfo user = new UserInfo();
		user.setPhoneNum("13900000000");
		user.setUuid("u-1");
		assertTrue(CacheCenter.cacheUser(user));
		List<Station> cities = new ArrayList<Station>();
		for (String[] s : new String[][] { { "29", "西宁市" }, { "41", "格尔木市" } }) {
			Station station = new Station();
			station.setStationId(s[0]);
			station.setStationName(s[1]);
			cities.add(station);
		}
		assertTrue(CacheCenter.cacheCustomCity(cities));
		// These changes come after both saves, so the assertions below prove that reads do not
		// share the caller's user or list.
		user.setUuid("changed");
		cities.clear();

		assertEquals("u-1", CacheCenter.getUser().getUuid());
		List<Station> saved = CacheCenter.getCustomCityList();
		assertEquals(2, saved.size());
		// Checking index 1 shows the list keeps its saved order, not just its size.
		assertEquals("格尔木市", saved.get(1).getStationName());
		assertEquals("41", saved.get(1).getStationId());
	}
}
