/*
 * Checks the SqliteTaskMgt singleton queue. Three EchoTasks are pushed in order, and each reports
 * through one callback into a blocking queue that the test reads with five-second timeouts. The
 * callback records both the result string and the thread it ran on. This lets the test see three
 * things: tasks complete in push order, they run on a thread other than the test's own, and a task
 * that throws in executeTask does not stop the one behind it.
 */
package com.evladex.officetalk.sqlite.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric for android.util.Log, which logs the failing task
@RunWith(RobolectricTestRunner.class)
public class SqliteTaskMgtTest {

	/** Reports its own parameter as result, or fails when it has none. */
	private static class EchoTask extends SqliteTask {
		EchoTask(ISqliteTaskCallback callback, String value) {
			super(null, callback);
			// Request type 7 is why every expected result string begins with "7 ".
			setRequestType(7);
			if (value != null)
				addStringParamMap("V", value);
		}

		@Override
		protected void executeTask() {
			// A task built with a null value never got a "V" parameter, and this line is where the
			// test expects that task to fail, so it reports nothing.
			callbackTaskComplete(getRequestType(), getStringParamMap("V").toUpperCase(), 0, 0);
		}
	}

	@Test
	public void tasksRunInPushOrderOffTheCallingThread() throws Exception {
		final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		ISqliteTaskCallback callback = new ISqliteTaskCallback() {
			public Object getResultObject() {
				return null;
			}

			public int getResultCommand() {
				return 0;
			}

			public void callbackSqliteTaskComplete(int command, Object result, int arg1, int arg2) {
				// Each completion adds two entries, first the result and then the thread. After
				// task "a" the queue holds "7 A" and a Thread object, ahead of anything from the
				// tasks behind it.
				results.add(command + " " + result);
				results.add(Thread.currentThread());
			}
		};
		SqliteTaskMgt.getInstance().push(new EchoTask(callback, "a"));
		// a failing task does not stop the ones behind it
		SqliteTaskMgt.getInstance().push(new EchoTask(callback, null));
		SqliteTaskMgt.getInstance().push(new EchoTask(callback, "b"));

		// The polls follow that pairing. The second poll is task "a"'s thread. The third poll
		// reads "7 B" only if the failing middle task added no entries at all.
		assertEquals("7 A", results.poll(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), results.poll(5, TimeUnit.SECONDS));
		assertEquals("7 B", results.poll(5, TimeUnit.SECONDS));
	}
}
