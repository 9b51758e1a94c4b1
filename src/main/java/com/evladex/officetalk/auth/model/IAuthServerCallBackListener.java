/*
 * Receives AuthServerModel results; every call passes 0 for each int argument.
 */
package com.evladex.officetalk.auth.model;

public interface IAuthServerCallBackListener {
	public Object getResponseObject();
	public void onResponseComplete(int nRequestId, Object object, int nResponseCode, int nSubResultCode);
}
