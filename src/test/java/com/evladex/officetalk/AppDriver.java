package com.evladex.officetalk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.ServerDataReaderWithInterface;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
        return logIn(follow(LoginActivity.class, 8000), email, password);
    }

    /** Types an e-mail and password on a login screen and taps its button, as a person does; returns the MainActivity it opens. */
    public static MainActivity logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.accountadd_email)).setText(email);
        ((EditText) login.findViewById(R.id.accountadd_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        return follow(MainActivity.class, 20000);
    }

    /** A finger's tap, down and up, for views that act on touch rather than on click. */
    public static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The host's part of bindService: Robolectric connects the service's own binder. */
    public static <T extends Service> ServiceController<T> hostBinds(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> service = Robolectric.buildService(cls).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.get().onBind(null));
        return service;
    }

    /** The server's count of unread alarms for the logged-in member, read with the app's own reader ("error" on an error). */
    public static String unreadAlarmCount(Context ctx) {
        final String[] count = new String[1];
        new ServerDataReaderWithInterface(ctx, new IServerDataCallBack() {
            public void callbackServerDataComplete(Object r, int c, int s) { count[0] = String.valueOf(r); }
            public void callbackServerDataError(Object r, int c, int s) { count[0] = "error"; }
            public void callbackServerDataProgress(Object r, int c, int s) {}
            public void callbackServerDataStart(Object r, int c, int s) {}
            public void callbackServerDataStartProgress(Object r, int c, int s) {}
        }).getAlarmCount();
        waitUntil("the alarm count", 20000, () -> count[0] != null);
        return count[0];
    }

    /** Another client's call straight to the stand-in web server, a form post as the app makes it: the reply's text. */
    public static String api(String call, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/" + call).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) { os.write(form.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** A session key of another client of the user. */
    public static String keyOf(String email, String password) throws Exception {
        return new JSONObject(api("login", "email", email, "password", password, "userLocale", "en")).getString("syncKey");
    }

    /** The host's camera app: writes a w x h picture of one colour where the camera intent asks, and returns OK to from. */
    public static File takePicture(Activity from, Intent camera, int w, int h, int color) throws Exception {
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(shot)) { picture.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, new Intent());
        return shot;
    }

    /** The host's media store: the platform has it scan the file a camera is to write, and hands the camera its uri. */
    public static class MediaStoreHost extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
