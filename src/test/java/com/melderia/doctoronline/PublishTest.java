/*
 * Robolectric tests for publishing from the home screen's middle tab. They cover posts and cases
 * with pictures, the certification and login prompts, the popup menu's animation, the knowledge
 * page's phone call, and sending again after a failure. setUp writes three PNGs of distinct widths
 * to external storage, so the image picker lists a known set and every uploaded picture can later
 * be identified by its width. Tests follow started intents with open, return picker results by
 * hand in pickImages, and check both the home lists and the newest item as the server stores it.
 * Asynchronous steps are awaited with TestServer.waitUntil.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.KnowledgeActivity;
import com.melderia.doctoronline.activity.LoginActivity;
import com.melderia.doctoronline.activity.SendCasesActivity;
import com.melderia.doctoronline.activity.SendSomeActivity;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.fragment.FragmentTabFirst;
import com.melderia.doctoronline.fragment.FragmentTabFirstCases;
import com.melderia.doctoronline.fragment.FragmentTabFirstSome;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // three small pictures of different widths (40, 50, 60 px) for the picker to list
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // FileOutputStream does not create parent directories, so DCIM must exist before the files
        // are written.
        dir.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colours.length; i++) {
            // Worked: i = 1 gives a 50 x 30 bitmap filled green and saved as p1.png.
            Bitmap b = Bitmap.createBitmap(40 + i * 10, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"))) {
                // PNG is lossless and ignores the quality argument, so the decoded widths match
                // exactly after upload.
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static PopupWindow latestPopup() {
        // This returns the most recently shown popup. Callers use it right after the action that
        // should show one, because otherwise an older popup comes back.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the home's middle tab and then a row of the popup menu. */
    private static PopupWindow tapMenuRow(HomeActivity home, int row) {
        // The middle tab shows the publish menu only for a logged-in user, so callers log in
        // first.
        home.findViewById(R.id.tab_layout_send).performClick();
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(row).performClick();
        // The menu is returned so callers can check whether the tapped row closed it.
        return menu;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each call consumes one started intent from the queue. The activity is built with that
        // intent so its extras are kept.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the grid's add cell, checks the first n pictures in the picker and hands them back. */
    private static void pickImages(FragmentActivity screen, int n) {
        GridView grid = screen.findViewById(R.id.noScrollgridview);
        // The add cell is the last grid item. With k pictures under the limit the count is k + 1,
        // so after two picks add is 2, and with none it is 0.
        int add = grid.getAdapter().getCount() - 1;
        // performItemClick needs a cell view, so the adapter builds one for that position.
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, 0);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The intent is kept in pick because receiveResult needs the same intent to route the
        // picker's result back.
        ImageSelectorActivity picker = open(screen, ImageSelectorActivity.class, pick);
        // find returns the first ListView in a depth-first walk of the picker's decor view.
        ListView images = find(picker.getWindow().getDecorView(), ListView.class);
        // The picker fills its list asynchronously. Waiting for exactly 3 ties it to the three
        // files setUp wrote.
        TestServer.waitUntil("pictures listed", () -> images.getAdapter() != null && images.getAdapter().getCount() == 3);
        for (int i = 0; i < n; i++) {
            // Positions 0 to n-1 are checked. Tests that expect widths 40 and 50 after two picks
            // rely on p0 and p1 sitting at positions 0 and 1.
            images.performItemClick(null, i, 0);
        }
        // The first Button in the picker is taken as its confirm button, which finishes it with
        // the selection.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // The picker's result is delivered by hand, the same way editLongField does it in
        // ProfileTest.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static <T extends Activity> T open(Activity from, Class<T> type, Intent next) {
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Pre-order, depth-first search. It returns the first view of the type, or null if there
        // is none, and the loop stops at once for views that are not groups.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The list of one of the home's first-tab pages. */
    private static ListView homeList(HomeActivity home, Class<? extends Fragment> page) {
        // It descends from the home's FragmentTabFirst into that fragment's children to find the
        // requested page. It returns null if the page is not attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabFirst) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(c)) return c.getView().findViewById(R.id.can_content_view);
                }
            }
        }
        return null;
    }

    private static String firstRowText(ListView list, int id) {
        // row 0 is the search header
        return list.getAdapter().getCount() < 2 ? ""
                : ((TextView) list.getAdapter().getView(1, null, list).findViewById(id)).getText().toString();
    }

    /** The newest item of a list path, as the server stores it. */
    private static JsonObject newest(String path) {
        // This asks for the first page of ten and takes element 0 as the latest, which relies on
        // the server listing newest first.
        JsonObject reply = TestServer.post(path, "pageNumber=1&pageSize=10");
        return JsonParser.parseString(reply.get("data").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** The widths of the stored pictures behind the given URLs. */
    private static Set<Integer> widths(JsonArray urls) throws Exception {
        // A set is used, so two pictures of the same width would collapse into one entry and fail
        // the comparison with Set.of(40, 50).
        Set<Integer> widths = new HashSet<>();
        for (int i = 0; i < urls.size(); i++) {
            // Each URL is fetched and decoded only to read the picture's width.
            try (InputStream in = new URL(urls.get(i).getAsString()).openStream()) {
                widths.add(BitmapFactory.decodeStream(in).getWidth());
            }
        }
        return widths;
    }

    private static EditText field(Activity screen, int row) {
        // Case form rows keep their text in edit_content, unlike the profile rows' edit_right.
        return screen.findViewById(row).findViewById(R.id.edit_content);
    }

    @Test
    public void publishedPostWithTwoImagesIsFirstInTheHomePostsList() throws Exception {
        TestServer.login("13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The 'me' tab is chosen first, so the switch back to the first tab after sending is
        // visible.
        home.findViewById(R.id.tab_layout_myself).performClick();
        tapMenuRow(home, R.id.row_some);
        SendSomeActivity screen = open(home, SendSomeActivity.class);

        ((EditText) screen.findViewById(R.id.edit_sendcontent)).setText("今天门诊的一点体会");
        pickImages(screen, 2);
        // Two pictures plus the add cell make three grid items.
        assertEquals(3, ((GridView) screen.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
        screen.findViewById(R.id.text_custom).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertNotNull(find(spinner.getWindow().getDecorView(), TextView.class));
        assertEquals("发送中...", find(spinner.getWindow().getDecorView(), TextView.class).getText().toString());
        TestServer.waitUntil("post sent", screen::isFinishing);
        // The spinner must be gone by the time the screen finishes.
        assertFalse(spinner.isShowing());

        // the home goes back to its first tab and shows the posts page, reloaded with the new post on top
        assertEquals(0, ((ViewPager) home.findViewById(R.id.no_scroll_pager)).getCurrentItem());
        ListView posts = homeList(home, FragmentTabFirstSome.class);
        // The list reloads asynchronously. Until it does, firstRowText gives the old first row or
        // an empty string.
        TestServer.waitUntil("posts reloaded", () -> "今天门诊的一点体会".equals(firstRowText(posts, R.id.tv_somecontent)));
        // The posts sub-tab also becomes the selected one.
        assertTrue(home.findViewById(R.id.tab_some).isSelected());
        JsonObject post = newest("said/api/getSaidList.do");
        // The stored post must belong to the logged-in user 1.
        assertEquals(1, post.get("userid").getAsInt());
        // both pictures arrive, each its own (40 and 50 px wide)
        assertEquals(Set.of(40, 50), widths(post.getAsJsonArray("image")));
    }

    @Test
    public void publishedCaseWithTwoImagesIsFirstInTheHomeCasesList() throws Exception {
        TestServer.login("13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starting on the posts sub-tab shows that sending a case switches the home over to the
        // cases page.
        home.findViewById(R.id.tab_some).performClick();
        // User 1 is certified, so the cases row opens the form directly.
        tapMenuRow(home, R.id.row_cases);
        SendCasesActivity screen = open(home, SendCasesActivity.class);

        field(screen, R.id.view_cases_title).setText("急性心肌梗死一例");
        field(screen, R.id.view_disease).setText("胸痛两小时");
        field(screen, R.id.view_report).setText("心电图ST段抬高");
        field(screen, R.id.view_treatment).setText("急诊PCI");
        field(screen, R.id.view_discuss).setText("术后恢复良好");
        pickImages(screen, 2);
        // The case form sends with text_send, not with the title bar's text_custom that posts use.
        screen.findViewById(R.id.text_send).performClick();
        TestServer.waitUntil("case sent", screen::isFinishing);

        ListView cases = homeList(home, FragmentTabFirstCases.class);
        TestServer.waitUntil("cases reloaded", () -> "急性心肌梗死一例".equals(firstRowText(cases, R.id.tv_diseasetitle)));
        assertTrue(home.findViewById(R.id.tab_cases).isSelected());
        JsonObject stored = newest("disease/api/getDisease.do");
        // The server stores the history field as diseasehistory and the pictures as reportimage.
        assertEquals("胸痛两小时", stored.get("diseasehistory").getAsString());
        assertEquals("急诊PCI", stored.get("treatment").getAsString());
        assertEquals(Set.of(40, 50), widths(stored.getAsJsonArray("reportimage")));
    }

    @Test
    public void uncertifiedUserGetsTheCertificationPromptForCases() {
        UserInfo user = TestServer.login("13800000002", "654321");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // User 2 is not certified, so the cases row starts nothing and instead shows a second
        // popup over the menu.
        PopupWindow menu = tapMenuRow(home, R.id.row_cases);
        assertNull(shadowOf(home).peekNextStartedActivity());
        PopupWindow prompt = latestPopup();
        // prompt != menu proves latestPopup returned a new popup, and both popups must be showing
        // at the same time.
        assertTrue(prompt != menu && prompt.isShowing() && menu.isShowing());
        View content = prompt.getContentView();
        assertEquals("登录并实名认证的用户才可以发布病例", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("认证", ((TextView) content.findViewById(R.id.tv_queren)).getText().toString());

        // Confirming starts certification for the logged-in user and closes both popups.
        content.findViewById(R.id.tv_queren).performClick();
        Intent certify = shadowOf(home).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), certify.getComponent().getClassName());
        assertEquals(user.getUserid(), ((UserInfo) certify.getSerializableExtra("user")).getUserid());
        assertFalse(prompt.isShowing());
        assertFalse(menu.isShowing());
    }

    @Test
    public void emptyPostCannotBeSent() {
        TestServer.login("13800000001", "123456");
        SendSomeActivity screen = Robolectric.buildActivity(SendSomeActivity.class).setup().get();
        TextView send = screen.findViewById(R.id.text_custom);
        EditText content = screen.findViewById(R.id.edit_sendcontent);
        int grey = screen.getResources().getColor(R.color.textcolor3);
        // The send button follows the content: disabled and grey while it is empty, enabled in
        // tab_text_color once it has text, and back to grey when it is cleared.
        assertFalse(send.isEnabled());
        assertEquals(grey, send.getCurrentTextColor());
        content.setText("有话说");
        assertTrue(send.isEnabled());
        assertEquals(screen.getResources().getColor(R.color.tab_text_color), send.getCurrentTextColor());
        content.setText("");
        assertFalse(send.isEnabled());
        assertEquals(grey, send.getCurrentTextColor());
    }

    @Test
    public void caseWithAMissingFieldIsRefusedAndNotStored() {
        TestServer.login("13800000001", "123456");
        SendCasesActivity screen = Robolectric.buildActivity(SendCasesActivity.class).setup().get();
        // Checks run in form order, so with everything empty the first complaint is about the
        // title.
        screen.findViewById(R.id.text_send).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        field(screen, R.id.view_cases_title).setText("标题");
        field(screen, R.id.view_disease).setText("病史");
        // With the title and history filled, the next missing field is the report.
        screen.findViewById(R.id.text_send).performClick();
        assertEquals("请填写检查报告", ShadowToast.getTextOfLatestToast());
        // A second of main-looper time lets pending work run before the screen and the server are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        // The newest stored case must not be this refused form.
        assertFalse("标题".equals(newest("disease/api/getDisease.do").get("title").getAsString()));
        // no spinner is put up over a refused form
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void gridStopsOfferingToAddAtThreeImages() {
        TestServer.login("13800000001", "123456");
        SendSomeActivity screen = Robolectric.buildActivity(SendSomeActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.noScrollgridview);
        pickImages(screen, 2);
        // Two picks and then one reach three pictures, so the second call's add cell is at
        // position 2. After it the grid stays at three with no add cell.
        pickImages(screen, 1);
        assertEquals(3, grid.getAdapter().getCount());
        View last = grid.getAdapter().getView(2, null, grid);
        // At the limit the last cell shows its picture and hides the add label.
        assertEquals(View.GONE, last.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.img_item).getVisibility());
    }

    @Test
    public void loggedOutMiddleTabShowsTheLoginDialog() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No one is logged in, so the middle tab shows a login prompt instead of the menu.
        home.findViewById(R.id.tab_layout_send).performClick();
        View dialog = latestPopup().getContentView();
        assertEquals("您还没有登录，登录后才可以发布内容", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_queren).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuAnimatesInAndOut() {
        TestServer.login("13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_layout_send).performClick();
        PopupWindow menu = latestPopup();
        View panel = menu.getContentView().findViewById(R.id.pop_sel);
        // The panel gets an entry animation when the menu opens.
        assertNotNull(panel.getAnimation());
        // a backdrop tap hides the panel and closes the menu when the hidden animation ends
        menu.getContentView().performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // 500 ms of main-looper time must be enough for the hide animation to end and close the
        // menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(menu.isShowing());
        // the close button closes at once
        home.findViewById(R.id.tab_layout_send).performClick();
        latestPopup().getContentView().findViewById(R.id.pop_close).performClick();
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void knowledgeRowOffersTheOperatorsPhone() {
        TestServer.login("13800000001", "123456");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PopupWindow menu = tapMenuRow(home, R.id.row_knowledge);
        // The knowledge row closes the menu before it starts KnowledgeActivity.
        assertFalse(menu.isShowing());
        KnowledgeActivity screen = open(home, KnowledgeActivity.class);
        TextView phone = screen.findViewById(R.id.tv_phone);
        // CALL_PHONE is granted up front, so the tap calls at once, unlike in the next test.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the number shown in tv_phone.
        assertEquals("tel:" + phone.getText(), call.getDataString());
    }
    @Test
    public void phoneAsksForTheCallPermissionAndCallsOnceGranted() {
        KnowledgeActivity screen = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        TextView phone = screen.findViewById(R.id.tv_phone);
        phone.performClick();
        // no call yet: the permission is asked for first
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is set on the application, then the callback is invoked by hand with the same
        // request code. The activity must then place the call.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone.getText(), call.getDataString());
    }

    @Test
    public void failedUploadOrRefusedSendLeavesTheFormToSendAgain() throws Exception {
        TestServer.login("13800000001", "123456");
        SendCasesActivity cases = Robolectric.buildActivity(SendCasesActivity.class).setup().get();
        // Every case field except the title is filled with 有, so the title is the only text
        // sendTwice changes.
        for (int f : new int[]{R.id.view_disease, R.id.view_report, R.id.view_treatment, R.id.view_discuss}) {
            field(cases, f).setText("有");
        }
        sendTwice(cases, field(cases, R.id.view_cases_title), R.id.text_send, "急性心肌梗死一例");
        // The newest stored case carries the two pictures picked in sendTwice.
        assertEquals(Set.of(40, 50), widths(newest("disease/api/getDisease.do").getAsJsonArray("reportimage")));
        SendSomeActivity some = Robolectric.buildActivity(SendSomeActivity.class).setup().get();
        sendTwice(some, some.findViewById(R.id.edit_sendcontent), R.id.text_custom, "今天门诊的一点体会");
        assertEquals(Set.of(40, 50), widths(newest("said/api/getSaidList.do").getAsJsonArray("image")));
    }

    /**
     * Sends the form with two pictures while the server is down, then again with a blank text that
     * the server refuses, then with the words, which must be sent.
     */
    private static void sendTwice(FragmentActivity screen, EditText text, int send, String words) {
        // The same two picked pictures are reused by all three sends.
        pickImages(screen, 2);
        text.setText(words);
        // The server is started and then stopped, so the first send cannot reach it.
        TestServer.start().stop();
        screen.findViewById(send).performClick();
        TestServer.waitUntil("upload failed", () -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast the spinner must be gone, which leaves the form ready to send
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestServer.start();
        // A single space passes the app's own checks and reaches the server, which answers with a
        // message beginning 缺少参数.
        text.setText(" ");
        screen.findViewById(send).performClick();
        TestServer.waitUntil("refused", () -> ShadowToast.getTextOfLatestToast().startsWith("缺少参数"));
        text.setText(words);
        screen.findViewById(send).performClick();
        // The third attempt, with the real words, must go through and finish the screen.
        TestServer.waitUntil("sent", screen::isFinishing);
    }
}
