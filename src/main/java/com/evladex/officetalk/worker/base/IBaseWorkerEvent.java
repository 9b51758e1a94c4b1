package com.evladex.officetalk.worker.base;

/**
 * Hooks BaseWorker calls on its subclass.
 */
public interface IBaseWorkerEvent {
	/** Once, when getInstance makes the worker (mContext is set). */
	public void initializeTask();

	/** After initializeTask, only for a worker of instanceType 2. */
	public void createMultiTask(BaseWorker worker);

	/** After the last message of a chain (state 2) has gone to the handler. */
	public void finishTask(int what, int instanceType);
}
