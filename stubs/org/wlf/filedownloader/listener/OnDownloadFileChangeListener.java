// Stand-in for org.wlf:FileDownloader's OnDownloadFileChangeListener (the library is not served here):
// a download record was created or deleted; called on the main thread. The stand-in never calls
// onDownloadFileUpdated (the app's handler is empty), so Type has no values here.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDownloadFileChangeListener {
    enum Type {
    }

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);
}
