/*
 * Drives the member screens end to end under Robolectric. Each test logs in through AppDriver,
 * taps its way from the home screen into the member list, a profile or the profile editor, and
 * waits with waitUntil for the asynchronous loads before checking adapter contents and started
 * intents. Rows are read straight from the adapters (names, find, childView, row) rather than from
 * laid-out views, so a check does not depend on what is on screen. Server state is read and
 * prepared through AppDriver.api with per-user keys. Buddy relations on the server change as tests
 * run, so pendingPair and the search loop in the request test pick whichever seed users still fit
 * instead of fixed ones.
 */
package com.evladex.officetalk.members;

import static com.evladex.officetalk.AppDriver.api;
import static com.evladex.officetalk.AppDriver.follow;
import static com.evladex.officetalk.AppDriver.keyOf;
import static com.evladex.officetalk.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.app.Activity.RESULT_OK;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evladex.officetalk.AppDriver;
import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.feeds.to.FeedItemEntity;
import com.evladex.officetalk.imageviewer.ImageEditorActivity;
import com.evladex.officetalk.members.to.MemberListItemEntity;
import com.evladex.officetalk.members.to.UserProfileEntity;
import com.evladex.officetalk.muc.MessageTalkChatActivity;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Member directory, buddies, profiles and profile edit, from the home screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /** Seed users: e-mail, password, seq, name. */
    private static final String[][] USERS = {
            {"alice@company.example", "alice11", "11", "Alice Kim"}, {"bob@company.example", "bob12", "12", "Bob Lee"},
            {"carol@company.example", "carol13", "13", "Carol Park"}, {"dave@company.example", "dave14", "14", "Dave Choi"},
            {"erin@company.example", "erin15", "15", "Erin Han"}};

    /** The member button lists the synced members; the search box filters by name, then by department;
     *  "No results." shows only over an empty list. */
    @Test
    public void directoryListsMembersAndSearchesByNameAndDepartment() {
        // login returns the main activity whose member button opens the list; openList waits for
        // the MemberActivity that the tap starts.
        MemberActivity members = openList(AppDriver.login("alice@company.example", "alice11"), R.id.main_member);
        ExpandableListView list = members.findViewById(R.id.memberlist_base);
        TextView noResult = members.findViewById(R.id.memberlist_back_ground);
        // The list fills asynchronously, so this polls until at least the five seed users are
        // present, then keeps a snapshot of the full list for the comparison after the search is
        // cleared.
        waitUntil("the member list", 15000, () -> names(list).size() >= 5);
        List<String> all = names(list);
        assertTrue(all.contains("Carol Park"));
        // While members are listed, the empty-result label stays blank; it is filled only when a
        // filter matches nothing.
        assertEquals("", noResult.getText().toString());

        // Filtering runs on the text change itself: the very next read of the adapter must already
        // hold only the matching name.
        EditText search = members.findViewById(R.id.member_search_text);
        search.setText("Carol");
        assertEquals(List.of("Carol Park"), names(list));

        ((Spinner) members.findViewById(R.id.spinner)).setSelection(1);
        // A spinner selection is delivered through the main looper, so a short pump lets its
        // listener switch the search to departments before the next text is typed.
        AppDriver.pump(100);
        search.setText("Develop");
        // Two seed members share the department that the text matches, so both come back, in list
        // order.
        assertEquals(List.of("Carol Park", "Dave Choi"), names(list));
        search.setText("Nowhere");
        assertEquals(List.of(), names(list));
        // The label gets its text only when the filtered list is empty.
        assertEquals(members.getString(R.string.label_no_result), noResult.getText().toString());
        // Clearing the text must restore every member in the original order, which is why the
        // earlier snapshot can be compared with equals.
        search.setText("");
        assertEquals(all, names(list));
        assertEquals("", noResult.getText().toString());
    }

    /** My buddies show a pending request with an accept button; accepting makes a buddy of the requester and
     *  reloads my own list, also after another member's buddy list has been opened and closed. */
    @Test
    public void myBuddiesAcceptAPendingRequest() throws Exception {
        // pendingPair finds an open request or creates one, so the test works whatever relations
        // earlier tests left on the server; p[0] is the receiver and p[1] the requester.
        String[][] p = pendingPair();
        String[] me = p[0], from = p[1];
        MemberActivity buddies = openList(AppDriver.login(me[0], me[1]), R.id.main_friend);
        ExpandableListView list = buddies.findViewById(R.id.memberlist_base);
        // A buddy type of res marks a request received from that member, which is the row that
        // carries the accept button.
        waitUntil("the pending request", 15000, () -> "res".equals(buddyType(list, from[3])));
        // The names are kept so that the accept can later be shown to change a relation but not
        // the list's membership or order.
        List<String> listed = names(list);

        // The last listed member who is already a buddy is kept. If there is none, buddy stays
        // null and childView throws, because no name equals null.
        String buddy = null;
        for (String n : listed) if ("buddy".equals(buddyType(list, n))) buddy = n;
        // Tapping a buddy row starts the profile screen. Robolectric does not run it, so the
        // intent is taken from the started-activity queue and the activity is built from it.
        childView(list, buddy).findViewById(R.id.memberlist_item_base).performClick();
        Intent[] forResult = new Intent[1];
        // A one-element array lets the lambda hand the intent out of the wait.
        waitUntil("the profile request", 5000, () -> (forResult[0] = shadowOf(buddies).getNextStartedActivity()) != null);
        ProfileActivity profile = shown(Robolectric.buildActivity(ProfileActivity.class, forResult[0]).setup().get());
        // Row 0 of the profile list is its header; its buddy-count view opens that member's own
        // buddy list.
        row(profile, 0).findViewById(R.id.profile_peers).performClick();
        ExpandableListView theirs = follow(MemberActivity.class, 5000).findViewById(R.id.memberlist_base);
        // The other member's buddy list must include the logged-in user, since the two are
        // buddies.
        waitUntil("their buddies", 15000, () -> names(theirs).contains(me[3]));
        ((MemberActivity) theirs.getContext()).finish();
        // Both screens are closed before the accept, so the accept has to reload the original list
        // and not the other member's list that was opened last.
        profile.finish();

        childView(list, from[3]).findViewById(R.id.memberlist_item_buddy_accept).performClick();
        waitUntil("the list to show the new buddy", 15000, () -> "buddy".equals(buddyType(list, from[3])));
        // Accepting changes a relation, not membership, so the names and their order must be
        // unchanged.
        assertEquals(listed, names(list));
        // The server is checked too: seen from the receiver, the requester is now a buddy.
        assertEquals("buddy", relation(me, from));
    }

    /** Another user's profile opens the list of that user's buddies from its buddy count. */
    @Test
    public void anotherUsersBuddiesOpenFromTheirProfile() {
        // openProfile goes through the directory as a person would, and returns only once the
        // profile's rows show.
        ProfileActivity profile = openProfile(AppDriver.login("carol@company.example", "carol13"), "Alice Kim");
        row(profile, 0).findViewById(R.id.profile_peers).performClick();
        MemberActivity buddies = follow(MemberActivity.class, 5000);
        ExpandableListView list = buddies.findViewById(R.id.memberlist_base);
        // containsAll tolerates extra buddies that other tests may have added on the server.
        waitUntil("Alice's buddies", 15000, () -> names(list).containsAll(List.of("Bob Lee", "Carol Park")));
    }

    /** A member's profile shows the info, photo and posts; call, SMS, mail and chat hand on; the post count is that of
     *  the posts listed, notices left out (Erin's notice). */
    @Test
    public void profileShowsInfoPhotoPostsAndContactButtons() {
        MainActivity main = AppDriver.login("alice@company.example", "alice11");
        ProfileActivity erin = openProfile(main, "Erin Han");
        ListView erinsRows = erin.findViewById(R.id.userpost_list);
        // Index 0 is the header, so a count above one means at least one item has loaded under it.
        waitUntil("Erin's posts", 15000, () -> erinsRows.getAdapter().getCount() > 1);
        // The expected count is taken from the list itself and counts only items of data type 1.
        // For example, three items of which one is a notice of another type give 2.
        int posts = 0;
        for (int i = 1; i < erinsRows.getAdapter().getCount(); i++)
            if (((UserProfileEntity) erinsRows.getAdapter().getItem(i)).getDataType() == 1) posts++;
        // The header text is the label, a colon and a space, the count, then the unit string; with
        // two posts that is label + ": 2" + unit.
        assertEquals(main.getString(R.string.label_write_feed) + ": " + posts + main.getString(R.string.label_gun),
                ((TextView) row(erin, 0).findViewById(R.id.profile_messages)).getText().toString());
        ProfileActivity profile = openProfile(main, "Carol Park");
        ListView list = profile.findViewById(R.id.userpost_list);
        // The adapter is null until the first load, so it is checked before its count.
        waitUntil("Carol's posts", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View head = row(profile, 0);
        assertEquals("Carol Park", ((TextView) head.findViewById(R.id.profile_name)).getText().toString());
        // The header's photo must already be a decoded bitmap 110 pixels wide.
        assertEquals(110, ((BitmapDrawable) ((ImageView) head.findViewById(R.id.profile_userpic)).getDrawable()).getBitmap().getWidth());
        // Item 1, the first under the header, must be a post of type 1.
        assertEquals(1, ((UserProfileEntity) list.getAdapter().getItem(1)).getDataType());

        // Telephony is declared present before the tap, so the call path runs as it would on a
        // phone.
        shadowOf(profile.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        head.findViewById(R.id.call_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Calling asks for confirmation first; the ACTION_CALL intent starts only after the
        // positive button is pressed.
        Intent call = AppDriver.waitForStarted(2000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: Uri carries the member's stored number as it is, dashes included.
        assertEquals(Uri.parse("tel:010-1111-0013"), call.getData());
        head.findViewById(R.id.sms_button).performClick();
        Intent sms = AppDriver.waitForStarted(2000);
        assertEquals(Uri.parse("sms:010-1111-0013"), sms.getData());
        head.findViewById(R.id.email_button).performClick();
        Intent mail = AppDriver.waitForStarted(2000);
        // Mail goes out as a chooser, so the mailto: Uri sits on the intent wrapped under
        // EXTRA_INTENT, not on the started intent.
        assertEquals(Uri.parse("mailto:carol@company.example"), ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        head.findViewById(R.id.chat_button).performClick();
        Intent chat = AppDriver.waitForStarted(2000);
        assertEquals(MessageTalkChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened by the member's seq, passed as the userid extra.
        assertEquals("13", chat.getStringExtra("userid"));
    }

    /** A document attached to a post on a profile is saved and offered to a viewer. */
    @Test
    public void aDocumentOfAProfilePostOpensInAViewer() {
        ProfileActivity bob = openProfile(AppDriver.login("alice@company.example", "alice11"), "Bob Lee");
        ListView rows = bob.findViewById(R.id.userpost_list);
        // pos stays -1 until the adapter holds the post with message seq 502; if several match,
        // the last one wins.
        int[] pos = {-1};
        waitUntil("Bob's post with the report", 15000, () -> {
            for (int i = 1; i < rows.getAdapter().getCount(); i++) {
                FeedItemEntity post = ((UserProfileEntity) rows.getAdapter().getItem(i)).getUserPost();
                if (post != null && "502".equals(post.getMessageSeq())) pos[0] = i;
            }
            return pos[0] > 0;
        });
        ((ViewGroup) row(bob, pos[0]).findViewById(R.id.content_upload_attech_layout)).getChildAt(0).performClick();
        // The viewer starts only after the attachment has been saved, which may need a download,
        // hence the long wait.
        Intent view = AppDriver.waitForStarted(15000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer is given the path of the saved copy in the attachment directory, named after
        // the attached file.
        assertEquals(new File(FileUtil.DIR_ATEECH, "report.txt").getAbsolutePath(), view.getData().getPath());
    }

    /** A profile's buddy button sends a request, then acts on the refreshed state (a second tap sends nothing), and on a
     *  requester's profile accepts it; the other user gets the alarm, and the toast fits both. */
    @Test
    public void buddyRequestAndAcceptFromAProfile() throws Exception {
        // This picks the first seed user who has a stranger (none) to send a request to, and
        // either a pending requester or a second stranger. For example, with strangers [B, C] and
        // no requests, to is B and from is C.
        String[] me = null, to = null, from = null;
        for (String[] u : USERS) {
            List<String[]> s = related(u, "none"), r = related(u, "res");
            if (!s.isEmpty() && (!r.isEmpty() || s.size() > 1)) { me = u; to = s.get(0); from = r.isEmpty() ? s.get(1) : r.get(0); break; }
        }
        assertTrue("a user with one stranger and one more stranger or requester (restart the stand-ins)", me != null);
        // When from is only a stranger, a request is sent from their side through the API, so
        // their profile later offers the accept label.
        if (!relation(me, from).equals("res")) api("buddy", "key", key(from), "targetUserSeq", me[2], "type", "request");
        MainActivity main = AppDriver.login(me[0], me[1]);

        ProfileActivity requested = openProfile(main, to[3]);
        row(requested, 0).findViewById(R.id.buddy_button).performClick();
        // The request completes on a background call, so the toast is polled for rather than
        // checked at once.
        waitUntil("the request's toast", 15000, () -> ShadowToast.showedToast(main.getString(R.string.alert_buddy_request_complete)));
        // On the server, the sender now sees the target as req, and the target has a buddy_request
        // alarm carrying the sender's seq.
        assertEquals("req", relation(me, to));
        assertTrue(hasAlarm(to, "buddy_request", me[2]));
        // The button label changes only after the profile reloads, so the second tap waits for the
        // requesting label.
        waitUntil("the refreshed button", 15000, () ->
                main.getString(R.string.label_requesting).equals(((Button) row(requested, 0).findViewById(R.id.buddy_button)).getText().toString()));
        // Toasts are reset so the second tap, made in the requesting state, can be shown to raise
        // none within the pump window.
        ShadowToast.reset();
        row(requested, 0).findViewById(R.id.buddy_button).performClick();
        AppDriver.pump(1500);
        assertEquals(0, ShadowToast.shownToastCount());

        ProfileActivity profile = openProfile(main, from[3]);
        Button accept = row(profile, 0).findViewById(R.id.buddy_button);
        // On a requester's profile, the same button offers to accept instead of to request.
        assertEquals(main.getString(R.string.label_request_accept), accept.getText().toString());
        accept.performClick();
        // The accept sets RESULT_OK on the profile, and the test waits for that.
        waitUntil("the accepted buddy", 15000, () -> shadowOf(profile).getResultCode() == RESULT_OK);
        assertEquals("Buddy request done.", ShadowToast.getTextOfLatestToast());
        assertEquals("buddy", relation(me, from));
        // The requester receives a buddy_response alarm naming the accepter's seq.
        assertTrue(hasAlarm(from, "buddy_response", me[2]));
    }

    /** One's own profile opens the editor; a new photo is uploaded at once, the number and intro on saving, and the profile shows them. */
    @Test
    public void editOwnProfileWithPhoto() throws Exception {
        // The old image URL is kept so that a changed userImage on the server shows the upload has
        // happened.
        String[] me = USERS[3];
        // nanoTime makes the intro unique on each run, so a value left by an earlier run cannot
        // pass the check.
        String oldImage = info(me).getString("userImage"), intro = "Icons and screens " + System.nanoTime();
        // The home screen's profile button opens one's own profile, which shown then waits for.
        AppDriver.login(me[0], me[1]).findViewById(R.id.main_profile).performClick();
        ProfileActivity profile = shown(follow(ProfileActivity.class, 5000));
        ListView rows = profile.findViewById(R.id.userpost_list);
        // On one's own profile the navigation bar's right button starts the editor; its intent is
        // kept to return the editor's result later.
        profile.findViewById(R.id.navigation_rightbtn).performClick();
        Intent editIntent = AppDriver.waitForStarted(2000);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, editIntent).setup().get();
        // The editor's phone field comes prefilled with the server's mobileNo.
        assertEquals(info(me).getString("mobileNo"), ((EditText) edit.findViewById(R.id.et_handphone)).getText().toString());

        // the gallery: a picture the media store lists under a content Uri
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        // A 40x40 red PNG in the cache directory serves as the picture to be picked.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // With Gallery registered under the media store authority, a query on the picked content
        // Uri yields that file's path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(picture.getPath()));

        // The gallery button starts the image editor; the test builds it from the started intent.
        edit.findViewById(R.id.gallery_choose).performClick();
        Intent editorIntent = AppDriver.waitForStarted(2000);
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, editorIntent).setup().get();
        // The image editor itself asks for ACTION_PICK; the test answers with a content Uri that
        // the Gallery provider resolves.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Send sets the image editor's result, which the test then hands to the profile editor by
        // hand, as the host would.
        editor.findViewById(R.id.btn_send).performClick();
        shadowOf(edit).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The photo is uploaded as soon as the result arrives, before any save, so the server's
        // userImage changes while the editor is still open.
        waitUntil("the uploaded photo", 15000, () -> !info(me).getString("userImage").equals(oldImage));

        ((EditText) edit.findViewById(R.id.et_handphone)).setText("010-2222-0014");
        ((EditText) edit.findViewById(R.id.et_comment)).setText(intro);
        // Saving finishes the editor once the request is done, so isFinishing marks completion.
        edit.findViewById(R.id.button_update).performClick();
        waitUntil("the saved profile", 15000, edit::isFinishing);
        assertEquals(intro, info(me).getString("selfIntro"));
        // The editor's result code is handed back to the profile, which then shows the saved
        // values.
        shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        String newImage = info(me).getString("userImage");
        // The picture was picked as a PNG, so a JPEG content type at the new URL shows that the
        // edited picture, and not the picked file, reached the server.
        assertEquals("the edited picture reached the server", "image/jpeg", new URL(newImage).openConnection().getContentType());
        // The profile caches the photo in the user-image directory as the file name taken from the
        // URL plus .dat; the file's existence shows the new photo was fetched.
        File newPhoto = new File(FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(newImage) + ".dat");
        waitUntil("the new values and photo", 15000, () -> rows.getAdapter().getCount() > 1 && newPhoto.exists());
        View head = row(profile, 0);
        assertEquals(intro, ((TextView) head.findViewById(R.id.profile_comment)).getText().toString());
        assertEquals("010-2222-0014", ((TextView) head.findViewById(R.id.profile_phone)).getText().toString());
    }

    /** 8.6 rule: saving without a mobile number is refused before anything is sent. */
    @Test
    public void editWithoutMobileNumberIsRefused() {
        // The editor is built directly with an empty phone extra, so no login or server is
        // involved.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent().putExtra("phone", "").putExtra("comment", "hi").putExtra("photo", "")).setup().get();
        edit.findViewById(R.id.button_update).performClick();
        // The refusal is only a toast, and the editor must stay open.
        assertEquals(edit.getString(R.string.alert_insert_mobileno), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** 8.4 error path: a profile the server does not know closes with the connection error. */
    @Test
    public void unknownProfileClosesWithError() {
        // A logged-in user is needed for the request to reach the server; seq 999 belongs to none
        // of the seed users.
        MainActivity main = AppDriver.login("erin@company.example", "erin15");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(main, ProfileActivity.class).putExtra("userseq", "999")).setup().get();
        // The failed load makes the profile finish itself and show the connection-error toast.
        waitUntil("the profile to close", 15000, profile::isFinishing);
        assertEquals(profile.getString(R.string.alert_server_connect_error_msg), ShadowToast.getTextOfLatestToast());
    }

    /** The host's media store as the gallery answers it: one picture, by its file path. */
    private static class Gallery extends ContentProvider {
        /**
         * The file path that every query returns.
         */
        private final String path;
        Gallery(String path) { this.path = path; }
        /**
         * Every query, whatever its Uri, projection or selection, returns one row whose DATA
         * column holds the picture's path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return "image/png"; }
        /**
         * Writes are no-ops, since the picker only reads.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- driving the screens ----

    private static MemberActivity openList(MainActivity main, int button) {
        // The tap starts the screen; follow waits up to five seconds for it and returns the
        // activity.
        main.findViewById(button).performClick();
        return follow(MemberActivity.class, 5000);
    }

    /** Opens a member's profile from the directory, as a person does. */
    private static ProfileActivity openProfile(MainActivity main, String name) {
        // The name is awaited before childView is called, because childView throws if the name is
        // not listed yet.
        ExpandableListView list = openList(main, R.id.main_member).findViewById(R.id.memberlist_base);
        waitUntil("the member list", 15000, () -> names(list).contains(name));
        childView(list, name).findViewById(R.id.memberlist_item_base).performClick();
        return shown(follow(ProfileActivity.class, 5000));
    }

    /** The profile, once it shows its rows. */
    private static ProfileActivity shown(ProfileActivity profile) {
        // The adapter is null until the first load; a count above zero means at least the header
        // row exists.
        ListView rows = profile.findViewById(R.id.userpost_list);
        waitUntil("the profile", 15000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        return profile;
    }

    /**
     * A row is inflated fresh from the adapter with no recycled view, so it reflects current data,
     * even for a position off screen.
     */
    private static View row(ProfileActivity profile, int pos) {
        ListView rows = profile.findViewById(R.id.userpost_list);
        return rows.getAdapter().getView(pos, null, rows);
    }

    /**
     * Every group's children are flattened in order into their names; before the first load the
     * adapter is null and the list comes back empty.
     */
    private static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++) names.add(((MemberListItemEntity) a.getChild(g, c)).getName());
        return names;
    }

    /**
     * Returns the first child whose name matches exactly, or null when none does or no adapter
     * exists yet.
     */
    private static MemberListItemEntity find(ExpandableListView list, String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((MemberListItemEntity) a.getChild(g, c)).getName().equals(name)) return (MemberListItemEntity) a.getChild(g, c);
        return null;
    }

    /**
     * Returning null for an unlisted member lets waitUntil keep polling instead of throwing.
     */
    private static String buddyType(ExpandableListView list, String name) {
        MemberListItemEntity e = find(list, name);
        return e == null ? null : e.getBuddyType();
    }

    /** The row view the list shows for a member. */
    private static View childView(ExpandableListView list, String name) {
        // Unlike find, this expects an adapter to exist and throws AssertionError when the name is
        // absent.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((MemberListItemEntity) a.getChild(g, c)).getName().equals(name)) return a.getChildView(g, c, false, null, list);
        throw new AssertionError(name + " not listed");
    }

    // ---- the other users, through the server's API ----

    private static String key(String[] u) throws Exception {
        // The API key for a user comes from logging in with that user's e-mail and password.
        return keyOf(u[0], u[1]);
    }

    /** How a sees b: none, req, res or buddy. */
    private static String relation(String[] a, String[] b) throws Exception {
        // Uses a's key to query memberinfo for b's seq and reads item.buddyType from the JSON.
        return new JSONObject(api("memberinfo", "key", key(a), "targetUserSeq", b[2])).getJSONObject("item").getString("buddyType");
    }

    private static boolean hasAlarm(String[] to, String type, String fromSeq) throws Exception {
        // Up to 100 alarms are fetched as XML; the dot-all regex needs a msgType of the given type
        // followed, somewhere later, by a fromUserSeq of the given seq.
        String xml = api("alarmlist", "key", key(to), "skipResult", "0", "maxResult", "100");
        return xml.matches("(?s).*<msgType>" + type + "</msgType>.*?<fromUserSeq>" + fromSeq + "</fromUserSeq>.*");
    }

    /**
     * A user's own record, read by querying their own seq with their own key.
     */
    private static JSONObject info(String[] u) throws Exception {
        return new JSONObject(api("memberinfo", "key", key(u), "targetUserSeq", u[2])).getJSONObject("item");
    }

    /** The users that u sees as rel: none (no buddy, no request), res (asked u), req or buddy. */
    private static List<String[]> related(String[] u, String rel) throws Exception {
        // Users are compared by reference, so u itself is skipped; each call makes one server
        // query per other user.
        List<String[]> l = new ArrayList<>();
        for (String[] b : USERS) if (b != u && relation(u, b).equals(rel)) l.add(b);
        return l;
    }

    /** {me, requester}: a request to me that is still open, made by a user with no relation to me if none is. */
    private static String[][] pendingPair() throws Exception {
        // An already open request is preferred: the first user seeing someone as res, together
        // with that requester.
        for (String[] a : USERS) { List<String[]> r = related(a, "res"); if (!r.isEmpty()) return new String[][]{a, r.get(0)}; }
        // Otherwise one is created: the first stranger of the first user who has one sends that
        // user a request, and the pair is returned.
        for (String[] a : USERS) {
            List<String[]> s = related(a, "none");
            if (!s.isEmpty()) { api("buddy", "key", key(s.get(0)), "targetUserSeq", a[2], "type", "request"); return new String[][]{a, s.get(0)}; }
        }
        // Reached only when every pair of seed users is already related in some other way.
        throw new AssertionError("every two users are buddies already (restart the stand-ins)");
    }
}
