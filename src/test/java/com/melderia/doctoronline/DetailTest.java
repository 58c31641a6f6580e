/*
 * Robolectric tests that open each kind of detail screen by its id extra and check the fields
 * loaded from `TestServer`. They then follow taps into the photo viewer, the author's homepage and
 * the profile screen. They also cover an id the server refuses and screens destroyed before their
 * replies arrive. `open` and `text` are static steps that `CommentCollectTest` imports too. `tap`,
 * `swipe` and `scale` build synthetic touch sequences and read the zoom of a `PhotoView`. Screens
 * load asynchronously, so every check on loaded data first waits on `TestServer.waitUntil`.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.melderia.doctoronline.activity.ActivityDetailActivity;
import com.melderia.doctoronline.activity.CasesDetailActivity;
import com.melderia.doctoronline.activity.KnowledgeDetailActivity;
import com.melderia.doctoronline.activity.MyProfileActivity;
import com.melderia.doctoronline.activity.PhotoDetailViewpagerActivity;
import com.melderia.doctoronline.activity.SomeDetailActivity;
import com.melderia.doctoronline.activity.UserHomepageActivity;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.view.PullToRefreshView;
import com.melderia.doctoronline.zoom.HackyViewPager;
import com.melderia.doctoronline.zoom.PhotoView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading the four kinds of item, their photos, and their author's homepage. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    static <T extends Activity> T open(Class<T> screen, String key, int id) {
        // `setup()` drives the activity through create, start and resume; it returns before any
        // server reply, so callers must wait for loaded content.
        return Robolectric.buildActivity(screen, new Intent().putExtra(key, id)).setup().get();
    }

    static String text(Activity a, int id) {
        // Throws `ClassCastException` if the id does not name a `TextView`.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void caseDetailShowsTheCaseItsCommentsAndCountsTheRead() {
        Activity a = open(CasesDetailActivity.class, "diseaseid", 1);
        TestServer.waitUntil("case loaded", () -> text(a, R.id.tv_title).equals("老年高血压合并冠心病一例"));
        ListView comments = a.findViewById(R.id.custom_listview);
        TestServer.waitUntil("comments loaded", () -> comments.getAdapter().getCount() == 1);
        assertEquals("张明", text(a, R.id.tv_name));
        // The read count shown comes from the server's data for case 1; the other read-count tests
        // check their own items the same way.
        assertEquals("13", text(a, R.id.tv_read));
        assertEquals("1", text(a, R.id.tv_collect));
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("建议先评估靶器官损害。", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("评论  1", text(a, R.id.tv_commentnum));
        // `ll_img` holds one child view per image of the case, two here.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_img)).getChildCount());
    }

    @Test
    public void postDetailShowsThePostAndItsImages() {
        Activity a = open(SomeDetailActivity.class, "saidid", 1);
        TestServer.waitUntil("post loaded", () -> text(a, R.id.tv_somecontent).startsWith("今天门诊遇到"));
        ListView comments = a.findViewById(R.id.custom_listview);
        TestServer.waitUntil("comments loaded", () -> comments.getAdapter().getCount() == 1);
        assertEquals("张明", text(a, R.id.tv_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_big).getVisibility());
        // The post's big image opens the viewer with the post's single image URL.
        a.findViewById(R.id.img_big).performClick();
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoDetailViewpagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1, photos.getStringArrayListExtra("list").size());
    }

    @Test
    public void knowledgeArticleShowsItsTextAndCountsTheRead() {
        Activity a = open(KnowledgeDetailActivity.class, "knowledgeid", 3);
        TestServer.waitUntil("article loaded", () -> text(a, R.id.tv_title).equals("冬季预防肺炎"));
        assertEquals("勤洗手，戴口罩，接种疫苗，注意保暖。", text(a, R.id.tv_content));
        assertEquals("22", text(a, R.id.tv_read));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_img)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_collect).getVisibility());
    }

    @Test
    public void activityDetailShowsTheActivityAndCountsTheRead() {
        Activity a = open(ActivityDetailActivity.class, "activityid", 2);
        TestServer.waitUntil("activity loaded", () -> text(a, R.id.tv_title).equals("社区义诊活动"));
        assertEquals("周六上午在中心广场举办免费义诊。", text(a, R.id.tv_content));
        assertEquals("19", text(a, R.id.tv_read));
    }

    @Test
    public void tappingACaseImageOpensTheViewerThereWhichSwipesAndZooms() {
        Activity a = open(CasesDetailActivity.class, "diseaseid", 1);
        LinearLayout images = a.findViewById(R.id.ll_img);
        TestServer.waitUntil("case loaded", () -> images.getChildCount() == 2);
        // Tapping the second image must open the viewer at index 1 of a two-photo list.
        images.getChildAt(1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoDetailViewpagerActivity.class.getName(), intent.getComponent().getClassName());
        // `visible()` attaches the window so the views get laid out with real sizes, which the
        // swipe and tap coordinates depend on.
        Activity viewer = Robolectric.buildActivity(PhotoDetailViewpagerActivity.class, intent).setup().visible().get();
        HackyViewPager pager = viewer.findViewById(R.id.viewpager_img_detail);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // a swipe to the right over the shown photo turns back to the first one
        swipe(pager, 20, 300);
        TestServer.waitUntil("swiped", () -> pager.getCurrentItem() == 0);
        // Pager children are not ordered by page, so the child laid out at left 0 is taken as the
        // page on screen.
        PhotoView photo = (PhotoView) (pager.getChildAt(0).getLeft() == 0 ? pager.getChildAt(0) : pager.getChildAt(1));
        TestServer.waitUntil("photo loaded", () -> photo.getDrawable() != null && photo.getWidth() > 0);
        // The zoom after the image is fitted to the view, used as the baseline for the double tap.
        float fitted = scale(photo);
        // a double tap zooms in twice as far
        tap(photo, 0);
        tap(photo, 100);
        assertEquals(2 * fitted, scale(photo), 0.001f);
        // Advancing the clock one second must not close the viewer, so the two taps were not also
        // read as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(viewer.isFinishing());
        // a single tap closes the viewer
        tap(photo, 0);
        // The clock is advanced so the single tap can be confirmed and acted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }

    static float scale(View v) {
        // Reads only the X scale of the image matrix; a view that is not a `PhotoView` fails the
        // cast.
        float[] m = new float[9];
        ((PhotoView) v).getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    static void tap(View v, long later) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        // `later` shifts both event times, so calls with 0 and 100 are 100 ms apart and form a
        // double tap.
        long t = SystemClock.uptimeMillis() + later;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 20 ms after the down at the view's centre.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void swipe(View v, float fromX, float toX) {
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves. For 20 to 300 each step is 28 px: 48, 76, … 300, 10 ms
            // apart, with the up at t + 110.
            float x = fromX + (toX - fromX) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void tappingTheAuthorOpensTheirHomepageWithTheirCasesAndPostsAndProfile() {
        Activity a = open(CasesDetailActivity.class, "diseaseid", 1);
        TestServer.waitUntil("case loaded", () -> text(a, R.id.tv_name).equals("张明"));
        a.findViewById(R.id.img_photo).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UserHomepageActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(UserHomepageActivity.class, intent).setup().get();
        assertEquals("张明的主页", text(home, R.id.text_title));
        ListView list = home.findViewById(R.id.list_send);
        // The author's homepage lists three items of theirs, and their profile is loaded
        // separately.
        TestServer.waitUntil("their items", () -> list.getAdapter().getCount() == 3);
        TestServer.waitUntil("their profile", () -> text(home, R.id.tv_hospital).equals("市第一人民医院"));
        // newest first: their pneumonia case
        list.getAdapter().getView(0, null, list).performClick();
        // Row 0 is the newest item and opens case 3.
        assertEquals(3, shadowOf(home).getNextStartedActivity().getIntExtra("diseaseid", 0));
        home.findViewById(R.id.ll_header).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened from the header carries the author's `UserInfo`, user 1.
        assertEquals(1, ((UserInfo) profile.getSerializableExtra("user")).getUserid());
        Activity p = Robolectric.buildActivity(MyProfileActivity.class, profile).setup().get();
        // On this profile the title's custom action view is not shown.
        assertFalse(p.findViewById(R.id.view_title).findViewById(R.id.text_custom).isShown());
    }

    @Test
    public void theAuthorsHomepagePagesOnAndAPullDownReloadsItsFirstPage() {
        // Eleven new posts plus the author's three existing items make 14: the first page shows
        // 10, and the pull up appends the other 4.
        for (int i = 0; i < 11; i++) {
            TestServer.post("said/api/saveSaid.do?", "userid=1&content=新帖子" + i);
        }
        Activity home = Robolectric.buildActivity(UserHomepageActivity.class,
                new Intent().putExtra("userid", 1).putExtra("name", "张明")).setup().get();
        ListView list = home.findViewById(R.id.list_send);
        TestServer.waitUntil("first page", () -> list.getAdapter().getCount() == 10);
        PullToRefreshView refresh = home.findViewById(R.id.refresh);
        MyContentTest.pullUp(list, refresh);
        TestServer.waitUntil("second page appended", () -> list.getAdapter().getCount() == 14);
        // newest first: the eleventh is the first new post
        assertEquals("新帖子0", ((TextView) list.getAdapter().getView(10, null, list)
                .findViewById(R.id.tv_diseasecontent)).getText().toString());
        // Pulling down replaces the list with page one again, back to 10 rows.
        HomeListsTest.pull(refresh, true);
        TestServer.waitUntil("first page again", () -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void anItemTheServerRefusesClosesTheSpinner() {
        refused(CasesDetailActivity.class, "diseaseid");
        refused(SomeDetailActivity.class, "saidid");
        refused(KnowledgeDetailActivity.class, "knowledgeid");
    }

    /** Opens an item the server does not hold: the refusal is told and the spinner goes. */
    private static void refused(Class<? extends Activity> screen, String key) {
        // Clears earlier toasts so one from a previous screen cannot satisfy the wait.
        ShadowToast.reset();
        // Id 99 is not held by the server.
        open(screen, key, 99);
        TestServer.waitUntil("refused", () -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading one, which must be dismissed after the refusal; the key
        // names the failing screen in the assertion message.
        assertFalse(key, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingAScreenBeforeItsRepliesComeIsNoCrash() {
        // the replies are held back until each screen has been opened and left
        RequestQueue queue = MyApplication.getRequestQueue();
        // With the queue stopped, requests are held. Each screen below is created and destroyed
        // before its reply can arrive.
        queue.stop();
        leave(CasesDetailActivity.class, "diseaseid", 1);
        leave(SomeDetailActivity.class, "saidid", 1);
        leave(KnowledgeDetailActivity.class, "knowledgeid", 3);
        leave(ActivityDetailActivity.class, "activityid", 2);
        // Restarting delivers the replies to destroyed screens; the 1.5 s wait gives them time to
        // land, and the test passes if nothing throws.
        queue.start();
        long end = System.currentTimeMillis() + 1500;
        TestServer.waitUntil("replies in", () -> System.currentTimeMillis() > end);
    }

    private static void leave(Class<? extends Activity> screen, String key, int id) {
        // Runs the full lifecycle down to destroy.
        Robolectric.buildActivity(screen, new Intent().putExtra(key, id)).setup().pause().stop().destroy();
    }
}
