/*
 * Callback for NetworkConnectivityChangeBridge; device carries its 3G or WIFI constant.
 */
package com.evladex.officetalk.common;

public interface INetworkConnectivityChange {
	public void callbackNetworkChange(String device);
}
