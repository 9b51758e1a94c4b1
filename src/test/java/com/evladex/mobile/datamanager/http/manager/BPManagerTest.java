/*
 * Checks that BPHttpRequest delivers each response to the listener of the request that made it,
 * even when two requests are made and run on different threads. A local HTTP server echoes each
 * GET path back. Each request's listener puts "what firstLine" into its own queue, so a result in
 * the wrong queue, or a missing one, fails the polls.
 */
package com.evladex.mobile.datamanager.http.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BPManagerTest {

	private HttpServer mServer;
	private String mUrl;

	@Before
	public void startServer() throws Exception {
		// answers every GET with its own path
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] b = ex.getRequestURI().getPath().getBytes();
				// The body length is sent up front, so the reply has a fixed Content-Length.
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		mServer.start();
		// The server was bound to port 0 on the loopback address, so the system chose a free port,
		// and mUrl reads it back.
		mUrl = "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private static BPHttpRequest request(final LinkedBlockingQueue<String> results) {
		BPHttpRequest request = new BPHttpRequest();
		request.setOnResponseListener(new IBPHandler() {
			public void handleMessage(BPMessage msg) {
				try {
					// On success msg.obj is read as a stream holding the echoed path; if that read
					// throws, for a null or non-stream obj, the error message is queued instead.
					results.add(msg.what + " " + new BufferedReader(new InputStreamReader((InputStream) msg.obj)).readLine());
				} catch (Exception e) {
					results.add(msg.what + " " + msg.errorMsg);
				}
			}
		});
		return request;
	}

	@Test
	public void eachResultGoesToTheRequestThatAskedForIt() throws Exception {
		LinkedBlockingQueue<String> a = new LinkedBlockingQueue<String>();
		final LinkedBlockingQueue<String> b = new LinkedBlockingQueue<String>();
		BPHttpRequest requestA = request(a);
		// B is made and asks on another thread after A was made, before A asks
		Thread other = new Thread() {
			public void run() {
				request(b).excute_get(mUrl + "/b", null);
			}
		};
		other.start();
		// join only waits for excute_get to return on that thread; the polls below do the waiting
		// for the result.
		other.join();
		requestA.excute_get(mUrl + "/a", null);

		assertEquals("0 /a", a.poll(10, TimeUnit.SECONDS));
		assertEquals("0 /b", b.poll(10, TimeUnit.SECONDS));
		// A asks again after its result
		requestA.excute_get(mUrl + "/a2", null);
		assertEquals("0 /a2", a.poll(10, TimeUnit.SECONDS));
		// After A's second call, B's queue must stay empty for 200 ms, so that result went to A
		// alone.
		assertNull(b.poll(200, TimeUnit.MILLISECONDS));
	}
}
