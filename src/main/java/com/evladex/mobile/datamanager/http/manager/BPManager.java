package com.evladex.mobile.datamanager.http.manager;

import com.evladex.mobile.datamanager.http.request.HeaderInfo;
import com.evladex.mobile.datamanager.http.request.Observer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds one BPConnector per request, runs each on its own thread and hands every result to the
 * Observer that asked for it, matched by id. An Observer registers when it is made and issues its
 * requests from that thread, so a request belongs to the Observer last registered by the calling
 * thread; one that already got a result and asks again is registered again.
 */
public class BPManager implements Subject {

	private static BPManager mManager;

	private ArrayList<Observer> mObservers = new ArrayList<Observer>();
	private ArrayList<BPConnector> mConnectors = new ArrayList<BPConnector>();	// 시작 대기 중
	private ThreadLocal<Observer> mRequester = new ThreadLocal<Observer>();
	private int mLastId = 0;

	private IBPHandler mResultHandler = new IBPHandler() {
		@Override
		public void handleMessage(BPMessage msg) {
			notifyObservers(msg);
		}
	};

	private BPManager() {
	}

	public static synchronized BPManager getManager() {
		if (mManager == null)
			mManager = new BPManager();
		return mManager;
	}

	public synchronized void registerObserver(Observer o) {
		o.setId(++mLastId);
		mObservers.add(o);
		mRequester.set(o);
	}

	public synchronized void removeObserver(Observer o) {
		mObservers.remove(o);
	}

	public void request(String url, BPConnector.TYPE type, HashMap<String, ?> data, HeaderInfo header) {
		request(url, type, data, header, null, null, null);
	}

	public synchronized void request(String url, BPConnector.TYPE type, HashMap<String, ?> data, HeaderInfo header,
			IBPHandler eventHandler, ArrayList<String> formDataNames, ArrayList<String> filePaths) {
		Observer o = mRequester.get();
		int id = 0;
		if (o != null) {
			if (!mObservers.contains(o))
				mObservers.add(o);
			id = o.getId();
		}
		BPConnector connector = new BPConnector(url, type, data, id, header, formDataNames, filePaths);
		connector.setPosition(id);
		connector.setHandler(mResultHandler);
		connector.setEventHandler(eventHandler);
		mConnectors.add(connector);
	}

	/** Starts every queued connector on a thread of its own. */
	public synchronized void checkArray() {
		for (BPConnector connector : mConnectors) {
			new Thread(connector).start();
		}
		mConnectors.clear();
	}

	/** Iterates a copy: an Observer removes itself inside update. */
	private void notifyObservers(BPMessage msg) {
		ArrayList<Observer> observers;
		synchronized (this) {
			observers = new ArrayList<Observer>(mObservers);
		}
		for (Observer o : observers) {
			if (o.getId() == msg.id)
				o.update(msg);
		}
	}
}
