/*
 * Robolectric tests that open the app's screens: the intro screen is checked for its layout and
 * for handing over to the login screen only after its delay, the shared navigation bar is inflated
 * from the base layout to check its title and left button, and every activity the package declares
 * is built and set up in turn after one login. A single intent carries the extras for all the
 * screens at once, so the loop needs no per-screen case.
 */
package com.evladex.officetalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.community.CommunityInfo;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.feeds.FeedsDetailActivity;
import com.evladex.officetalk.feeds.MsgWriteActivity;
import com.evladex.officetalk.members.MessageLikeMember;
import com.evladex.officetalk.members.ProfileActivity;
import com.evladex.officetalk.members.ProfileEditActivity;
import com.evladex.officetalk.imageviewer.ImageEditorActivity;
import com.evladex.officetalk.imageviewer.ImageViewActivity;
import com.evladex.officetalk.muc.MessageTalkChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start screen, and every activity of the manifest opening with its layout and resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void introShowsItsLayoutThenTheLoginScreenAfterItsTimer() {
        // setup() runs the activity through create, start and resume, so its layout is inflated
        // and attached before the view is checked.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(intro.findViewById(R.id.intro_bg).isShown());
        // Three seconds in, no activity start may have been recorded yet, so the intro must still
        // be showing at that point.
        AppDriver.pump(3000);
        // peekNextStartedActivity only looks at the queue and leaves it as it is, so follow can
        // still take the login intent afterwards.
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // follow waits up to 5000 ms for LoginActivity; the intro must also be finishing, so going
        // back does not return to it.
        AppDriver.follow(LoginActivity.class, 5000);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void naviWidgetTakesItsTitleFromItsLayoutAttrs() {
        // Inflated with no parent, so only the layout's own attributes decide the navigation bar's
        // title and buttons.
        View base = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.base, null);
        // The label is looked up inside the navigation bar, so a view with the same id elsewhere
        // in base cannot answer for it.
        TextView title = (TextView) base.findViewById(R.id.navigationbar).findViewById(R.id.navigation_titlelabel);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), title.getText().toString());
        // no leftsrc attr: the left button keeps its space but does not show
        assertEquals(View.INVISIBLE, base.findViewById(R.id.navigation_leftbtn).getVisibility());
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        // One login before the loop, so every screen built afterwards starts from the same
        // signed-in state.
        AppDriver.login("alice@company.example", "alice11");
        android.app.Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Lower bound on the count, so an empty or failed lookup cannot let the loop pass without
        // opening anything.
        assertTrue(activities.length >= 20);
        for (ActivityInfo info : activities) {
            // Extras a screen never reads do it no harm, so the same set is put on every intent
            // and only the class changes.
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra(FeedActivity.INTENT_FEEDTYPE, 0)
                    .putExtra(CommunityInfo.INTENT_COMMUNITY_SEQ, "201")
                    .putExtra(CommunityInfo.INTENT_COMMUNITY_NAME, "Tennis Club")
                    .putExtra(FeedsDetailActivity.INTENT_MESSAGEID, "501")
                    .putExtra(ProfileActivity.INTENT_USER_SEQ, "12")
                    .putExtra(MessageLikeMember.INTENT_MESSAGE_SEQ, "501")
                    .putExtra(MsgWriteActivity.INTENT_TITLE, "Company")
                    .putExtra(ProfileEditActivity.INTENT_PHOTO_URL, "http://localhost/none.png")
                    .putExtra(ImageEditorActivity.INTENT_CALL_TYPE, ImageEditorActivity.CALL_TYPE_IMAGE_PATH)
                    .putExtra(ImageViewActivity.INTENT_VEIWTYPE, ImageViewActivity.VEIWTYPE_CHAT_ATTACH)
                    .putExtra(ImageViewActivity.INTENT_THUNNAIL_PATH, "http://localhost/none.png")
                    .putExtra(ImageViewActivity.INTENT_ATT_ID, "0")
                    .putExtra(ImageViewActivity.INTENT_ATT_NAME, "none.png")
                    .putExtra(MessageTalkChatActivity.INTENT_CHAT_TYPE, "S")
                    .putExtra(MessageTalkChatActivity.INTENT_CHAT_SEQ, "12")
                    .putExtra(MessageTalkChatActivity.INTENT_USER_NAME, "Bob Lee");
            // The unchecked cast relies on each manifest entry naming an Activity subclass; a
            // class that cannot be loaded fails the test here.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
            // Building and setting up each screen loads its layout and resources, so any missing
            // one fails on that screen.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            NaviWidget navi = (NaviWidget) activity.findViewById(R.id.navigationbar);
            // Only screens that have a navigation bar are checked; the activity's name is the
            // assertion message, so a failure names the screen.
            if (navi != null) {
                // the title comes from the Navigation attrs of the layout or from the screen itself
                assertTrue(info.name, ((TextView) navi.findViewById(R.id.navigation_titlelabel)).getText().length() > 0);
            }
            // A short pump between screens lets work posted by this screen run before the next one
            // is built.
            AppDriver.pump(200);
        }
    }
}
