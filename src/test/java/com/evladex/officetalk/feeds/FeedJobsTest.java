/*
 * Covers the feed screens from list to detail: loading and pull-refreshing a feed, opening a
 * notice, posting to a group with an image, replying, liking and unliking, paging, a deleted
 * message, and recovery from an expired key. Other users' posts go straight to the server through
 * AppDriver.api with a key from keyOf, so the app sees them only when it fetches. The screens are
 * then driven by clicks, synthetic touches and results handed in through Robolectric shadows.
 * Because loading is asynchronous, every check that depends on the server waits with waitUntil.
 * Rows are found by message text with row, and detail content by a recursive text search with
 * shows.
 */
package com.evladex.officetalk.feeds;

import static com.evladex.officetalk.AppDriver.api;
import static com.evladex.officetalk.AppDriver.follow;
import static com.evladex.officetalk.AppDriver.hostBinds;
import static com.evladex.officetalk.AppDriver.keyOf;
import static com.evladex.officetalk.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evladex.officetalk.AppDriver;
import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.members.MessageLikeMember;
import com.evladex.officetalk.util.FileUploadServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Feed lists, detail, write, reply and like, from the home screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /** My feed lists the server's items and stores them; a pull fetches one written since; reopened after another
     *  post, it shows that post and keeps the older ones. */
    @Test
    public void myFeedLoadsAndPullRefreshes() throws Exception {
        FeedActivity feed = aliceMyFeed();
        ListView list = feed.findViewById(R.id.listScroll);
        // Opening the feed has already stored its items locally under the myhome kind.
        assertTrue(new LocalDataReader(feed).getFeedCount("myhome") > 0);

        String text = "pulled " + System.nanoTime();
        post("bob@company.example", "bob12", text, "0");          // a buddy's post reaches my feed
        // The pull gesture is handled by the list's touch listener, so it is fed directly: a move
        // at y 10, then a release at y 200, which is a 190 px downward drag.
        View.OnTouchListener pull = shadowOf(list).getOnTouchListener();
        pull.onTouch(list, touch(MotionEvent.ACTION_MOVE, 10));
        pull.onTouch(list, touch(MotionEvent.ACTION_UP, 200));
        waitUntil("the pulled item", 15000, () -> row(list, text) >= 0);

        // The count is taken before the second post, so reopening can be checked to add exactly
        // one row and drop none. For example, 20 rows before means 21 are expected after.
        int before = list.getAdapter().getCount();
        String later = "later " + System.nanoTime();
        post("bob@company.example", "bob12", later, "0");
        // A new activity built from the same intent stands for reopening the screen, and it loads
        // its own list.
        ListView reopened = Robolectric.buildActivity(FeedActivity.class, feed.getIntent()).setup().get().findViewById(R.id.listScroll);
        waitUntil("the new post on reopening", 15000, () -> row(reopened, later) >= 0);
        assertEquals(before + 1, reopened.getAdapter().getCount());
    }

    /** A notice opens from the notice list into its detail, and its reply button opens the reply screen. */
    @Test
    public void noticeDetailOpensAndReplies() {
        MainActivity main = AppDriver.login("bob@company.example", "bob12");
        main.findViewById(R.id.main_notice).performClick();
        FeedActivity feed = follow(FeedActivity.class, 5000);
        ListView list = feed.findViewById(R.id.listScroll);
        waitUntil("the notice", 15000, () -> row(list, "closed on Friday") >= 0);
        // Notice rows take no taps in the list; the list's own item selection opens the detail.
        assertTrue(feed.onFeedItemSelected(row(list, "closed on Friday")));
        FeedsDetailActivity detail = follow(FeedsDetailActivity.class, 5000);
        LinearLayout body = detail.findViewById(R.id.contentlayout);
        // The detail is ready once any text view in its body contains the notice text.
        waitUntil("the detail", 15000, () -> shows(body, "closed on Friday"));

        detail.findViewById(R.id.btn_reply).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        assertEquals(MsgWriteActivity.class.getName(), write.getComponent().getClassName());
        // The reply screen must receive type 1 and the notice's message id, which here is 508.
        assertEquals(1L, write.getLongExtra("type", 0));
        assertEquals(508L, write.getLongExtra("message_id", 0));
    }

    /** A new post to a group, with a picture, is sent by the upload service and shows in my feed. */
    @Test
    public void writeFeedWithTargetAndImage() throws Exception {
        // Picks the Sales group in the target dialog and attaches a generated PNG as if the
        // gallery had returned it. After sending, it follows the upload's finish notification to
        // the group feed and checks that the post carries one image.
        Application app = RuntimeEnvironment.getApplication();
        FeedActivity feed = aliceMyFeed();
        feed.findViewById(R.id.navigation_rightbtn).performClick();
        MsgWriteActivity write = follow(MsgWriteActivity.class, 5000);
        String text = "posted " + System.nanoTime();
        ((EditText) write.findViewById(R.id.write_doc)).setText(text);

        // MainActivity.communityList is a static flag that must be true before the target dialog
        // is opened.
        waitUntil("the target list", 10000, () -> MainActivity.communityList);
        write.findViewById(R.id.select_community_linear).performClick();
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.community_name);
        // Names are looked up in MainActivity.mTargetCommunityList by the dialog's row index, so
        // the dialog's adapter must list the groups in that same order.
        int sales = -1;
        for (int i = 0; i < targets.getAdapter().getCount(); i++)
            if (MainActivity.mTargetCommunityList.get(i).getName().equals("Sales")) sales = i;
        targets.getAdapter().getView(sales, null, targets).findViewById(R.id.community_text).performClick();
        assertEquals("Sales", ((Button) write.findViewById(R.id.write_to)).getText().toString());

        // The gallery button only starts an intent. The picked file comes back by hand through
        // receiveResult, with its path in the picture_result extra.
        write.findViewById(R.id.write_gallarybtn).performClick();
        Intent pick = shadowOf(write).getNextStartedActivity();
        // A 64x48 ARGB bitmap is written as a PNG at quality 100 into the app's files directory.
        File png = new File(app.getFilesDir(), "pick.png");
        try (OutputStream os = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("picture_result", png.getPath()));

        hostBinds(FileUploadServiceUtil.class);
        write.findViewById(R.id.navigation_rightbtn).performClick();
        // With a picture the screen closes as the upload starts; the end notification opens the group's feed.
        waitUntil("the write screen to close", 20000, write::isFinishing);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is matched by the communityseq extra of its content intent; the test
        // expects 101 for the Sales group.
        waitUntil("the sent notification", 20000, () -> sentTo(nm, "101") != null);
        // Starting the notification's saved intent as it is stands for tapping the notification.
        FeedActivity group = Robolectric.buildActivity(FeedActivity.class, sentTo(nm, "101")).setup().get();
        ListView groupList = group.findViewById(R.id.listScroll);
        waitUntil("the new post in the group feed", 15000, () -> row(groupList, text) >= 0);
        assertEquals(1, ((FeedItemEntity) groupList.getAdapter().getItem(row(groupList, text))).getAttachImageFileCount());
    }

    /**
     * Scans every posted notification and returns the saved intent of the first one whose
     * communityseq extra equals the given value, or null. Notifications without a content intent
     * are skipped.
     */
    private static Intent sentTo(NotificationManager nm, String community) {
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            Intent i = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            if (i != null && community.equals(i.getStringExtra("communityseq"))) return i;
        }
        return null;
    }

    /** A reply written from the detail shows in the detail. */
    @Test
    public void replyShowsInDetail() throws Exception {
        FeedsDetailActivity detail = openBobsPostAsAlice("reply to me " + System.nanoTime());
        LinearLayout body = detail.findViewById(R.id.contentlayout);
        int before = body.getChildCount();

        detail.findViewById(R.id.btn_reply).performClick();
        // peek leaves the started intent queued for follow and keeps a copy so the result can be
        // routed back later.
        Intent writeIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        MsgWriteActivity write = follow(MsgWriteActivity.class, 5000);
        String reply = "my reply " + System.nanoTime();
        ((EditText) write.findViewById(R.id.write_doc)).setText(reply);
        hostBinds(FileUploadServiceUtil.class);
        write.findViewById(R.id.navigation_rightbtn).performClick();
        waitUntil("the reply to finish", 20000, write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        // The reply screen's result is handed back to the detail by hand, as the platform would do
        // when that screen finishes.
        shadowOf(detail).receiveResult(writeIntent, Activity.RESULT_OK, shadowOf(write).getResultIntent());
        // The body must both have gained children and show the reply text.
        waitUntil("the reply in the detail", 15000, () -> body.getChildCount() > before && shows(body, reply));
    }

    /** Like from the detail, see who liked, and unlike. */
    @Test
    public void likeShowsLikersAndUnlikes() throws Exception {
        FeedsDetailActivity detail = openBobsPostAsAlice("like me " + System.nanoTime());
        Button like = detail.findViewById(R.id.navigation_rightbtn);
        // Before liking, the button shows the like label; after a click it switches to the cancel
        // label, and a second click switches it back.
        assertEquals(detail.getString(R.string.label_like), like.getText().toString());

        like.performClick();
        waitUntil("the liked label", 15000, () -> like.getText().toString().equals(detail.getString(R.string.label_like_cancel)));
        LinearLayout body = detail.findViewById(R.id.contentlayout);
        // The like line must exist and have a click listener before it is tapped; its click opens
        // the likers screen.
        waitUntil("the like line", 15000, () -> body.findViewById(R.id.like) != null && body.findViewById(R.id.like).hasOnClickListeners());
        body.findViewById(R.id.like).performClick();
        MessageLikeMember likers = follow(MessageLikeMember.class, 5000);
        ListView who = likers.findViewById(R.id.message_talk_list);
        // The post is new, so the user's own like must be its only one.
        waitUntil("the likers", 15000, () -> who.getAdapter() != null && who.getAdapter().getCount() == 1);

        like.performClick();
        waitUntil("the like label again", 15000, () -> like.getText().toString().equals(detail.getString(R.string.label_like)));
    }

    // ----- rules and error paths -----

    /** A likers screen that met an expired key leaves the next one for the same post free to load. */
    @Test
    public void likersLoadAgainAfterTheKeyExpired() throws Exception {
        // Logs the key out on the server so the first likers screen meets an expired key. The test
        // then waits for the app to store a different key and checks that a second screen for the
        // same message loads its likers.
        MainActivity main = AppDriver.login("dave@company.example", "dave14");
        String expired = LocalDataReader.getMemberLocal(main).getKey();
        api("logout", "key", expired);
        Intent in = new Intent(main, MessageLikeMember.class).putExtra(MessageLikeMember.INTENT_MESSAGE_SEQ, "501");
        Robolectric.buildActivity(MessageLikeMember.class, in).setup();
        waitUntil("the new key", 15000, () -> !expired.equals(LocalDataReader.getMemberLocal(main).getKey()));
        // Gives the first screen's work 300 ms to settle before the second screen is built.
        AppDriver.pump(300);
        ListView who = Robolectric.buildActivity(MessageLikeMember.class, in).setup().get().findViewById(R.id.message_talk_list);
        waitUntil("the likers", 15000, () -> who.getAdapter() != null && who.getAdapter().getCount() > 0);
    }

    /** 7.1 "more": a group feed of more than a page shows a more row that fetches and stores the next page. */
    @Test
    public void groupFeedPagesMore() throws Exception {
        // Tops community 103 up to 31 messages, one more than the 30 expected on the first page.
        // If it already holds 31 or more, nothing is posted.
        String key = keyOf("erin@company.example", "erin15");
        for (int i = count(key, "103"); i < 31; i++) post(key, "admin note " + i, "103");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
                .putExtra("feedtype", 2).putExtra("communityseq", "103").putExtra("communityname", "Administration");
        // The login comes before the activity is built, so the feed loads with the fresh session.
        AppDriver.login("erin@company.example", "erin15");
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, in).setup().get();
        ListView list = feed.findViewById(R.id.listScroll);
        LocalDataReader ldr = new LocalDataReader(feed);
        // 31 adapter rows are the 30 messages of the first page plus the more row, and 30 stored
        // locally shows that only one page is cached so far.
        waitUntil("the first page", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 31 && ldr.getFeedCount("103") == 30);
        ListAdapter a = list.getAdapter();
        // Position 30, just after the 30 message rows, is the more row.
        a.getView(30, null, list).findViewById(R.id.morelayout).performClick();
        waitUntil("the next page", 15000, () -> row(list, "admin note 0") >= 0 && ldr.getFeedCount("103") > 30);
    }

    /** A deleted message's detail shows the no-message notice and its reply button does nothing. */
    @Test
    public void deletedMessageShowsNotice() throws Exception {
        // Posts a message, finds its id with lastId, deletes it through the API, and opens the
        // detail by that id.
        String key = keyOf("bob@company.example", "bob12");
        post(key, "soon gone", "0");
        String id = lastId(key);
        api("message_delete", "key", key, "messageId", id);
        AppDriver.login("bob@company.example", "bob12");
        FeedsDetailActivity detail = Robolectric.buildActivity(FeedsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedsDetailActivity.class).putExtra("messageid", id).putExtra("feedtype", 1)).setup().get();
        // The loading dialog is an AlertDialog too: wait for the notice itself.
        waitUntil("the notice", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && detail.getString(R.string.alert_nomessage)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // With no message loaded, the reply button never receives a click listener.
        assertFalse(detail.findViewById(R.id.btn_reply).hasOnClickListeners());
    }

    // ----- helpers -----

    /** Alice's own feed from the home screen, once it lists items. */
    private static FeedActivity aliceMyFeed() {
        MainActivity main = AppDriver.login("alice@company.example", "alice11");
        main.findViewById(R.id.main_myfeed).performClick();
        FeedActivity feed = follow(FeedActivity.class, 5000);
        ListView list = feed.findViewById(R.id.listScroll);
        // The feed counts as ready once its adapter has at least one row.
        waitUntil("my feed items", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return feed;
    }

    /** Bob posts text to the company feed; Alice opens it from there. */
    private static FeedsDetailActivity openBobsPostAsAlice(String text) throws Exception {
        post("bob@company.example", "bob12", text, "0");
        MainActivity main = AppDriver.login("alice@company.example", "alice11");
        main.findViewById(R.id.main_ourfeed).performClick();
        FeedActivity feed = follow(FeedActivity.class, 5000);
        ListView list = feed.findViewById(R.id.listScroll);
        waitUntil("the item", 15000, () -> row(list, text) >= 0);
        // The post is found by its unique text, so the row opened is the one just written.
        return open(feed, list, text);
    }

    /** Taps the row's content as a finger does, and follows into the detail. */
    private static FeedsDetailActivity open(FeedActivity feed, ListView list, String text) {
        // The tap is a down and an up on the content view, at x 20 and 2 px apart vertically,
        // instead of performClick.
        View content = list.getAdapter().getView(row(list, text), null, list).findViewById(R.id.contentlayout);
        content.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20));
        content.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 22));
        FeedsDetailActivity detail = follow(FeedsDetailActivity.class, 5000);
        LinearLayout body = detail.findViewById(R.id.contentlayout);
        waitUntil("the detail", 15000, () -> shows(body, text));
        return detail;
    }

    /**
     * Both the down time and the event time are now, and the x position is fixed at 20 with no
     * meta state. Each call obtains a new event.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0);
    }

    /**
     * Returns the first position whose message contains text, or -1; null messages are skipped.
     * Every item is cast to FeedItemEntity.
     */
    private static int row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            String m = ((FeedItemEntity) a.getItem(i)).getMessage();
            if (m != null && m.contains(text)) return i;
        }
        return -1;
    }

    /**
     * Depth-first search that returns true at the first TextView whose text contains text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    // Another user's actions, straight to the stand-in web server.
    private static void post(String email, String pw, String text, String community) throws Exception {
        post(keyOf(email, pw), text, community);
    }

    /**
     * The API reply is not checked here.
     */
    private static void post(String key, String text, String community) throws Exception {
        api("write", "key", key, "communitySeq", community, "twMessage", text);
    }

    /**
     * Counts each quoted messageId key in the community feedlist reply, one per message. For
     * example, a reply holding three message entries gives 3.
     */
    private static int count(String key, String community) throws Exception {
        Matcher m = Pattern.compile("\"messageId\"").matcher(api("feedlist", "key", key, "type", "community", "communitySeq", community));
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    private static String lastId(String key) throws Exception {
        // Asks the user feedlist with targetUserSeq 12 for one result and returns the digits of
        // its first messageId. The assertion fails if the reply has none.
        Matcher m = Pattern.compile("\"messageId\":\"(\\d+)\"").matcher(api("feedlist", "key", key, "type", "user", "targetUserSeq", "12", "maxResult", "1"));
        assertTrue(m.find());
        return m.group(1);
    }
}
