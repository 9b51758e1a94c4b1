package com.evladex.officetalk.datamanager;

import java.util.ArrayList;

/**
 * Runs each pushed ServerComponent(WithInterface) request on a thread of its own and keeps the
 * ones running until their run() reports didComplete.
 */
public class ServerComponentMgt {

	private static ServerComponentMgt mInstance;

	private ArrayList<Runnable> mRunning = new ArrayList<Runnable>();

	private ServerComponentMgt() {
	}

	public static synchronized ServerComponentMgt getInstance() {
		if (mInstance == null)
			mInstance = new ServerComponentMgt();
		return mInstance;
	}

	public synchronized void push(Runnable component) {
		mRunning.add(component);
		new Thread(component).start();
	}

	public synchronized void didComplete(Runnable component) {
		mRunning.remove(component);
	}
}
