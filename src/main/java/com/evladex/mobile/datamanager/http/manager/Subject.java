/*
 * Observer registration contract; BPManager implements it and hands out each Observer's id on
 * register.
 */
package com.evladex.mobile.datamanager.http.manager;

import com.evladex.mobile.datamanager.http.request.Observer;

public interface Subject {
	public void registerObserver(Observer o);
	public void removeObserver(Observer o);
}
