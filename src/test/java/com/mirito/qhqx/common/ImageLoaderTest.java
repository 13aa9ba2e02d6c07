/*
 * Drives ImageLoader against a local HTTP server that serves one PNG, answers 404 for any other
 * path and records each path it is asked for. loadBitmap returns null on a miss and later delivers
 * the result to the callback, which appends to loaded. waitLoaded polls until the callback count
 * reaches a target, so each step waits for its own delivery before the request count is checked.
 * The step order matters: first download, memory hit, file hit, download again after deleting the
 * file, failed download, then empty URL.
 */
package com.mirito.qhqx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.mirito.qhqx.TestServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/**
	 * Its size is the number of real downloads, which the loader's caches are meant to avoid.
	 */
	private final List<String> requests = new ArrayList<String>();
	private final List<Object> loaded = new ArrayList<Object>();
	private final ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {
		@Override
		public void onImageLoaded(Bitmap bitmap, String imageUrl) {
			// The string marker stands in for null so that a failed load still adds an entry that
			// assertions can tell apart from a Bitmap.
			loaded.add(bitmap == null ? "null" : bitmap);
		}
	};

	@Test
	public void downloadsOnceThenServesFromMemoryAndFile() throws Exception {
		// External storage is marked mounted before loading, and the test then expects the
		// downloaded bytes on disk under FileOperation.ROOT_PATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] image = png.toByteArray();
		// Port 0 lets the system pick a free port, and the chosen port is read back to build the
		// host.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests.add(exchange.getRequestURI().getPath());
				boolean known = exchange.getRequestURI().getPath().equals("/images/bg/sun.png");
				// A length of -1 tells HttpServer that no body follows, so the 404 reply is
				// headers only.
				exchange.sendResponseHeaders(known ? 200 : 404, known ? image.length : -1);
				if (known) {
					exchange.getResponseBody().write(image);
				}
				exchange.close();
			}
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			String url = host + "/images/bg/sun.png";
			assertNull(ImageLoader.loadBitmap(url, callback));
			waitLoaded(1);
			assertTrue(loaded.get(0) instanceof Bitmap);
			File file = new File(FileOperation.ROOT_PATH + "images/bg/sun.png");
			// The file's length must equal the PNG's length, so the disk copy holds the raw
			// downloaded bytes.
			assertEquals(image.length, file.length());
			assertTrue(FileOperation.saveFile(image, file));

			assertNotNull(ImageLoader.loadBitmap(url, callback)); // memory
			// Passing false bypasses the memory cache, yet the request count stays 1 because the
			// file supplies the bitmap.
			assertNotNull(ImageLoader.loadBitmap(url, callback, false)); // file, past the memory cache
			assertEquals(1, requests.size());
			// With both caches now unusable for this call, the loader must fetch again, which
			// raises the request count to 2.
			assertTrue(file.delete());
			assertNull(ImageLoader.loadBitmap(url, callback, false));
			waitLoaded(2);
			assertEquals(2, requests.size());

			// An unknown path gets a 404, and the callback receives null, recorded as "null" at
			// index 2.
			assertNull(ImageLoader.loadBitmap(host + "/images/bg/none.png", callback));
			waitLoaded(3);
			assertEquals("null", loaded.get(2));
			// The empty URL reaches the callback at once (count 4 without waiting) and sends no
			// request, so only 3 requests were made: two downloads and the 404.
			assertNull(ImageLoader.loadBitmap("", callback));
			assertEquals(4, loaded.size());
			assertEquals(3, requests.size());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Polls through TestServer.waitFor until exactly count callbacks have been recorded.
	 */
	private void waitLoaded(final int count) throws Exception {
		TestServer.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded.size() == count;
			}
		});
	}
}
