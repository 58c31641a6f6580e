/*
 * Downloads an update APK in the background, showing its progress in a notification, and opens the
 * system installer only when the file has the app's own package name and the same signing
 * certificates. onStartCommand builds the notification and starts AppUpgradeThread. That thread
 * holds a partial wake lock and calls DownloadUtils.download, passing downloadListener. The
 * listener updates the notification and, on completion, checks the file and posts a success or
 * failure message to WorkHandler. WorkHandler runs on the main thread: it shows a toast, then
 * either installs the file or removes the notification, and finally releases the wake lock.
 * mDestFile is written by the worker thread and read by the handler.
 */
package com.melderia.doctoronline.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.config.GlobalConfig;
import com.melderia.doctoronline.util.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

public class AppUpdateService extends Service {

    public static final int APP_VERSION_LATEST = 0;
    public static final int APP_VERSION_OLDER = 1;
    /**
     * The same id is used for every notify and cancel, so each update replaces the single progress
     * notification.
     */
    public static final int mNotificationId = 100;

    public static final String FLAG_DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String FLAG_VERSION_CODE = "FLAG_VERSION_CODE";

    /**
     * Values of Message.what exchanged between the download thread and WorkHandler.
     */
    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int DOWNLOAD_FAIL = -1;

    /**
     * Set in onStartCommand and read by AppUpgradeThread, which derives the file name from it.
     */
    private String mDownloadUrl = null;

    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    private PendingIntent mPendingIntent = null;

    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Assigned on the download thread before the download starts, and read on the main thread when
     * DOWNLOAD_SUCCESS arrives.
     */
    private File mDestFile = null;

    /**
     * A Handler created without a Looper binds to the constructing thread; services are created on
     * the main thread, so the messages are handled there.
     */
    private WorkHandler mHandler = new WorkHandler(this);

    /**
     * Holds the service only weakly, so queued messages do not keep a finished service from being
     * collected.
     */
    private static class WorkHandler extends Handler {

        WeakReference<AppUpdateService> mOuter;

        WorkHandler(AppUpdateService srv) {
            mOuter = new WeakReference<AppUpdateService>(srv);
        }

        @Override
        public void handleMessage(Message msg) {
            AppUpdateService outer = mOuter.get();
            // If the service has already been collected, the message is dropped and nothing is
            // shown.
            if (outer != null) {
                switch (msg.what) {
                    case DOWNLOAD_SUCCESS:
                        Toast.makeText(outer, R.string.app_upgrade_download_sucess, Toast.LENGTH_LONG).show();
                        // The installer is launched before the wake lock is released, so the
                        // device stays awake until the hand-off.
                        outer.install(outer.mDestFile);
                        outer.relesseWakeLock();
                        break;
                    case DOWNLOAD_FAIL:
                        Toast.makeText(outer, R.string.app_upgrade_download_fail, Toast.LENGTH_LONG).show();
                        outer.mNotificationManager.cancel(mNotificationId);
                        outer.relesseWakeLock();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The lock is created on the first call and kept in mWakeLock. Any exception is printed, and
     * the download then continues without a lock.
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            try {
                PowerManager powermanager = (PowerManager) getSystemService(POWER_SERVICE);
                if (powermanager != null) {
                    mWakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            AppUpdateService.class.getName());
                }
                if (mWakeLock != null) {
                    mWakeLock.acquire();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mWakeLock.acquire();
        }
    }

    /**
     * Setting the field to null makes the next acquireWakeLock create a fresh lock.
     */
    private void relesseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without mounted external storage, nothing is set up and no download starts.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The system can restart the service with a null intent; in that case only the default
        // return happens.
        if (intent != null) {
            mDownloadUrl = intent.getStringExtra(FLAG_DOWNLOAD_URL);
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification uses an old-style custom layout, so its progress bar and text are
            // changed through RemoteViews.
            mNotification = new Notification();
            mNotification.contentView = new RemoteViews(getApplication().getPackageName(),
                    R.layout.notification_app_update);
            Intent completingIntent = new Intent();
            completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            completingIntent.setClass(getApplication().getApplicationContext(), AppUpdateService.class);

            // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras;
            // FLAG_IMMUTABLE stops the receiver from altering it.
            mPendingIntent = PendingIntent.getActivity(this, R.string.app_name, completingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            mNotification.icon = R.drawable.logo;
            mNotification.tickerText = getResources().getString(R.string.update_client_start);
            mNotification.contentIntent = mPendingIntent;
            mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);
            mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
            // Cancelling first clears any notification left by an earlier run before the new one,
            // at 0%, is posted.
            mNotificationManager.cancel(mNotificationId);
            mNotificationManager.notify(mNotificationId, mNotification);

            // The network transfer runs off the main thread, where Android forbids network access.
            AppUpgradeThread upgradeThread = new AppUpgradeThread();
            upgradeThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    class AppUpgradeThread extends Thread {

        @Override
        public void run() {
            acquireWakeLock();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    // The file takes the URL's last segment as its name; for example,
                    // ".../files/app-2.apk" becomes "app-2.apk" inside the update directory.
                    mDestFile = FileUtil.createFile(GlobalConfig.External_Storage_Directory_Update
                            + mDownloadUrl.substring(mDownloadUrl.lastIndexOf("/") + 1));
                    // overwrite is false, so any file of that name is deleted and the whole APK is
                    // fetched again. The listener is called back on this thread.
                    DownloadUtils.download(mDownloadUrl, mDestFile, false, downloadListener);
                } catch (Exception e) {
                    // Reached when download throws, for example on a status other than 200 or 206,
                    // or when the file cannot be created.
                    Message msg = mHandler.obtainMessage();
                    msg.what = DOWNLOAD_FAIL;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            } else {
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
            // Both outcomes have queued their result message before this point, because
            // downloaded() sends it before download returns.
            stopSelf();
        }
    }

    /**
     * Reads the package info inside the archive and accepts it only if the package name equals
     * this app's and its signature set matches the installed one. For example, an APK with another
     * package name, or the same name but a different certificate, gives false. An unreadable file
     * also gives false, because pInfo is null or the call throws.
     */
    public boolean checkApkFile(String apkFilePath) {
        boolean result = false;
        try {
            PackageManager pManager = this.getPackageManager();
            PackageInfo pInfo = pManager.getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (pInfo != null && getPackageName().equals(pInfo.packageName)) {
                PackageInfo installed = pManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                result = signaturesMatch(installed.signatures, pInfo.signatures);
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null or empty arrays on either side never match. The comparison uses sets, so order and
     * duplicates are ignored: {A, B} equals {B, A}, but {A} does not equal {A, B}.
     */
    private static boolean signaturesMatch(Signature[] installed, Signature[] archive) {
        if (installed == null || archive == null || installed.length == 0 || archive.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(installed))
                .equals(new HashSet<Signature>(Arrays.asList(archive)));
    }

    public void install(File apkFile) {
        // From Android 7 a file:// address handed to another app throws; the file goes out through
        // the app's FileProvider (res/xml/update_paths.xml), readable by the installer.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile)
                : Uri.fromFile(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a service context. The read grant lets the
        // installer open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // This MIME type is what the system uses to route the file to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Every callback runs on AppUpgradeThread; posting notifications from that thread is allowed.
     */
    private DownloadUtils.DownloadListener downloadListener = new DownloadUtils.DownloadListener() {

        @Override
        public void downloading(int percent) {
            // percent runs from 0 to 100, matching the max of 100.
            mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
            mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext, percent + "%");
            mNotificationManager.notify(mNotificationId, mNotification);
        }

        @Override
        public void downloaded() {
            // On completion the bar is hidden, and the text line changes to the done message along
            // with the default sound.
            mNotification.contentView.setViewVisibility(R.id.app_upgrade_progressbar, View.GONE);
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.contentIntent = mPendingIntent;
            mNotification.contentView.setTextViewText(R.id.app_upgrade_progresstext,
                    getResources().getString(R.string.update_client_done));
            mNotificationManager.notify(mNotificationId, mNotification);
            // If the file is missing or fails the check, the failure is sent, so installation is
            // never offered and the wake lock is released.
            Message msg = mHandler.obtainMessage();
            msg.what = DOWNLOAD_FAIL;
            if (mDestFile.exists() && mDestFile.isFile()) {
                boolean isValid = checkApkFile(mDestFile.getPath());
                if (isValid) {
                    msg.what = DOWNLOAD_SUCCESS;
                }
            }
            mHandler.sendMessage(msg);
            // The notification is removed right after it is posted; the toast from WorkHandler
            // reports the result.
            mNotificationManager.cancel(mNotificationId);
        }
    };
}
