package com.evladex.mobile.datamanager.http.manager.bptest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Test-only "bptest:" URL handler (found through java.protocol.handler.pkgs): a connection that
 * keeps the request headers and the bytes written to it, and answers "{}".
 */
public class Handler extends URLStreamHandler {

	public static Connection last;

	@Override
	protected URLConnection openConnection(URL u) {
		return last = new Connection(u);
	}

	public static class Connection extends HttpURLConnection {
		public final ByteArrayOutputStream body = new ByteArrayOutputStream();

		Connection(URL u) {
			super(u);
		}

		@Override
		public OutputStream getOutputStream() {
			return body;
		}

		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream("{}".getBytes());
		}

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
