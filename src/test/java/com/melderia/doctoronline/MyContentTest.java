/*
 * Robolectric tests for the screens reached from the 我的 tab: the user's own cases and posts, the
 * replies in two tabs and the collections, plus the login prompt these rows give when logged out.
 * Tests log in as user 1, add data through TestServer.post, open screens from captured Intents and
 * wait for adapter counts. Edit mode is driven through text_custom, the row checkboxes, tv_sure
 * and tv_delete, and every deletion is checked against the server's own list afterwards. pullUp
 * scrolls a list to its end and feeds touch events to the refresh layout to load the next page of
 * ten, including a retry after a load failed while the server was stopped.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.LoginActivity;
import com.melderia.doctoronline.activity.MyReplyActivity;
import com.melderia.doctoronline.activity.MySendActivity;
import com.melderia.doctoronline.activity.MycollectionActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.util.SharedPreferencesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的 → 我发送的, 我的评论 and 我的收藏 (screens.md §4, 42-44), logged in as user 1. */
@RunWith(RobolectricTestRunner.class)
public class MyContentTest {

    @Before
    public void setUp() {
        TestServer.start();
        // The counts below, such as three sent items and two collections, are user 1's data as the
        // server holds it when each test begins.
        TestServer.login("13800000001", "123456");
    }

    /** Taps a row of 我的 on the home screen and opens the screen it starts. */
    static <T extends Activity> T openFromMySelf(int row, Class<T> screen) {
        // Each call builds a new home activity; the 我的 tab is clicked first so that its rows
        // exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_layout_myself).performClick();
        home.findViewById(row).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Fails at once if the row opened another screen, such as LoginActivity when logged out.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static JsonArray data(String path, String form) {
        // data is read as a JSON string and parsed as an array, so the path must return an array
        // there; an object would throw.
        return JsonParser.parseString(TestServer.post(path, form).get("data").getAsString()).getAsJsonArray();
    }

    /** Scrolls to the list's end and pulls its footer up far enough to load the next page. */
    static void pullUp(ListView list, View refresh) {
        // Selecting the last row scrolls the list to its end, and idling the main looper lets that
        // layout run before the touches.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // All events share one timestamp; only the coordinates change.
        long t = SystemClock.uptimeMillis();
        // The touches fall at the horizontal middle of the refresh view and start at y 600.
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 600, 0));
        // Steps of 40 from 560 down to 0 give fifteen MOVE events, a 600-pixel drag upward before
        // the UP at 0.
        for (int y = 560; y >= 0; y -= 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
    }

    @Test
    public void theRowsOfMySelfAskForLoginWhenLoggedOut() {
        // Clearing only the saved flag is enough: the 我的 tab built next reads it and hides the
        // message row ll_new.
        SharedPreferencesData.setIsLogin(MyApplication.getContext(), false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_layout_myself).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.ll_new).getVisibility());
        // Each of the four rows must start LoginActivity instead of its own screen;
        // getNextStartedActivity consumes the Intent, so each check sees only its own click.
        for (int row : new int[]{R.id.view_mysend, R.id.view_myreply, R.id.view_mycollection, R.id.view_help}) {
            home.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mySendListsMyCasesAndPostsAndDeletesTheSelectedOne() {
        Activity send = openFromMySelf(R.id.view_mysend, MySendActivity.class);
        ListView list = send.findViewById(R.id.list_mysend);
        // Three items, two cases and one post, share one list.
        TestServer.waitUntil("my posts loaded", () -> list.getAdapter().getCount() == 3);
        // newest first: case 3, post 1, case 1
        assertEquals("社区获得性肺炎", ((TextView) row(list, 0).findViewById(R.id.tv_diseasetitle)).getText().toString());
        row(list, 1).performClick();
        Intent post = shadowOf(send).getNextStartedActivity();
        assertEquals(SomeDetailActivity.class.getName(), post.getComponent().getClassName());
        // Tapping a post row passes the post's id as saidid.
        assertEquals(1, post.getIntExtra("saidid", 0));

        TextView edit = send.findViewById(R.id.text_custom);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        View delete = send.findViewById(R.id.tv_delete);
        // In edit mode, delete starts disabled and is enabled once a checkbox is ticked.
        assertFalse(delete.isEnabled());
        // row builds a new view for index 0, so ticking its box must reach the adapter's selection
        // for the delete button to notice.
        CheckBox box = row(list, 0).findViewById(R.id.cbSelect);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        // After the delete, the list reloads from the server with two items and edit mode ends,
        // hiding ll_select.
        TestServer.waitUntil("list reloaded", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, send.findViewById(R.id.ll_select).getVisibility());
        assertEquals(2, data("message/api/getMessage.do?", "userid=1").size());
        // Case 3 is gone from the server too: its detail lookup gives result "1" rather than "0".
        assertEquals("1", TestServer.post("disease/api/getDiseaseInfo.do?", "diseaseid=3").get("result").getAsString());
    }

    @Test
    public void mySendPagesByTenAndSelectAllDeletesEveryLoadedRow() {
        // Nine new posts plus the three existing items make 12, so a first page of 10 leaves 2 for
        // page 2.
        for (int i = 0; i < 9; i++) {
            TestServer.post("said/api/saveSaid.do?", "userid=1&content=post" + i);
        }
        Activity send = Robolectric.buildActivity(MySendActivity.class).setup().get();
        ListView list = send.findViewById(R.id.list_mysend);
        TestServer.waitUntil("first page", () -> list.getAdapter().getCount() == 10);
        pullUp(list, send.findViewById(R.id.refresh));
        // Page 2 is appended, 10 + 2 = 12, not put in place of page 1.
        TestServer.waitUntil("second page appended", () -> list.getAdapter().getCount() == 12);

        send.findViewById(R.id.text_custom).performClick();
        TextView all = send.findViewById(R.id.tv_sure);
        // tv_sure is the select-all toggle, and once every row is selected its label turns to the
        // cancel-select-all text.
        all.performClick();
        assertEquals("取消全选", all.getText().toString());
        // Select all covered all 12 loaded rows, so the delete removes everything; the no-data
        // view then shows and the edit action hides.
        send.findViewById(R.id.tv_delete).performClick();
        TestServer.waitUntil("all deleted", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, data("message/api/getMessage.do?", "userid=1").size());
        assertEquals(View.VISIBLE, send.findViewById(R.id.view_nodata).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.text_custom).getVisibility());
    }

    @Test
    public void myReplyShowsMyRepliesAndTheRepliesToMeInTwoTabs() {
        Activity reply = openFromMySelf(R.id.view_myreply, MyReplyActivity.class);
        TabLayout tabs = reply.findViewById(R.id.tabLayout);
        assertEquals("我回复过的", tabs.getTabAt(0).getText().toString());
        assertEquals("回复过我的", tabs.getTabAt(1).getText().toString());
        ViewPager pager = reply.findViewById(R.id.no_scroll_pager);
        // This relies on getItem handing back the fragments already shown, because a newly created
        // fragment has no view yet.
        ListView mine = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)
                .getView().findViewById(R.id.list_myreply);
        ListView toMe = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1)
                .getView().findViewById(R.id.list_myreply);
        // The two tabs load separately, so the wait needs both counts: one reply by user 1 and two
        // replies to user 1.
        TestServer.waitUntil("replies loaded", () -> mine.getAdapter().getCount() == 1 && toMe.getAdapter().getCount() == 2);

        View r = row(mine, 0);
        assertEquals("2型糖尿病血糖控制不佳", ((TextView) r.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("您提到:  可以考虑加用GLP-1受体激动剂。", ((TextView) r.findViewById(R.id.tv_content)).getText().toString());
        r.findViewById(R.id.ll_content).performClick();
        Intent cases = shadowOf(reply).getNextStartedActivity();
        assertEquals(CasesDetailActivity.class.getName(), cases.getComponent().getClassName());
        // A reply on a case opens that case, here case 2, with its id as diseaseid.
        assertEquals(2, cases.getIntExtra("diseaseid", 0));

        // newest first: 李华 on my post 1, then 王芳 on my case 1
        View first = row(toMe, 0);
        // A reply on a post opens the post rather than a case, so each row picks its screen by
        // what the reply was on.
        assertTrue(((TextView) first.findViewById(R.id.tv_content)).getText().toString().startsWith("李华回复了您:"));
        first.findViewById(R.id.ll_content).performClick();
        Intent some = shadowOf(reply).getNextStartedActivity();
        assertEquals(SomeDetailActivity.class.getName(), some.getComponent().getClassName());
        assertEquals(1, some.getIntExtra("saidid", 0));
    }

    @Test
    public void myCollectionShowsAllFourTypesAndDeletesTheSelectedOnes() {
        // Collections of types 1 and 4 join the two that already exist, giving one of each of the
        // four types.
        TestServer.post("collection/api/saveCollection.do?", "userid=1&type=1&typeid=2");
        TestServer.post("collection/api/saveCollection.do?", "userid=1&type=4&typeid=3");
        Activity collect = openFromMySelf(R.id.view_mycollection, MycollectionActivity.class);
        ListView list = collect.findViewById(R.id.list_mycollection);
        TestServer.waitUntil("collections loaded", () -> list.getAdapter().getCount() == 4);
        // newest first: activity 3, case 2, knowledge 2, post 3
        int[] shown = {R.id.view_activity, R.id.view_disease, R.id.view_knowledge, R.id.view_some};
        // Row i must show the section named in shown[i] for its type.
        for (int i = 0; i < 4; i++) {
            assertEquals("row " + i, View.VISIBLE, row(list, i).findViewById(shown[i]).getVisibility());
        }

        collect.findViewById(R.id.text_custom).performClick();
        ((CheckBox) row(list, 1).findViewById(R.id.cbSelect)).performClick();
        ((CheckBox) row(list, 3).findViewById(R.id.cbSelect)).performClick();
        collect.findViewById(R.id.tv_delete).performClick();
        TestServer.waitUntil("list reloaded", () -> list.getAdapter().getCount() == 2);
        JsonArray left = data("collection/api/getCollectionList.do?", "userid=1");
        assertEquals(2, left.size());
        assertEquals(4, left.get(0).getAsJsonObject().get("collectiontype").getAsInt());
        assertEquals(3, left.get(1).getAsJsonObject().get("collectiontype").getAsInt());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.view_activity).getVisibility());
    }

    @Test
    public void collectionEditModeFollowsTheBoxesAndCancelHidesThem() {
        Activity collect = Robolectric.buildActivity(MycollectionActivity.class).setup().get();
        ListView list = collect.findViewById(R.id.list_mycollection);
        // User 1 has two collections before any are added.
        TestServer.waitUntil("collections loaded", () -> list.getAdapter().getCount() == 2);
        TextView edit = collect.findViewById(R.id.text_custom);
        TextView all = collect.findViewById(R.id.tv_sure);
        View delete = collect.findViewById(R.id.tv_delete);
        edit.performClick();
        // In edit mode, text_custom's label turns to cancel; pressing it again later restores the
        // edit label and hides the boxes and ll_select.
        assertEquals("取消", edit.getText().toString());
        row(list, 0).findViewById(R.id.cbSelect).performClick();
        assertTrue(delete.isEnabled());
        // With one of two rows ticked, the toggle still offers select all; ticking the second
        // makes every row checked, and the label flips to cancel select all.
        assertEquals("全选", all.getText().toString());
        row(list, 1).findViewById(R.id.cbSelect).performClick();
        assertEquals("取消全选", all.getText().toString());
        // When all rows are ticked, the toggle unticks every row and disables delete; a second
        // press ticks them all again.
        all.performClick();
        assertFalse(delete.isEnabled());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cbSelect)).isChecked());
        all.performClick();
        assertTrue(delete.isEnabled());
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.cbSelect)).isChecked());

        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, collect.findViewById(R.id.ll_select).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cbSelect).getVisibility());
        // Leaving edit mode deletes nothing: both collections are still on the server.
        assertEquals(2, data("collection/api/getCollectionList.do?", "userid=1").size());
    }

    /** Nine more posts, collections of them and comments: every paged list here has a second page. */
    private static void secondPages() {
        // Each round adds a post, a type 2 collection of typeid 4+i, a comment by user 1 on case 2
        // and one by user 2 on case 1. With the extra comment after the loop and the starting
        // data, the lists hold 12, 11, 11 and 11 items.
        for (int i = 0; i < 9; i++) {
            TestServer.post("said/api/saveSaid.do?", "userid=1&content=post" + i);
            TestServer.post("collection/api/saveCollection.do?", "userid=1&type=2&typeid=" + (4 + i));
            TestServer.post("comment/api/saveComment.do?", "userid=1&type=1&typeid=2&content=mine" + i);
            TestServer.post("comment/api/saveComment.do?", "userid=2&type=1&typeid=1&content=tome" + i);
        }
        TestServer.post("comment/api/saveComment.do?", "userid=1&type=1&typeid=2&content=mine9");
    }

    @Test
    public void aLoadMoreThatFailedIsLoadedByTheNextPull() {
        secondPages();
        Activity send = Robolectric.buildActivity(MySendActivity.class).setup().get();
        Activity collect = Robolectric.buildActivity(MycollectionActivity.class).setup().get();
        Activity reply = Robolectric.buildActivity(MyReplyActivity.class).setup().get();
        ViewPager pager = reply.findViewById(R.id.no_scroll_pager);
        View mine = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        View toMe = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        ListView[] lists = {send.findViewById(R.id.list_mysend), collect.findViewById(R.id.list_mycollection),
                mine.findViewById(R.id.list_myreply), toMe.findViewById(R.id.list_myreply)};
        View[] refresh = {send.findViewById(R.id.refresh), collect.findViewById(R.id.refresh),
                mine.findViewById(R.id.refresh), toMe.findViewById(R.id.refresh)};
        // Totals each list must reach once page 2 loads: sent items, collections, replies by user
        // 1 and replies to user 1.
        int[] all = {12, 11, 11, 11};
        for (ListView list : lists) {
            TestServer.waitUntil("first pages", () -> list.getAdapter().getCount() == 10);
        }
        // the server is down for the first pull: each load of page 2 fails
        TestServer.start().stop();
        ShadowToast.reset();
        for (int i = 0; i < lists.length; i++) {
            pullUp(lists[i], refresh[i]);
        }
        // One toast per failed list, four in all, counted from the reset above.
        TestServer.waitUntil("four failures", () -> ShadowToast.shownToastCount() == lists.length);
        TestServer.start();
        // The data is posted again after the restart so that the totals in all hold when page 2 is
        // fetched.
        secondPages();
        for (int i = 0; i < lists.length; i++) {
            ListView list = lists[i];
            int n = all[i];
            pullUp(list, refresh[i]);
            // Each list must reach its full total, which shows the failed load did not move the
            // page on: the retry fetches page 2, not page 3.
            TestServer.waitUntil("page 2 of list " + i, () -> list.getAdapter().getCount() == n);
        }
    }
}
