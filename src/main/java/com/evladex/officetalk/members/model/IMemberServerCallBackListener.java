/*
 * Callback through which a server request reports its response object and codes.
 */
package com.evladex.officetalk.members.model;

public interface IMemberServerCallBackListener {
	public void onResponseComplete(int _what, Object _object, int _arg1, int _arg2);
	public Object getResponseObject();
}
