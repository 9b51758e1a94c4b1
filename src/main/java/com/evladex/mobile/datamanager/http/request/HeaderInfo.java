package com.evladex.mobile.datamanager.http.request;

import java.util.HashMap;

/**
 * Request headers by name. BPConnector sends every entry as a header and reads "charset" as the
 * form encoding.
 */
public class HeaderInfo {

	private HashMap<String, String> mHeaders = new HashMap<String, String>();

	public void setContentType(String contentType) {
		mHeaders.put("Content-Type", contentType);
	}

	public void setCharSet(String charSet) {
		mHeaders.put("charset", charSet);
	}

	public void setAccept(String accept) {
		mHeaders.put("Accept", accept);
	}

	public String[] getKeys() {
		return mHeaders.keySet().toArray(new String[mHeaders.size()]);
	}

	public int size() {
		return mHeaders.size();
	}

	public String get(String key) {
		return mHeaders.get(key);
	}
}
