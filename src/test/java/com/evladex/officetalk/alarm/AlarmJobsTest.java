/*
 * Robolectric tests that drive the alarm features as a signed-in user would: opening the alarm
 * list from the home screen, paging and refreshing it, tapping rows of different types, answering
 * group invitations, toggling alarm settings, and handing a headline packet straight to the
 * messaging service. The helpers take rows from the list's adapter and render fresh row views with
 * getView to click or read them, and waiting is done by polling a condition with
 * AppDriver.waitUntil rather than by fixed sleeps. One test lowers AlarmListActivity's static page
 * size, so the @After method puts it back after every test. Some tests change the server's data
 * and then rely on answers that hold either way, or change it back.
 */
package com.evladex.officetalk.alarm;

import static com.evladex.officetalk.AppDriver.follow;
import static com.evladex.officetalk.AppDriver.pump;
import static com.evladex.officetalk.AppDriver.waitForStarted;
import static com.evladex.officetalk.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evladex.officetalk.AppDriver;
import com.evladex.officetalk.LoginActivity;
import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.alarm.controller.AlarmHelper;
import com.evladex.officetalk.alarm.to.AlarmHistoryEntity;
import com.evladex.officetalk.configuration.AlarmSetting;
import com.evladex.officetalk.configuration.ConfigurationActivity;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.feeds.FeedsDetailActivity;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.muc.DirectMsgService;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The alarm list, acting on an alarm, alarm settings and alarm pushes, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * Runs after every test, because the static page size outlives a test and
     * alarmListMarksAllReadRefreshesAndPages lowers it to 2.
     */
    @After
    public void pageSize() {
        // The number and its string form are set together so the two always agree.
        AlarmListActivity.LISTCOUNT = 20;
        AlarmListActivity.STR_LISTCOUNT = "20";
    }

    /**
     * Opens the list from the home screen's alarm bar, then polls up to 15 s until the adapter
     * exists and holds at least one row, since the rows arrive some time after the screen opens.
     */
    private static AlarmListActivity openAlarmList(MainActivity main) {
        main.findViewById(R.id.alarm_body).performClick();
        AlarmListActivity alarms = follow(AlarmListActivity.class, 5000);
        waitUntil("alarm rows", 15000, () -> alarms.mAlarmListView.getAdapter() != null && alarms.mAlarmListView.getAdapter().getCount() > 0);
        return alarms;
    }

    private static AlarmHistoryEntity row(ListView list, int i) {
        return (AlarmHistoryEntity) list.getAdapter().getItem(i);
    }

    /**
     * Finds the first row whose type matches, renders a new view for it with getView and clicks
     * its content area, so this works whether or not the row is on screen; it returns the row's
     * data so the caller can compare the started intent's extras, and throws an AssertionError
     * when no row has that type.
     */
    private static AlarmHistoryEntity clickRow(ListView list, String msgType) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (msgType.equals(row(list, i).getMsgType())) {
                AlarmHistoryEntity e = row(list, i);
                list.getAdapter().getView(i, null, list).findViewById(R.id.contentlayout).performClick();
                // A short pump lets the work posted by the click run before the caller looks for a
                // started activity.
                pump(100);
                return e;
            }
        throw new AssertionError("no " + msgType + " alarm");
    }

    /** The text that the first row of an alarm type shows. */
    private static String rowText(ListView list, String msgType) {
        // Same scan as clickRow, but the first matching row's text is read from a freshly rendered
        // view instead of being clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (msgType.equals(row(list, i).getMsgType()))
                return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.alarm_content)).getText().toString();
        throw new AssertionError("no " + msgType + " alarm");
    }

    /**
     * A set, so a seq that shows up twice is counted once and growth means new alarms.
     */
    private static Set<String> seqs(ListView list) {
        Set<String> s = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.add(row(list, i).getAlarmHistorySeq());
        return s;
    }

    /** Waits for a toast of one of the texts (the home screen's own toasts may come before or after it). */
    private static void waitForToastOf(long timeoutMs, String... texts) {
        // showedToast looks at every toast shown so far, so the order among the home screen's
        // toasts does not matter.
        waitUntil("a toast of " + String.join(" | ", texts), timeoutMs, () -> Arrays.stream(texts).anyMatch(ShadowToast::showedToast));
    }

    /** The home screen's alarm bar opens the list, which marks all read, refreshes on a pull and pages with "more". */
    @Test
    public void alarmListMarksAllReadRefreshesAndPages() {
        // With a page of 2, a short alarm history already needs a second page, and the first page
        // is two rows plus the more row.
        AlarmListActivity.LISTCOUNT = 2;
        AlarmListActivity.STR_LISTCOUNT = "2";
        MainActivity main = AppDriver.login("alice@company.example", "alice11");
        AlarmListActivity alarms = openAlarmList(main);
        ListView list = alarms.mAlarmListView;
        assertEquals("two rows and the more row", 3, list.getAdapter().getCount());
        // Opening the list must also mark every alarm read on the server, seen as the home
        // screen's unread count dropping to "0".
        waitUntil("all alarms read on the server", 10000, () -> AppDriver.unreadAlarmCount(main).equals("0"));

        Set<String> first = seqs(list);
        // After two alarm rows, index 2 is the more row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.morelayout).performClick();
        // Waits until the list holds seqs that were not in it before, meaning the second page has
        // been appended.
        waitUntil("the next page", 10000, () -> seqs(list).size() > first.size());
        assertTrue("the next page holds other alarms than the first", seqs(list).size() >= 5);

        // A pull gesture: a move at y 10 followed within 100 ms by a release at y 300, a drag of
        // 290 pixels downwards.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
        View bar = alarms.findViewById(R.id.loadingbar);
        // The loading bar must show as soon as the pull is released.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The refresh counts as done once the list is back to its first page (two rows and the
        // more row) and the bar is gone.
        waitUntil("the refreshed first page", 15000, () -> list.getAdapter().getCount() == 3 && bar.getVisibility() == View.GONE);
    }

    /** Tapping a reply, a buddy request or a notice alarm opens the feed detail, the profile or the notices; a reply's
     *  row names its sender once. */
    @Test
    public void tappedAlarmsOpenTheirScreens() {
        MainActivity main = AppDriver.login("alice@company.example", "alice11");
        ListView list = openAlarmList(main).mAlarmListView;
        // Clicking first records the row's data, and with it the reply's sender name and message
        // id.
        AlarmHistoryEntity reply = clickRow(list, "msg_reply");
        String text = rowText(list, "msg_reply");
        // indexOf and lastIndexOf agree only when the sender's name is not repeated in the row
        // text.
        assertEquals(text, text.indexOf(reply.getFromUserName()), text.lastIndexOf(reply.getFromUserName()));
        String message = reply.getTypeValue();
        Intent detail = waitForStarted(5000);
        assertEquals(FeedsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A reply row's type value is the message id, passed on under "messageid".
        assertEquals(message, detail.getStringExtra("messageid"));
        String from = clickRow(list, "buddy_request").getFromUserSeq();
        Intent profile = waitForStarted(5000);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A buddy request opens the sender's profile, with the sender's seq passed under
        // "userseq".
        assertEquals(from, profile.getStringExtra("userseq"));
        clickRow(list, "admin_notice");
        // A notice opens the feed with type 4; the default of 0 makes a missing extra fail.
        assertEquals(4, waitForStarted(5000).getIntExtra("feedtype", 0));
    }

    /** A group invitation asks, joins the group on the server and shows the answer; the group's owner gets an alarm of the join. */
    @Test
    public void groupInvitationJoins() {
        MainActivity main = AppDriver.login("dave@company.example", "dave14");
        ListView list = openAlarmList(main).mAlarmListView;
        clickRow(list, "group_invite");
        // The invitation row opens a confirmation dialog, and pressing its positive button sends
        // the join.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either answer passes, so the test holds whether or not this user already belongs to the
        // group from an earlier run.
        waitForToastOf(10000, "You have joined.", "You have already joined this group.");
        // Empties the queue of started activities, so the owner's login below only sees its own
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // A second login, as the group's owner, on a fresh login screen.
        MainActivity owner = AppDriver.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "bob@company.example", "bob12");
        assertEquals("Dave Choi joined your group Tennis Club.", rowText(openAlarmList(owner).mAlarmListView, "group_join"));
    }

    /** 9.2 rules: each join answer code has its own text, and an accepted join opens the group's feed. */
    @Test
    public void joinAnswersAndAcceptedJoin() {
        MainActivity main = AppDriver.login("erin@company.example", "erin15");
        // One-element array so the handler's anonymous class can store the text it receives.
        final String[] shown = new String[1];
        AlarmHelper helper = new AlarmHelper(main);
        helper.setHandler(new PlaymateHandler() {
            @Override public void handleMessage(PlaymateMessage msg) { shown[0] = msg.talk; }
        });
        // Each case pairs the first argument given to makeGroupInviteAlert with the text the
        // handler is expected to receive, for example "999" gives "This group does not exist.".
        String[][] cases = { {"999", "This group does not exist."}, {"202", "You have already left this group."}, {"201", "You have already joined this group."} };
        for (String[] c : cases) {
            // Cleared before each case, so the wait cannot be satisfied by the previous case's
            // answer.
            shown[0] = null;
            helper.makeGroupInviteAlert(c[0], "", "group");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the join answer", 10000, () -> shown[0] != null);
            assertEquals(c[1], shown[0]);
        }
        // A hand-built accepted-join row, with the group's seq as its type value, given straight
        // to the helper as if it had been tapped.
        AlarmHistoryEntity accepted = new AlarmHistoryEntity();
        accepted.setMsgType("group_accept");
        accepted.setTypeValue("201");
        accepted.setCommunityName("Tennis Club");
        helper.onAlarmItemSelected(accepted);
        Intent feed = waitForStarted(5000);
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        // An accepted join opens the group's feed, type 2, for seq "201".
        assertEquals(2, feed.getIntExtra("feedtype", 0));
        assertEquals("201", feed.getStringExtra("communityseq"));
    }

    /** Whether the alarm settings screen shows each of the four settings as the stand-in stores it for the key's user. */
    private static boolean showsServerSettings(AlarmSetting setting, String key) throws Exception {
        // Reads the stored settings for the key's user from the server.
        String stored = AppDriver.api("alram", "key", key, "type", "read");
        int[] toggles = {R.id.setting_tbtn1, R.id.setting_tbtn2, R.id.setting_tbtn3, R.id.setting_tbtn4};
        String[] names = {"reply", "like", "buddy", "talk"};
        for (int i = 0; i < 4; i++)
            if (!stored.contains("<" + names[i] + ">" + (((ToggleButton) setting.findViewById(toggles[i])).isChecked() ? 1 : 0) + "<")) return false;
        return true;
    }

    /** Settings → alarm settings shows the stand-in's settings, before and after a change and on reopening. */
    @Test
    public void alarmSettingsShowTheServersValuesAndSave() throws Exception {
        MainActivity main = AppDriver.login("carol@company.example", "carol13");
        // The key is needed to read this user's stored settings on the server.
        String key = AppDriver.keyOf("carol@company.example", "carol13");
        main.findViewById(R.id.navigation_rightbtn).performClick();
        ConfigurationActivity config = follow(ConfigurationActivity.class, 5000);
        config.findViewById(R.id.con_setting).performClick();
        AlarmSetting setting = follow(AlarmSetting.class, 5000);
        assertEquals(setting.getString(R.string.activity_title_alim_config), ((TextView) setting.findViewById(R.id.navigation_titlelabel)).getText().toString());
        // The toggles are set some time after the screen opens, so the test polls until all four
        // match.
        waitUntil("the stand-in's settings", 10000, () -> showsServerSettings(setting, key));
        // The third toggle is the buddy setting; clicking it saves the change on the server.
        setting.findViewById(R.id.setting_tbtn3).performClick();
        waitForToastOf(10000, "buddy setting saved.");
        // After the save, the screen and the server must agree again.
        assertTrue(showsServerSettings(setting, key));
        // Reopened from the same settings screen, the new values must be shown at once.
        config.findViewById(R.id.con_setting).performClick();
        AlarmSetting reopened = follow(AlarmSetting.class, 5000);
        assertTrue(showsServerSettings(reopened, key));
        // A second later they must still match, so a late load cannot overwrite them.
        AppDriver.pump(1000);
        assertTrue(showsServerSettings(reopened, key));
        // Clears the earlier "saved" toast, or the wait below would pass without a new save.
        ShadowToast.reset();
        reopened.findViewById(R.id.setting_tbtn3).performClick();    // back as it was, for the other tests
        waitForToastOf(10000, "buddy setting saved.");
    }

    /** A "msg" headline reaching the service posts a notification whose tap opens home, which opens the alarm list. */
    @Test
    public void alarmPushNotifiesAndOpensAlarmList() throws Exception {
        // The user must be signed in before the service is created and the packet is handled.
        AppDriver.login("bob@company.example", "bob12");
        // Only created, not started, which is enough to set up its listeners.
        DirectMsgService service = Robolectric.buildService(DirectMsgService.class).create().get();
        // The headline listener is a private field, so reflection is used to reach it and call it
        // as the XMPP connection would.
        Field f = DirectMsgService.class.getDeclaredField("mXmppHeadLineListener");
        f.setAccessible(true);
        Message headline = new Message("12@localhost", Message.Type.headline);
        // A "msg" headline whose "msg" text becomes the notification's content text.
        headline.setBody("{\"type\":\"msg\",\"subtype\":\"reply\",\"value\":\"502\",\"msg\":\"Alice replied to you\"}");
        ((PacketListener) f.get(service)).processPacket(headline);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm notification is posted under id 2.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Alice replied to you", shadowOf(n).getContentText().toString());
        // The intent saved in the notification's PendingIntent is what a tap would send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // It is resolved to a component, so the assertion can check which activity a tap opens.
        tap.setComponent(tap.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Cleared so that the next started activity can only come from the MainActivity built
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(AlarmListActivity.class.getName(), waitForStarted(5000).getComponent().getClassName());
    }
}
