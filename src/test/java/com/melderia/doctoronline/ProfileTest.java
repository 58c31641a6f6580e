/*
 * Robolectric tests that drive the profile screens end to end against a local test server. Each
 * test logs in through TestServer, builds activities from the intents the app really starts, and
 * presses the same views a user would. It then checks both the widgets and the user record the
 * server hands back. serverUser reads a stored user back by id, edit reaches a row's text box, and
 * editLongField walks the round trip through CommonEditActivity that long fields take.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.CommonEditActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.MyProfileActivity;
import com.melderia.doctoronline.activity.UserHomepageActivity;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.fragment.CertificationFragment;
import com.melderia.doctoronline.fragment.MyProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Started before each test, since every test here logs in through TestServer.
        TestServer.start();
    }

    static JsonObject serverUser(int userid) {
        // The login-by-id endpoint is used as a read path: given only the id, it returns the
        // stored record, so a test can check what a save wrote.
        JsonObject reply = TestServer.post("user/api/UseridLogin.do?", "userid=" + userid);
        // The reply's data member is a string holding JSON rather than an object, so it is parsed
        // a second time to reach fields such as name and sex.
        return JsonParser.parseString(reply.get("data").getAsString()).getAsJsonObject();
    }

    static EditText edit(Activity a, int row) {
        // Each profile row is a compound view. The row is found by its id first, then the editable
        // box edit_right inside it, because every row holds its own edit_right.
        return a.findViewById(row).findViewById(R.id.edit_right);
    }

    /** Taps a long field, edits it in CommonEditActivity, saves, and hands the result back. */
    private void editLongField(Activity profile, int row, String expectTitle, String text, int expectCode) {
        // Long fields are not typed in place. Tapping the box starts CommonEditActivity for a
        // result, and that intent is captured so the editor can be built from it and later
        // answered.
        edit(profile, row).performClick();
        Intent open = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CommonEditActivity.class.getName(), open.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(CommonEditActivity.class, open).setup().get();
        assertEquals(expectTitle, ((TextView) editor.findViewById(R.id.text_title)).getText().toString());
        EditText box = editor.findViewById(R.id.edit_content);
        // The editor must open seeded with the row's current text.
        assertEquals(edit(profile, row).getText().toString(), box.getText().toString());
        box.setText(text);
        // text_custom is the editor's save button. It must finish the editor with the per-field
        // result code, 1001, 1002 or 1003 in the save test, so two fields mixed up would fail
        // here.
        editor.findViewById(R.id.text_custom).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(expectCode, shadowOf(editor).getResultCode());
        // Results do not travel between separately built activities, so the editor's code and
        // intent are handed to the profile by hand. Only after that does the row show the new
        // text.
        shadowOf(profile).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(text, edit(profile, row).getText().toString());
    }

    @Test
    public void editAndSaveOwnProfileFromMyHeader() {
        // User 2 is the account that PublishTest shows being refused cases as uncertified. Here
        // its name row stays editable.
        TestServer.login("13800000002", "654321");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_layout_myself).performClick();
        // The profile is reached through the header of the 'me' tab. The started intent is used as
        // is, so whatever extras the app put in are kept.
        home.findViewById(R.id.view_headphoto).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), open.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        assertEquals("我的资料", ((TextView) profile.findViewById(R.id.text_title)).getText().toString());
        assertEquals("李华", edit(profile, R.id.view_name).getText().toString());
        TextView sex = profile.findViewById(R.id.view_sex).findViewById(R.id.text_content);
        assertEquals("女", sex.getText().toString());

        edit(profile, R.id.view_name).setText("李华新");
        profile.findViewById(R.id.view_sex).performClick();
        // The sex row opens a popup sheet rather than an activity, and Robolectric's application
        // shadow returns the latest popup shown.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(R.id.tv_male).performClick();
        assertFalse(sheet.isShowing());
        // Choosing male closes the sheet and writes 男 into the row, and the server later stores it
        // as sex 1.
        assertEquals("男", sex.getText().toString());
        editLongField(profile, R.id.view_goodat, "擅长", "儿童哮喘", 1001);
        editLongField(profile, R.id.view_publishedpapers, "发表论文", "《哮喘的随访》", 1002);
        editLongField(profile, R.id.view_which, "获奖情况", "青年医师奖", 1003);

        // text_custom is the profile's save button. Saving is asynchronous, so the test polls
        // until the activity finishes instead of asserting at once.
        profile.findViewById(R.id.text_custom).performClick();
        TestServer.waitUntil("profile saved", profile::isFinishing);
        // The values are read back from the server. Its field names differ from the rows: goodat
        // is stored as specialty, publishedpapers as paper, and which as award.
        JsonObject stored = serverUser(2);
        assertEquals("李华新", stored.get("name").getAsString());
        assertEquals(1, stored.get("sex").getAsInt());
        assertEquals("儿童哮喘", stored.get("specialty").getAsString());
        assertEquals("《哮喘的随访》", stored.get("paper").getAsString());
        assertEquals("青年医师奖", stored.get("award").getAsString());
        // Besides the server, the app-wide cached user must also carry the new name and award.
        UserInfo cached = MyApplication.getUserInfo();
        assertEquals("李华新", cached.getName());
        assertEquals("青年医师奖", cached.getAward());
        // 我的 updates on InfomationEvent
        assertEquals("李华新", ((TextView) home.findViewById(R.id.view_headphoto).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void certifiedUsersNameIsLocked() {
        // User 1 is certified. Its UserInfo from login is passed as the user extra, so the profile
        // opens for that user directly.
        UserInfo me = TestServer.login("13800000001", "123456");
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent().putExtra("user", me)).setup().get();
        assertFalse(edit(profile, R.id.view_name).isEnabled());
        View certRow = profile.findViewById(R.id.view_certification);
        // The certification row reuses its edit_right view for the status text and shows the
        // img_renzheng badge.
        assertEquals("已认证", ((TextView) certRow.findViewById(R.id.edit_right)).getText().toString());
        assertEquals(View.VISIBLE, certRow.findViewById(R.id.img_renzheng).getVisibility());
        certRow.performClick();
        Intent cert = shadowOf(profile).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), cert.getComponent().getClassName());
        // The certification screen must receive the same user, checked by id 1.
        assertEquals(1, ((UserInfo) cert.getSerializableExtra("user")).getUserid());
    }

    @Test
    public void anotherUsersProfileFromTheirHomepageIsReadOnly() {
        TestServer.login("13800000002", "654321");
        // User 2 is logged in while the homepage is opened for user 3 by its id and name extras,
        // so the profile reached from it belongs to someone else.
        Activity page = Robolectric.buildActivity(UserHomepageActivity.class,
                new Intent().putExtra("userid", 3).putExtra("name", "王芳")).setup().get();
        TextView hospital = page.findViewById(R.id.tv_hospital);
        // The homepage fills its fields asynchronously. Waiting for the hospital text means user 3
        // has loaded before the header is tapped.
        TestServer.waitUntil("user loaded", () -> "省中医院".contentEquals(hospital.getText()));
        page.findViewById(R.id.ll_header).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), open.getComponent().getClassName());

        Activity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        assertEquals("王芳的资料", ((TextView) profile.findViewById(R.id.text_title)).getText().toString());
        // On someone else's profile the title carries their name and the save button is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.text_custom).getVisibility());
        assertFalse(edit(profile, R.id.view_name).isEnabled());
        assertFalse(profile.findViewById(R.id.view_sex).isEnabled());
        assertFalse(edit(profile, R.id.view_goodat).isEnabled());
        assertEquals("糖尿病", edit(profile, R.id.view_goodat).getText().toString());
        // An empty field on another user's profile shows a third-person placeholder instead of
        // staying blank.
        assertEquals("她还没有添加发布论文资料", edit(profile, R.id.view_publishedpapers).getText().toString());
        assertEquals("她的认证信息", ((TextView) profile.findViewById(R.id.view_certification)
                .findViewById(R.id.text_title)).getText().toString());
        // a certified doctor's certification can be viewed
        profile.findViewById(R.id.view_certification).performClick();
        Intent cert = shadowOf(profile).getNextStartedActivity();
        // Certification opens for user 3, not for the logged-in user 2.
        assertEquals(3, ((UserInfo) cert.getSerializableExtra("user")).getUserid());
    }

    /** Opened with no arguments at all, both screens show an empty stranger's read-only page. */
    @Test
    public void profileAndCertificationOpenWithoutArguments() {
        TestServer.login("13800000002", "654321");
        // Each fragment goes into a fresh MyProfileActivity started with no extras and replaces
        // whatever that activity put in base_fragment_container. The assertions therefore see how
        // the fragment itself handles absent arguments.
        for (Fragment f : new Fragment[]{new MyProfileFragment(), new CertificationFragment()}) {
            AppCompatActivity host = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().replace(R.id.base_fragment_container, f).commitNow();
            // Without a user, neither fragment treats the page as the logged-in user's own: the
            // name row is disabled and blank.
            assertFalse(edit(host, R.id.view_name).isEnabled());
            assertEquals("", edit(host, R.id.view_name).getText().toString());
        }
    }
}
