/*
 * Robolectric checks of the doctor certification screen. They cover applying from the profile, the
 * order in which missing fields are refused, and read-only views for certified users and for other
 * viewers. They also cover how photo uploads and resubmissions behave. Native graphics mode makes
 * bitmap encoding and decoding real, so setUp can write a PNG for the image picker to list and the
 * uploaded copy can be decoded. Helpers drive the choice lists, the picker and upload replies, and
 * read the fragment's uploaded image ids by reflection.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melderia.doctoronline.activity.CertificationActivity;
import com.melderia.doctoronline.activity.CommonChoiceActivity;
import com.melderia.doctoronline.activity.MyProfileActivity;
import com.melderia.doctoronline.base.MyApplication;
import com.melderia.doctoronline.bean.UserInfo;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {
    private File image;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The image goes under DCIM on external storage, where pickAndUpload finds it in the
        // picker's list.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        image = new File(dir, "doctor.png");
        // 1600 pixels wide is more than twice the 720 limit the first test checks, so the upload
        // has to be shrunk.
        Bitmap bm = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Rows reuse the same child ids (edit_right, text_content), so a field is looked up inside its
     * row.
     */
    private static TextView text(Activity a, int row, int id) {
        return a.findViewById(row).findViewById(id);
    }

    /** The uploaded image's id: the upload leaves no other mark on the screen. */
    private static int imageId(Activity cert, String field) {
        // Reads a private int field declared on the fragment in base_fragment_container; 0 means
        // no upload reply has set it yet, which the upload waits rely on.
        try {
            Object f = ((AppCompatActivity) cert).getSupportFragmentManager().findFragmentById(R.id.base_fragment_container);
            Field id = f.getClass().getDeclaredField(field);
            id.setAccessible(true);
            return id.getInt(f);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the choice list of a row, taps an item and hands the result back. */
    private static void choose(Activity cert, int row, int code, String title, int item, String expect) {
        // The row click starts CommonChoiceActivity for a result, with the request code in its
        // "code" extra.
        cert.findViewById(row).performClick();
        Intent open = shadowOf(cert).getNextStartedActivityForResult().intent;
        assertEquals(CommonChoiceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(code, open.getIntExtra("code", 0));
        // Built from that same intent, so the choice screen sees the code and shows the matching
        // title.
        Activity choice = Robolectric.buildActivity(CommonChoiceActivity.class, open).setup().get();
        assertEquals(title, ((TextView) choice.findViewById(R.id.text_title)).getText().toString());
        shadowOf((ListView) choice.findViewById(R.id.list_choice)).performItemClick(item);
        assertTrue(choice.isFinishing());
        // The choice screen returns the code itself as result code, not RESULT_OK, and that code
        // is passed back: for example 1004 with item 3 must leave the department row showing 儿科.
        assertEquals(code, shadowOf(choice).getResultCode());
        shadowOf(cert).receiveResult(open, code, shadowOf(choice).getResultIntent());
        assertEquals(expect, text(cert, row, R.id.text_content).getText().toString());
    }

    /** Opens the choice list of a row and hands an answer straight back. */
    private static void answer(Activity cert, int row, int code, String content) {
        cert.findViewById(row).performClick();
        Intent open = shadowOf(cert).getNextStartedActivityForResult().intent;
        // Skips the choice screen: the certification screen takes the row's value from the
        // "content" extra, as the later submissions show.
        shadowOf(cert).receiveResult(open, code, new Intent().putExtra("content", content));
    }

    /** Picks the test image in the image selector for a photo row and waits for its upload. */
    private void pickAndUpload(Activity cert, int row, String field) {
        text(cert, row, R.id.text_right).performClick();
        Intent open = shadowOf(cert).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), open.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open).setup().get();
        // The picker's views are reached by walking its decor view by type.
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        // The list fills only after the picker finds the images, so it is waited for.
        TestServer.waitUntil("images listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int pos = 0;
        while (!image.getAbsolutePath().equals(list.getAdapter().getItem(pos))) pos++;
        shadowOf(list).performItemClick(pos);
        // The first Button in the picker is taken as its confirm.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(cert).receiveResult(open, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The chosen image shows in the row at once, before its upload finishes.
        assertEquals(View.VISIBLE, cert.findViewById(row).findViewById(R.id.img_content).getVisibility());
        TestServer.waitUntil("uploaded", () -> imageId(cert, field) != 0);
    }

    /** Hands the picker's result for a photo row straight back and waits for its upload. */
    private void upload(Activity cert, int row, String field) {
        text(cert, row, R.id.text_right).performClick();
        Intent open = shadowOf(cert).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        // An "outputList" of paths is the result the certification screen takes the picked images
        // from.
        shadowOf(cert).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
        TestServer.waitUntil("uploaded", () -> imageId(cert, field) != 0);
    }

    /** The stand-in picker builds its views in code: the first view of a type. */
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, parent before children; null when no view of the type exists.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static String submitRefusal(Activity cert) {
        // Clearing toasts first makes the latest toast the one this click raised, or null if there
        // is none.
        ShadowToast.reset();
        cert.findViewById(R.id.text_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyForCertificationFromMyProfile() throws Exception {
        // User 13800000002 starts uncertified; the profile gets that user through the "user"
        // extra.
        UserInfo me = TestServer.login("13800000002", "654321");
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent().putExtra("user", me)).setup().get();
        TextView state = text(profile, R.id.view_certification, R.id.edit_right);
        assertEquals("未认证", state.getText().toString());
        state.performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), open.getComponent().getClassName());
        Activity cert = Robolectric.buildActivity(CertificationActivity.class, open).setup().get();
        assertEquals("身份认证", ((TextView) cert.findViewById(R.id.text_title)).getText().toString());
        // Name and phone come filled from the logged-in user.
        assertEquals("李华", text(cert, R.id.view_name, R.id.edit_right).getText().toString());
        assertEquals("13800000002", text(cert, R.id.view_mobile_phone, R.id.edit_right).getText().toString());

        ((EditText) text(cert, R.id.view_hospital, R.id.edit_right)).setText("市儿童医院");
        choose(cert, R.id.view_department, 1004, "选择科室", 3, "儿科");
        choose(cert, R.id.view_position, 1005, "选择职称", 2, "主治医师");
        choose(cert, R.id.view_work, 1006, "选择工作年限", 1, "5-10年");
        pickAndUpload(cert, R.id.view_photo, "imageid1");
        pickAndUpload(cert, R.id.view_certificate, "imageid2");
        ((EditText) text(cert, R.id.view_phone, R.id.edit_right)).setText("01066660002");

        cert.findViewById(R.id.text_submit).performClick();
        // Provestate 2 is the pending state; the app-wide user info changes only once the server
        // has answered.
        TestServer.waitUntil("submitted", () -> MyApplication.getUserInfo().getProvestate() == 2);
        PopupWindow done = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(done.isShowing());
        // The confirmation popup is gone within 1000 ms, and the screen closes with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(done.isShowing());
        assertTrue(cert.isFinishing());
        // the open profile hears of it (ProfileEvent)
        assertEquals("认证中", state.getText().toString());
        // Pending also locks the profile's name field.
        assertFalse(text(profile, R.id.view_name, R.id.edit_right).isEnabled());

        // The server's record of user 2 holds each submitted value, with choices stored as their
        // display text.
        JsonObject stored = ProfileTest.serverUser(2);
        assertEquals(2, stored.get("provestate").getAsInt());
        assertEquals("市儿童医院", stored.get("hospital").getAsString());
        assertEquals("儿科", stored.get("departmentid").getAsString());
        assertEquals("主治医师", stored.get("appellationid").getAsString());
        assertEquals("5-10年", stored.get("workingtime").getAsString());
        assertEquals("01066660002", stored.get("departmentphone").getAsString());
        assertEquals("13800000002", stored.get("nophone").getAsString());
        assertEquals(MyApplication.getUserInfo().getPhoto(), stored.get("photo").getAsString());
        // the upload is the picked image shrunk to fit 720x1280, as JPEG
        try (InputStream in = new URL(stored.get("certificate").getAsString()).openStream()) {
            byte[] jpg = in.readAllBytes();
            // 0xFF is the first byte of a JPEG start marker, so the stored certificate is JPEG
            // although a PNG was picked.
            assertEquals((byte) 0xFF, jpg[0]);
            Bitmap up = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            assertTrue(up.getWidth() <= 720);
        }

        // reopened: pending and read-only
        cert = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("user", MyApplication.getUserInfo())).setup().get();
        assertEquals("认证中", ((TextView) cert.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, cert.findViewById(R.id.text_submit).getVisibility());
        assertFalse(cert.findViewById(R.id.view_department).isEnabled());
    }

    @Test
    public void missingFieldsAreRefusedInTurn() {
        // Each submit is refused for the first empty field, in the order name, work years, title,
        // department, hospital, photo, certificate, mobile phone; filling one moves the refusal to
        // the next.
        UserInfo me = TestServer.login("13800000002", "654321");
        Activity cert = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("user", me)).setup().get();
        ((EditText) text(cert, R.id.view_name, R.id.edit_right)).setText("");
        assertEquals("请填写姓名", submitRefusal(cert));
        ((EditText) text(cert, R.id.view_name, R.id.edit_right)).setText("李华");
        assertEquals("请选择工作年限", submitRefusal(cert));
        answer(cert, R.id.view_work, 1006, "1-5年");
        assertEquals("请选择职称", submitRefusal(cert));
        answer(cert, R.id.view_position, 1005, "住院医师");
        assertEquals("请选择所在科室", submitRefusal(cert));
        answer(cert, R.id.view_department, 1004, "内科");
        assertEquals("请填写医院", submitRefusal(cert));
        ((EditText) text(cert, R.id.view_hospital, R.id.edit_right)).setText("市儿童医院");
        assertEquals("请上传您的真实照片", submitRefusal(cert));
        upload(cert, R.id.view_photo, "imageid1");
        assertEquals("请上传您的真实资格证", submitRefusal(cert));
        upload(cert, R.id.view_certificate, "imageid2");
        ((EditText) text(cert, R.id.view_mobile_phone, R.id.edit_right)).setText("");
        assertEquals("请填写手机号码", submitRefusal(cert));
        // Provestate still 1 on the server shows no refused submit reached it.
        assertEquals(1, ProfileTest.serverUser(2).get("provestate").getAsInt());
    }

    @Test
    public void certifiedAndOtherUsersCertificationsAreReadOnly() {
        // User 13800000001 is already certified.
        UserInfo me = TestServer.login("13800000001", "123456");
        Activity cert = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("user", me)).setup().get();
        assertEquals("已认证", ((TextView) cert.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, cert.findViewById(R.id.text_submit).getVisibility());
        assertFalse(text(cert, R.id.view_name, R.id.edit_right).isEnabled());
        assertEquals("心内科", text(cert, R.id.view_department, R.id.text_content).getText().toString());
        assertFalse(cert.findViewById(R.id.view_department).isEnabled());
        assertEquals(View.VISIBLE, cert.findViewById(R.id.view_certificate).getVisibility());

        // not certified, seen by someone else
        UserInfo other = TestServer.login("13800000002", "654321");
        TestServer.login("13800000001", "123456");
        cert = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("user", other)).setup().get();
        assertEquals("身份认证", ((TextView) cert.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, cert.findViewById(R.id.text_submit).getVisibility());
        assertFalse(text(cert, R.id.view_name, R.id.edit_right).isEnabled());
        assertFalse(text(cert, R.id.view_hospital, R.id.edit_right).isEnabled());
        // Another viewer sees no certificate row, no mobile phone row and nothing editable.
        assertEquals(View.GONE, cert.findViewById(R.id.view_certificate).getVisibility());
        assertEquals(View.GONE, cert.findViewById(R.id.view_mobile_phone).getVisibility());
    }

    /** Each upload's reply goes to the row that picked it; a turned-down applicant's resubmission keeps both stored images; a failed upload says so. */
    @Test
    public void uploadsKeepToTheirRowAndAResubmissionKeepsTheStoredImages() {
        UserInfo me = TestServer.login("13800000002", "654321");
        Activity cert = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("user", me)).setup().get();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        text(cert, R.id.view_photo, R.id.text_right).performClick();
        Intent open = shadowOf(cert).getNextStartedActivityForResult().intent;
        shadowOf(cert).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
        // the certificate's picker opens before the photo's upload is in
        text(cert, R.id.view_certificate, R.id.text_right).performClick();
        // A copy for the lambda, which needs an effectively final variable while cert is
        // reassigned below.
        Activity first = cert;
        TestServer.waitUntil("photo uploaded", () -> imageId(first, "imageid1") != 0);
        // Only imageid1 is set: the photo's reply went to the photo row although the certificate
        // row was tapped more recently.
        assertEquals(0, imageId(cert, "imageid2"));
        upload(cert, R.id.view_certificate, "imageid2");
        answer(cert, R.id.view_work, 1006, "1-5年");
        answer(cert, R.id.view_position, 1005, "住院医师");
        answer(cert, R.id.view_department, 1004, "内科");
        ((EditText) text(cert, R.id.view_hospital, R.id.edit_right)).setText("市儿童医院");
        cert.findViewById(R.id.text_submit).performClick();
        TestServer.waitUntil("submitted", () -> MyApplication.getUserInfo().getProvestate() == 2);
        String photo = MyApplication.getUserInfo().getPhoto(), certificate = MyApplication.getUserInfo().getCertificate();

        // turned down: submitted again as it stands, with no new images
        me = MyApplication.getUserInfo();
        // Provestate 1, set locally, makes the user a turned-down applicant who may submit again;
        // nothing is picked before this submit.
        me.setProvestate(1);
        MyApplication.setUserInfo(me);
        cert = Robolectric.buildActivity(CertificationActivity.class, new Intent().putExtra("user", me)).setup().get();
        cert.findViewById(R.id.text_submit).performClick();
        TestServer.waitUntil("submitted again", () -> MyApplication.getUserInfo().getProvestate() == 2);
        // The resubmission keeps both image addresses from the first submission.
        assertEquals(photo, MyApplication.getUserInfo().getPhoto());
        assertEquals(certificate, MyApplication.getUserInfo().getCertificate());
        assertEquals(photo, ProfileTest.serverUser(2).get("photo").getAsString());

        me.setProvestate(1);
        cert = Robolectric.buildActivity(CertificationActivity.class, new Intent().putExtra("user", me)).setup().get();
        // Starts and at once stops the server, so the next upload gets no answer; the server is
        // started again at the end for later tests.
        TestServer.start().stop();
        ShadowToast.reset();
        // Tapping the row's image also opens the picker.
        cert.findViewById(R.id.view_photo).findViewById(R.id.img_content).performClick();
        open = shadowOf(cert).getNextStartedActivityForResult().intent;
        shadowOf(cert).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
        // The failed upload is reported by a toast asking for a new upload.
        TestServer.waitUntil("upload failed", () -> "图片上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.start();
    }
}
