/*
 * Tests actions on single messages: voting in a poll, deleting the user's own post and reply with
 * a long press, getting no delete offer on another user's post, and opening a document attachment.
 * Each test logs in and creates any message it needs through the api call, then drives the real
 * activities with clicks and touch events. Every step that depends on asynchronous loading is
 * wrapped in waitUntil with a timeout. Rows are found by scanning the list adapter for a matching
 * FeedItemEntity, and dialogs are read as ShadowAlertDialog's latest dialog, so the order of
 * clicks decides which dialog each step acts on.
 */
package com.evladex.officetalk.feeds;

import static com.evladex.officetalk.AppDriver.api;
import static com.evladex.officetalk.AppDriver.follow;
import static com.evladex.officetalk.AppDriver.login;
import static com.evladex.officetalk.AppDriver.waitForStarted;
import static com.evladex.officetalk.AppDriver.pump;
import static com.evladex.officetalk.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.feeds.to.PollItemEntity;
import com.evladex.officetalk.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Poll, delete one's own feed or reply, open a document attachment. */
@RunWith(RobolectricTestRunner.class)
public class FeedActionJobsTest {

    /** Opens a feed from the home screen's button. */
    private static FeedActivity openFeed(MainActivity main, int button) {
        // The home button's click is what leads to the feed screen; follow returns that screen as
        // a FeedActivity.
        main.findViewById(button).performClick();
        return follow(FeedActivity.class, 5000);
    }

    /**
     * Polls for up to 20 s until the adapter holds the message and returns its position. The
     * one-element array lets the lambda pass the index out, because a lambda can only capture
     * effectively final locals.
     */
    private static int waitForItem(FeedActivity feed, String messageSeq) {
        ListView list = feed.findViewById(R.id.listScroll);
        int[] pos = {-1};
        waitUntil("message " + messageSeq + " in the list", 20000, () -> (pos[0] = find(list.getAdapter(), messageSeq)) >= 0);
        return pos[0];
    }

    /**
     * Returns the first position whose FeedItemEntity has this message sequence, or -1. A null
     * adapter, as before the list is filled, counts as not found, and items of other types are
     * skipped.
     */
    private static int find(ListAdapter a, String messageSeq) {
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof FeedItemEntity && messageSeq.equals(((FeedItemEntity) o).getMessageSeq())) return i;
        }
        return -1;
    }

    /**
     * Builds a fresh row view from the adapter instead of taking a ListView child, so the row need
     * not be laid out on screen. A null convertView makes the adapter create a new view.
     */
    private static View row(FeedActivity feed, int pos) {
        ListView list = feed.findViewById(R.id.listScroll);
        return list.getAdapter().getView(pos, null, list);
    }

    /**
     * Opens the poll's detail directly with message id 504 and feed type 2 and checks that the
     * results dialog lists three entries. It then ticks the second entry, confirms the vote, and
     * checks the new count, the hidden join button and the total line.
     */
    @Test
    public void pollShowsVotesAndShowsNewCounts() {
        login("dave@company.example", "dave14");
        // What the Tennis Club feed's row starts for the poll message 504.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedsDetailActivity.class)
                .putExtra("messageid", "504").putExtra("feedtype", 2);
        FeedsDetailActivity detail = Robolectric.buildActivity(FeedsDetailActivity.class, open).setup().get();
        // The detail is ready only when the poll view exists and the join button is visible. The
        // join button is expected to be GONE after voting, so this wait also needs a user who has
        // not voted on this poll yet.
        waitUntil("the poll", 15000, () -> detail.findViewById(R.id.poll_view) != null
                && detail.findViewById(R.id.poll_join).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.poll_view).performClick();
        waitUntil("the poll view", 15000, () -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, view.getListView().getAdapter().getCount());
        view.dismiss();

        // The join dialog is read straight after the click, with no wait. Item index 1's check box
        // is ticked and the positive button sends the vote.
        detail.findViewById(R.id.poll_join).performClick();
        AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = join.getListView();
        items.getAdapter().getView(1, null, items).findViewById(R.id.poll_result_check).performClick();
        join.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The result dialog is known only by being newer than the join dialog, which is why join
        // is kept for this comparison.
        waitUntil("the poll result", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != join);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        PollItemEntity voted = (PollItemEntity) result.getListView().getAdapter().getItem(1);
        // The count is checked as at least one, so votes already stored for this poll do not fail
        // the test.
        assertTrue(Integer.parseInt(voted.getPollResultItemCount()) >= 1);
        assertEquals(View.GONE, detail.findViewById(R.id.poll_join).getVisibility());
        // The total label must end in a colon, a space and a positive number with no leading zero.
        // For example, text ending ": 12" matches, while ": 0" or ": 05" does not.
        assertTrue(((TextView) detail.findViewById(R.id.poll_total_count)).getText().toString().matches(".*: [1-9]\\d*"));
    }

    /**
     * Posts a uniquely worded message with the user's own key and waits for it in the company feed
     * and in the local store. It then long-presses and confirms; the test passes when the row
     * leaves the list and exactly one stored company feed is gone.
     */
    @Test
    public void longPressDeletesOwnFeedFromListAndTables() throws Exception {
        MainActivity main = login("erin@company.example", "erin15");
        // nanoTime makes the text unique across runs, so findText matches only this post.
        String text = "to delete " + System.nanoTime();
        // The test relies on community 0 putting the post in the feed that main_ourfeed opens
        // below.
        post(LocalDataReader.getMemberLocal(main).getKey(), "write", "communitySeq", "0", text);
        FeedActivity feed = openFeed(main, R.id.main_ourfeed);
        ListView list = feed.findViewById(R.id.listScroll);
        int[] pos = {-1};
        waitUntil("the new feed", 20000, () -> (pos[0] = findText(list.getAdapter(), text)) >= 0);
        LocalDataReader db = new LocalDataReader(main);
        waitUntil("the feeds stored locally", 10000, () -> db.getFeedCount("company") > 0);
        // The count is taken after the wait, so the final check measures only the deletion. For
        // example, 12 stored before means 11 are expected after.
        int stored = db.getFeedCount("company");

        row(feed, pos[0]).findViewById(R.id.feed_content).performLongClick();
        // Gives the long press time to show its confirmation dialog before the latest dialog is
        // read.
        pump(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil("the feed to leave the list", 15000, () -> findText(list.getAdapter(), text) < 0);
        assertEquals(stored - 1, db.getFeedCount("company"));
    }

    /**
     * Adds a reply to message 501 through the API and opens that thread's detail. The reply is
     * deleted with a real held press made of separate down and up events, so the test also covers
     * what the release does.
     */
    @Test
    public void longPressDeletesOwnReplyInDetail() throws Exception {
        MainActivity main = login("erin@company.example", "erin15");
        String text = "reply to delete " + System.nanoTime();
        // write_reply with a parentId target attaches the text as a reply to that message instead
        // of posting a feed.
        post(LocalDataReader.getMemberLocal(main).getKey(), "write_reply", "parentId", "501", text);
        FeedsDetailActivity detail = Robolectric.buildActivity(FeedsDetailActivity.class,
                new Intent(main, FeedsDetailActivity.class).putExtra("messageid", "501").putExtra("feedtype", 1)).setup().get();
        View[] reply = {null};
        waitUntil("the reply", 15000, () -> (reply[0] = replyView(detail.findViewById(R.id.contentlayout), text)) != null);

        // Held, then released: the long press asks to delete, and the release opens no profile.
        reply[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Keeps the finger down for 1000 ms, long enough for the long press to fire.
        pump(1000);
        while (shadowOf(detail).getNextStartedActivity() != null) ;
        // The up event's time of 1000 ms matches the held duration.
        reply[0].dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        pump(100);
        assertNull(shadowOf(detail).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second condition, a reply known to be in the thread, shows the thread has reloaded,
        // rather than being caught empty in the middle of a load.
        waitUntil("the reloaded thread without the reply", 15000, () -> replyView(detail.findViewById(R.id.contentlayout), text) == null
                && replyView(detail.findViewById(R.id.contentlayout), "Thanks Alice, glad to be here.") != null);
    }

    /** The long-pressable part of the reply showing text, or null. */
    private static View replyView(View v, String text) {
        // A reply's text view shows the author, two spaces and then the text, so matching the end
        // with the two-space prefix skips other content that merely contains the text. From a
        // match, the loop climbs the parents to the enclosing content_part view; if no ancestor
        // has that id, null is returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith("  " + text)) { // "name  text"
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.getId() == R.id.content_part) return p;
        }
        // The search is depth-first over the children, so the first match in layout order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = replyView(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    /**
     * A long press on another user's row must open no dialog. The latest dialog is compared before
     * and after the press, which also holds when no dialog had been shown and both are null.
     */
    @Test
    public void othersFeedOffersNoDelete() {
        FeedActivity feed = openFeed(login("erin@company.example", "erin15"), R.id.main_ourfeed);
        int pos = waitForItem(feed, "501"); // Alice's
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(feed, pos).findViewById(R.id.feed_content).performLongClick();
        pump(100);
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Taps the first attachment of message 502 in the user's own feed. It expects a VIEW intent
     * that points at the file saved under FileUtil.DIR_ATEECH and holds the downloaded content.
     */
    @Test
    public void docAttachmentIsSavedAndOfferedToViewer() throws Exception {
        FeedActivity feed = openFeed(login("alice@company.example", "alice11"), R.id.main_myfeed);
        int pos = waitForItem(feed, "502");
        // The attachment layout's first child is taken as the document's view.
        View doc = ((ViewGroup) row(feed, pos).findViewById(R.id.content_upload_attech_layout)).getChildAt(0);
        assertEquals("report.txt", ((TextView) doc.findViewById(R.id.attach_text)).getText().toString());
        doc.performClick();

        Intent view = waitForStarted(15000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File saved = new File(FileUtil.DIR_ATEECH, "report.txt");
        // The intent's data path must be the saved file, so the viewer is handed the local copy.
        assertEquals(saved.getAbsolutePath(), view.getData().getPath());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith("Quarterly sales report"));
    }

    /**
     * Like find, but by message text with exact equality: a message with any extra text does not
     * match.
     */
    private static int findText(ListAdapter a, String text) {
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof FeedItemEntity && text.equals(((FeedItemEntity) o).getMessage())) return i;
        }
        return -1;
    }

    /** Another client of the same user writes a feed or a reply (setup only). */
    private static void post(String key, String call, String target, String targetSeq, String text) throws Exception {
        // Setup fails at once unless the reply carries result 100. A failed post therefore fails
        // here, not later as a wait that times out.
        assertTrue(api(call, "key", key, target, targetSeq, "twMessage", text).contains("<result>100</result>"));
    }
}
