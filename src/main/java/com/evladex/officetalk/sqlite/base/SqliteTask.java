/*
 * Holds one database request until SqliteTaskMgt runs it. A subclass fills the request type and
 * parameter maps before pushing the task, then reads them in executeTask on the queue thread, so
 * the fields are shared state between the two threads.
 */
package com.evladex.officetalk.sqlite.base;

import android.content.Context;

import java.util.HashMap;

/**
 * One queued database request: a subclass stores its request type and parameters, pushes itself on
 * SqliteTaskMgt, and executeTask later runs there and reports through callbackTaskComplete.
 */
public abstract class SqliteTask {

	private Context mContext;
	private ISqliteTaskCallback mCallback;
	private int mRequestType;

	/**
	 * Each value type has its own map, so one key can hold a string, an integer and an object at
	 * once. Adding a key again replaces its value.
	 */
	private HashMap<String, String> mStringParamMap = new HashMap<String, String>();
	private HashMap<String, Integer> mIntegerParamMap = new HashMap<String, Integer>();
	private HashMap<String, Object> mObjectParamMap = new HashMap<String, Object>();

	public SqliteTask(Context _context, ISqliteTaskCallback _callback) {
		mContext = _context;
		mCallback = _callback;
	}

	protected abstract void executeTask();

	protected Context getContext() {
		return mContext;
	}

	protected void setRequestType(int requestType) {
		mRequestType = requestType;
	}

	protected int getRequestType() {
		return mRequestType;
	}

	protected void addStringParamMap(String key, String value) {
		mStringParamMap.put(key, value);
	}

	protected String getStringParamMap(String key) {
		return mStringParamMap.get(key);
	}

	protected void addIntegerParamMap(String key, int value) {
		mIntegerParamMap.put(key, value);
	}

	/**
	 * A key never added throws NullPointerException when the absent Integer is unboxed, unlike the
	 * string and object getters, which return null.
	 */
	protected int getIntegerParamMap(String key) {
		return mIntegerParamMap.get(key);
	}

	protected void addObjectParamMap(String key, Object value) {
		mObjectParamMap.put(key, value);
	}

	protected Object getObjectParamMap(String key) {
		return mObjectParamMap.get(key);
	}

	/**
	 * This is reached from executeTask, so the callback runs on the SqliteTaskMgt thread.
	 */
	protected void callbackTaskComplete(int command, Object result, int arg1, int arg2) {
		mCallback.callbackSqliteTaskComplete(command, result, arg1, arg2);
	}
}
