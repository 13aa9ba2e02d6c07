/*
 * Runs ServiceCenter's calls against the shared TestServer, started once per class, and checks
 * both the parsed beans and the rules the server enforces. Logging in means getValicode, then
 * userLogin with the code read back through TestServer.smsCode. The returned uuid feeds the thread
 * and share-page calls. Tests that like or post log in with a new phone, so state left by other
 * tests does not collide.
 */
package com.mirito.qhqx.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.Alert;
import com.mirito.qhqx.bean.GIS;
import com.mirito.qhqx.bean.Index;
import com.mirito.qhqx.bean.LiveImage;
import com.mirito.qhqx.bean.RealState;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.ThreadInfo;
import com.mirito.qhqx.bean.WeekForecastInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Every ServiceCenter call against the server replacement (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A new phone each time, as the server may outlive one run. */
	private static String phone() {
		// Example: if nanoTime % 100000000 is 4567, adding 100000000 gives "100004567", and
		// substring(1) keeps "00004567" with its leading zeros, so the phone becomes
		// "13900004567".
		return "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
	}

	/**
	 * Asserts that the code request and the login both succeed, then returns the login's info,
	 * which is the uuid later calls take.
	 */
	private static String login(String phone) throws Exception {
		assertTrue(ServiceCenter.getValicode(phone).isResultOk());
		Result<String> login = ServiceCenter.userLogin(phone, TestServer.smsCode(phone));
		assertTrue(login.getMessage(), login.isResultOk());
		return login.getInfo();
	}

	@Test
	public void loginOpensTheSharePages() throws Exception {
		String uuid = login(phone());
		// The radar page loads for a real uuid, while a made-up uuid on the thunder page is
		// refused and doGetString returns null.
		assertNotNull(HttpOperation.doGetString(ServiceCenter.getRadarUrl(uuid)));
		assertNull(HttpOperation.doGetString(ServiceCenter.getThunderUrl("0000")));
	}

	@Test
	public void threadsPageLikeAndPost() throws Exception {
		String uuid = login(phone());
		ThreadInfo first = ServiceCenter.getThreadList(1, uuid).getInfo().get(0);
		// A user who has just logged in has not liked anything, so iszan starts at "0".
		assertEquals("0", first.getIszan());
		assertTrue(ServiceCenter.threadLike(uuid, String.valueOf(first.getId())).isResultOk());
		// After the like, only the liked thread shows "1", and its zancount is exactly one above
		// the count read before.
		for (ThreadInfo t : ServiceCenter.getThreadList(1, uuid).getInfo()) {
			assertEquals(t.getId() == first.getId() ? "1" : "0", t.getIszan());
			if (t.getId() == first.getId()) {
				assertEquals(Integer.parseInt(first.getZancount()) + 1, Integer.parseInt(t.getZancount()));
			}
		}

		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("jpeg bytes".getBytes("UTF-8"));
		out.close();
		// The nanoTime suffix makes the text unique, so the newest thread at index 0 can be
		// matched to this post.
		String text = "雪后的南山 " + System.nanoTime();
		assertTrue(ServiceCenter.postThread(uuid, text, photo, "西宁市", "小雪", "-3.0℃").isResultOk());
		ThreadInfo posted = ServiceCenter.getThreadList(1, uuid).getInfo().get(0);
		assertEquals(text, posted.getThreadAbstract());
		assertEquals("西宁市", posted.getLocation());
		// The image path in the thread, resolved through getResource, must return the exact bytes
		// that were uploaded.
		assertEquals("jpeg bytes", HttpOperation.doGetString(ServiceCenter.getResource(posted.getImage())));
	}

	@Test
	public void citiesByNameAndNearestStation() {
		// "西宁" matches exactly one station, id 29, while "县" matches more than three stations.
		List<Station> found = ServiceCenter.getSearchStation("西宁").getInfo();
		assertEquals(1, found.size());
		assertEquals("29", found.get(0).getStationId());
		assertTrue(ServiceCenter.getSearchStation("县").getInfo().size() > 3);
		// The point lies on the 西宁市 station, so the nearest-station distance formats as "0.0公里".
		Station near = ServiceCenter.getStation(36.62, 101.78).getInfo();
		assertEquals("西宁市", near.getStationName());
		assertEquals("0.0公里", near.getDistance());
	}

	@Test
	public void sevenDayAndFineForecast() {
		WeekForecastInfo week = ServiceCenter.getOneWeekForecast("29").getInfo();
		assertEquals(7, week.getForecastList().size());
		assertEquals("今天", week.getForecastList().get(0).getWeatherDayCHN());
		assertTrue(week.getUpdateTime().endsWith("时发布"));
		assertEquals(4, ServiceCenter.getFineForecast("29").getInfo().size());
		// An unknown station id gives no list, only a message that names the id.
		assertEquals("站号不存在：999", ServiceCenter.getFineForecast("999").getMessage());
	}

	@Test
	public void realStatesInTheOrderSent() {
		// The ids are out of numeric order, so the equality shows the reply follows the request
		// order and does not sort it.
		List<String> ids = Arrays.asList("43", "29", "33");
		List<String> got = new ArrayList<String>();
		for (RealState state : ServiceCenter.getRealState(ids).getInfo()) {
			got.add(state.getStationId());
		}
		assertEquals(ids, got);
	}

	@Test
	public void gisStationsPerScale() {
		String counts = "";
		// Every scale must list 西宁市 first, and the sizes are joined into one string so that a
		// single assertion checks all four.
		for (String scale : new String[] { "scaleStreet", "scaleSubCity", "scaleCity", "scaleProvince" }) {
			List<GIS> around = ServiceCenter.getGISList(36.62f, 101.78f, scale).getInfo();
			assertEquals("西宁市", around.get(0).getAddress());
			counts += around.size() + " ";
		}
		assertEquals("5 9 12 8 ", counts); // within 40, 100, 300 km; the seats of the province
	}

	@Test
	public void indexesAdviceAndLiveImages() {
		for (Index index : ServiceCenter.getWeatherIndex().getInfo()) {
			// Every index needs a color of "#" followed by six hex digits and a non-empty text.
			assertTrue(index.getColor().matches("#[0-9a-fA-F]{6}") && !index.getContent().isEmpty());
		}
		assertFalse(ServiceCenter.getAdvice().getInfo().get(0).getContent().isEmpty());
		LiveImage live = ServiceCenter.getLiveImage().getInfo().get(0);
		assertTrue(live.getHigh().startsWith("最高"));
		// The live image path resolves through getResource to something that decodes as a bitmap.
		assertNotNull(HttpOperation.doGetBitmap(ServiceCenter.getResource(live.getImage())));
	}

	@Test
	public void warningsByPage() {
		List<Alert> all = new ArrayList<Alert>(ServiceCenter.getWeatherAlert(1).getInfo());
		List<Alert> second = ServiceCenter.getWeatherAlert(2).getInfo();
		// Pages hold 10 alerts: either page 1 is full, or it is short and page 2 is empty.
		assertTrue(all.size() == 10 || all.size() < 10 && second.isEmpty());
		all.addAll(second);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < all.size(); i++) {
			// Ids must be unique across both pages, and created_at must never increase from one
			// entry to the next, even across the page boundary.
			assertTrue(ids.add(all.get(i).getId()));
			assertTrue(i == 0 || all.get(i).getCreated_at().compareTo(all.get(i - 1).getCreated_at()) <= 0);
		}
		// Page numbers start at 1, so page 0 is rejected with a message.
		assertEquals("页码错误", ServiceCenter.getWeatherAlert(0).getMessage());
	}

	/** The rules the calls rest on: a wrong or used code, pages in order, a like once per user, the nearest station. */
	@Test
	public void wrongCodePagingLikeOnceNearest() throws Exception {
		String phone = phone();
		// Only the code request matters here. The wrong code below fails, and the real code is
		// then read back from the server.
		ServiceCenter.getValicode(phone);
		Result<String> wrong = ServiceCenter.userLogin(phone, "abcdef");
		assertFalse(wrong.isResultOk());
		assertEquals("验证码错误", wrong.getMessage());
		String code = TestServer.smsCode(phone);
		String uuid = ServiceCenter.userLogin(phone, code).getInfo();
		// Reusing the same code fails, so a code logs in only once.
		assertFalse(ServiceCenter.userLogin(phone, code).isResultOk());

		List<ThreadInfo> all = new ArrayList<ThreadInfo>(ServiceCenter.getThreadList(1, uuid).getInfo());
		List<ThreadInfo> second = ServiceCenter.getThreadList(2, uuid).getInfo();
		// Page 1 is full and page 2 is not empty, so the order check below crosses a page
		// boundary.
		assertTrue(all.size() == 10 && second.size() > 0);
		all.addAll(second);
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < all.size(); i++) {
			assertTrue(ids.add(all.get(i).getId()));
			assertTrue(i == 0 || all.get(i).getCreatetime().compareTo(all.get(i - 1).getCreatetime()) <= 0);
		}
		// A page past the end returns an empty list, not an error.
		assertTrue(ServiceCenter.getThreadList(99, uuid).getInfo().isEmpty());
		String tid = String.valueOf(second.get(0).getId());
		assertTrue(ServiceCenter.threadLike(uuid, tid).isResultOk());
		// The same user cannot like twice, an unknown uuid is told to log in first, and a
		// different user can still like the same thread.
		assertEquals("您已经赞过了", ServiceCenter.threadLike(uuid, tid).getMessage());
		assertEquals("请先登录", ServiceCenter.threadLike("someone", tid).getMessage());
		assertTrue(ServiceCenter.threadLike(login(phone()), tid).isResultOk());

		// This point is 5 km from station 41, which must be the nearest.
		Station golmud = ServiceCenter.getStation(36.40, 94.95).getInfo();
		assertEquals("41", golmud.getStationId());
		assertEquals("5.0公里", golmud.getDistance());
	}
}
