/*
 * Checks that a multipart upload announces a Content-Length equal to the bytes it really writes.
 * The upload carries a 3000-byte file with a non-ASCII name containing a space, an empty file, a
 * null form value and a null path between the two files.
 */
package com.evladex.mobile.datamanager.http.manager;

import static org.junit.Assert.assertEquals;

import com.evladex.mobile.datamanager.http.manager.bptest.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class BPHttpContentTest {

	@Test
	public void announcedContentLengthIsTheNumberOfBytesWritten() throws Exception {
		// Java then looks up the "bptest" scheme as bptest.Handler under this package, so the
		// connection records the request instead of sending it.
		System.setProperty("java.protocol.handler.pkgs", "com.evladex.mobile.datamanager.http.manager");
		File photo = File.createTempFile("사진 ", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[3000]);
		out.close();
		File empty = File.createTempFile("empty", ".txt");

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key", "k 1");
		data.put("file", "사진 1.jpg");
		data.put("absent", null);
		// a null path is skipped, its name with it
		BPConnector connector = new BPConnector("bptest://server/upload", BPConnector.TYPE.MULTI_UPLOAD, data, 1, null,
				new ArrayList<String>(Arrays.asList("attachFile", "skipped", "second")),
				new ArrayList<String>(Arrays.asList(photo.getPath(), null, empty.getPath())));
		final BPMessage[] result = new BPMessage[1];
		connector.setHandler(new IBPHandler() {
			public void handleMessage(BPMessage msg) {
				result[0] = msg;
			}
		});
		// run() is called on the test thread, and the checks below read result[0] as soon as it
		// returns.
		connector.run();

		assertEquals(0, result[0].what);
		// Handler.last is the connection opened for this upload, and its body holds every byte
		// written to it.
		assertEquals(Integer.toString(Handler.last.body.size()), Handler.last.getRequestProperty("Content-Length"));
	}
}
