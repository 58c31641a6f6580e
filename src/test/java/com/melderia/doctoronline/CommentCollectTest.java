/*
 * Robolectric tests that act on the detail screens as a user does: they tap the comment box, type,
 * press Enter, and tap the collect control. Each test then checks the comment list, the counts,
 * the collect icon and what the test server reports. `comment`, `confirmPopup`, `icon` and
 * `collected` are the shared steps, and `TestServer` is started before each test. Tests that need
 * a user log in first. Robolectric's records of the latest toast, popup and started activity are
 * shared state, so each assertion reads them right after the action that caused them.
 */
package com.melderia.doctoronline;

import static com.melderia.doctoronline.DetailTest.open;
import static com.melderia.doctoronline.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melderia.doctoronline.activity.ActivityDetailActivity;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.activity.LoginActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.fragment.SomeDetailFragment;
import com.melderia.doctoronline.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Commenting on cases and posts, and collecting items of all four types. */
@RunWith(RobolectricTestRunner.class)
public class CommentCollectTest {

    @Before
    public void setUp() {
        // Every screen opened here requests its data from this server, so the server must be up
        // before any test body runs.
        TestServer.start();
    }

    /** Taps the comment box, types the text and presses Enter, as the user does. */
    static void comment(Activity a, String content) {
        EditText edit = a.findViewById(R.id.edit_comment);
        // Runs the main looper's queued tasks so the touch reaches a screen that has finished its
        // pending work.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms apart at (5,5) inside the box form a tap; the login and
        // certification checks react to this tap, as the tests that pass null show.
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Null stops after the tap, for tests that only want the dialog the tap opens. An empty
        // string is still sent, which is how the refusal test submits nothing.
        if (content == null) {
            return;
        }
        // Robolectric keeps the activity's focus itself: the tap above focused the box
        shadowOf(a).setCurrentFocus(edit);
        edit.setText(content);
        // An Enter down and up is the send action; after a successful send the box is expected to
        // be empty again.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Builds row i fresh from the adapter with no recycled view, so the result does not depend on
     * the list being laid out or scrolled.
     */
    static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content)).getText().toString();
    }

    /** The popup the screen showed: its title; its confirm text is tapped. */
    static String confirmPopup() {
        // Reads the latest popup Robolectric recorded for the application, so the caller must have
        // just triggered it. Tapping `tv_queren` is what starts the next activity the tests then
        // check.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String title = ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString();
        popup.getContentView().findViewById(R.id.tv_queren).performClick();
        return title;
    }

    static int icon(Activity a) {
        // Reports which drawable resource the collect image's background was created from, to
        // compare with `list_button_collect_sel` or `list_button_collect_nor`.
        return shadowOf(a.findViewById(R.id.img_collect).getBackground()).getCreatedFromResId();
    }

    static String collected(int user, int type, int id) {
        // Asks the server directly, bypassing the screen; the tests see "107" after collecting and
        // "108" after uncollecting or when nothing was collected.
        return TestServer.post("collection/api/queryByCollection.do?",
                "userid=" + user + "&type=" + type + "&typeid=" + id).get("result").getAsString();
    }

    @Test
    public void certifiedDoctorCommentsOnACase() {
        TestServer.login("13800000003", "123456");
        Activity a = open(CasesDetailActivity.class, "diseaseid", 1);
        ListView list = a.findViewById(R.id.custom_listview);
        // The case starts with one comment, so the new one can be recognised by the count reaching
        // two.
        TestServer.waitUntil("comments loaded", () -> list.getAdapter().getCount() == 1);
        comment(a, "同意，先查眼底。");
        TestServer.waitUntil("comment added", () -> list.getAdapter().getCount() == 2);
        // The new comment is at row 0, ahead of the one that was there.
        assertEquals("同意，先查眼底。", row(list, 0));
        assertEquals("", ((EditText) a.findViewById(R.id.edit_comment)).getText().toString());
        assertEquals("评论  2", text(a, R.id.tv_commentnum));
        // The `data` field is itself a JSON string, so it is parsed a second time; two stored
        // comments show the server saved it, not just the screen.
        JsonObject stored = TestServer.post("comment/api/getComment.do?", "type=1&typeid=1");
        assertEquals(2, JsonParser.parseString(stored.get("data").getAsString()).getAsJsonArray().size());
    }

    @Test
    public void uncertifiedUserCommentsOnAPost() {
        TestServer.login("13800000002", "654321");
        Activity a = open(SomeDetailActivity.class, "saidid", 3);
        ListView list = a.findViewById(R.id.custom_listview);
        TestServer.waitUntil("post loaded", () -> text(a, R.id.tv_name).equals("王芳"));
        comment(a, "科室很漂亮");
        TestServer.waitUntil("comment added", () -> list.getAdapter().getCount() == 1);
        assertEquals("科室很漂亮", row(list, 0));
        // The row's name is the commenter's, the logged-in user, not the post's author.
        assertEquals("李华", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void loggedOutCommentingShowsTheLoginDialogWhichOpensLogin() {
        Activity a = open(SomeDetailActivity.class, "saidid", 1);
        // No login, so only the tap is made; confirming the popup must start `LoginActivity`.
        comment(a, null);
        assertEquals("您还没有登录，登录后才可以发布评论", confirmPopup());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uncertifiedUserCommentingOnACaseGetsTheCertificationDialog() {
        TestServer.login("13800000002", "654321");
        // This account is logged in but not certified: for a case the popup leads to
        // `CertificationActivity`, carrying that user's `UserInfo` with id 2.
        Activity a = open(CasesDetailActivity.class, "diseaseid", 1);
        comment(a, null);
        assertEquals("登录并实名认证的用户才可以发布病例", confirmPopup());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((UserInfo) next.getSerializableExtra("user")).getUserid());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        TestServer.login("13800000001", "123456");
        Activity a = open(CasesDetailActivity.class, "diseaseid", 2);
        ListView list = a.findViewById(R.id.custom_listview);
        TestServer.waitUntil("comments loaded", () -> list.getAdapter().getCount() == 1);
        // The empty text is still sent; the server's missing-parameter message comes back as a
        // toast and the list keeps its one row.
        comment(a, "");
        TestServer.waitUntil("refused", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("缺少参数：content", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Opens the screen, collects the item, then uncollects it; the count, icon and server follow. */
    private void collectAndUncollect(Class<? extends Activity> screen, String key, int id, int type) {
        // Callers must log in as user 3 beforehand, because the server checks below pass user id
        // 3.
        Activity a = open(screen, key, id);
        TextView count = a.findViewById(R.id.tv_collect);
        // The collect layout must be shown and the count filled before the count can be parsed.
        TestServer.waitUntil(key + " loaded", () -> a.findViewById(R.id.ll_collect).isShown() && count.length() > 0);
        // the "collected?" query is sent beside the item's; a late 108 would reset the icon after the tap
        long end = System.currentTimeMillis() + 500;
        // The condition only becomes true once 500 ms of wall time have passed, so this is a fixed
        // pause, not a wait on the app.
        TestServer.waitUntil("query answered", () -> System.currentTimeMillis() > end);
        int before = Integer.parseInt(count.getText().toString());
        // Collecting is tapped on the layout, uncollecting on the image inside it; both targets
        // must respond.
        a.findViewById(R.id.ll_collect).performClick();
        // E.g. a count of 1 must read "2" after collecting and "1" again after uncollecting.
        TestServer.waitUntil(key + " collected", () -> count.getText().toString().equals("" + (before + 1)));
        assertEquals(R.drawable.list_button_collect_sel, icon(a));
        assertEquals("107", collected(3, type, id));
        a.findViewById(R.id.img_collect).performClick();
        TestServer.waitUntil(key + " uncollected", () -> count.getText().toString().equals("" + before));
        assertEquals(R.drawable.list_button_collect_nor, icon(a));
        assertEquals("108", collected(3, type, id));
    }

    @Test
    public void collectAndUncollectEachType() {
        TestServer.login("13800000003", "123456");
        // The last argument is the server's item type: 1 cases, 2 posts, 3 knowledge, 4
        // activities, as these four calls pair them.
        collectAndUncollect(CasesDetailActivity.class, "diseaseid", 1, 1);
        // Checks the toast left by the first screen's last collect action.
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        collectAndUncollect(SomeDetailActivity.class, "saidid", 1, 2);
        collectAndUncollect(KnowledgeDetailActivity.class, "knowledgeid", 2, 3);
        collectAndUncollect(ActivityDetailActivity.class, "activityid", 1, 4);
    }

    @Test
    public void anItemCollectedBeforeOpensWithTheCollectedIconAndTapUncollects() {
        TestServer.login("13800000001", "123456");
        // User 1 has already collected knowledge 2 in the server data, so the screen must start
        // with the selected icon and a count of 1.
        Activity a = open(KnowledgeDetailActivity.class, "knowledgeid", 2);
        TestServer.waitUntil("query answered 107", () -> icon(a) == R.drawable.list_button_collect_sel);
        TextView count = a.findViewById(R.id.tv_collect);
        TestServer.waitUntil("loaded", () -> count.getText().toString().equals("1"));
        // A single tap on an already collected item uncollects it: the count goes from 1 to 0.
        a.findViewById(R.id.ll_collect).performClick();
        TestServer.waitUntil("uncollected", () -> count.getText().toString().equals("0"));
        assertEquals("108", collected(1, 3, 2));
    }

    @Test
    public void loggedOutCollectingShowsTheLoginDialog() {
        Activity a = open(ActivityDetailActivity.class, "activityid", 1);
        TestServer.waitUntil("loaded", () -> a.findViewById(R.id.ll_collect).isShown());
        a.findViewById(R.id.ll_collect).performClick();
        assertEquals("您还没有登录，登录后才可以收藏", confirmPopup());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // User id 0 reports "108" for this activity, so nothing was stored by the logged-out tap.
        assertEquals("108", collected(0, 4, 1));
    }

    @Test
    public void aCommentPageThatFailedComesOnTheNextPull() {
        // Here the third argument is the comment type sent to `saveComment`: 2 for posts and 1 for
        // cases.
        failedPageComesNext(SomeDetailActivity.class, "saidid", 2);
        failedPageComesNext(CasesDetailActivity.class, "diseaseid", 1);
    }

    /** A footer pull while the server is down; once there is a second page the next pull brings it. */
    private static void failedPageComesNext(Class<? extends Activity> screen, String key, int type) {
        Activity a = open(screen, key, 1);
        ListView list = a.findViewById(R.id.custom_listview);
        PullToRefreshView refresh = a.findViewById(R.id.refresh);
        TestServer.waitUntil("loaded", () -> refresh.isShown() && list.getAdapter().getCount() == 1);
        // The server is started only to get its handle, then stopped, so the footer pull that
        // follows fails.
        TestServer.start().stop();
        HomeListsTest.pull(refresh, false);
        long end = System.currentTimeMillis() + 1000;
        TestServer.waitUntil("failed", () -> System.currentTimeMillis() > end);
        // With the one existing comment plus these ten there are 11. The next pull appends one
        // row, making 2, which shows the failed page was asked for again rather than skipped.
        TestServer.start();
        for (int i = 0; i < 10; i++) {
            TestServer.post("comment/api/saveComment.do?", "userid=1&type=" + type + "&typeid=1&content=评论" + i);
        }
        HomeListsTest.pull(refresh, false);
        TestServer.waitUntil("second page", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void tappingAPostWithNothingFocusedIsNoCrash() {
        SomeDetailActivity a = (SomeDetailActivity) open(SomeDetailActivity.class, "saidid", 1);
        TestServer.waitUntil("post loaded", () -> text(a, R.id.tv_somecontent).length() > 0);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Clicks the fragment's root view while no view has focus; the test only requires the
            // activity not to finish.
            if (f instanceof SomeDetailFragment) f.getView().performClick();
        }
        assertFalse(a.isFinishing());
    }
}
