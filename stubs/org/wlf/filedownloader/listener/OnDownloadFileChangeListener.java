// Stand-in for org.wlf:FileDownloader's OnDownloadFileChangeListener (the library is not served here):
// a download record was created, changed or deleted; called on the main thread.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDownloadFileChangeListener {
    enum Type {
        DOWNLOAD_STATUS, DOWNLOADED_SIZE
    }

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);
}
