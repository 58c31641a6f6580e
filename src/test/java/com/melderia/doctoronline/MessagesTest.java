/*
 * Robolectric tests, run as user 1 after logging in with 13800000001, for three things: the
 * message list opened from the 我的 tab, the unread badge on that tab's title icon, and the help
 * feedback screen. Tests create server-side events through TestServer.post and open screens from
 * the Intents they capture. They then wait for list counts or toasts and confirm, through the
 * server's unread count, that reads and clears really reached it.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.HelpActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.NewsActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.fragment.FragmentTabMySelf;
import com.melderia.doctoronline.fragment.NewsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Messages from the 我的 title icon, its unread badge, and help feedback (screens.md §4, 41 and 45). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        TestServer.start();
        // The unread(1) checks below assume this phone is user 1, whose messages the home tabs and
        // the message list then load.
        TestServer.login("13800000001", "123456");
    }

    static int unread(int userid) {
        // The data field is itself a JSON string, so it is parsed a second time to reach count.
        String data = TestServer.post("information/api/getReadSize.do?", "userid=" + userid).get("data").getAsString();
        return JsonParser.parseString(data).getAsJsonObject().get("count").getAsInt();
    }

    /** The drawable behind the message icon in the 我的 title. */
    static int badge(HomeActivity home) {
        // Only fragments already added are scanned, so the 我的 tab must have been created, for
        // example by clicking tab_layout_myself, or this throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabMySelf) {
                View icon = f.getView().findViewById(R.id.view_title).findViewById(R.id.text_new);
                // Compares the resource id the background was created from: the tests expect
                // news_have when there are unread messages and news when there are none.
                return shadowOf(icon.getBackground()).getCreatedFromResId();
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    static View row(ListView list, int i) {
        // Builds a fresh row with no recycled view, so it shows the adapter's current data; a
        // click on it runs only the listeners the adapter attached to the row.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void aCommentOnMyCaseBecomesAMessageThatOpensTheCaseAndClearingEmptiesTheBadge() {
        // A comment by user 3 on case 3, one of user 1's cases, adds a new unread message, which
        // should turn the badge on.
        TestServer.post("comment/api/saveComment.do?", "userid=3&type=1&typeid=3&content=建议做痰培养");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.tab_layout_myself).performClick();
        TestServer.waitUntil("badge shows new messages", () -> badge(home) == R.drawable.news_have);

        home.findViewById(R.id.ll_new).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), open.getComponent().getClassName());
        Activity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        ListView list = news.findViewById(R.id.list_news);
        // Four rows: the three earlier messages plus the new comment.
        TestServer.waitUntil("messages loaded", () -> list.getAdapter().getCount() == 4);
        View first = row(list, 0);
        assertEquals("王芳", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("建议做痰培养", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_no).getVisibility());

        first.performClick();
        // The row is marked read in the adapter on the click itself, before the server answers, so
        // a newly built row already hides img_no.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_no).getVisibility());
        Intent cases = shadowOf(news).getNextStartedActivity();
        assertEquals(CasesDetailActivity.class.getName(), cases.getComponent().getClassName());
        // Two messages were unread at the start and the new comment made three; reading it leaves
        // 2.
        TestServer.waitUntil("marked read on the server", () -> unread(1) == 2);
        Activity detail = Robolectric.buildActivity(CasesDetailActivity.class, cases).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        TestServer.waitUntil("the case opens", () -> "社区获得性肺炎".equals(title.getText().toString()));

        // Here text_custom clears every message, which should empty both the list and the server's
        // unread count.
        news.findViewById(R.id.text_custom).performClick();
        TestServer.waitUntil("list cleared", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, unread(1));
        // The badge is expected to refresh on resume, so pausing and resuming home turns it back
        // without rebuilding the activity.
        controller.pause().resume();
        TestServer.waitUntil("badge back to no messages", () -> badge(home) == R.drawable.news);
    }

    @Test
    public void aPostMessageOpensThePostAndASystemMessageOnlyTurnsRead() {
        Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.list_news);
        TestServer.waitUntil("messages loaded", () -> list.getAdapter().getCount() == 3);
        // newest first: 李华 on post 1 (already read), 王芳 on case 1, the system's welcome
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_no).getVisibility());
        row(list, 0).performClick();
        Intent post = shadowOf(news).getNextStartedActivity();
        assertEquals(SomeDetailActivity.class.getName(), post.getComponent().getClassName());
        // The post row passes its id as the int extra saidid; 0 is only the default used when that
        // extra is absent.
        assertEquals(1, post.getIntExtra("saidid", 0));

        assertEquals("系统消息", ((TextView) row(list, 2).findViewById(R.id.tv_name)).getText().toString());
        row(list, 2).performClick();
        // A system message opens no screen; its only effect is on the server, where the unread
        // count drops from 2 to 1.
        assertNull(shadowOf(news).getNextStartedActivity());
        TestServer.waitUntil("system message read", () -> unread(1) == 1);
    }

    @Test
    public void feedbackIsSentFromMySelfAndAnEmptyOneIsRefusedByTheServer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_layout_myself).performClick();
        home.findViewById(R.id.view_help).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();

        help.findViewById(R.id.text_submit).performClick();
        // Waits for any toast, because the refusal of the empty content comes back from the
        // server; the exact text is checked next.
        TestServer.waitUntil("empty refused", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缺少参数：content", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());

        ((EditText) help.findViewById(R.id.edit_content)).setText("希望增加夜间模式");
        help.findViewById(R.id.text_submit).performClick();
        TestServer.waitUntil("sent", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The help screen closes only after the server's success reply.
        assertTrue(help.isFinishing());
    }

    /** A success reply without data shows no messages, and clearing then still works. */
    @Test
    public void aReplyWithoutDataShowsAnEmptyList() throws Exception {
        Activity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.list_news);
        TestServer.waitUntil("messages loaded", () -> list.getAdapter().getCount() == 3);
        // The fragment inside NewsActivity is reached through the support fragment manager so a
        // reply can be fed to it directly, without the server.
        NewsFragment f = (NewsFragment) ((android.support.v7.app.AppCompatActivity) news).getSupportFragmentManager()
                .findFragmentById(R.id.base_fragment_container);
        // A reply with result "0" and no data key must empty the adapter, neither throwing nor
        // keeping the three old rows.
        f.setData2(new JSONObject("{\"result\":\"0\"}"));
        assertEquals(0, list.getAdapter().getCount());
        news.findViewById(R.id.text_custom).performClick();
        // Clearing still reaches the server while the list is empty, and the unread count drops to
        // 0.
        TestServer.waitUntil("cleared", () -> unread(1) == 0);
        assertEquals(0, list.getAdapter().getCount());
    }
}
