/*
 * Drives the chat room screens under Robolectric against the server reached through AppDriver's
 * api calls, and checks that room lists, deletions, new chats, history, invites and leaves reach
 * both the UI and the local ChatDBModel tables. Helpers seed a group room through the API, open
 * the room list from MainActivity, then open a chat from one of its rows. Tests that open chats
 * first bind DirectMsgService through hostBindsService, and the After hook destroys that
 * controller. Lookups such as rowOf, localListHas and localHistoryHas return plain indexes or
 * booleans, so waitUntil can poll them until the asynchronous loads land, and nanoTime-based text
 * keeps each run's room distinguishable.
 */
package com.evladex.officetalk.muc;

import static com.evladex.officetalk.AppDriver.api;
import static com.evladex.officetalk.AppDriver.follow;
import static com.evladex.officetalk.AppDriver.keyOf;
import static com.evladex.officetalk.AppDriver.login;
import static com.evladex.officetalk.AppDriver.pump;
import static com.evladex.officetalk.AppDriver.tap;
import static com.evladex.officetalk.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evladex.officetalk.AppDriver;
import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.members.MemberActivity;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.muc.model.ChatDBModel;
import com.evladex.officetalk.muc.to.ChatHistoryTO;
import com.evladex.officetalk.muc.to.ChatListCItem;
import com.evladex.officetalk.muc.to.ChatListCTO;
import com.evladex.officetalk.muc.to.ChatListSItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.regex.Pattern;

/** Chat rooms, opening a chat, invite and leave, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobsTest {

    /**
     * Set only by hostBindsService, so it stays null in tests that never bind a service, which is
     * why the teardown checks for null.
     */
    private ServiceController<DirectMsgService> mService;

    @After
    public void stopService() {
        // Destroying the controller runs the service's shutdown, so a bound service does not carry
        // over into the next test.
        if (mService != null) mService.destroy();
    }

    /** Bob makes a group room with Alice and Carol and says text in it: {room seq, message id}. */
    static String[] bobsRoom(String text) throws Exception {
        // The session key from keyOf is sent as the "key" parameter on every api call made for
        // that account.
        String bob = keyOf("bob@company.example", "bob12");
        // Only members 11 and 13 are listed; the tests expect the room to have three members, the
        // creator plus these two.
        String room = new JSONObject(api("chat_muc_addroom", "key", bob, "memberSeq", "11,13")).getString("roomSeq");
        // The caller's text doubles as randomKey, and buddySeq stays empty because a group message
        // is addressed by roomSeq alone.
        return new String[] {room, new JSONObject(api("chat_send", "key", bob, "roomSeq", room, "buddySeq", "", "message", text, "randomKey", text)).getString("messageId")};
    }

    /**
     * May return null until the activity sets an adapter, which rowOf and the first test's polling
     * loop treat as the list not shown yet.
     */
    static ListAdapter roomList(MessageTalkRoomActivity a) {
        return ((ListView) a.findViewById(R.id.message_talk_list)).getAdapter();
    }

    /**
     * Linear search by chatSeq: a null adapter or no match gives -1, so callers test >= 0 for
     * present and < 0 for absent; every item must be a ChatListCItem for the cast to hold.
     */
    static int rowOf(ListAdapter ad, String chatSeq) {
        for (int i = 0; ad != null && i < ad.getCount(); i++)
            if (chatSeq.equals(((ChatListCItem) ad.getItem(i)).getChatSeq())) return i;
        return -1;
    }

    static boolean localListHas(String chatSeq) {
        // Reads the ChatList table afresh on each call rather than the screen's copy, so it can
        // see a deletion before the list redraws; a null item list counts as empty.
        ChatListCTO l = new ChatDBModel(RuntimeEnvironment.getApplication()).getChatList();
        for (int i = 0; l.getChatItemList() != null && i < l.getChatItemList().size(); i++)
            if (chatSeq.equals(l.getChatItemList().get(i).getChatSeq())) return true;
        return false;
    }

    static MessageTalkRoomActivity openRoomList(MainActivity main) {
        // The talk tab starts MessageTalkRoomActivity, which follow is given 5000 ms to pick up
        // and return.
        main.findViewById(R.id.main_talk).performClick();
        return follow(MessageTalkRoomActivity.class, 5000);
    }

    // The local ChatList shows at once, then the sync brings the server's rooms; the service starts.
    @Test
    public void roomListShowsLocalRoomsThenTheSyncedOnes() throws Exception {
        // nanoTime makes the text unique, so the synced row's last message can be tied to this
        // run.
        String text = "hello room " + System.nanoTime();
        String room = bobsRoom(text)[0];
        MainActivity main = login("alice@company.example", "alice11");
        // Seeds room 77 only in the local table; the server never has it, so after the sync it
        // must be gone from both the list and the table.
        ChatListSItem stale = new ChatListSItem();
        stale.setRoomSeq("77");
        stale.setMemberNames("Old Room");
        new ChatDBModel(main).syncChatList(stale);

        main.findViewById(R.id.main_talk).performClick();
        // The activity is built by hand from the started intent, not through openRoomList, so the
        // main looper can be stepped before the sync result arrives.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageTalkRoomActivity list = Robolectric.buildActivity(MessageTalkRoomActivity.class, i).create().start().resume().get();
        // One main-looper task at a time: the first list the screen shows is the local one.
        long end = System.currentTimeMillis() + 10000;
        // Runs posted tasks one by one and sleeps while idle so background work can post; it stops
        // at the first non-null adapter, before a later task can swap in the synced list, and
        // fails after ten seconds.
        while (roomList(list) == null) {
            assertTrue("no list shown", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5); else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // This first list is the local one: it has the seeded room 77 but not yet the room made on
        // the server.
        assertTrue(rowOf(roomList(list), "77") >= 0);
        assertEquals(-1, rowOf(roomList(list), room));

        waitUntil("the synced room", 10000, () -> rowOf(roomList(list), room) >= 0);
        // The sync replaces the local list rather than merging into it, so the seeded room is
        // dropped.
        assertEquals(-1, rowOf(roomList(list), "77"));
        ChatListCItem item = (ChatListCItem) roomList(list).getItem(rowOf(roomList(list), room));
        assertEquals(text, item.getLastChatMessage());
        assertFalse(localListHas("77"));
        // Opening the room list must also have started DirectMsgService.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DirectMsgService.class.getName(), svc.getComponent().getClassName());
    }

    // Long press a room, say yes: the server drops it for me, the local tables too, the list reloads.
    @Test
    public void longPressDeletesARoom() throws Exception {
        String room = bobsRoom("delete me " + System.nanoTime())[0];
        MessageTalkRoomActivity list = openRoomList(login("alice@company.example", "alice11"));
        longPressDelete(list, room);
        // Deletion is asynchronous, so both the screen row and the ChatList entry are polled until
        // they disappear.
        waitUntil("the room gone", 10000, () -> rowOf(roomList(list), room) < 0 && !localListHas(room));
        String alice = keyOf("alice@company.example", "alice11");
        // The server's own list for the account must no longer contain the room's roomSeq JSON
        // fragment.
        assertFalse(api("chat_list", "key", alice, "skipResult", "0", "maxResult", "1000").contains("\"roomSeq\":\"" + room + "\""));
    }

    static void longPressDelete(MessageTalkRoomActivity list, String room) {
        // Builds the row's view and long-clicks its content area; performLongClick must report the
        // press as handled before the confirmation dialog's positive button is pressed.
        waitUntil("the room", 10000, () -> rowOf(roomList(list), room) >= 0);
        ListView lv = list.findViewById(R.id.message_talk_list);
        assertTrue(roomList(list).getView(rowOf(roomList(list), room), null, lv).findViewById(R.id.messagetalk_content).performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The host's part of bindService: the service's own binder for DirectMsgService. */
    private void hostBindsService() {
        // The controller is kept so that stopService can destroy it after the test.
        mService = AppDriver.hostBinds(DirectMsgService.class);
    }

    /** Taps an item of the chat's top menu once it shows, opening the menu first as a person does. */
    static void menuTap(MessageTalkChatActivity chat, int item) {
        if (!chat.findViewById(item).isShown()) chat.findViewById(R.id.navigation_rightbtn).performClick();
        // pump(400) runs between opening the menu and the tap, so the item has time to show.
        pump(400);
        tap(chat.findViewById(item));
    }

    /** Picks members on the MemberActivity (type 4) that from started, confirms, and hands the result back. */
    static void pickMembers(Activity from, String... seqs) {
        ShadowActivity.IntentForResult ifr = shadowOf(from).getNextStartedActivityForResult();
        // The type extra 4 confirms that the picker was launched the way this helper expects.
        assertEquals(4L, ifr.intent.getLongExtra("type", 0));
        MemberActivity pick = Robolectric.buildActivity(MemberActivity.class, ifr.intent).setup().get();
        ExpandableListView lv = pick.findViewById(R.id.memberlist_base);
        // The member list fills asynchronously, so each seq is polled until its row exists and has
        // been clicked.
        for (String seq : seqs) waitUntil("member " + seq, 10000, () -> clickMember(lv, seq));
        // Idling the main looper lets the selection clicks be processed before the confirm button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        pick.findViewById(R.id.navigation_rightbtn).performClick();
        assertTrue(pick.isFinishing());
        // Confirming must finish the picker; its result code and intent are then handed to the
        // caller through receiveResult.
        shadowOf(from).receiveResult(ifr.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /**
     * Scans every group and child for the userSeq and clicks the first matching child's base view;
     * it returns false while the adapter is null or the member has not loaded, so waitUntil
     * retries.
     */
    static boolean clickMember(ExpandableListView lv, String seq) {
        ExpandableListAdapter ad = lv.getExpandableListAdapter();
        for (int g = 0; ad != null && g < ad.getGroupCount(); g++)
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                if (seq.equals(((MemberListItemEntity) ad.getChild(g, c)).getUserSeq())) {
                    ad.getChildView(g, c, false, null, lv).findViewById(R.id.memberlist_item_base).performClick();
                    return true;
                }
        return false;
    }

    static Intent nextStarted(Class<?> cls) {
        Intent i;
        do {
            // Started intents for other components are consumed and dropped; each wait for the
            // next one is capped at 5000 ms.
            i = AppDriver.waitForStarted(5000);
        } while (!i.getComponent().getClassName().equals(cls.getName()));
        return i;
    }

    static MessageTalkChatActivity openRoom(MessageTalkRoomActivity list, String room) {
        waitUntil("the room", 10000, () -> rowOf(roomList(list), room) >= 0);
        ListView lv = list.findViewById(R.id.message_talk_list);
        // Clicking the row's content starts the chat, and nextStarted finds that intent so the
        // chat activity can be built from it.
        roomList(list).getView(rowOf(roomList(list), room), null, lv).findViewById(R.id.messagetalk_content).performClick();
        return Robolectric.buildActivity(MessageTalkChatActivity.class, nextStarted(MessageTalkChatActivity.class)).setup().get();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.navigation_titlelabel)).getText().toString();
    }

    static boolean localHistoryHas(String chatSeq, String chatType, String text) {
        // Matches local history by exact message text for the given chat type ("M" for group rooms
        // here); a null list counts as empty.
        ChatHistoryTO h = new ChatDBModel(RuntimeEnvironment.getApplication()).getChatHistory(chatSeq, chatType);
        for (int i = 0; h.getChatHistoryItemSort() != null && i < h.getChatHistoryItemSort().size(); i++)
            if (text.equals(h.getChatHistoryItemSort().get(i).getMessage())) return true;
        return false;
    }

    /** The stand-in's history for the sender marks a message read once all others confirmed it. */
    static boolean readByAll(String key, String room, String msgId) throws Exception {
        String h = api("chat_history", "key", key, "roomSeq", room, "buddySeq", "", "skipResult", "0", "maxResult", "100");
        // The pattern requires chatConfirm "1" after the messageId inside the same JSON object,
        // since no closing brace may come between them; only the first 100 history entries are
        // fetched.
        return Pattern.compile("\"messageId\":\"" + msgId + "\"[^}]*\"chatConfirm\":\"1\"").matcher(h).find();
    }

    // The right button picks members: one opens a one-to-one chat, several a group chat.
    @Test
    public void pickedMembersStartAOneToOneOrAGroupChat() throws Exception {
        MessageTalkRoomActivity list = openRoomList(login("alice@company.example", "alice11"));
        // The service is bound before any chat opens, as the chat screens here run with it bound.
        hostBindsService();
        list.findViewById(R.id.navigation_rightbtn).performClick();
        // Picking only member 12 must give a one-to-one chat ("S") whose userid is 12 and whose
        // title is the picked user's name.
        pickMembers(list, "12");
        Intent one = nextStarted(MessageTalkChatActivity.class);
        assertEquals("S", one.getStringExtra("chat_type"));
        assertEquals("12", one.getStringExtra("userid"));
        MessageTalkChatActivity chat = Robolectric.buildActivity(MessageTalkChatActivity.class, one).setup().get();
        assertEquals(one.getStringExtra("username"), title(chat));

        list.findViewById(R.id.navigation_rightbtn).performClick();
        // Picking 12 and 13 gives a group chat ("M") with both in the users extra; the title
        // counts three people, the two picks plus the logged-in account.
        pickMembers(list, "12", "13");
        Intent group = nextStarted(MessageTalkChatActivity.class);
        assertEquals("M", group.getStringExtra("chat_type"));
        assertEquals(2, ((ArrayList<?>) group.getSerializableExtra("users")).size());
        chat = Robolectric.buildActivity(MessageTalkChatActivity.class, group).setup().get();
        assertEquals(chat.getString(R.string.activity_title_groupchat_people, "3"), title(chat));
    }

    // Opening a room: its history into the Chat table, its members, a read mark, and copying a message.
    @Test
    public void openingARoomLoadsHistoryMembersReadMarkAndCopies() throws Exception {
        String text = "read me " + System.nanoTime();
        String[] room = bobsRoom(text);
        // Member 13 confirms the message, but it is not read by all until the logged-in account
        // also opens the room.
        api("chat_confirm", "key", keyOf("carol@company.example", "carol13"), "roomSeq", room[0], "messageId", room[1]);
        String bob = keyOf("bob@company.example", "bob12");
        assertFalse(readByAll(bob, room[0], room[1]));
        MessageTalkRoomActivity list = openRoomList(login("alice@company.example", "alice11"));
        hostBindsService();
        MessageTalkChatActivity chat = openRoom(list, room[0]);
        waitUntil("history in the Chat table", 10000, () -> localHistoryHas(room[0], "M", text));
        waitUntil("the members", 10000, () -> title(chat).equals(chat.getString(R.string.activity_title_groupchat_people, "3")));
        // Opening the room must send the read mark that completes the confirmations on the server.
        waitUntil("the read mark", 10000, () -> readByAll(bob, room[0], room[1]));

        ListView lv = chat.findViewById(R.id.directmsg_list);
        TextView speech = null;
        // The message came from another account, so it shows in a left bubble; the last row whose
        // text matches is kept.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(R.id.left_bubble_speech);
            if (text.equals(t.getText().toString())) speech = t;
        }
        assertTrue(speech.performLongClick());
        // Clicking the dialog's view triggers the copy, after which the clipboard must hold the
        // message text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().performClick();
        ClipboardManager cb = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, cb.getText().toString());
    }

    // Invite a member into the group from the slide menu, then leave the group.
    @Test
    public void inviteIntoAGroupThenLeaveIt() throws Exception {
        String room = bobsRoom("invite " + System.nanoTime())[0];
        MessageTalkChatActivity chat = aliceOpens(room);
        String bob = keyOf("bob@company.example", "bob12");

        // The third slide menu item opens the member picker for an invite.
        menuTap(chat, R.id.top_slide_menu3);
        pickMembers(chat, "14");
        // The invite must show both in the title, now four people, and in the server's member list
        // for the room.
        waitUntil("Dave in the room", 10000, () -> title(chat).equals(chat.getString(R.string.activity_title_groupchat_people, "4"))
                && api("chat_muc_member", "key", bob, "roomSeq", room).contains("\"memberSeq\":\"14\""));
        leave(chat, room);
    }

    /** Alice opens the room from her room list, with the service bound, and sees its three members. */
    private MessageTalkChatActivity aliceOpens(String room) {
        MessageTalkRoomActivity list = openRoomList(login("alice@company.example", "alice11"));
        hostBindsService();
        MessageTalkChatActivity chat = openRoom(list, room);
        // The title reaching three people shows the member list has loaded before the caller goes
        // on.
        waitUntil("the members", 10000, () -> title(chat).equals(chat.getString(R.string.activity_title_groupchat_people, "3")));
        return chat;
    }

    /** Leaves the group from the slide menu: the chat closes and the server no longer lists Alice in the room. */
    private static void leave(MessageTalkChatActivity chat, String room) throws Exception {
        menuTap(chat, R.id.top_slide_menu4);
        // The leave needs confirming in a dialog before anything is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the chat closed", 10000, chat::isFinishing);
        // Member 11 is the logged-in account, so the server's member list must no longer contain
        // it.
        assertFalse(api("chat_muc_member", "key", keyOf("bob@company.example", "bob12"), "roomSeq", room).contains("\"memberSeq\":\"11\""));
    }

    // Leaving after the session key expired: the re-login hands on a FaultTO "0007", and the leave is sent again.
    @Test
    public void leaveAfterTheKeyExpiredLogsInAgainAndLeaves() throws Exception {
        String room = bobsRoom("expired " + System.nanoTime())[0];
        MessageTalkChatActivity chat = aliceOpens(room);
        // Logging out on the server invalidates the key the app stored, so the leave can only
        // succeed if the app logs in again and resends it.
        api("logout", "key", LocalDataReader.getMemberLocal(chat).getKey());
        leave(chat, room);
    }

    // A room the server refuses to remove (I already left it elsewhere) stays in the local tables and the list.
    @Test
    public void aRoomTheServerKeepsStaysListed() throws Exception {
        String room = bobsRoom("keep me " + System.nanoTime())[0];
        MessageTalkRoomActivity list = openRoomList(login("alice@company.example", "alice11"));
        waitUntil("the room", 10000, () -> rowOf(roomList(list), room) >= 0);
        // Leaving through the API first makes the later delete fail on the server side.
        api("chat_muc_leave", "key", keyOf("alice@company.example", "alice11"), "roomSeq", room);
        longPressDelete(list, room);
        String fail = list.getString(R.string.alert_chat_room_delete_fail, "1");
        // The failure toast is built from alert_chat_room_delete_fail with the argument "1", and
        // the room must stay in both the list and the table.
        waitUntil("the failure toast", 10000, () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowOf(roomList(list), room) >= 0);
        assertTrue(localListHas(room));
    }
}
