package com.evladex.officetalk.sqlite.base;

import com.evladex.officetalk.util.LogWrite;

import java.util.LinkedList;

/**
 * Queue of SqliteTasks, run one after another, in push order, on one background thread.
 */
public class SqliteTaskMgt implements Runnable {

	private static SqliteTaskMgt mInstance;

	private LinkedList<SqliteTask> mQueue = new LinkedList<SqliteTask>();
	private Thread mThread;

	private SqliteTaskMgt() {
	}

	public static synchronized SqliteTaskMgt getInstance() {
		if (mInstance == null)
			mInstance = new SqliteTaskMgt();
		return mInstance;
	}

	public synchronized void push(SqliteTask task) {
		mQueue.add(task);
		if (mThread == null) {
			mThread = new Thread(this, "SqliteTaskMgt");
			mThread.start();
		}
	}

	/** Takes the next task, or ends the thread when the queue is empty. */
	private synchronized SqliteTask next() {
		if (mQueue.isEmpty()) {
			mThread = null;
			return null;
		}
		return mQueue.removeFirst();
	}

	public void run() {
		SqliteTask task;
		while ((task = next()) != null) {
			try {
				task.executeTask();
			} catch (RuntimeException e) {
				// a failed task must not stop the tasks queued behind it
				LogWrite.e("SqliteTaskMgt", "executeTask " + task.getClass().getName() + " " + e);
			}
		}
	}
}
