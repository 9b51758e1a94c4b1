/*
 * Lets local data loading report its result code and payload back.
 */
package com.evladex.officetalk.datamanager;

public interface ILocalDataCallBack {
	public void callbackLocalDataComplete(int nResultCode, Object object, int requestCode, int dataState);
}
