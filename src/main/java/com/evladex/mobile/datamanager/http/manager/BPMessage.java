package com.evladex.mobile.datamanager.http.manager;

/**
 * Result or event of one request. what: 0 success, 1 HTTP error, 2 exception for results; 0-4
 * ready..finish for events.
 */
public class BPMessage {
	public int what;
	public int arg1;
	public int arg2;
	public int id;
	public Object obj;
	public Object obj2;
	public String errorMsg;
}
