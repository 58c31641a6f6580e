// Stand-in for org.wlf:FileDownloader's FileDownloadConfiguration (the library is not served here):
// the download folder, how many downloads run at once and how often a failed one is retried.
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    String fileDownloadDir;
    int downloadTaskSize;
    int retryDownloadTimes;

    public static class Builder {
        private final FileDownloadConfiguration configuration = new FileDownloadConfiguration();

        public Builder(Context context) {
        }

        public Builder configFileDownloadDir(String dir) {
            configuration.fileDownloadDir = dir;
            return this;
        }

        public Builder configDownloadTaskSize(int size) {
            configuration.downloadTaskSize = size;
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            configuration.retryDownloadTimes = times;
            return this;
        }

        public FileDownloadConfiguration build() {
            return configuration;
        }
    }
}
