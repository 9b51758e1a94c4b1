/*
 * Checks BaseWorker's keyed instances and its message chain. EchoWorker logs its IBaseWorkerEvent
 * callbacks into one static queue, and a handler logs each message it gets. With instanceType 1,
 * getInstance returns the same worker for a key until that worker's chain ends; with instanceType
 * 2 it creates a new worker on every call. A command stores its parameter and then calls
 * initCommand. The worker's run sends two messages, and the test expects finishTask after the
 * second. A second command on a shared worker must not start until the first one has finished.
 */
package com.evladex.officetalk.worker.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BaseWorkerTest {

	/**
	 * Shared by both tests. The second test clears it first, so leftover events from the first
	 * test cannot shift its expected order.
	 */
	static final LinkedBlockingQueue<String> EVENTS = new LinkedBlockingQueue<String>();

	/** Sends its parameter as an intermediate message, then the last one of the chain. */
	public static class EchoWorker extends BaseWorker implements IBaseWorkerEvent {
		public EchoWorker() {
			// The worker is its own event listener, which is how initializeTask, createMultiTask
			// and finishTask land in EVENTS.
			setWorkerEvent(this);
		}

		public void initializeTask() {
			EVENTS.add("init");
		}

		public void createMultiTask(BaseWorker worker) {
			EVENTS.add("multi");
		}

		public void finishTask(int what, int instanceType) {
			EVENTS.add("finish " + what + " " + instanceType);
		}

		/**
		 * The parameter is stored before initCommand, so run, which reads "S" from
		 * mStringParamMap, sees it.
		 */
		void echoCommand(String s) {
			mStringParamMap.put("S", s);
			initCommand();
		}

		@Override
		public void run() {
			// The handler should log "5 x" and then "6 x!", and the test expects "finish 6 1"
			// after them: the last message's what and the worker's instanceType.
			sendMessageToController(5, mStringParamMap.get("S"), 1);
			sendMessageToController(6, mStringParamMap.get("S") + "!", 2);
			super.run();
		}
	}

	/** Reads its parameter only a while after its thread starts. */
	public static class SlowEchoWorker extends EchoWorker {
		@Override
		public void run() {
			try {
				// The delay leaves a window in which a second command could overwrite "S" before
				// this run reads it. The second test expects "a" to be echoed whole first.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			super.run();
		}
	}

	private static String next() throws InterruptedException {
		return EVENTS.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void messagesGoToTheHandlerAndTheLastEndsTheWorker() throws Exception {
		PlaymateHandler handler = new PlaymateHandler() {
			public void handleMessage(PlaymateMessage m) {
				EVENTS.add(m.what + " " + m.obj);
			}
		};
		String name = EchoWorker.class.getName();
		EchoWorker worker = (EchoWorker) BaseWorker.getInstance(null, handler, "k", 1, name);
		// Same key and instanceType 1 while the chain is still open gives the same worker. Only
		// one "init" appears for the two calls.
		assertSame(worker, BaseWorker.getInstance(null, handler, "k", 1, name));
		worker.echoCommand("x");
		// join waits for the worker's thread. The polls still allow five seconds each for events
		// to arrive.
		worker.join();
		assertEquals("init", next());
		assertEquals("5 x", next());
		assertEquals("6 x!", next());
		assertEquals("finish 6 1", next());

		// the chain has ended: the key gets a new worker
		assertNotSame(worker, BaseWorker.getInstance(null, handler, "k", 1, name));
		assertEquals("init", next());
		// instanceType 2 workers are never shared
		assertNotSame(BaseWorker.getInstance(null, handler, "k", 2, name), BaseWorker.getInstance(null, handler, "k", 2, name));
		assertEquals("init", next());
		assertEquals("multi", next());
	}

	@Test
	public void aSharedWorkersNextCommandWaitsForTheRunningOne() throws Exception {
		EVENTS.clear();
		PlaymateHandler handler = new PlaymateHandler() {
			public void handleMessage(PlaymateMessage m) {
				EVENTS.add(m.what + " " + m.obj);
			}
		};
		String name = SlowEchoWorker.class.getName();
		((EchoWorker) BaseWorker.getInstance(null, handler, "slow", 1, name)).echoCommand("a");
		((EchoWorker) BaseWorker.getInstance(null, handler, "slow", 1, name)).echoCommand("b");
		// The second "init" comes only after the first "finish 6 1". So the command for "b" did
		// not start while "a" was running, and "a" was echoed intact despite the 300 ms sleep.
		String[] expected = { "init", "5 a", "6 a!", "finish 6 1", "init", "5 b", "6 b!", "finish 6 1" };
		for (String event : expected)
			assertEquals(event, next());
	}
}
