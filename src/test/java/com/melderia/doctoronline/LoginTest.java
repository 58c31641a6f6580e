/*
 * Robolectric tests that drive the login screens end to end against a server started before each
 * test: code login from the 我的 tab, input checks, password login and its result handed back to the
 * code-login screen, the text_qq authorisation flow and the agreement link. Each test builds an
 * activity from the Intent the previous screen started, types into views and clicks. It then waits
 * on a condition such as isFinishing or a toast. Finally it checks the saved login flag, the user
 * held by MyApplication, and the server's own records. The contains and findButton helpers walk a
 * view tree depth first.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melderia.doctoronline.activity.ForgetPasswordActivity;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.activity.LoginActivity;
import com.melderia.doctoronline.activity.PasswordLoginActivity;
import com.melderia.doctoronline.activity.UserAgreementActivity;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.UserInfo;
import com.melderia.doctoronline.util.SharedPreferencesData;

import cn.sharesdk.framework.AuthorizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The server is started before every test, and the tests rely on what it knows: phone
     * 13800000002 is user 2 with password 654321, and ids 1 to 3 already exist.
     */
    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Reads the login flag that was saved, not any activity state, so it shows what the app stored
     * after the server replied.
     */
    static boolean loggedIn() {
        return SharedPreferencesData.isLogin(RuntimeEnvironment.getApplication());
    }

    /**
     * The cast is unchecked: id must name an EditText in a's layout, or findViewById returns null
     * and this throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks "get code" and waits for the server's answer; returns the code its SMS stand-in made. */
    static String getCode(Activity a, String phone) {
        // Clearing earlier toasts stops a code-sent toast from a previous call from meeting the
        // wait at once.
        ShadowToast.reset();
        a.findViewById(R.id.text_get_code).performClick();
        TestServer.waitUntil("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is looked up by phone, so the phone passed here must match the one typed into
        // edit_phone.
        return StubServer.lastCode(phone);
    }

    /**
     * Only the latest toast is compared, so a matching toast that another toast followed does not
     * meet the wait.
     */
    static void waitForToast(String text) {
        TestServer.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void codeLoginFromMySelfRegistersANewPhone() {
        // The 我的 view is kept so that, after login, this same view can be checked for the update
        // it received.
        View mySelf = AccountSettingsTest.mySelf(Robolectric.buildActivity(HomeActivity.class).setup().get());
        mySelf.findViewById(R.id.text_login).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        type(login, R.id.edit_phone, "13912345678");
        String code = getCode(login, "13912345678");
        type(login, R.id.edit_code, code);
        login.findViewById(R.id.text_login).performClick();
        // The test detects a finished login by the login screen finishing itself, not by a toast.
        TestServer.waitUntil("logged in", login::isFinishing);

        assertTrue(loggedIn());
        UserInfo me = MyApplication.getUserInfo();
        assertEquals("13912345678", me.getPhone());
        // An id above 3 is how the test tells a new registration from the users with ids 1 to 3
        // that already exist.
        assertTrue(me.getUserid() > 3);
        // Cross-checks the server: looking up the new id must give result "0" and a data string
        // containing the phone, so the account exists beyond the app's local state.
        JsonObject stored = TestServer.post("user/api/UseridLogin.do?", "userid=" + me.getUserid());
        assertEquals("0", stored.get("result").getAsString());
        assertTrue(stored.get("data").getAsString().contains("13912345678"));
        // 我的 heard the LoginEvent
        assertEquals(View.GONE, mySelf.findViewById(R.id.text_login).getVisibility());
        // The name shown must equal the one held by MyApplication, whatever name the server gave
        // the new user.
        assertEquals(me.getName(), ((TextView) mySelf.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void codeLoginRefusesBadPhoneEmptyCodeAndWrongCode() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits: the get-code click and the login click both give the phone-format toast,
        // checked at once with no wait, so the refusal happens on the click itself.
        type(login, R.id.edit_phone, "1380000000");
        login.findViewById(R.id.text_get_code).performClick();
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
        // A code alone does not get past the phone check, because login still shows the phone
        // toast.
        type(login, R.id.edit_code, "123456");
        login.findViewById(R.id.text_login).performClick();
        assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_phone, "13800000001");
        String code = getCode(login, "13800000001");
        // A valid phone with an empty code gives the enter-code toast, again with no wait.
        type(login, R.id.edit_code, "");
        login.findViewById(R.id.text_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Picks a code that must differ from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(login, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.text_login).performClick();
        // The server's reply refuses the wrong code, so the test waits for that toast and then
        // checks that the screen stayed open and nothing was saved.
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void passwordLoginThroughTheLinkClosesBothScreens() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_password_login).performClick();
        // This Intent is read from the login screen's shadow and is passed back to receiveResult
        // below, so the result matches the request.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), started.getComponent().getClassName());

        Activity pwd = Robolectric.buildActivity(PasswordLoginActivity.class, started).setup().get();
        inputs(pwd, "13800000002", "654321");
        pwd.findViewById(R.id.text_login).performClick();
        TestServer.waitUntil("logged in", pwd::isFinishing);
        // 1010 is the result code the password screen finishes with, and the code-login screen is
        // expected to close when it receives it.
        assertEquals(1010, shadowOf(pwd).getResultCode());
        assertTrue(loggedIn());
        assertEquals(2, MyApplication.getUserInfo().getUserid());
        assertEquals("李华", MyApplication.getUserInfo().getName());

        // Robolectric does not pass results between activities built separately, so the test hands
        // over the password screen's result code and data itself.
        shadowOf(login).receiveResult(started, shadowOf(pwd).getResultCode(), shadowOf(pwd).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginShowsTheServersErrorForAWrongPassword() {
        Activity pwd = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        // This is the same phone as the successful test with another password; the toast text
        // expected here comes from the server's error reply.
        inputs(pwd, "13800000002", "123456");
        pwd.findViewById(R.id.text_login).performClick();
        waitForToast("密码错误");
        assertFalse(pwd.isFinishing());
        assertFalse(loggedIn());

        pwd.findViewById(R.id.text_forget).performClick();
        Intent forget = shadowOf(pwd).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        // The type extra is the string "1", not an int, so the forget screen must read it as a
        // string.
        assertEquals("1", forget.getStringExtra("type"));
    }

    @Test
    public void qqLoginSignsInThroughTheAuthorisationPageAsTheSameUserEachTime() {
        // Two logins through the same flow must give the same id, so the second authorisation
        // signs in the existing account and registers no new one.
        int first = qqLogin();
        assertTrue(loggedIn());
        assertTrue(first > 3);
        assertEquals(first, qqLogin());
    }

    @Test
    public void agreementLinkOpensTheUserAgreement() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_agreement).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), started.getComponent().getClassName());
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class, started).setup().get();
        assertEquals(agreement.getString(R.string.scr_user_agreement),
                ((TextView) agreement.findViewById(R.id.text_title)).getText().toString());
    }

    /** Logs in with the QQ button and the stand-in's authorisation page; returns the user id. */
    private int qqLogin() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_qq).performClick();
        // ShadowSDK's AuthorizeActivity is built from the captured Intent so that its own layout
        // and adapter run.
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthorizeActivity.class.getName(), auth.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AuthorizeActivity.class, auth).setup().get();
        // adapter.MyAdapter ran: its title is "QQ" and the ShareSDK logo is hidden
        assertTrue(contains(page.getWindow().getDecorView(), "QQ", true));
        // visibleOnly is true, so a logo view that is hidden but still in the tree does not count.
        assertFalse(contains(page.getWindow().getDecorView(), "Powered by ShareSDK", true));
        // findButton returns null when no Button has this exact text, and the click would then
        // throw a NullPointerException.
        findButton(page.getWindow().getDecorView(), "授权登录").performClick();
        TestServer.waitUntil("logged in", login::isFinishing);
        // Rejects a login with id 0 before the id is returned for comparison.
        assertNotEquals(0, MyApplication.getUserInfo().getUserid());
        return MyApplication.getUserInfo().getUserid();
    }

    /**
     * Both fields share the id edit_content inside their containers, so each is found through
     * view_phone or view_code; the password goes into view_code.
     */
    private static void inputs(Activity pwd, String phone, String password) {
        ((EditText) pwd.findViewById(R.id.view_phone).findViewById(R.id.edit_content)).setText(phone);
        ((EditText) pwd.findViewById(R.id.view_code).findViewById(R.id.edit_content)).setText(password);
    }

    /**
     * Depth-first search for a TextView, Buttons included, whose text equals text exactly. With
     * visibleOnly, a view that is not VISIBLE cuts off its whole subtree: a VISIBLE TextView
     * inside an INVISIBLE layout is not found.
     */
    private static boolean contains(View v, String text, boolean visibleOnly) {
        if (visibleOnly && v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text, visibleOnly)) return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first like contains, but ignores visibility and returns the first
     * Button whose text matches, or null when none does.
     */
    private static Button findButton(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
