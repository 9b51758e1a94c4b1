package com.evladex.officetalk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives the app in Robolectric the way a person and the host would, for the job tests: the app's own
 * threads and timers run in real time while the main looper is idled in step, against the stand-ins
 * that stubs/run.sh starts.
 */
public final class AppDriver {
    private AppDriver() {}

    /** Lets the app run for ms: real time for its threads, the same time for the main looper. */
    public static void pump(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Pumps until the condition holds, failing after timeoutMs. */
    public static void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                pump(50);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next activity that the app starts, from any context. */
    public static Intent waitForStarted(long timeoutMs) {
        final Intent[] found = new Intent[1];
        waitUntil("a started activity", timeoutMs, () ->
                (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Waits for the next started activity of the given class, and starts it as the host would. */
    public static <T extends Activity> T follow(Class<T> cls, long timeoutMs) {
        Intent intent = waitForStarted(timeoutMs);
        assertNotNull(intent.getComponent());
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static String waitForToast(long timeoutMs) {
        waitUntil("a toast", timeoutMs, () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app at its launcher and, with no saved login, logs in through the login screen it
     *  reaches, as a person does; returns the MainActivity it opens. */
    public static MainActivity login(String email, String password) {
        Robolectric.buildActivity(IntroActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class, 8000);
        ((EditText) login.findViewById(R.id.accountadd_email)).setText(email);
        ((EditText) login.findViewById(R.id.accountadd_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return follow(MainActivity.class, 20000);
    }
}
