package com.evladex.mobile.datamanager.http.common;

import org.apache.http.HttpResponse;

public class HttpException extends Exception {

	/**
	 * 0 for a 2xx status, otherwise the status code itself, which BPConnector reports as an HTTP
	 * error.
	 */
	public static int isSuccess(HttpResponse response) {
		int code = response.getStatusLine().getStatusCode();
		return (code >= 200 && code < 300) ? 0 : code;
	}
}
