/*
 * Robolectric tests for the account screens: resetting and changing a password, rebinding the
 * phone number, the 我的 tab after a profile change and after logout, and the about screen's call
 * button. Each test drives real activities by typing into fields and clicking, then checks the UI
 * and also calls the server's password-login endpoint directly. The tests read a result of "0" as
 * an accepted login and "1" as a refused one.
 */
package com.melderia.doctoronline;

import static com.melderia.doctoronline.LoginTest.getCode;
import static com.melderia.doctoronline.LoginTest.loggedIn;
import static com.melderia.doctoronline.LoginTest.type;
import static com.melderia.doctoronline.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melderia.doctoronline.activity.AboutActivity;
import com.melderia.doctoronline.activity.BindPhoneActivity;
import com.melderia.doctoronline.activity.ForgetPasswordActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.SystemSettingActivity;
import com.melderia.doctoronline.activity.VerifyPhoneActivity;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.fragment.FragmentTabMySelf;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Before
    public void setUp() {
        // Called before every test; the tests log in as 13800000001/123456 and 13800000002/654321.
        TestServer.start();
    }

    private static String passwordLogin(String phone, String password) {
        // Posts phone and password as a form body with no UI involved, and returns the result
        // field as a string.
        return TestServer.post("user/api/loginPassword.do?", "phone=" + phone + "&password=" + password)
                .get("result").getAsString();
    }

    /** Opens a settings row and returns the screen it started. */
    private static Intent settingsRow(int id) {
        // A fresh settings screen each time, so the next started activity is the one this click
        // opened.
        Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void resetForgottenPasswordThenOnlyTheNewOneLogsIn() {
        // The extra type "1" opens the forgot-password mode, which the title check confirms.
        Intent intent = new Intent().putExtra("type", "1");
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        assertEquals("忘记密码", ((TextView) forget.findViewById(R.id.text_title)).getText().toString());
        type(forget, R.id.edit_phone, "13800000002");
        String code = getCode(forget, "13800000002");
        type(forget, R.id.edit_password, "newpass");
        // Chooses a code that must differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        type(forget, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.text_submit).performClick();
        waitForToast("验证码错误");
        // The failed attempt must leave the old password working.
        assertEquals("0", passwordLogin("13800000002", "654321"));

        // Retries on the same screen, this time with the code the server issued.
        type(forget, R.id.edit_code, code);
        forget.findViewById(R.id.text_submit).performClick();
        waitForToast("密码修改成功");
        assertTrue(forget.isFinishing());
        // After success the new password is accepted and the old one is refused.
        assertEquals("0", passwordLogin("13800000002", "newpass"));
        assertEquals("1", passwordLogin("13800000002", "654321"));
    }

    @Test
    public void changePasswordFromSettingsUsesTheLoggedInPhone() {
        TestServer.login("13800000001", "123456");
        Intent intent = settingsRow(R.id.text_password);
        // The settings password row reuses ForgetPasswordActivity; here it shows the
        // change-password title and a locked phone field filled from the logged-in user.
        assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        Activity change = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.text_title)).getText().toString());
        TextView phone = change.findViewById(R.id.edit_phone);
        assertEquals("13800000001", phone.getText().toString());
        assertFalse(phone.isEnabled());
        type(change, R.id.edit_code, getCode(change, "13800000001"));
        type(change, R.id.edit_password, "abc999");
        change.findViewById(R.id.text_submit).performClick();
        waitForToast("密码修改成功");
        assertEquals("0", passwordLogin("13800000001", "abc999"));
        assertEquals("1", passwordLogin("13800000001", "123456"));
    }

    @Test
    public void verifyTheCurrentPhoneThenBindANewOne() {
        TestServer.login("13800000002", "654321");
        Intent intent = settingsRow(R.id.text_account);
        assertEquals(VerifyPhoneActivity.class.getName(), intent.getComponent().getClassName());
        Activity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
        assertEquals("当前手机号：13800000002", ((TextView) verify.findViewById(R.id.text_phone)).getText().toString());
        type(verify, R.id.edit_code, getCode(verify, "13800000002"));
        verify.findViewById(R.id.text_submit).performClick();
        // Polled because the screen finishes only after the server has answered the verification.
        TestServer.waitUntil("verified", verify::isFinishing);
        Intent bindIntent = shadowOf(verify).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
        // The verified number is passed on to the bind screen as the phone extra.
        assertEquals("13800000002", bindIntent.getStringExtra("phone"));

        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        type(bind, R.id.edit_phone, "13700000009");
        type(bind, R.id.edit_code, getCode(bind, "13700000009"));
        bind.findViewById(R.id.text_submit).performClick();
        waitForToast("手机号绑定成功");
        assertTrue(bind.isFinishing());
        // The new number reaches the cached user info; the password carries over to it, and the
        // old number no longer logs in.
        assertEquals("13700000009", MyApplication.getUserInfo().getPhone());
        assertEquals("0", passwordLogin("13700000009", "654321"));
        assertEquals("1", passwordLogin("13800000002", "654321"));
    }

    @Test
    public void mySelfShowsTheRefreshedUserAndTheUnreadBadge() throws Exception {
        TestServer.login("13800000001", "123456");
        // Renames user 1 on the server directly, so the UI can show the new name only by fetching
        // the profile again; the name is URL-encoded because it is sent as a form value.
        TestServer.post("user/api/updateInformation.do?",
                "userid=1&name=" + URLEncoder.encode("张明明", StandardCharsets.UTF_8.name()));
        View me = mySelf(Robolectric.buildActivity(HomeActivity.class).setup().get());
        TextView name = me.findViewById(R.id.tv_name);
        // Polled rather than asserted at once, since the name changes only after the refreshed
        // profile arrives.
        TestServer.waitUntil("profile refreshed", () -> "张明明".equals(name.getText().toString()));
        assertEquals("张明明", MyApplication.getUserInfo().getName());
        assertEquals(View.GONE, me.findViewById(R.id.text_login).getVisibility());
        TextView badge = me.findViewById(R.id.text_new);
        // The unread badge is identified by the drawable resource its background was created from.
        TestServer.waitUntil("badge shown",
                () -> shadowOf(badge.getBackground()).getCreatedFromResId() == R.drawable.news_have);
    }

    @Test
    public void logoutShowsTheLoggedOutMySelf() {
        TestServer.login("13800000001", "123456");
        View me = mySelf(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertEquals("张明", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());

        Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.text_logout).performClick();
        // Logging out finishes settings and resets the shared user info to userid 0, and the 我的
        // view that was already created switches to its logged-out layout.
        assertTrue(settings.isFinishing());
        assertFalse(loggedIn());
        assertEquals(0, MyApplication.getUserInfo().getUserid());
        assertEquals(View.VISIBLE, me.findViewById(R.id.text_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.ll_personal).getVisibility());

        // logged out, settings hides log out and the rows that need login open no screen
        settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.text_logout).getVisibility());
        settings.findViewById(R.id.text_password).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aboutCallsTheServicePhone() {
        Intent intent = settingsRow(R.id.text_about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TextView phone = about.findViewById(R.id.tv_phone);
        phone.performClick();
        // no call before the call permission is granted
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        // Clicking first launches the system permission request, which the shadow records as a
        // started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(about).getNextStartedActivity().getAction());
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Grants the permission and replays the result with the request code and permissions the
        // activity itself asked for.
        about.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is built from the number shown on screen.
        assertEquals(Uri.parse("tel:" + phone.getText()), call.getData());
    }

    /** Opens the 我的 tab and returns its view. */
    static View mySelf(AppCompatActivity home) {
        // The tab is clicked first so that its fragment exists; the first FragmentTabMySelf found
        // is used.
        home.findViewById(R.id.tab_layout_myself).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTabMySelf) return f.getView();
        }
        // Fails the calling test when no such fragment is attached.
        throw new AssertionError("no 我的 tab");
    }
}
