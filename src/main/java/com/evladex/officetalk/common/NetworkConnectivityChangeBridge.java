/*
 * Process-wide relay for network type changes. The receiver calls setNetworkChange, and each
 * listener added through addNetworkChangeListner is then called in order of registration, on the
 * caller's thread.
 */
package com.evladex.officetalk.common;

import android.content.Context;

import java.util.ArrayList;

public class NetworkConnectivityChangeBridge {
	public static final String CHANGE_DEVICE_3G = "3G";
	public static final String CHANGE_DEVICE_WIFI = "WIFI";
	private static NetworkConnectivityChangeBridge mInstance = null;
	private ArrayList<INetworkConnectivityChange> mChangeListner = new ArrayList<INetworkConnectivityChange>();
	public NetworkConnectivityChangeBridge(Context context) {

	}

	/**
	 * Created on the first call; later calls return the same instance and ignore context, which
	 * the constructor never uses.
	 */
	public static NetworkConnectivityChangeBridge getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetworkConnectivityChangeBridge(context);
		}

		return mInstance;
	}
	
	public void addNetworkChangeListner(INetworkConnectivityChange nc){
		// contains uses equals, so adding the same listener twice keeps one entry and one callback
		// per change.
		if(!mChangeListner.contains(nc)){
			mChangeListner.add(nc);
		}
	}
	public void setNetworkChange(String device){
		for(INetworkConnectivityChange nc : mChangeListner){
			nc.callbackNetworkChange(device);
		}
	}
}
