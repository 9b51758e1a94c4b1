/*
 * Exercises the chat screen and the direct-message service under Robolectric against a running web
 * API and XMPP server. Each test logs in, binds DirectMsgService through AppDriver.hostBinds,
 * opens MessageTalkChatActivity with the extras a room list would pass, then polls the message
 * list's adapter and the local chat database until the expected bubble or row appears. The other
 * side of a chat is played through AppDriver.api with that user's key, or through a raw Smack
 * connection. tearDown destroys the service bound in a test, so each test starts without one.
 */
package com.evladex.officetalk.muc;

import static com.evladex.officetalk.AppDriver.api;
import static com.evladex.officetalk.AppDriver.keyOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evladex.officetalk.AppDriver;
import com.evladex.officetalk.LoginActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.imageviewer.ImageEditorActivity;
import com.evladex.officetalk.imageviewer.ImageViewActivity;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.muc.model.ChatDBModel;
import com.evladex.officetalk.aidl.IDirectMsgService;
import com.evladex.officetalk.muc.to.ChatHistoryItem;
import com.evladex.officetalk.muc.to.ChatListCItem;
import com.evladex.officetalk.muc.to.ChatMemberItem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Predicate;

/** Chat jobs (send a text, send a photo, receive a message, keep the connection) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private Application app;
    /**
     * Set only by bindableService, and null in tests that never bind, which is why tearDown checks
     * it.
     */
    private ServiceController<DirectMsgService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroying the controller ends the service that the test bound.
        if (service != null) service.destroy();
    }

    /** The host's part of binding: hands DirectMsgService's own binder to bindService. */
    private DirectMsgService bindableService() {
        // hostBinds returns a controller, which is kept in the field so that tearDown can destroy
        // it.
        service = AppDriver.hostBinds(DirectMsgService.class);
        return service.get();
    }

    /** Alice, logged in with the service bound, opens the one-to-one chat with a member and lets it settle. */
    private MessageTalkChatActivity aliceChatsWith(String seq, String name) {
        // The service is bound before the chat opens, and a pump lets the chat's first load settle
        // before the test types.
        AppDriver.login("alice@company.example", "alice11");
        bindableService();
        MessageTalkChatActivity chat = openChat("S", seq, name);
        AppDriver.pump(1500);
        return chat;
    }

    /** Opens the chat screen with the extras the room list and member picker give it. */
    private MessageTalkChatActivity openChat(String type, String seq, String name) {
        // A chat_type of S is a one-to-one chat and M a group; userid carries the other member's
        // seq or the room's seq.
        Intent i = new Intent(app, MessageTalkChatActivity.class).putExtra("chat_type", type).putExtra("userid", seq).putExtra("username", name);
        return Robolectric.buildActivity(MessageTalkChatActivity.class, i).setup().get();
    }

    private static View row(MessageTalkChatActivity chat, int pos) {
        ListView list = chat.findViewById(R.id.directmsg_list);
        return list.getAdapter().getView(pos, null, list);
    }

    /** The position of the bubble that shows text, or -1. */
    private static int find(MessageTalkChatActivity chat, String text) {
        // Rows are scanned from the last back, so the newest bubble with the text wins; each row
        // is checked in its right, left and presence text views.
        ListAdapter a = ((ListView) chat.findViewById(R.id.directmsg_list)).getAdapter();
        for (int i = a == null ? 0 : a.getCount() - 1; i >= 0; i--) {
            View v = row(chat, i);
            for (int id : new int[] {R.id.right_bubble_speech, R.id.left_bubble_speech, R.id.presence_text})
                if (text.contentEquals(((TextView) v.findViewById(id)).getText())) return i;
        }
        return -1;
    }

    /** The first row of the chat's local history that matches, or null. */
    private ChatHistoryItem stored(String chatSeq, Predicate<ChatHistoryItem> match) {
        // The local database is read afresh on each call, so polling sees rows that the send
        // worker writes later.
        for (ChatHistoryItem h : new ChatDBModel(app).getChatHistory(chatSeq, "S").getChatHistoryItem())
            if (match.test(h)) return h;
        return null;
    }

    /** Waits for the local history row of a text sent to Bob as the send worker stores it, after the bubble shows it sent. */
    private ChatHistoryItem storedAsSent(String text) {
        // Waits until the row exists with send state S, then fetches it again. Chat seq 12 is
        // fixed, so this serves only chats with that member.
        AppDriver.waitUntil("stored as sent", 5000, () -> {
            ChatHistoryItem h = stored("12", s -> text.equals(s.getMessage()));
            return h != null && "S".equals(h.getSendState());
        });
        return stored("12", h -> text.equals(h.getMessage()));
    }

    @Test
    public void sendTextAddsTheBuddyThenSendsAndTheBubbleGoesFromSendingToSent() throws Exception {
        MessageTalkChatActivity chat = aliceChatsWith("12", "Bob Lee");
        // In a one-to-one chat the members strip stays hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.directmsg_budy_list).getVisibility());    // the group members' strip
        String text = "hello bob " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.directmsg_edittext)).setText(text);
        chat.findViewById(R.id.directmsg_sendbtn).performClick();
        // The new bubble first shows a progress spinner, which is read while still sending, then
        // polled until it goes.
        AppDriver.waitUntil("the new bubble", 5000, () -> find(chat, text) >= 0);
        int pos = find(chat, text);
        assertEquals(View.VISIBLE, row(chat, pos).findViewById(R.id.send_msg_progress).getVisibility());
        AppDriver.waitUntil("sent", 15000, () -> row(chat, pos).findViewById(R.id.send_msg_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(chat, pos).findViewById(R.id.right_bubble_time).getVisibility());
        assertEquals(View.GONE, row(chat, pos).findViewById(R.id.send_fail_icon).getVisibility());
        // Bob's side of the chat has the message.
        String bob = keyOf("bob@company.example", "bob12");
        // The server history is read from the receiver's side: buddySeq 11 is the sender, and an
        // empty roomSeq marks a one-to-one chat.
        assertTrue(api("chat_history", "key", bob, "buddySeq", "11", "roomSeq", "", "skipResult", "0", "maxResult", "100").contains(text));
        // and the local history row is stored as sent
        storedAsSent(text);
    }

    @Test
    public void firstGroupMessageMakesTheRoomAndSendsToIt() throws Exception {
        AppDriver.login("alice@company.example", "alice11");
        bindableService();
        // The group's members are passed as ChatMemberItem extras. The sender is not among them,
        // and the title's count of three includes her.
        ArrayList<ChatMemberItem> users = new ArrayList<>();
        for (String[] u : new String[][] {{"12", "Bob Lee"}, {"13", "Carol Park"}}) {
            ChatMemberItem m = new ChatMemberItem();
            m.setMemberSeq(u[0]);
            m.setMemberName(u[1]);
            m.setMemberImage("http://localhost/img/u" + u[0] + "_1.png");
            users.add(m);
        }
        // An empty userid means no room exists yet, so the first send must create one.
        Intent i = new Intent(app, MessageTalkChatActivity.class).putExtra("chat_type", "M").putExtra("userid", "")
                .putExtra("username", "Group chat (3)").putExtra("users", users);
        MessageTalkChatActivity chat = Robolectric.buildActivity(MessageTalkChatActivity.class, i).setup().get();
        AppDriver.pump(1500);
        String text = "hello team " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.directmsg_edittext)).setText(text);
        chat.findViewById(R.id.directmsg_sendbtn).performClick();
        AppDriver.waitUntil("sent", 15000, () -> find(chat, text) >= 0
                && row(chat, find(chat, text)).findViewById(R.id.right_bubble_time).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(chat, find(chat, text)).findViewById(R.id.send_fail_icon).getVisibility());
        // the new room is in the local room list, and Carol reads the message in it
        String room = null;
        // The last group room in the local room list is taken as the room that was just created.
        for (ChatListCItem c : new ChatDBModel(app).getChatList().getChatItemList())
            if ("M".equals(c.getChatType())) room = c.getChatSeq();
        String carol = keyOf("carol@company.example", "carol13");
        assertTrue(api("chat_history", "key", carol, "buddySeq", "", "roomSeq", room, "skipResult", "0", "maxResult", "100").contains(text));
    }

    @Test
    public void aMessageFromTheOtherSideShowsInTheOpenChatAndItsReadMarkComesBack() throws Exception {
        AppDriver.login("alice@company.example", "alice11");
        // onBind is called directly and its binder wrapped as the AIDL interface, as a client
        // would after binding.
        IDirectMsgService svc = IDirectMsgService.Stub.asInterface(bindableService().onBind(null));
        MessageTalkChatActivity chat = openChat("S", "12", "Bob Lee");
        // Incoming messages arrive over XMPP, so the test waits for the connection before the
        // other side sends.
        AppDriver.waitUntil("connected to prosody", 20000, svc::getConnected);
        String bob = keyOf("bob@company.example", "bob12");
        String text = "hi alice " + System.nanoTime();
        // The other user sends through the web API; the messageId it returns later identifies the
        // stored row.
        String id = new JSONObject(api("chat_send", "key", bob, "buddySeq", "11", "roomSeq", "", "message", text, "resource", "bob-pc",
                "randomKey", "" + System.nanoTime(), "attId", "", "attName", "")).getString("messageId");
        AppDriver.waitUntil("the received bubble", 15000, () -> find(chat, text) >= 0);
        // The received message is stored under the other member's chat seq with the server's
        // message id.
        AppDriver.waitUntil("stored", 5000, () -> stored("12", h -> id.equals(h.getMessageId())) != null);
        // what Alice sends from her PC shows here too, and is kept in this chat's history
        String fromPc = "from my pc " + System.nanoTime();
        String alice = keyOf("alice@company.example", "alice11");
        // A send from the same account with another resource reaches this device too, and must
        // show and be stored in the chat with that member.
        api("chat_send", "key", alice, "buddySeq", "12", "roomSeq", "", "message", fromPc, "resource", "alice-pc",
                "randomKey", "" + System.nanoTime(), "attId", "", "attName", "");
        AppDriver.waitUntil("the echo bubble", 15000, () -> find(chat, fromPc) >= 0);
        AppDriver.waitUntil("the echo stored", 5000, () -> stored("12", h -> fromPc.equals(h.getMessage())) != null);
        // Alice's reply, then Bob reads it: the bubble's mark turns to read
        String reply = "hi bob " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.directmsg_edittext)).setText(reply);
        chat.findViewById(R.id.directmsg_sendbtn).performClick();
        // A reply counts as sent once its read mark shows, which first reads as unread.
        AppDriver.waitUntil("sent", 15000, () -> find(chat, reply) >= 0
                && row(chat, find(chat, reply)).findViewById(R.id.read_confirm_text).getVisibility() == View.VISIBLE);
        String unread = app.getString(R.string.label_unread);
        assertEquals(unread, ((TextView) row(chat, find(chat, reply)).findViewById(R.id.read_confirm_text)).getText().toString());
        // The reply's server id comes from its stored row; once the receiver confirms that id, the
        // bubble's mark must turn to read.
        String replyId = storedAsSent(reply).getMessageId();
        api("chat_confirm", "key", bob, "buddySeq", "11", "roomSeq", "", "messageId", replyId);
        String read = app.getString(R.string.label_read);
        AppDriver.waitUntil("read mark", 15000, () ->
                read.contentEquals(((TextView) row(chat, find(chat, reply)).findViewById(R.id.read_confirm_text)).getText()));
    }

    @Test
    public void aFailedSendCanBeRetriedOrDeleted() throws Exception {
        MessageTalkChatActivity chat = aliceChatsWith("14", "Dave Choi");
        // Setting the web server's port to 1 makes every send fail until the port is set back to
        // 80.
        DisposablePreference dp = new DisposablePreference(app, null);
        dp.setCurrentWasPort("1");   // the web server can't be reached
        String[] texts = {"first try " + System.nanoTime(), "second try " + System.nanoTime()};
        // Both texts fail, so one can be resent and the other deleted.
        for (String text : texts) {
            ((EditText) chat.findViewById(R.id.directmsg_edittext)).setText(text);
            chat.findViewById(R.id.directmsg_sendbtn).performClick();
            AppDriver.waitUntil("failed", 15000, () -> find(chat, text) >= 0
                    && row(chat, find(chat, text)).findViewById(R.id.send_fail_icon).getVisibility() == View.VISIBLE);
        }
        dp.setCurrentWasPort("80");
        // a tap on the failed bubble offers resend or delete
        row(chat, find(chat, texts[0])).findViewById(R.id.right_bubble_speech).performClick();
        // The positive button resends; success shows the time and hides the failure icon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("resent", 15000, () -> find(chat, texts[0]) >= 0
                && row(chat, find(chat, texts[0])).findViewById(R.id.right_bubble_time).getVisibility() == View.VISIBLE
                && row(chat, find(chat, texts[0])).findViewById(R.id.send_fail_icon).getVisibility() == View.GONE);
        row(chat, find(chat, texts[1])).findViewById(R.id.right_bubble_speech).performClick();
        // The negative button deletes the failed message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.waitUntil("the deleted bubble gone", 2000, () -> find(chat, texts[1]) == -1);
        // A deleted message must also leave the local history, not just the screen.
        AppDriver.waitUntil("the deleted one is gone from the history", 5000, () -> stored("14", h -> texts[1].equals(h.getMessage())) == null);
        // The receiver's server history holds the resent text, and never the deleted one.
        String history = api("chat_history", "key", keyOf("dave@company.example", "dave14"), "buddySeq", "11", "roomSeq", "",
                "skipResult", "0", "maxResult", "100");
        assertTrue(history.contains(texts[0]));
        assertTrue(!history.contains(texts[1]));
    }

    @Test
    public void aPhotoFromTheCameraIsSentAndTheOtherSideOpensItInTheViewer() throws Exception {
        MessageTalkChatActivity chat = aliceChatsWith("13", "Carol Park");
        // The media store provider gives the camera flow somewhere to put the picture.
        Robolectric.setupContentProvider(AppDriver.MediaStoreHost.class, MediaStore.AUTHORITY);
        // The first entry of the top slide menu starts the image editor for a result.
        ChatRoomJobsTest.menuTap(chat, R.id.top_slide_menu1);
        Intent toEditor = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, toEditor).setup().get();
        // The host's part: the camera app writes its picture where it was asked to and returns OK.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        // takePicture writes a 120x80 blue image where the camera intent asked and returns OK to
        // the editor.
        File shot = AppDriver.takePicture(editor, camera, 120, 80, Color.BLUE);
        editor.findViewById(R.id.btn_send).performClick();
        // The editor's result is handed to the chat as the host would, which starts the upload.
        shadowOf(chat).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        ChatHistoryItem[] sent = new ChatHistoryItem[1];
        // The photo counts as sent once a stored row has type sendfile, state S and the shot's
        // file name; the row is kept for its attId.
        AppDriver.waitUntil("the photo sent", 20000, () -> (sent[0] = stored("13", h ->
                "sendfile".equals(h.getMessageType()) && "S".equals(h.getSendState()) && shot.getName().equals(h.getAttName()))) != null);

        // Carol, on this device, opens the chat and taps the photo: the viewer downloads it
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Logging in as the receiver on the same device lets the test open the chat from that
        // side.
        AppDriver.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "carol@company.example", "carol13");
        MessageTalkChatActivity other = openChat("S", "11", "Alice Kim");
        ListView list = other.findViewById(R.id.directmsg_list);
        AppDriver.waitUntil("the photo bubble", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View bubble = null;
        // Left bubbles are tapped from the newest back; the first tap whose viewer intent carries
        // the sent attId selects that bubble and starts the viewer.
        for (int i = list.getAdapter().getCount() - 1; i >= 0 && bubble == null; i--) {
            View v = row(other, i);
            v.findViewById(R.id.left_bubble_speech).performClick();
            Intent viewer = shadowOf(other).getNextStartedActivity();
            if (viewer != null && sent[0].getAttId().equals(viewer.getStringExtra("att_id"))) {
                bubble = v;
                Robolectric.buildActivity(ImageViewActivity.class, viewer).setup();
            }
        }
        assertTrue(bubble != null);
        // The viewer saves its download as chat_<attId>.dat in the attachment directory.
        File big = new File(FileUtil.DIR_ATEECH, "chat_" + sent[0].getAttId() + ".dat");
        AppDriver.waitUntil("the downloaded photo", 15000, () -> big.length() > 0);
        // A width of 120 matches the picture that was taken.
        assertEquals(120, BitmapFactory.decodeFile(big.getPath()).getWidth());
    }

    @Test
    public void withNoChatOpenAMessageIsNotifiedAndWithTheScreenOffThePopupOpens() throws Exception {
        AppDriver.login("alice@company.example", "alice11");
        DirectMsgService svc = bindableService();
        AppDriver.waitUntil("connected to prosody", 20000, () -> IDirectMsgService.Stub.asInterface(svc.onBind(null)).getConnected());
        // The pump delivers the screen-off broadcast before the message arrives.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.pump(100);
        // Activities started by the login are drained, so the next started one must be the popup.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        api("chat_send", "key", keyOf("erin@company.example", "erin15"), "buddySeq", "11", "roomSeq", "", "message", "are you there?",
                "resource", "erin-pc", "randomKey", "" + System.nanoTime(), "attId", "", "attName", "");
        // With the screen off and no chat open, an incoming message starts the popup activity.
        Intent popup = AppDriver.waitForStarted(15000);
        assertEquals(PopupDirectMesaage.class.getName(), popup.getComponent().getClassName());
        // A notification is posted as well, and its content text must carry the message.
        AppDriver.waitUntil("the notification", 5000, () ->
                !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().contains("are you there?"));
        // The room list row for the sender's seq 15 must show a nonzero new-message count; counts
        // are stored as strings.
        AppDriver.waitUntil("unread in the room list", 5000, () -> {
            for (ChatListCItem c : new ChatDBModel(app).getChatList().getChatItemList())
                if ("15".equals(c.getChatSeq()) && !"0".equals(c.getNewMessageCount())) return true;
            return false;
        });
    }

    @Test
    public void roomJoinAndLeaveUpdateTheOpenGroupChat() throws Exception {
        AppDriver.login("alice@company.example", "alice11");
        IDirectMsgService svc = IDirectMsgService.Stub.asInterface(bindableService().onBind(null));
        String bob = keyOf("bob@company.example", "bob12");
        // Another member creates a room with seqs 11 and 13 through the API, and the test opens it
        // by its roomSeq.
        String room = new JSONObject(api("chat_muc_addroom", "key", bob, "memberSeq", "11,13")).getString("roomSeq");
        MessageTalkChatActivity chat = openChat("M", room, "");
        TextView title = chat.findViewById(R.id.navigation_titlelabel);
        // The title shows the member count, three at first: the creator plus the two invited.
        AppDriver.waitUntil("the members", 15000, () -> title.getText().toString().equals(app.getString(R.string.activity_title_groupchat_people, "3")));
        // In a group chat the members strip is visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.directmsg_budy_list).getVisibility());
        AppDriver.waitUntil("connected to prosody", 20000, svc::getConnected);
        // Adding seq 14 must show a joined line and raise the title's count to four.
        api("chat_addbuddy", "key", bob, "roomSeq", room, "buddySeq", "14");
        AppDriver.waitUntil("Dave joins", 15000, () -> find(chat, "Dave Choi joined the chat") >= 0
                && title.getText().toString().equals(app.getString(R.string.activity_title_groupchat_people, "4")));
        // The leaving member's own key is used; the chat shows a left line and the count drops
        // back to three.
        api("chat_muc_leave", "key", keyOf("carol@company.example", "carol13"), "roomSeq", room);
        AppDriver.waitUntil("Carol leaves", 15000, () -> find(chat, "Carol Park left the chat") >= 0
                && title.getText().toString().equals(app.getString(R.string.activity_title_groupchat_people, "3")));
    }

    @Test
    public void afterTheServerDropsTheConnectionTheServiceLogsInAgain() throws Exception {
        AppDriver.login("alice@company.example", "alice11");
        IDirectMsgService svc = IDirectMsgService.Stub.asInterface(bindableService().onBind(null));
        openChat("S", "12", "Bob Lee");
        AppDriver.waitUntil("connected to prosody", 20000, svc::getConnected);
        // the same account and resource logs in elsewhere: prosody closes the app's session
        ConnectionConfiguration cc = new ConnectionConfiguration("localhost", 5222, "localhost");
        cc.setSASLAuthenticationEnabled(false);
        XMPPConnection other = new XMPPConnection(cc);
        other.connect();
        other.login("11", "alice11", LocalDataReader.getMemberLocal(app).getResource());
        // The service must notice the drop before the test goes on.
        AppDriver.waitUntil("dropped", 10000, () -> !svc.getConnected());
        // The second session is closed first, so the service's new login can hold.
        other.disconnect();
        // The long wait allows for the service's own delay before logging in again.
        AppDriver.waitUntil("logged in again", 40000, svc::getConnected);
    }

    @Test
    public void aNetworkChangeStartsTheServiceOnlyWhileLoggedIn() {
        // Before login, a connectivity change must start no service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.pump(100);
        assertEquals(null, shadowOf(app).getNextStartedService());
        AppDriver.login("alice@company.example", "alice11");
        // Services started by the login are drained, so the next one in the queue comes from the
        // broadcast.
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.pump(100);
        // Once logged in, the same broadcast starts DirectMsgService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DirectMsgService.class.getName(), started.getComponent().getClassName());
    }
}
