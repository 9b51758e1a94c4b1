/*
 * Runs login scenarios under Robolectric against the servers the tests use: logging in from the
 * first screen, rejected logins, auto-login at start and its fallback when the server can't be
 * reached, the version update gate, and renewal of an expired session key. Each test checks what
 * the app stored for the member and its settings, and which toasts, dialogs and activities it
 * showed or started. AppDriver pumps real time and the main looper together so the app's own
 * threads can finish.
 */
package com.evladex.officetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.util.DisposablePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Log in, auto-login, update gate, re-login, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Unlike AppDriver.logIn, this only types and taps and waits for no activity, so failing
     * logins can be tested too.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.accountadd_email)).setText(email);
        ((EditText) login.findViewById(R.id.accountadd_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** The login screen as the app shows it on a first start: IntroActivity opens it after 4 s. */
    private LoginActivity loginScreenFromStart() {
        Robolectric.buildActivity(IntroActivity.class).setup();
        // The 8000 ms limit covers the intro's delay before it opens the login screen.
        return AppDriver.follow(LoginActivity.class, 8000);
    }

    /**
     * The toast record is cleared first, so waitForToast, which waits for any latest toast,
     * returns only one shown by this action.
     */
    private String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        return AppDriver.waitForToast(10000);
    }

    @Test
    public void logInFromTheStartOpensHome() {
        LoginActivity login = loginScreenFromStart();
        type(login, "carol@company.example", "carol13");
        AppDriver.follow(MainActivity.class, 20000);
        // A successful login is expected to store the member with sequence "13", auto-login "Y"
        // and a non-empty key, and the WAS host "localhost".
        CurrentMemberEntity me = LocalDataReader.getMemberLocal(app);
        assertEquals("13", me.getUserSeq());
        assertEquals("Y", me.getAutoLogin());
        assertTrue(me.getKey().length() > 0);
        assertEquals("localhost", LocalDataReader.getConfigure(app).getWASHost());
    }

    @Test
    public void logInRejectsEmptyFieldsAndTellsTheServersCode() {
        // The login screen is built directly here rather than through the intro, so the port
        // configuration is initialized first.
        LocalDataWriter.initializePortConfigure(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The three attempts run in order on one screen: an empty password is refused with a
        // resource message, while the other two show the server's code in brackets before its
        // message.
        assertEquals(app.getString(R.string.alert_request_idpass), toastAfter(() -> type(login, "carol@company.example", "")));
        assertEquals("[02]Wrong password.", toastAfter(() -> type(login, "carol@company.example", "wrong")));
        assertEquals("[01]No such user.", toastAfter(() -> type(login, "nobody@company.example", "x")));
        // None of the failed attempts may have started an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoLoginAtStartOpensHome() {
        AppDriver.login("dave@company.example", "dave14").finish();
        // The first login started activities; clearing them leaves waitForStarted only what the
        // new intro starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertEquals(MainActivity.class.getName(), AppDriver.waitForStarted(10000).getComponent().getClassName());
    }

    @Test
    public void autoLoginToAnUnreachableServerFallsBackToTheLoginScreen() throws Exception {
        int closed;
        // The socket closes when the try ends, so the port was free a moment ago and nothing
        // listens on it now.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        SettingEntity se = new SettingEntity();
        se.setWASHost("127.0.0.1");
        se.setWASPort("" + closed);
        se.setChatHost("127.0.0.1");
        se.setChatPort("5222");
        LocalDataWriter.setConfigure(app, se);
        // A saved member with a password and auto-login "Y" makes the intro try to log in by
        // itself.
        CurrentMemberEntity me = new CurrentMemberEntity("", "dave@company.example");
        me.setPassword("dave14");
        me.setAutoLogin("Y");
        LocalDataWriter.setMember(app, me);
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), AppDriver.waitForStarted(10000).getComponent().getClassName());
        // The fallback is expected to show the network error under the code [0002].
        assertEquals("[0002]" + app.getString(R.string.alert_error_network), ShadowToast.getTextOfLatestToast());
    }

    /** A version name older than the server's latest (or lowest supported) gets the update dialog at login. */
    private LoginActivity logInWithVersion(String versionName) {
        // Changes the version name the package manager reports for the app, which the login
        // compares with the server's versions.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        LocalDataWriter.initializePortConfigure(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "erin@company.example", "erin15");
        // Waits until the latest dialog is no longer the login's progress dialog.
        AppDriver.waitUntil("the update dialog", 20000, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return login;
    }

    @Test
    public void updateGateOpensTheClientPath() {
        LoginActivity login = logInWithVersion("0.9");
        // Version "0.9" is expected to store "10" as the upgrade value and offer an update that
        // can be put off.
        assertEquals("10", LocalDataReader.getMemberLocal(app).getAppUpgrade());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = AppDriver.waitForStarted(10000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The positive button opens a VIEW intent for the app's store page and finishes the login
        // screen.
        assertEquals("market://details?id=com.evladex.officetalk", view.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void updateGateLaterGoesHome() {
        logInWithVersion("0.9");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), AppDriver.waitForStarted(10000).getComponent().getClassName());
    }

    @Test
    public void criticalUpdateClosesTheAppOnCancel() {
        LoginActivity login = logInWithVersion("0.1");
        // Version "0.1" stores "1"; here the negative button leads to a second dialog instead of
        // home.
        assertEquals("1", LocalDataReader.getMemberLocal(app).getAppUpgrade());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // pump lets the main looper show the second dialog before it is read.
        AppDriver.pump(100);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(first, second);
        assertEquals(app.getString(R.string.alert_update_critical_msg), shadowOf(second).getMessage().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.pump(100);
        // Declining the critical update finishes the login screen and starts nothing.
        assertTrue(login.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private void storeStaleKey() {
        CurrentMemberEntity me = LocalDataReader.getMemberLocal(app);
        // nanoTime makes the key different on every call, so it can't equal the key issued at
        // login.
        me.setKey("expired" + System.nanoTime());
        LocalDataWriter.setMember(app, me);
    }

    @Test
    public void reLoginRenewsAnExpiredKeyForJsonCalls() {
        AppDriver.login("bob@company.example", "bob12").finish();
        storeStaleKey();
        String stale = LocalDataReader.getMemberLocal(app).getKey();
        DisposablePreference dp = new DisposablePreference(app, null);
        // Clearing the sync flag and time makes the new home screen run a member sync, which calls
        // the server with the stale key.
        dp.setMemberSync(false);
        dp.setMemberSyncTime("");
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.waitUntil("the sync toast", 20000, () ->
                app.getString(R.string.alert_member_sync_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The sync completed and the stored key changed, so the app logged in again for the JSON
        // call.
        assertNotEquals(stale, LocalDataReader.getMemberLocal(app).getKey());
    }

    @Test
    public void reLoginRenewsAnExpiredKeyForXmlCalls() {
        AppDriver.login("bob@company.example", "bob12").finish();
        storeStaleKey();
        // The alarm count goes through the XML reader; digits rather than "error" show the call
        // succeeded with a renewed key.
        String count = AppDriver.unreadAlarmCount(app);
        assertTrue(count, count.matches("\\d+"));
    }
}
