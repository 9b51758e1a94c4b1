/*
 * Robolectric tests of the group and department lists reached from home-screen buttons, and of a
 * group's info page. openList clicks a button, follows to CommunityActivity and polls until a
 * named entry is listed; position scans the adapter by name and returns -1 until the data is
 * there, so it doubles as the wait condition. The info page test fetches the HTML the WebView
 * loaded, finds a member link and a phone link with regular expressions, and stands in for the
 * WebView by calling the page's script bridge and the WebViewClient directly.
 */
package com.evladex.officetalk.community;

import static com.evladex.officetalk.AppDriver.follow;
import static com.evladex.officetalk.AppDriver.waitForStarted;
import static com.evladex.officetalk.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.evladex.officetalk.AppDriver;
import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.FeedActivity;
import com.evladex.officetalk.members.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The group and department lists and a group's info page, from the home screen against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Both lists open the same CommunityActivity, so the button alone decides which list is shown.
     */
    private static ListView openList(MainActivity main, int button, String name) {
        main.findViewById(button).performClick();
        CommunityActivity groups = follow(CommunityActivity.class, 5000);
        ListView list = groups.findViewById(R.id.communitylist);
        waitUntil(name + " in the list", 15000, () -> position(list, name) >= 0);
        return list;
    }

    private static int position(ListView list, String name) {
        // Before the data arrives there is no adapter; returning -1 keeps waitUntil polling
        // instead of failing on null.
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((CommunityEntity) list.getAdapter().getItem(i)).getName())) return i;
        return -1;
    }

    /** The groups and departments buttons show the synced lists, which are stored; a group opens its feed. */
    @Test
    public void groupsAndDepartmentsListOpenFeed() {
        MainActivity main = AppDriver.login("alice@company.example", "alice11");
        // main_part opens the department list and main_group the group list.
        openList(main, R.id.main_part, "Sales");
        ListView groups = openList(main, R.id.main_group, "Book Club");
        // Both lists must also be stored locally, under "community" and "department".
        waitUntil("the stored lists", 5000, () -> new LocalDataReader(main).getCommunityList("community").size() > 0
                && new LocalDataReader(main).getCommunityList("department").size() > 0);
        // A fresh row view is clicked, so the row does not need to be on screen.
        groups.getAdapter().getView(position(groups, "Book Club"), null, groups).findViewById(R.id.community_item_base).performClick();
        Intent feed = waitForStarted(5000);
        assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(2, feed.getIntExtra("feedtype", 0));
        // The feed opens as a group feed, type 2, for the group's seq "202".
        assertEquals("202", feed.getStringExtra("communityseq"));
    }

    /** A group's info button loads its page; a member link opens the profile and a phone link dials. */
    @Test
    public void groupInfoPageLinks() throws Exception {
        MainActivity main = AppDriver.login("bob@company.example", "bob12");
        ListView groups = openList(main, R.id.main_group, "Tennis Club");
        // The row's info button, not the row itself, opens CommunityInfo.
        groups.getAdapter().getView(position(groups, "Tennis Club"), null, groups).findViewById(R.id.community_go).performClick();
        CommunityInfo info = follow(CommunityInfo.class, 5000);
        WebView web = info.findViewById(R.id.communityinfo_content);
        String page;
        // Reads the page that the WebView last loaded straight from its URL as UTF-8 text.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) { page = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        assertTrue(page, page.contains("Tennis Club"));

        // The host's part: the WebView runs the member link's script against the page's bridge object.
        Matcher member = Pattern.compile("OfficetalkApp\\.native_Profile\\('([^']*)'\\)").matcher(page);
        assertTrue(member.find());
        // The bridge object is the one registered under "OfficetalkApp", the name the page's
        // script uses.
        Object bridge = shadowOf(web).getJavascriptInterface("OfficetalkApp");
        java.lang.reflect.Method m = bridge.getClass().getMethod("native_Profile", String.class);
        // setAccessible lets the public method be invoked even when the bridge's class itself is
        // not public.
        m.setAccessible(true);
        m.invoke(bridge, member.group(1));
        Intent profile = waitForStarted(5000);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The expected seq is the argument with everything up to its last "=" removed, for example
        // "seq=12" gives "12".
        assertEquals(member.group(1).replaceAll(".*=", ""), profile.getStringExtra("userseq"));

        // Takes the first tel: link in the page, including its scheme.
        Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(page);
        assertTrue(tel.find());
        // Telephony is switched on in the package manager, so a check for that feature passes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Handing the link to the WebViewClient is what the WebView would do when the link is
        // tapped.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel.group(1));
        Intent call = waitForStarted(5000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent carries the same tel: URI as the link.
        assertEquals(tel.group(1), call.getDataString());
    }
}
