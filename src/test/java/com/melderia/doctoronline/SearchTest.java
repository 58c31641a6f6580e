/*
 * Robolectric tests drive the search screens against the stub server, which is restarted before
 * each test. Most tests build a SearchActivity or KnowledgeSearchActivity and type words with
 * search(). They then run the main looper through TestServer.waitUntil until the reply has filled
 * a list or shown the no-data view. Rows are built straight from each list's adapter, and a tap is
 * checked through the next intent recorded by the activity's shadow. The tests pair the type extra
 * 1 with cases, 2 with posts, 3 with knowledge (with knowledge and title extras) and 4 with
 * activities.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.melderia.doctoronline.activity.ActivityDetailActivity;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.activity.KnowledgeSearchActivity;
import com.melderia.doctoronline.activity.PlayerActivity;
import com.melderia.doctoronline.activity.SearchActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.fragment.FragmentTabFirst;
import com.melderia.doctoronline.view.PullToRefreshView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Stopping and starting the server here means data posted in one test, such as the ten
        // posts of the footer-pull test, is gone in the next. It also clears the loading spinners
        // kept in statics.
        TestServer.start();
    }

    /**
     * setup() takes the screen through create, start and resume, so its views exist and any load
     * it begins on create has been sent.
     */
    private static Activity open(int type) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("type", type)).setup().get();
    }

    /** Types the words and presses Enter, as the keyboard does. */
    private static void search(Activity a, String words) {
        // Sends a full Enter press, down then up, as a hardware keyboard delivers it; the text
        // must be set first because the press searches whatever the box holds.
        EditText edit = a.findViewById(R.id.edit_search);
        edit.setText(words);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row on each call, so the view is not
        // one of the list's children and each call costs an inflation.
        return list.getAdapter().getView(i, null, list);
    }

    private static String title(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Opens row i and returns the started screen's intent, checking its class. */
    private static Intent tap(Activity a, ListView list, int i, Class<?> screen) {
        row(list, i).performClick();
        // The shadow hands back the oldest recorded start and drops it from its queue; if the
        // click started nothing, this is null and the next line throws NullPointerException
        // instead of failing an assertion.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void assertNothingFor(Activity a, String words) {
        search(a, words);
        View nodata = a.findViewById(R.id.view_nodata);
        // waitUntil idles the looper and sleeps 10 ms up to 400 times, about four seconds, before
        // it asserts.
        TestServer.waitUntil("no results shown", () -> nodata.getVisibility() == View.VISIBLE);
        assertEquals("暂无关于\"" + words + "\"的相关内容",
                ((TextView) nodata.findViewById(R.id.tv_content)).getText().toString());
        // The hits of the previous search on this screen must be cleared, not just hidden behind
        // the no-data view.
        assertEquals(0, ((ListView) a.findViewById(R.id.list_result)).getAdapter().getCount());
    }

    private static ListView results(Activity a, String words) {
        search(a, words);
        ListView list = a.findViewById(R.id.list_result);
        // Waits only for the first rows; callers then assert the exact count, and the next line
        // checks the list is shown and not only filled.
        TestServer.waitUntil("results for " + words, () -> list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    @Test
    public void caseSearchListsHitsAndOpensTheCase() {
        Activity a = open(1);
        ListView list = results(a, "咳嗽");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("社区获得性肺炎", title(list, 0));
        assertEquals(3, tap(a, list, 0, CasesDetailActivity.class).getIntExtra("diseaseid", 0));
        // A second search on the same screen, for a word without hits, checks the list is emptied
        // and the no-data text names the new word.
        assertNothingFor(a, "骨折");
    }

    @Test
    public void postSearchListsHitsAndOpensThePost() {
        Activity a = open(2);
        ListView list = results(a, "水果");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("请问糖尿病患者可以吃水果吗？",
                ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(2, tap(a, list, 0, SomeDetailActivity.class).getIntExtra("saidid", 0));
        assertNothingFor(a, "骨折");
    }

    @Test
    public void knowledgeSearchWithATitleSearchesAtOnce() {
        // With a title extra the screen searches on its own at create, so nothing is typed and the
        // test waits on the list directly.
        Activity a = Robolectric.buildActivity(SearchActivity.class, new Intent()
                .putExtra("type", 3).putExtra("knowledge", 1).putExtra("title", "血压")).setup().get();
        ListView list = a.findViewById(R.id.list_result);
        TestServer.waitUntil("video results", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("高血压的家庭自测", title(list, 0));
        // With knowledge 1 a hit opens the video player, carrying the knowledge id.
        assertEquals(1, tap(a, list, 0, PlayerActivity.class).getIntExtra("knowledgeid", 0));
        assertNothingFor(a, "骨折");
        // text_back finishes this screen.
        a.findViewById(R.id.text_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void activitySearchListsHitsAndOpensTheActivity() {
        Activity a = open(4);
        ListView list = results(a, "广场");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("社区义诊活动", title(list, 0));
        assertEquals(2, tap(a, list, 0, ActivityDetailActivity.class).getIntExtra("activityid", 0));
        assertNothingFor(a, "骨折");
    }

    @Test
    public void tappingASuggestionSearchesItAfresh() {
        Activity a = open(1);
        // A finished search comes first, so the suggestions below are asked for over shown
        // results.
        results(a, "咳嗽");
        EditText edit = a.findViewById(R.id.edit_search);
        ListView suggestions = a.findViewById(R.id.list_search);
        edit.setText("糖尿");
        // Suggestions show only once the server replies to the changed text, so the test waits on
        // their visibility rather than on the adapter.
        TestServer.waitUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(2, suggestions.getAdapter().getCount());
        View first = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals("糖尿病", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        // Position 0 and id 0 are passed to the list's item-click listener, as a finger tap on the
        // first suggestion would.
        suggestions.performItemClick(first, 0, 0);
        assertEquals("糖尿病", edit.getText().toString());
        ListView list = a.findViewById(R.id.list_result);
        TestServer.waitUntil("results shown", () -> list.getVisibility() == View.VISIBLE);
        // only the picked word's hits, and no suggestions asked for over them
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2型糖尿病血糖控制不佳", title(list, 0));
        assertEquals(View.GONE, suggestions.getVisibility());
    }

    @Test
    public void tappingASuggestionInKnowledgeSearchShowsItsHits() {
        Activity a = Robolectric.buildActivity(KnowledgeSearchActivity.class).setup().get();
        ListView suggestions = a.findViewById(R.id.list_search);
        ((EditText) a.findViewById(R.id.edit_search)).setText("糖尿病饮");
        TestServer.waitUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // Picking the suggestion starts a search whose text hits fill the preview list.
        ListView texts = a.findViewById(R.id.custom_listview_text);
        TestServer.waitUntil("text hit", () -> texts.getAdapter().getCount() == 1);
        assertEquals("糖尿病饮食指南", title(texts, 0));
        TestServer.waitUntil("results shown", () -> a.findViewById(R.id.view_searchall).getVisibility() == View.VISIBLE);
        // This word has no video hits, so the video section stays hidden while the results area is
        // shown.
        assertEquals(View.GONE, a.findViewById(R.id.rl_video).getVisibility());
    }

    @Test
    public void knowledgeSearchPreviewsVideosAndTexts() {
        Activity a = Robolectric.buildActivity(KnowledgeSearchActivity.class).setup().get();
        // One Enter searches both kinds, and the video and text previews fill from separate lists.
        search(a, "张明");
        ListView videos = a.findViewById(R.id.custom_listview_video);
        ListView texts = a.findViewById(R.id.custom_listview_text);
        TestServer.waitUntil("both lists", () -> videos.getAdapter().getCount() > 0 && texts.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_searchall).getVisibility());
        assertEquals("高血压的家庭自测", title(videos, 0));
        assertEquals("冬季预防肺炎", title(texts, 0));
        assertEquals(1, tap(a, videos, 0, PlayerActivity.class).getIntExtra("knowledgeid", 0));
        assertEquals(3, tap(a, texts, 0, KnowledgeDetailActivity.class).getIntExtra("knowledgeid", 0));
        // With a single video hit there is nothing beyond the preview, so the video more link
        // stays hidden; compare the search for eight texts in the more-link test.
        assertEquals(View.GONE, a.findViewById(R.id.more_video).getVisibility());
        search(a, "骨折");
        View nodata = a.findViewById(R.id.view_nodata);
        TestServer.waitUntil("no results shown", () -> nodata.getVisibility() == View.VISIBLE);
        assertEquals("暂无关于\"骨折\"的相关内容",
                ((TextView) nodata.findViewById(R.id.tv_content)).getText().toString());
        // The no-data view replaces the whole preview area, not only its lists.
        assertEquals(View.GONE, a.findViewById(R.id.view_searchall).getVisibility());
        // text_cancle finishes this screen.
        a.findViewById(R.id.text_cancle).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachHomeListsSearchBoxOpensItsSearch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment first = null;
        // If no FragmentTabFirst is attached, first stays null and the next loop throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabFirst) first = f;
        }
        StringBuilder opened = new StringBuilder();
        // The asserted string fixes both which child fragments exist and their order in the child
        // manager.
        for (Fragment f : first.getChildFragmentManager().getFragments()) {
            ListView list = f.getView().findViewById(R.id.can_content_view);
            // A fragment that holds a can_content_view list carries its search box in the list's
            // first row; for the others, the box is searched for in the fragment's root view.
            View top = list == null ? f.getView() : list.getAdapter().getView(0, null, list);
            // Clicking the search box opens a search screen rather than taking typing.
            top.findViewById(R.id.edit_search).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // getShortClassName is the package-relative name with its leading dot, and the type
            // follows it directly, e.g. SearchActivity1; 0 is getIntExtra's default, so the
            // knowledge entry carries no type or a type of 0.
            opened.append(f.getClass().getSimpleName()).append(">").append(next.getComponent().getShortClassName())
                    .append(next.getIntExtra("type", 0)).append(' ');
        }
        assertEquals("FragmentTabFirstCases>.activity.SearchActivity1 FragmentTabFirstSome>.activity.SearchActivity2 "
                + "FragmentTabFirstKnowledge>.activity.KnowledgeSearchActivity0 "
                + "FragmentTabFirstActivity>.activity.SearchActivity4 ", opened.toString());
    }

    @Test
    public void postSearchLoadsTheNextPageOnAFooterPull() {
        for (int i = 0; i < 10; i++) {
            // Each new post holds the searched phrase, so with the seed data there are more hits
            // than one page shows.
            TestServer.post("said/api/saveSaid.do", "userid=1&content=请规律服药" + i);
        }
        Activity a = open(2);
        ListView list = results(a, "规律服药");
        // The first page holds ten rows.
        assertEquals(10, list.getAdapter().getCount());
        // Brings the last row into view, then runs 100 ms of posted looper work so the list is at
        // its end before the drag starts.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullUp(a.findViewById(R.id.refresh));
        TestServer.waitUntil("page 2", () -> list.getAdapter().getCount() == 11);
        // The eleventh row, at index 10 on the second page, is post 1, so the ten just saved are
        // listed before it.
        assertEquals(1, tap(a, list, 10, SomeDetailActivity.class).getIntExtra("saidid", 0));
    }

    /** Drags the content up past the footer, as a finger does. */
    private static void pullUp(PullToRefreshView refresh) {
        // Each event reuses t as both down time and event time; x stays 100 while y goes 400, 300,
        // 0, then lifts at 0, a 400-pixel drag upward sent to the refresh view itself.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}};
        for (int[] m : moves) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
    }

    @Test
    public void moreOpensTheFullListAndCancelClosesBothScreens() {
        Activity k = Robolectric.buildActivity(KnowledgeSearchActivity.class).setup().get();
        View moreText = k.findViewById(R.id.more_text);
        ListView texts = k.findViewById(R.id.custom_listview_text);
        search(k, "张明");
        // For this name the previews hold one text and one video, so neither more link shows.
        TestServer.waitUntil("one text, one video", () -> texts.getAdapter().getCount() == 1
                && k.findViewById(R.id.more_video).getVisibility() == View.GONE);
        assertEquals(View.GONE, moreText.getVisibility());
        // eight seed texts are about 往期科普: two are previewed, and "more" shows again
        search(k, "往期科普");
        TestServer.waitUntil("two of eight texts", () -> texts.getAdapter().getCount() == 2
                && moreText.getVisibility() == View.VISIBLE);
        // The more link starts SearchActivity with type 3, knowledge 2 for texts (1 opened videos
        // earlier) and the searched words as title.
        moreText.performClick();
        Intent more = shadowOf(k).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(3, more.getIntExtra("type", 0));
        assertEquals(2, more.getIntExtra("knowledge", 0));
        assertEquals("往期科普", more.getStringExtra("title"));

        // The full list is built from the very intent the preview screen started, so it searches
        // at create as in the title test.
        Activity full = Robolectric.buildActivity(SearchActivity.class, more).setup().get();
        ListView list = full.findViewById(R.id.list_result);
        TestServer.waitUntil("all eight texts", () -> list.getAdapter().getCount() == 8);
        assertEquals("往期科普第8期", title(list, 0));
        assertEquals(11, tap(full, list, 0, KnowledgeDetailActivity.class).getIntExtra("knowledgeid", 0));
        full.findViewById(R.id.text_cancle).performClick();
        // Cancel on the full list finishes it with result code 10.
        assertEquals(10, shadowOf(full).getResultCode());
        assertTrue(full.isFinishing());
        // Handing that result back to the preview screen makes it finish too, so one cancel closes
        // both screens.
        shadowOf(k).receiveResult(more, 10, shadowOf(full).getResultIntent());
        assertTrue(k.isFinishing());
    }
    @Test
    public void aShownSuggestionStillSearchesAfterAWordWithoutSuggestions() throws Exception {
        // The same steps run on the case search and on the knowledge search.
        for (Activity a : new Activity[]{open(1), Robolectric.buildActivity(KnowledgeSearchActivity.class).setup().get()}) {
            EditText edit = a.findViewById(R.id.edit_search);
            ListView suggestions = a.findViewById(R.id.list_search);
            edit.setText("糖尿");
            TestServer.waitUntil("suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
            // no suggestion holds the longer word: the shown ones stay, and a tap on one searches it
            edit.setText("糖尿x");
            // There is no state to wait for, since the suggestions should stay, so the looper is
            // pumped 50 times with 10 ms sleeps, about half a second, to let any reply for the
            // longer word arrive.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
            // The tapped suggestion replaces the text in the box.
            assertEquals("糖尿病", edit.getText().toString());
        }
    }
}
