/*
 * Stand-in for the com.coolerfall.download HTTP download manager (not served by any registry):
 * only the members the app calls. What to download, where to, and whom to tell.
 */
package com.coolerfall.download;

import android.net.Uri;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DownloadRequest {

    int downloadId = -1;
    Uri uri;
    String destinationFilePath;
    DownloadCallback callback = new DownloadCallback() {
    };
    int retryTime = 1;
    long progressIntervalMillis = 100;

    /**
     * The file the download goes to: the given path, else the URL's file name in the directory.
     */
    String destination(String directory) {
        return destinationFilePath != null ? destinationFilePath : new File(directory, uri.getLastPathSegment()).getAbsolutePath();
    }

    public static class Builder {
        private final DownloadRequest request = new DownloadRequest();
        private String directory;

        public Builder uri(Uri uri) {
            request.uri = uri;
            return this;
        }

        public Builder destinationFilePath(String path) {
            request.destinationFilePath = path;
            return this;
        }

        public Builder destinationDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder downloadCallback(DownloadCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder downloadId(int downloadId) {
            request.downloadId = downloadId;
            return this;
        }

        public Builder retryTime(int retryTime) {
            request.retryTime = retryTime;
            return this;
        }

        /**
         * Only Wi-Fi or any network; downloads here run on whatever network there is.
         */
        public Builder allowedNetworkTypes(int types) {
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            request.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public DownloadRequest build() {
            request.destinationFilePath = request.destination(directory);
            return request;
        }
    }
}
