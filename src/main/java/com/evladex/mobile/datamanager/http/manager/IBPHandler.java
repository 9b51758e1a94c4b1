/*
 * Receives one BPMessage; BPManager's own handler forwards each result to the Observer whose id
 * matches.
 */
package com.evladex.mobile.datamanager.http.manager;

public interface IBPHandler {
	public void handleMessage(BPMessage msg);
}
