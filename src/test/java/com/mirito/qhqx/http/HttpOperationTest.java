/*
 * Each test starts a fresh server whose handler logs "Content-Type|body" for every request. It
 * replies "answer N", where N is the number of requests seen so far, with the next queued status
 * or 200 once the queue is empty. The number in the reply shows which attempt succeeded, and
 * bodies.size() counts attempts, which is how the retry rules are measured.
 */
package com.mirito.qhqx.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnelio.framework.kit.StringKit;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** HttpOperation and MyMultipartEntity against a server on 127.0.0.1 that answers the statuses queued. */
@RunWith(RobolectricTestRunner.class)
public class HttpOperationTest {

	private HttpServer server;
	private String url;
	/**
	 * One status is polled per request, so the queue scripts the outcome of successive attempts
	 * across calls.
	 */
	private final LinkedList<Integer> statuses = new LinkedList<Integer>();
	private final List<String> bodies = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] in = StringKit.stream2Bytes(exchange.getRequestBody());
				bodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + "|" + new String(in, "UTF-8"));
				byte[] out = ("answer " + bodies.size()).getBytes("UTF-8");
				// An empty queue falls back to 200, so any call made after the scripted statuses
				// succeeds on its first attempt.
				exchange.sendResponseHeaders(statuses.isEmpty() ? 200 : statuses.poll(), out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void getAndPostRetryUntilOk() throws Exception {
		// Trace: the GET gets 500, then 503, then 200 on request 3, which gives "answer 3". The
		// POST gets 502 on request 4, then 200 on request 5, which gives "answer 5". The download
		// is request 6.
		statuses.addAll(Arrays.asList(500, 503, 200, 502));
		assertEquals("answer 3", HttpOperation.doGetString(url));
		List<NameValuePair> pairs = Arrays.<NameValuePair> asList(new BasicNameValuePair("phone", "13800000000"));
		assertEquals("answer 5", HttpOperation.doPost(url, pairs));
		// bodies.get(4) is request 5, the successful POST, and it shows the pairs were sent as a
		// JSON object with a JSON content type. The body is the failure message.
		assertTrue(bodies.get(4), bodies.get(4).startsWith("application/json|{\"phone\":\"13800000000\"}"));
		assertEquals("answer 6", HttpOperation.download(url));
	}

	@Test
	public void stopsOn403404405AndAfterFourAttempts() throws Exception {
		int calls = 0;
		for (int status : new int[] { 403, 404, 405 }) {
			statuses.add(status);
			assertNull(HttpOperation.doGetString(url));
			statuses.add(status);
			assertNull(HttpOperation.doPost(url, null));
			assertEquals(calls += 2, bodies.size());
		}
		// Eight 500s are queued: the GET stops after four attempts and returns null, and the POST
		// uses the remaining four.
		statuses.addAll(Arrays.asList(500, 500, 500, 500, 500, 500, 500, 500));
		assertNull(HttpOperation.doGetString(url));
		assertEquals(calls + 4, bodies.size());
		assertNull(HttpOperation.doPost(url, null));
		assertEquals(calls + 8, bodies.size());
	}

	@Test
	public void multipartPostReportsProgressUpToItsLength() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// 50000 bytes make the file large enough that the test expects more than one progress
		// report.
		out.write(new byte[50000]);
		out.close();
		final List<Integer> progress = new ArrayList<Integer>();
		MyMultipartEntity.TransferListener listener = new MyMultipartEntity.TransferListener() {
			@Override
			public void transferred(int num) {
				progress.add(num);
			}
		};
		List<FileBody> files = Arrays.asList(new FileBody(photo, "image/jpeg"));
		List<NameValuePair> pairs = Arrays.<NameValuePair> asList(new BasicNameValuePair("text", "雪"));
		// The first attempt gets 500, so the entity is written a second time. That makes
		// bodies.get(1) the successful second request, which must still carry the text part.
		statuses.add(500); // retried once, with the entity written again
		assertEquals("answer 2", HttpOperation.doPost(url, files, pairs, listener));
		assertTrue(bodies.get(1).contains("name=\"text\"") && bodies.get(1).contains("雪"));

		progress.clear();
		// A fresh entity written to memory isolates progress reporting from HTTP: the reported
		// counts must strictly increase and end at getContentLength.
		MyMultipartEntity entity = new MyMultipartEntity(listener);
		entity.addPart("image", files.get(0));
		entity.writeTo(new ByteArrayOutputStream());
		assertTrue(progress.size() > 1);
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.get(i) > progress.get(i - 1));
		}
		assertEquals(entity.getContentLength(), (long) progress.get(progress.size() - 1));
	}
}
