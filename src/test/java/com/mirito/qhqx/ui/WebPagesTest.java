/*
 * Checks the web-page menu entries of MainActivity. It checks the URL each WebView loads and the
 * alert page's content against the alert list. The four user pages must open LoginActivity until a
 * user is cached, then load with the uuid appended. The shared WebViewClient must handle errors,
 * links and titles. open clicks a menu entry, lets pending work run and returns the WebView of the
 * fragment found by its tag.
 */
package com.mirito.qhqx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixnelio.framework.net.HttpKit;
import com.ixnelio.framework.net.ResponseHelper;
import com.mirito.qhqx.R;
import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.bean.Alert;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.common.Const;
import com.mirito.qhqx.http.ServiceCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * USER_MENUS and USER_TAGS are parallel arrays: index i pairs a menu id with the tag its
	 * fragment is added under.
	 */
	private static final int[] USER_MENUS = { R.id.menu_cloud, R.id.menu_radar, R.id.menu_decision, R.id.menu_thunder };
	private static final String[] USER_TAGS = { MainActivity.TAG_CLOUD, MainActivity.TAG_RADAR,
			WebFragment.class.getSimpleName(), MainActivity.TAG_THUNDER };

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static WebView open(MainActivity main, int menu, String tag) {
		main.onMenuClick(main.findViewById(menu));
		TestServer.idle();
		return (WebView) main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.web_view);
	}

	@Test
	public void menuOpensPagesUserPagesAfterLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String alerts = shadowOf(open(main, R.id.menu_alert, MainActivity.TAG_ALERT)).getLastLoadedUrl();
		assertEquals("http://alerts.example/Index/yj.html?winzoom=1", alerts);
		// The alert page is fetched directly. An alert counts as in force when the first 8
		// characters of its id, compared as text, are not before today's yyyyMMdd.
		String html = ResponseHelper.parseString(HttpKit.get(alerts));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		boolean none = true;
		for (Alert alert : ServiceCenter.getWeatherAlert(1).getInfo()) {
			boolean inForce = alert.getId().substring(0, 8).compareTo(today) >= 0;
			none &= !inForce;
			// The page shows an alert's content exactly when that alert is in force, and shows the
			// "no alerts in force" text only when none is.
			assertEquals(inForce, html.contains(alert.getIssue_content()));
		}
		assertEquals(none, html.contains("当前没有生效的预警"));
		assertEquals("http://weather-service.example:8081/share/count/temp",
				shadowOf(open(main, R.id.menu_stat, MainActivity.TAG_STATISTICS)).getLastLoadedUrl());
		// With no user, every user menu starts LoginActivity, and the statistics page stays the
		// fragment in content.
		for (int menu : USER_MENUS) {
			main.onMenuClick(main.findViewById(menu));
			TestServer.idle();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertEquals(MainActivity.TAG_STATISTICS, main.getSupportFragmentManager()
					.findFragmentById(android.R.id.content).getTag());
		}
		// The shared helper logs in through a LoginActivity built directly, which caches the user
		// that the URLs below read.
		LoginTest.login(Robolectric.buildActivity(LoginActivity.class, new Intent(main, LoginActivity.class)).setup().get());
		String[] pages = { "live/cloud", "live/radar", "decisionService/importantWeather", "live/thunder" };
		for (int i = 0; i < USER_MENUS.length; i++) {
			// Each user page loads "share/" plus its path, followed by "?uuid=" and the cached
			// user's uuid.
			assertEquals("http://weather-api.example:8081/share/" + pages[i] + "?uuid=" + CacheCenter.getUser().getUuid(),
					shadowOf(open(main, USER_MENUS[i], USER_TAGS[i])).getLastLoadedUrl());
		}
	}

	@Test
	public void linksErrorPageAndTitle() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView web = open(main, R.id.menu_stat, MainActivity.TAG_STATISTICS);
		View page = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_STATISTICS).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.webbrowser_bottom_bar).getVisibility());
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		String radar = "http://weather-service.example:8081/share/live/radar";
		// A load error makes the client load Const.PAGE_NETWORK_ERROR in the same view.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", radar);
		assertEquals(Const.PAGE_NETWORK_ERROR, shadow.getLastLoadedUrl());
		// An http link is handled (true) by loading it in the same view.
		assertTrue(client.shouldOverrideUrlLoading(web, radar));
		assertEquals(radar, shadow.getLastLoadedUrl());
		// A tel: link starts a dial intent, and a .doc link starts a view intent. Neither changes
		// the URL the web view last loaded.
		client.shouldOverrideUrlLoading(web, "tel:0971123456");
		assertEquals(Intent.ACTION_DIAL, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
		client.shouldOverrideUrlLoading(web, "http://weather-service.example:8081/a.doc");
		assertEquals(Intent.ACTION_VIEW, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
		assertEquals(radar, shadow.getLastLoadedUrl());
		// The page title is copied into the header's title view.
		shadow.getWebChromeClient().onReceivedTitle(web, "全省气温统计");
		assertEquals("全省气温统计", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
	}
}
