/*
 * Robolectric tests on the four lists shown in `HomeActivity`'s tabs: cases, posts, knowledge and
 * activities. They check page one loads, a bottom pull appends the next page, and a further bottom
 * pull on an empty page shows a toast. They also check a top pull reloads page one, a failed pull
 * can be repeated, and rows and banners open the right detail screens. One `HomeActivity` per test
 * is created on the first `open` and kept in `home`, so tabs switched to later share it and
 * earlier fragments keep their state. `server` holds the running stub and is replaced whenever a
 * test restarts it. `pull` and `drag` synthesise the touch gestures; `pull` is also used by other
 * test classes.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melderia.doctoronline.activity.ActivityDetailActivity;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.activity.KnowledgeSearchActivity;
import com.melderia.doctoronline.activity.PlayerActivity;
import com.melderia.doctoronline.activity.SearchActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.adapter.MyAutoScrollPagerUtil;
import com.melderia.doctoronline.bean.Banner;
import com.melderia.doctoronline.fragment.FragmentTabFirstActivity;
import com.melderia.doctoronline.fragment.FragmentTabFirstCases;
import com.melderia.doctoronline.fragment.FragmentTabFirstKnowledge;
import com.melderia.doctoronline.fragment.FragmentTabFirstSome;
import com.melderia.doctoronline.view.AutoScrollViewPager;
import com.melderia.doctoronline.view.PullToRefreshView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Null until the first `open` in a test.
     */
    private HomeActivity home;
    /**
     * Kept so tests can stop the server; reassigned when a test restarts it, so later stops act on
     * the live one.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @Test
    public void casesListPagesAppendsAndReloads() {
        // Nine new cases on top of the three existing make 12. Page one shows 10 of them plus the
        // search header row, 11 in all.
        for (int i = 1; i <= 9; i++) {
            TestServer.post("disease/api/saveDisease.do?", "userid=3&title=新病例" + i);
        }
        View page = open(R.id.tab_cases, FragmentTabFirstCases.class);
        // the search box is the list's header row
        ListView list = rows(page, R.id.can_content_view, 1 + 10);
        // Row 1 is the first item after the header and the newest case.
        assertEquals("新病例9", text(list, 1, R.id.tv_diseasetitle));
        assertEquals("王芳", text(list, 1, R.id.tv_name));
        assertEquals("省中医院    副主任医师", text(list, 1, R.id.tv_position));
        assertEquals("社区获得性肺炎", text(list, 10, R.id.tv_diseasetitle));
        // Page two adds the remaining 2, for 1 + 12 = 13 rows, with the oldest case in row 12.
        appendsNextPage(page, list, 1 + 12);
        assertEquals("老年高血压合并冠心病一例", text(list, 12, R.id.tv_diseasetitle));
        emptyPageToastsAndPullDownReloads(page, list, 1 + 10);
        // The search screen's `type` extra is 1 for cases, 2 for posts and 4 for activities.
        // Knowledge opens its own search screen without a `type`, so the default -1 is read.
        searchBoxOpens(page, SearchActivity.class, 1);
    }

    @Test
    public void postsListPagesAppendsAndReloads() {
        for (int i = 1; i <= 9; i++) {
            TestServer.post("said/api/saveSaid.do?", "userid=2&content=新帖子" + i);
        }
        View page = open(R.id.tab_some, FragmentTabFirstSome.class);
        ListView list = rows(page, R.id.can_content_view, 1 + 10);
        assertEquals("新帖子9", text(list, 1, R.id.tv_somecontent));
        assertEquals("李华", text(list, 1, R.id.tv_name));
        appendsNextPage(page, list, 1 + 12);
        assertEquals("今天门诊遇到一位高血压患者，自行停药导致血压反弹，提醒大家规律服药。",
                text(list, 12, R.id.tv_somecontent));
        emptyPageToastsAndPullDownReloads(page, list, 1 + 10);
        searchBoxOpens(page, SearchActivity.class, 2);
    }

    @Test
    public void knowledgeListPagesAppendsAndReloads() {
        View page = open(R.id.tab_knowledge, FragmentTabFirstKnowledge.class);
        // The knowledge list has no header row, so 10 rows are page one's 10 items.
        ListView list = rows(page, R.id.custom_listview, 10);
        assertEquals("冬季预防肺炎", text(list, 0, R.id.tv_knowtitle));
        // the video item shows its cover with the play icon
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.img_player).getVisibility());
        appendsNextPage(page, list, 11);
        assertEquals("往期科普第1期", text(list, 10, R.id.tv_knowtitle));
        emptyPageToastsAndPullDownReloads(page, list, 10);
        searchBoxOpens(page, KnowledgeSearchActivity.class, -1);
    }

    @Test
    public void aKnowledgeRowWithoutImagesShowsNoImageAndTheListEndsAfterItsLastRow() {
        View page = open(R.id.tab_knowledge, FragmentTabFirstKnowledge.class);
        ListView list = rows(page, R.id.custom_listview, 10);
        appendsNextPage(page, list, 11);
        // the text item paged in reuses the video item's row
        View row = list.getAdapter().getView(10, list.getAdapter().getView(2, null, list), list);
        assertEquals(View.GONE, row.findViewById(R.id.view_img).getVisibility());
        // Idling lets the list lay out its children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(11, list.getChildCount());
        // All 11 rows are laid out, and the last one's bottom plus the padding reaches the list's
        // height exactly.
        assertEquals(list.getHeight(), last.getBottom() + list.getPaddingBottom());
    }

    @Test
    public void activityListPagesAppendsAndReloads() {
        // Only the cases tab is opened here.
        rows(open(R.id.tab_cases, FragmentTabFirstCases.class), R.id.can_content_view, 1 + 3);
        ListView hidden = find(home.getSupportFragmentManager(), FragmentTabFirstActivity.class)
                .getView().findViewById(R.id.can_content_view);
        // Until its tab is shown, the activities list holds only its header row; the message is
        // what a failure reports.
        assertEquals("loaded before its tab was shown", 1, hidden.getAdapter().getCount());
        View page = open(R.id.tab_activity, FragmentTabFirstActivity.class);
        ListView list = rows(page, R.id.can_content_view, 1 + 10);
        // the pinned activity comes first, in its own layout
        View pinned = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.view_top).getVisibility());
        assertEquals("心血管疾病学术年会", ((TextView) pinned.findViewById(R.id.view_top).findViewById(R.id.tv_title)).getText());
        assertEquals("糖尿病健康讲座", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.view_nor).findViewById(R.id.tv_title)).getText());
        // Eleven activities: page two adds one row.
        appendsNextPage(page, list, 1 + 11);
        assertEquals("往期回顾第1期", ((TextView) list.getAdapter().getView(11, null, list)
                .findViewById(R.id.view_nor).findViewById(R.id.tv_title)).getText());
        emptyPageToastsAndPullDownReloads(page, list, 1 + 10);
        searchBoxOpens(page, SearchActivity.class, 4);
    }

    @Test
    public void aFailedPullIsToldAndTheUserCanPullAgain() {
        View page = open(R.id.tab_cases, FragmentTabFirstCases.class);
        ListView list = rows(page, R.id.can_content_view, 1 + 3);
        PullToRefreshView refresh = page.findViewById(R.id.refresh);
        // With the server stopped, the top pull must fail with a toast and leave the 1 + 3 rows as
        // they were.
        server.stop();
        pull(refresh, true);
        TestServer.waitUntil("error toast", () -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1 + 3, list.getAdapter().getCount());
        TestServer.start();
        // After restarting, one new case is saved, so the next top pull yields 1 + 4 rows with it
        // first.
        TestServer.post("disease/api/saveDisease.do?", "userid=1&title=新病例");
        pull(refresh, true);
        TestServer.waitUntil("reloaded after the failure", () -> list.getAdapter().getCount() == 1 + 4);
        assertEquals("新病例", text(list, 1, R.id.tv_diseasetitle));
    }

    @Test
    public void repeatedPullsShareOneRequestQueue() {
        View page = open(R.id.tab_cases, FragmentTabFirstCases.class);
        ListView list = rows(page, R.id.can_content_view, 1 + 3);
        // Counts Volley's network dispatcher threads before the pulls. The same count afterwards
        // shows the three reloads did not start a new request queue.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        for (int i = 0; i < 3; i++) {
            pull(page.findViewById(R.id.refresh), true);
        }
        TestServer.waitUntil("reloaded", () -> list.getAdapter().getCount() == 1 + 3);
        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void tappingARowOpensItsDetailWithItsId() {
        // In the lists with a header, row 1 is the first item. The knowledge list has no header,
        // so row 1 is its second item (knowledge 2), and row 2, the video, opens the player.
        tapRow(open(R.id.tab_cases, FragmentTabFirstCases.class), R.id.can_content_view, 1);
        assertOpened(CasesDetailActivity.class, "diseaseid", 3);
        tapRow(open(R.id.tab_some, FragmentTabFirstSome.class), R.id.can_content_view, 1);
        assertOpened(SomeDetailActivity.class, "saidid", 3);
        View knowledge = open(R.id.tab_knowledge, FragmentTabFirstKnowledge.class);
        tapRow(knowledge, R.id.custom_listview, 1);
        assertOpened(KnowledgeDetailActivity.class, "knowledgeid", 2);
        tapRow(knowledge, R.id.custom_listview, 2);
        assertOpened(PlayerActivity.class, "knowledgeid", 1);
        tapRow(open(R.id.tab_activity, FragmentTabFirstActivity.class), R.id.can_content_view, 1);
        assertOpened(ActivityDetailActivity.class, "activityid", 1);
    }

    @Test
    public void bannerTurnsOnItsOwnAndATapOpensWhatItsTypeNames() {
        View page = open(R.id.tab_knowledge, FragmentTabFirstKnowledge.class);
        ViewGroup pager = page.findViewById(R.id.auto_pager);
        ViewGroup dots = page.findViewById(R.id.viewGroup);
        // Five dots mean five banner pages.
        TestServer.waitUntil("banners loaded", () -> dots.getChildCount() == 5);
        currentBanner(pager).performClick();
        assertOpened(CasesDetailActivity.class, "diseaseid", 1);
        // After 3 s on the clock the pager has moved on its own: dot 1 is selected and dot 0 is
        // not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(R.drawable.adv_dot_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.adv_dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        currentBanner(pager).performClick();
        // The first three banners open case 1, post 3 and the player for knowledge 1, by their
        // types.
        assertOpened(SomeDetailActivity.class, "saidid", 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        currentBanner(pager).performClick();
        assertOpened(PlayerActivity.class, "knowledgeid", 1);
    }

    @Test
    public void aBottomPullThatFailedOrFoundNothingAsksForThatPageAgain() {
        // activities and knowledge hold 11 rows: page 2 fails, then comes on the next pull
        nextPullAsksAgain(open(R.id.tab_activity, FragmentTabFirstActivity.class), R.id.can_content_view, 1 + 10, true, null);
        nextPullAsksAgain(open(R.id.tab_knowledge, FragmentTabFirstKnowledge.class), R.id.custom_listview, 10, true, null);
        // cases and posts hold 3: page 2 fails or is empty, and holds a row once 8 more are saved
        nextPullAsksAgain(open(R.id.tab_cases, FragmentTabFirstCases.class), R.id.can_content_view, 1 + 3, true,
                "disease/api/saveDisease.do?:userid=3&title=新病例");
        // The posts list is not failed first: its second page is simply empty until eight posts
        // are saved.
        nextPullAsksAgain(open(R.id.tab_some, FragmentTabFirstSome.class), R.id.can_content_view, 1 + 3, false,
                "said/api/saveSaid.do?:userid=2&content=新帖子");
    }

    private void nextPullAsksAgain(View page, int listId, int first, boolean fail, String save) {
        // `first` is the row count page one must show before the bottom pull.
        ListView list = rows(page, listId, first);
        ShadowToast.reset();
        if (fail) server.stop();
        // The bottom pull either fails (server stopped) or finds nothing; either way it must show
        // a toast.
        pull(page.findViewById(R.id.refresh), false);
        TestServer.waitUntil("told", () -> ShadowToast.getTextOfLatestToast() != null);
        // `start` returns the new stub, which must replace the stopped one so a later stop acts on
        // it.
        if (fail) server = TestServer.start();
        for (int i = 0; save != null && i < 8; i++) {
            // `save` is "path:params", split at the colon; the loop index is appended to the
            // params. E.g. three cases plus eight saved make 11, so page two holds one row.
            TestServer.post(save.split(":")[0], save.split(":")[1] + i);
        }
        pull(page.findViewById(R.id.refresh), false);
        // One row appended shows page two was asked for again, not page three.
        TestServer.waitUntil("page 2 appended", () -> list.getAdapter().getCount() == first + 1);
    }

    @Test
    public void fourBannersShowAViewOnEachLivePage() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly, with four banners parsed from JSON, outside any screen.
        AutoScrollViewPager pager = new AutoScrollViewPager(a, null);
        List<Banner> four = new Gson().fromJson("[{type:1,typeid:1},{type:1,typeid:2},{type:1,typeid:3},{type:2,typeid:1}]",
                new TypeToken<List<Banner>>() {}.getType());
        new MyAutoScrollPagerUtil(a, four, pager, new LinearLayout(a)).setData();
        FrameLayout box = new FrameLayout(a);
        // 320 px wide, so page k sits at `scrollX` + k·320.
        box.addView(pager, 320, 200);
        a.setContentView(box);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the current page and those kept on either side each have a view laid out in their place
        for (int k = -pager.getOffscreenPageLimit(); k <= pager.getOffscreenPageLimit(); k++) {
            boolean shown = false;
            for (int i = 0; i < pager.getChildCount(); i++) {
                // E.g. with an offscreen limit of 1, children must sit at `scrollX` − 320,
                // `scrollX` and `scrollX` + 320.
                shown |= pager.getChildAt(i).getLeft() == pager.getScrollX() + k * 320;
            }
            assertTrue("page " + k, shown);
        }
    }

    // ---- what the user does ----

    private View open(int tab, Class<? extends Fragment> type) {
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        // Clicking the tab shows its fragment; the fragment's view is then looked up in the
        // support fragment manager.
        home.findViewById(tab).performClick();
        return find(home.getSupportFragmentManager(), type).getView();
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Searches depth-first, through nested child fragment managers, and returns null if no
        // fragment matches.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // Only fragments with a host are asked for their child manager; a fragment not yet
            // attached is skipped.
            T child = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static ListView rows(View page, int listId, int count) {
        ListView list = page.findViewById(listId);
        // Waits for more than one row, as a list with a header already has one before loading; the
        // exact count is asserted once loading has started.
        TestServer.waitUntil("first page", () -> list.getAdapter().getCount() > 1);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static void appendsNextPage(View page, ListView list, int all) {
        pull(page.findViewById(R.id.refresh), false);
        TestServer.waitUntil("next page appended", () -> list.getAdapter().getCount() == all);
    }

    /** Pulls up again: the empty page toasts; pulls down: page 1 replaces the list. */
    private static void emptyPageToastsAndPullDownReloads(View page, ListView list, int first) {
        int all = list.getAdapter().getCount();
        PullToRefreshView refresh = page.findViewById(R.id.refresh);
        pull(refresh, false);
        // The toast is the only sign of the empty page: the row count must not change.
        TestServer.waitUntil("no more toast", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all, list.getAdapter().getCount());
        pull(refresh, true);
        TestServer.waitUntil("reloaded page 1", () -> list.getAdapter().getCount() == first);
        // After the reload, the header shows its update time in the form MM-dd HH:mm.
        assertTrue(label(refresh), label(refresh).matches("更新于：\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    /** Swipes the content to its end, then drags on past it. */
    static void pull(PullToRefreshView refresh, boolean down) {
        // The refresh view's second child is the content that must be scrolled to its end.
        View content = refresh.getChildAt(1);
        // A top pull drags from y 20 to 350; a bottom pull drags from 350 to 20.
        int from = down ? 20 : 350, to = down ? 350 : 20;
        // Drags up to 40 times, idling 100 ms after each, while the content can still scroll that
        // way. The final drag, made at the end of the content, is the one that pulls.
        for (int i = 0; i < 40 && content.canScrollVertically(down ? -1 : 1); i++) {
            drag(refresh, from, to);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        drag(refresh, from, to);
    }

    private static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // E.g. from 350 to 20: down at 350, move to 185, move to 20, up at 20, 10 ms apart.
        int[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Each obtained event is recycled after dispatch.
            e.recycle();
        }
    }

    private static String label(View v) {
        // Depth-first search for the first text view starting with the update-time prefix; null if
        // none is found.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("更新于")) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = label(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private void searchBoxOpens(View page, Class<?> screen, int type) {
        page.findViewById(R.id.edit_search).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // -1 is read when no `type` extra was sent.
        assertEquals(type, next.getIntExtra("type", -1));
    }

    private static void tapRow(View page, int listId, int row) {
        ListView list = page.findViewById(listId);
        TestServer.waitUntil("rows", () -> list.getAdapter().getCount() > row);
        // Idling lets the list lay out the row's child. Child indices count only visible rows,
        // hence the offset by the first visible position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
    }

    private void assertOpened(Class<?> screen, String key, int id) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra(key, 0));
    }

    private static View currentBanner(ViewGroup pager) {
        // The page index modulo 5 is matched against the tag on each page view, as the pager's
        // item numbers may run past the five banners.
        int current = ((android.support.v4.view.ViewPager) pager).getCurrentItem() % 5;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(current).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page " + current);
    }
}
