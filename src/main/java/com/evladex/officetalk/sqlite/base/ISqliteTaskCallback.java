package com.evladex.officetalk.sqlite.base;

/**
 * Result of a SqliteTask; callbackSqliteTaskComplete runs on the SqliteTaskMgt thread, not the UI
 * thread.
 */
public interface ISqliteTaskCallback {
	public Object getResultObject();
	public int getResultCommand();
	public void callbackSqliteTaskComplete(int command, Object result, int arg1, int arg2);
}
