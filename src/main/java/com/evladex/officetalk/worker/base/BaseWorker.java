package com.evladex.officetalk.worker.base;

import android.content.Context;

import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;

import java.util.HashMap;

/**
 * Worker thread of a controller. A subclass *Command method sets mCommand and the param maps and
 * calls initCommand, which runs the subclass run(); results go to the controller's PlaymateHandler
 * through sendMessageToController.
 *
 * instanceType 1: one worker per key, kept until the last message of a chain (state 2) or
 * cancelCommand releases it. instanceType 2: a new worker on every call, never shared.
 */
public class BaseWorker extends Thread {

	private static HashMap<String, BaseWorker> mInstanceMap = new HashMap<String, BaseWorker>();

	protected Context mContext;
	protected int mCommand;
	protected boolean mInstanceAlive = false;
	protected HashMap<String, String> mStringParamMap = new HashMap<String, String>();
	protected HashMap<String, Object> mObjectParamMap = new HashMap<String, Object>();

	private PlaymateHandler mHandler;
	private IBaseWorkerEvent mWorkerEvent;
	private String mInstanceKey;
	private int mInstanceType;
	private volatile Thread mRunThread = this;

	public static BaseWorker getInstance(Context _context, PlaymateHandler _handler, String key,
			int instanceType, String className) {
		BaseWorker shared;
		synchronized (mInstanceMap) {
			shared = (instanceType == 2) ? null : mInstanceMap.get(key);
		}
		// A shared worker is handed on once its last command's thread has ended, so the next
		// command can't change mCommand and the params under it.
		if (shared != null && shared.mRunThread != Thread.currentThread()) {
			try {
				shared.mRunThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (mInstanceMap) {
			BaseWorker bw = (instanceType == 2) ? null : mInstanceMap.get(key);
			if (bw != null) {
				bw.setResource(_context, _handler);
				return bw;
			}
			try {
				bw = (BaseWorker) Class.forName(className).newInstance();
			} catch (Exception e) {
				throw new RuntimeException("BaseWorker " + className, e);
			}
			bw.mInstanceKey = key;
			bw.mInstanceType = instanceType;
			bw.setResource(_context, _handler);
			bw.mWorkerEvent.initializeTask();
			if (instanceType == 2)
				bw.mWorkerEvent.createMultiTask(bw);
			else
				mInstanceMap.put(key, bw);
			return bw;
		}
	}

	protected void setWorkerEvent(IBaseWorkerEvent workerEvent) {
		mWorkerEvent = workerEvent;
	}

	public void setResource(Context _context, PlaymateHandler _handler) {
		mContext = _context;
		mHandler = _handler;
	}

	/**
	 * Runs the command just set. A Thread starts only once, so a later command of a reused worker
	 * runs on a new thread.
	 */
	protected void initCommand() {
		if (getState() == Thread.State.NEW)
			start();
		else {
			Thread t = new Thread(this);
			mRunThread = t;
			t.start();
		}
	}

	/**
	 * Hands {what, obj} to the handler. state 1: more messages follow; state 2: last message of the
	 * chain, then finishTask and release.
	 */
	public void sendMessageToController(int what, Object obj, int state) {
		PlaymateMessage msg = new PlaymateMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.handleMessage(msg);
		if (state == 2) {
			mWorkerEvent.finishTask(what, mInstanceType);
			release();
		}
	}

	public void cancelCommand() {
		mRunThread.interrupt();
		release();
	}

	/** The next getInstance for the key makes a new worker. */
	private void release() {
		mInstanceAlive = false;
		synchronized (mInstanceMap) {
			if (mInstanceMap.get(mInstanceKey) == this)
				mInstanceMap.remove(mInstanceKey);
		}
	}
}
