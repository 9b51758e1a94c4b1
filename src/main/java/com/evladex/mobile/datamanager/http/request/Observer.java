package com.evladex.mobile.datamanager.http.request;

/**
 * Receives the result of its own requests; the id, given by the Subject on registration, tells
 * which results are its own.
 */
public interface Observer {
	public void update(Object data);
	public int getId();
	public void setId(int id);
}
