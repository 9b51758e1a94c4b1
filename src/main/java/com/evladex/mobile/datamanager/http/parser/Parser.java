/*
 * Turns a response InputStream into one parsed object, whose type each implementation chooses.
 */
package com.evladex.mobile.datamanager.http.parser;

import java.io.InputStream;

public interface Parser {
	public Object dataParser(InputStream is);
}
