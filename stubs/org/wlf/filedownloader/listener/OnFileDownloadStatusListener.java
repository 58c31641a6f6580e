// Stand-in for org.wlf:FileDownloader's OnFileDownloadStatusListener (the library is not served here):
// status and progress of each download, called on the main thread.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {
    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    /** called again as bytes arrive */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(DownloadFileInfo downloadFileInfo);
}
