/*
 * Runs home-screen scenarios under Robolectric: the target activity and extras of each home
 * button, the unread alarm bar and the back-key confirmation, the unread-chat mark, member sync
 * and its five-minute guard, the settings screen with its PC-sync toggle and mail links, log out,
 * and sending the error log. Settings are opened from the home screen and built from the intent it
 * started. That intent is kept in a field so the log-out test can hand the settings result back to
 * the home screen under the same request.
 */
package com.evladex.officetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evladex.officetalk.alarm.AlarmListActivity;
import com.evladex.officetalk.community.CommunityActivity;
import com.evladex.officetalk.configuration.AlarmSetting;
import com.evladex.officetalk.configuration.ConfigurationActivity;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataWrite;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.members.MemberActivity;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.muc.MessageTalkRoomActivity;
import com.evladex.officetalk.muc.model.ChatMessageCabinet;
import com.evladex.officetalk.muc.parser.ChatParser;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Home screen, member sync, settings, log out, error log, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the application's started list first, then reads what the click started from the
     * activity's own record, failing if nothing was started.
     */
    private Intent click(Activity activity, int id) {
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackAsksFirst() {
        MainActivity main = AppDriver.login("carol@company.example", "carol13");
        // Each row is view id, expected activity class, expected extra; a null extra is not
        // checked.
        Object[][] buttons = {
                {R.id.main_myfeed, FeedActivity.class, 0}, {R.id.main_ourfeed, FeedActivity.class, 1},
                {R.id.main_notice, FeedActivity.class, 4}, {R.id.main_group, CommunityActivity.class, 0},
                {R.id.main_part, CommunityActivity.class, 1}, {R.id.main_member, MemberActivity.class, 0L},
                {R.id.main_friend, MemberActivity.class, 2L}, {R.id.main_talk, MessageTalkRoomActivity.class, null},
                {R.id.main_profile, ProfileActivity.class, null}, {R.id.alarm_body, AlarmListActivity.class, null},
                {R.id.navigation_rightbtn, ConfigurationActivity.class, null}};
        for (Object[] b : buttons) {
            Intent started = click(main, (Integer) b[0]);
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            // FeedActivity carries its extra under "feedtype" and the others under "type"; extras
            // compare with equals, so the MemberActivity rows use 0L and 2L to expect a long
            // extra, as an Integer 0 never equals a Long 0.
            if (b[2] != null) assertEquals(b[2], started.getExtras().get(b[1] == FeedActivity.class ? "feedtype" : "type"));
        }
        String count = AppDriver.unreadAlarmCount(app);
        // The bar ends with the server's count in the form "( n )"; a count of 3 must give text
        // ending in "( 3 )".
        AppDriver.waitUntil("the alarm bar", 10000, () ->
                ((TextView) main.findViewById(R.id.alarm_list)).getText().toString().endsWith("( " + count + " )"));

        // Back first opens a dialog; only its positive button, after pump lets the looper run,
        // finishes the home screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.pump(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatButtonMarksUnreadChats() {
        MainActivity main = AppDriver.login("dave@company.example", "dave14");
        // Before any new chat the talk button has its plain background.
        assertEquals(R.drawable.home_btn05_img, shadowOf(main.findViewById(R.id.main_talk).getBackground()).getCreatedFromResId());
        // A single chat parsed from the same JSON form the message service receives; the text and
        // msgid carry nanoTime so each run adds a new message.
        new ChatMessageCabinet(app).procChatMessage(ChatParser.getDirectServiceRecvTO("{\"type\":\"chat\",\"subtype\":\"single\","
                + "\"value\":\"14\",\"msg\":\"unread " + System.nanoTime() + "\",\"chatinfo\":{\"fromseq\":\"12\",\"fromname\":\"Bob Lee\","
                + "\"fromimg\":\"\",\"fromdept\":\"Sales\",\"fromtitle\":\"Account Manager\",\"resource\":\"r12\",\"msgid\":\"" + System.nanoTime()
                + "\",\"msgtype\":\"chat\",\"roomseq\":\"\",\"attid\":\"\",\"attname\":\"\",\"photoSmallFullPath\":\"\"}}"));
        // pump gives the app's threads time to store the message before a new home screen reads
        // it.
        AppDriver.pump(1000);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh home screen is expected to switch the talk button to the new-message background.
        AppDriver.waitUntil("the new-message mark", 10000, () -> shadowOf(again.findViewById(R.id.main_talk).getBackground())
                .getCreatedFromResId() == R.drawable.home_btn05_new_img);
    }

    @Test
    public void memberSyncFillsTheMemberTableAndStartsTheMessageService() {
        ShadowToast.reset();
        AppDriver.login("erin@company.example", "erin15");
        // The sync-complete toast marks the end of the member sync that login started; the reset
        // before login keeps an older toast from matching.
        AppDriver.waitUntil("the sync toast", 20000, () ->
                app.getString(R.string.alert_member_sync_complete).equals(ShadowToast.getTextOfLatestToast()));
        DisposablePreference dp = new DisposablePreference(app, null);
        assertTrue(dp.getMemberSync());
        // A synced member table is expected to have a positive revision and to know member "11" by
        // name.
        assertTrue(Integer.parseInt(dp.getMemberRevision()) > 0);
        assertEquals("Alice Kim", new LocalDataReader(app).getMemberSeqToName("11"));
        // The sync is expected to have started the direct message service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DirectMsgService.class.getName(), service.getComponent().getClassName());

        // within five minutes of a sync, a new home screen does not sync again
        dp.setMemberSync(false);
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // No sync toast appears within 1.5 s, yet the app sets the sync flag true again.
        AppDriver.pump(1500);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(dp.getMemberSync());
    }

    /**
     * The intent the home screen started for settings, kept so a result can later be returned
     * under it.
     */
    private Intent settingsRequest;

    private ConfigurationActivity openSettings(MainActivity main) {
        main.findViewById(R.id.navigation_rightbtn).performClick();
        settingsRequest = shadowOf(main).getNextStartedActivity();
        // The settings screen is built from the home screen's own intent, as the host would start
        // it.
        return Robolectric.buildActivity(ConfigurationActivity.class, settingsRequest).setup().get();
    }

    /** The stand-in's PC-sync setting for the user of the key. */
    private static boolean serverPcSync(String key) throws Exception {
        // Reads the user's alarm settings straight from the server with the given key and looks
        // for a simpc value of 1 in the XML reply.
        return AppDriver.api("alram", "key", key, "type", "read").contains("<simpc>1</simpc>");
    }

    /** The PC-sync toggle shows the stand-in's setting, before and after a change and on reopening. */
    @Test
    public void settingsShowTheAccountAndSwitchPcSync() throws Exception {
        MainActivity main = AppDriver.login("bob@company.example", "bob12");
        // A second session key of the same user, so the checks read the server without touching
        // the app's key.
        String key = AppDriver.keyOf("bob@company.example", "bob12");
        ConfigurationActivity settings = openSettings(main);
        assertEquals("bob@company.example", ((TextView) settings.findViewById(R.id.con_email)).getText().toString());
        // The version line ends with the package's version name.
        assertTrue(((TextView) settings.findViewById(R.id.app_version_text)).getText().toString().endsWith(": 1.0.0"));

        ToggleButton pcSync = settings.findViewById(R.id.con_pc_btn);
        // The toggle may load after the screen opens, so the test waits until it shows the
        // server's value.
        AppDriver.waitUntil("the stand-in's setting", 10000, () -> pcSync.isChecked() == serverPcSync(key));
        ShadowToast.reset();
        pcSync.performClick();
        // A click flips the setting; after the confirming toast, the server must hold what the
        // toggle shows.
        assertEquals("Pc" + app.getString(R.string.alert_sync_config_sync_complete), AppDriver.waitForToast(10000));
        assertEquals(pcSync.isChecked(), serverPcSync(key));
        ToggleButton reopened = openSettings(main).findViewById(R.id.con_pc_btn);
        assertEquals(serverPcSync(key), reopened.isChecked());
        // After another second the reopened toggle must still match, so a late load did not flip
        // it.
        AppDriver.pump(1000);
        assertEquals(serverPcSync(key), reopened.isChecked());

        assertEquals(AlarmSetting.class.getName(), click(settings, R.id.con_setting).getComponent().getClassName());
        Intent chooser = click(settings, R.id.con_sendemail);
        // The mail button starts a chooser whose wrapped intent is a SENDTO to the admin address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + com.evladex.officetalk.common.BrandToResource.getAdminEmailString(app), mail.getDataString());
    }

    @Test
    public void logOutForgetsTheLoginAndReturnsToTheLoginScreen() {
        MainActivity main = AppDriver.login("alice@company.example", "alice11");
        ConfigurationActivity settings = openSettings(main);
        // The key is read before log out so it can be tried again afterwards.
        String key = LocalDataReader.getMemberLocal(app).getKey();
        settings.findViewById(R.id.con_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Log out ends by finishing the settings screen.
        AppDriver.waitUntil("the log out", 20000, settings::isFinishing);

        CurrentMemberEntity me = LocalDataReader.getMemberLocal(app);
        assertEquals("", me.getKey());
        assertEquals("", me.getPassword());
        // Log out is expected to clear key and password, turn auto-login off and stop the message
        // service.
        assertEquals("N", me.getAutoLogin());
        assertEquals(DirectMsgService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // the server has dropped the session: a call with the old key is answered 99
        final Object[] result = new Object[1];
        // The handler runs on the main looper, which waitUntil idles, so result[0] is set while it
        // waits.
        new ServerDataWrite(app, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { result[0] = msg.obj; }
        }).writeAlarm(key, "simpc", true);
        AppDriver.waitUntil("the server's answer", 10000, () -> result[0] != null);
        assertEquals(99, result[0]);

        // The settings result is handed back under the original request, and the home screen is
        // expected to open the login screen and finish.
        shadowOf(main).receiveResult(settingsRequest, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void errorLogIsWrittenAndOfferedToSend() throws Exception {
        String error = "error log line " + System.nanoTime();
        // the device log that the logcat stand-in (stubs/bin) reads
        try (PrintStream deviceLog = new PrintStream(new FileOutputStream("target/logcat.txt"), true)) {
            // The stream was opened with autoflush on, so each logged line reaches the file before
            // the app reads it.
            ShadowLog.stream = deviceLog;
            ConfigurationActivity settings = openSettings(AppDriver.login("erin@company.example", "erin15"));
            LogWrite.e("HomeJobsTest", error);
            // Menu item 1 builds the error log and offers it through a chooser holding a SEND
            // intent.
            shadowOf(settings).clickMenuItem(1);
            Intent send = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            assertEquals(new File(FileUtil.DIR_ERR_LOG), file.getParentFile());
            // The file must sit in the error-log directory and hold the line in the form "E/tag:
            // message".
            assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("E/HomeJobsTest: " + error));
        } finally {
            // Resetting the stream keeps later tests from writing to the closed file.
            ShadowLog.stream = null;
        }
    }
}
