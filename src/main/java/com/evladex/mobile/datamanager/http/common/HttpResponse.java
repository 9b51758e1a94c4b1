/*
 * Wraps an array of Apache HTTP headers, cast from an untyped argument, and returns the first
 * header whose text contains "Set-Cookie:", or an empty string when none does.
 */
package com.evladex.mobile.datamanager.http.common;

import org.apache.http.Header;

public class HttpResponse {

	private Header[] mHeaders;
	
	public HttpResponse() {
		mHeaders = new Header[0];
		
	}
	
	public HttpResponse(Object _headers) {
		mHeaders = (Header[]) _headers;
	}
	
	public String getCookies() {
		String result = "";
		
		for (int i=0; i<mHeaders.length; i++) {
			if (mHeaders[i].toString().contains("Set-Cookie:")) {
				result = mHeaders[i].toString();
				break;
			}
		}
		
		return result;
	}
}
