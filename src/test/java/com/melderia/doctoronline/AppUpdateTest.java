/*
 * Robolectric checks of the update flow. A version check from the settings screen shows a dialog,
 * and its confirm button starts AppUpdateService with the APK address. The service downloads into
 * the update folder, clears its notification and reports through toasts. Each test starts the stub
 * server, marks storage mounted and runs the splash once, because the splash creates the folder
 * the service writes to. Other tests cover resumed downloads, no update, forced updates and a
 * server that is gone.
 */
package com.melderia.doctoronline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melderia.doctoronline.activity.SplashActivity;
import com.melderia.doctoronline.activity.SystemSettingActivity;
import com.melderia.doctoronline.appupdate.AppUpdateDialog;
import com.melderia.doctoronline.appupdate.AppUpdateService;
import com.melderia.doctoronline.appupdate.DownloadUtils;
import com.melderia.doctoronline.config.GlobalConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Tests change this server's release or stop it to steer the check and the download.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // the device's storage is mounted; the splash makes the update folder in it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Taps 检查更新 in the settings and waits for the update dialog. */
    private AlertDialog checkFromSettings() {
        // A fresh settings screen each time; the toast confirms the tap started a check before the
        // server's answer brings the dialog.
        Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.text_update).performClick();
        assertEquals("正在检查更新", ShadowToast.getTextOfLatestToast());
        // The dialog comes only after the server answers, so it is waited for rather than expected
        // at once.
        TestServer.waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the service the dialog started until it stops itself. */
    private AppUpdateService runService(Intent started) {
        // Flags 0 and start id 1 run the download the intent asks for; the wait ends when the
        // service calls stopSelf, and the idle runs what it queued on the main looper before
        // toasts and notifications are read.
        AppUpdateService service = Robolectric.buildService(AppUpdateService.class, started)
                .create().startCommand(0, 1).get();
        TestServer.waitUntil("service done", () -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void updateFoundShowsTheDialogAndDownloads() throws Exception {
        AlertDialog dialog = checkFromSettings();
        assertEquals("发现新版本（版本号 20160301），是否立即更新？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A normal release keeps the cancel button; the forced test below expects it gone.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The confirm click starts the service rather than downloading itself; the intent carries
        // the APK's full address under the server's files path.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "files/DoctorOnline_update.apk", started.getStringExtra(AppUpdateService.FLAG_DOWNLOAD_URL));

        AppUpdateService service = runService(started);
        File apk = new File(GlobalConfig.External_Storage_Directory_Update, "DoctorOnline_update.apk");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "godzero/update"), apk.getParentFile());
        String text = new String(Files.readAllBytes(apk.toPath()), "UTF-8");
        // At least 8192 bytes and the server's leading text, so a download that stopped early
        // fails here.
        assertTrue(text.startsWith("DoctorOnline update file") && text.length() >= 8192);
        // the progress notification is gone once the file is in
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // the stand-in file is no package signed like this app, so the package check offers no install
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse("新版本下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // the refused file ends the run as a failure, which lets the wake lock go
        assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // a file that passes goes to the installer as a content address that it may read
        service.install(apk);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer gets a content address with read permission granted instead of a raw file
        // path.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadResumesAPartialFile() throws Exception {
        String url = server.url() + "files/DoctorOnline_update.apk";
        File whole = new File(app.getCacheDir(), "whole.apk");
        // A full download with resuming off gives the reference bytes.
        DownloadUtils.download(url, whole, false, null);
        byte[] all = Files.readAllBytes(whole.toPath());
        // the first 1000 bytes are on disk; the rest comes as 206 and is appended
        File part = new File(app.getCacheDir(), "part.apk");
        Files.write(part.toPath(), Arrays.copyOf(all, 1000));
        // Resuming onto the first 1000 bytes must give the whole file byte for byte, so the head
        // is neither fetched twice nor lost.
        DownloadUtils.download(url, part, true, null);
        assertArrayEquals(all, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void noUpdateShowsNoDialog() {
        // the release is the version the app sends
        server.release("20160108", 2);
        Activity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        List<Integer> answers = new ArrayList<>();
        // Calls initUpdate directly with a handler that records each message code, since no dialog
        // appears to wait for.
        AppUpdateDialog.initUpdate(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        }, settings);
        TestServer.waitUntil("version answered", () -> answers.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // One answer, code 1, and no dialog: what initUpdate sends when the release equals the
        // app's version.
        assertEquals(1, (int) answers.get(0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        // With 1 as the second argument the release is forced: no cancel button, and back is
        // ignored.
        server.release("20160301", 1);
        AlertDialog dialog = checkFromSettings();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // A full back press, down then up, must leave the forced dialog showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failedDownloadToastsAndDropsTheNotification() {
        AlertDialog dialog = checkFromSettings();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The server stops after the service intent is issued but before the service runs, so the
        // download fails.
        server.stop();
        runService(started);
        // A failure shows its toast and, as on success, leaves no notification.
        assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
