/*
 * Reacts to broadcasts in two steps. First it starts the message service when needed, then it
 * tells NetworkConnectivityChangeBridge listeners which network type is in use.
 */
package com.evladex.officetalk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.LogWrite;
import com.evladex.officetalk.util.ViewUtil;

public class NetworkConnectivityChangeReceiver extends BroadcastReceiver {
	public static final String ACTIN_RE = "com.evladex.ACTION_RE";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"android.net.conn.CONNECTIVITY_CHANGE")) {
			
			DisposablePreference disposableMem = new DisposablePreference(context,null);
			// The service is started only for a logged-in user, and only when ViewUtil reports it
			// is not already running; otherwise startService is skipped.
			if(disposableMem.getLoginState()) { 
				if(!ViewUtil.hasDirectMsgServiceRunning(context)){
					LogWrite.i("DirectMsgService", "startService DirectMsgService(NetworkConnectivityChangeReceiver)");
					context.startService(new Intent(context, DirectMsgService.class));		
				}
			}
		}
		
		// This block runs for every action this receiver gets, not only CONNECTIVITY_CHANGE.
		try {
			ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Mobile network interface
			NetworkInfo mobileInfo = connectionManager.getNetworkInfo(0);
			boolean is3g = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
			NetworkConnectivityChangeBridge networkchange = NetworkConnectivityChangeBridge.getInstance(context);
			// WIFI is sent whenever the mobile interface is absent or not connected or connecting,
			// whatever the other interfaces are doing.
			networkchange.setNetworkChange(is3g? NetworkConnectivityChangeBridge.CHANGE_DEVICE_3G : NetworkConnectivityChangeBridge.CHANGE_DEVICE_WIFI);
		} catch (NullPointerException npe) {
			LogWrite.e("NetworkConnectivityChangeReceiver", "getNetworkInfo Exception - " + npe.getMessage());
		}
	}
}
