/*
 * Checks that the update check shows a dialog only when the version file names a newer version. A
 * local HttpServer serves 1.0.1, an AutoUpdate checks it, and the test waits for a dialog. Only
 * one dialog may have been shown in total, and accepting it must open the package's market page.
 */
package com.mirito.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mirito.qhqx.TestServer;
import com.mirito.qhqx.ui.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	@Test
	public void dialogOnlyForNewerVersion() throws Exception {
		TestServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "1.0.1\n".getBytes("UTF-8");
				// The declared length matches the body bytes: 6 for "1.0.1\n".
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		new AutoUpdate(main, false, true, "天气").check(
				"http://localhost:" + server.getAddress().getPort() + "/ANDROID_NEWEST_VERSION.txt");
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		server.stop(0);
		// 检查任务按序执行, 故主界面的检查(服务器版本同为1.0)已完成, 且未弹框
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.0.1，是否更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.mirito.qhqx", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
