/*
 * Stand-in for the com.coolerfall.download HTTP download manager (not served by any registry):
 * only the members the app calls. Callbacks of a download; they run on the main thread.
 */
package com.coolerfall.download;

public abstract class DownloadCallback {

    public void onStart(int downloadId, long totalBytes) {
    }

    public void onRetry(int downloadId) {
    }

    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
    }

    public void onSuccess(int downloadId, String filePath) {
    }

    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
