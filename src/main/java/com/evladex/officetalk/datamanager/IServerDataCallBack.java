/*
 * Callbacks for a server request through start, progress, error and completion, each carrying the
 * payload, request code and data state.
 */
package com.evladex.officetalk.datamanager;

public interface IServerDataCallBack {

	public void callbackServerDataStart(Object object, int requestCode, int dataState);

	public void callbackServerDataStartProgress(Object object, int requestCode, int dataState);

	public void callbackServerDataError(Object object, int requestCode, int dataState);

	public void callbackServerDataComplete(Object object, int requestCode, int dataState);

	public void callbackServerDataProgress(Object object, int requestCode, int dataState);

}
