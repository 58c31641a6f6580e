// Stand-in for org.wlf:FileDownloader's FileDownloader (the library is not served here):
// downloads a url over HTTP on a background thread into the configured folder (file name = the
// url's last segment) and reports status and progress to the registered listeners on the main
// thread. The records live in memory for the app's lifetime; files already in the folder at init
// count as completed downloads.
package org.wlf.filedownloader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
    private static final String TAG = "FileDownloader";

    private static FileDownloadConfiguration sConfiguration;
    private static ExecutorService sExecutor;
    private static Handler sHandler;
    // every known download by url, oldest first
    private static final Map<String, DownloadFileInfo> sFiles =
            Collections.synchronizedMap(new LinkedHashMap<String, DownloadFileInfo>());
    // listeners are touched on the main thread only
    private static final List<OnFileDownloadStatusListener> sStatusListeners = new ArrayList<>();
    private static final List<OnDownloadFileChangeListener> sChangeListeners = new ArrayList<>();

    public static void init(FileDownloadConfiguration configuration) {
        sConfiguration = configuration;
        sExecutor = Executors.newFixedThreadPool(configuration.downloadTaskSize);
        sHandler = new Handler(Looper.getMainLooper());
        sFiles.clear();
        File dir = new File(configuration.fileDownloadDir);
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    DownloadFileInfo info = new DownloadFileInfo(Uri.fromFile(file).toString(), file);
                    info.fileSize = file.length();
                    info.downloadedSize = file.length();
                    info.status = DownloadFileInfo.STATUS_COMPLETED;
                    sFiles.put(info.url, info);
                }
            }
        }
    }

    public static void release() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
        }
        sStatusListeners.clear();
        sChangeListeners.clear();
    }

    /** the known downloads, oldest first */
    public static List<DownloadFileInfo> getDownloadFiles() {
        synchronized (sFiles) {
            return new ArrayList<>(sFiles.values());
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!sStatusListeners.contains(listener)) {
            sStatusListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        sStatusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (!sChangeListeners.contains(listener)) {
            sChangeListeners.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        sChangeListeners.remove(listener);
    }

    /** Starts (or restarts a failed) download of url; a waiting, running or finished one is left as it is. */
    public static void start(String url) {
        DownloadFileInfo info = sFiles.get(url);
        if (info != null && info.status != DownloadFileInfo.STATUS_FAILED) {
            return;
        }
        if (info == null) {
            File file = new File(sConfiguration.fileDownloadDir, Uri.parse(url).getLastPathSegment());
            // a finished file found in the folder at init takes this url instead of a new download
            for (DownloadFileInfo old : getDownloadFiles()) {
                if (old.file.equals(file) && old.status == DownloadFileInfo.STATUS_COMPLETED) {
                    sFiles.remove(old.url);
                    old.url = url;
                    sFiles.put(url, old);
                    notifyStatus(old, DownloadFileInfo.STATUS_COMPLETED);
                    return;
                }
            }
            info = new DownloadFileInfo(url, file);
            info.fileSize = -1;
            sFiles.put(url, info);
            final DownloadFileInfo created = info;
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnDownloadFileChangeListener l : new ArrayList<>(sChangeListeners)) {
                        l.onDownloadFileCreated(created);
                    }
                }
            });
        }
        notifyStatus(info, DownloadFileInfo.STATUS_WAITING);
        final DownloadFileInfo task = info;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    /** Forgets the downloads of these urls (stopping running ones) and, with deleteFile, deletes their files. */
    public static void delete(List<String> urls, boolean deleteFile, OnDeleteDownloadFilesListener listener) {
        List<DownloadFileInfo> needDelete = new ArrayList<>();
        List<DownloadFileInfo> deleted = new ArrayList<>();
        List<DownloadFileInfo> skip = new ArrayList<>();
        for (String url : urls) {
            DownloadFileInfo info = sFiles.get(url);
            if (info != null) {
                needDelete.add(info);
            }
        }
        listener.onDeleteDownloadFilesPrepared(needDelete);
        for (DownloadFileInfo info : needDelete) {
            listener.onDeletingDownloadFiles(needDelete, deleted, skip, info);
            // a running download sees it is no longer known and stops
            sFiles.remove(info.url);
            if (deleteFile) {
                info.file.delete();
            }
            deleted.add(info);
            for (OnDownloadFileChangeListener l : new ArrayList<>(sChangeListeners)) {
                l.onDownloadFileDeleted(info);
            }
        }
        listener.onDeleteDownloadFilesCompleted(needDelete, deleted);
    }

    // background thread
    private static void download(DownloadFileInfo info) {
        for (int i = 0; i <= sConfiguration.retryDownloadTimes; i++) {
            if (sFiles.get(info.url) != info) {
                return;
            }
            try {
                if (fetch(info)) {
                    info.fileSize = info.downloadedSize;
                    notifyStatus(info, DownloadFileInfo.STATUS_COMPLETED);
                }
                return;
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + info.url, e);
            }
        }
        notifyStatus(info, DownloadFileInfo.STATUS_FAILED);
    }

    /** false when the download was deleted while running */
    private static boolean fetch(DownloadFileInfo info) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            info.fileSize = conn.getContentLengthLong();
            // Every attempt sends no Range header and resets the count to zero, and the
            // FileOutputStream below truncates the file, so a retry or a restart after a failure
            // downloads the whole file again. The org.wlf library instead resumes a broken
            // download from the bytes already saved.
            info.downloadedSize = 0;
            notifyStatus(info, DownloadFileInfo.STATUS_DOWNLOADING);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(info.file);
            try {
                byte[] buffer = new byte[8192];
                long lastNotify = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (sFiles.get(info.url) != info) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    if (System.currentTimeMillis() - lastNotify > 300) {
                        lastNotify = System.currentTimeMillis();
                        notifyStatus(info, DownloadFileInfo.STATUS_DOWNLOADING);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    private static void notifyStatus(final DownloadFileInfo info, final int status) {
        info.status = status;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sFiles.get(info.url) != info) {
                    return;
                }
                for (OnFileDownloadStatusListener l : new ArrayList<>(sStatusListeners)) {
                    switch (status) {
                        case DownloadFileInfo.STATUS_WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case DownloadFileInfo.STATUS_DOWNLOADING:
                            l.onFileDownloadStatusDownloading(info);
                            break;
                        case DownloadFileInfo.STATUS_COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                        default:
                            l.onFileDownloadStatusFailed(info);
                            break;
                    }
                }
            }
        });
    }
}
