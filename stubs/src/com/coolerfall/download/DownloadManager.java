/*
 * Stand-in for the com.coolerfall.download HTTP download manager (not served by any registry):
 * only the members the app calls. Runs downloads on a thread pool, retries failed ones, and
 * reports start, progress, success and failure on the main thread.
 */
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

public class DownloadManager {

    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService pool;
    private OkHttpDownloader downloader;
    private Logger logger;

    /**
     * Queues the download and returns its id.
     */
    public int add(final DownloadRequest request) {
        if (request.downloadId < 0)
            request.downloadId = nextId.getAndIncrement();
        pool.execute(() -> run(request));
        return request.downloadId;
    }

    private void run(DownloadRequest request) {
        final int id = request.downloadId;
        final DownloadCallback callback = request.callback;
        int status = 0;
        String message = "";
        for (int attempt = 0; attempt < Math.max(1, request.retryTime); attempt++) {
            if (attempt > 0)
                main.post(() -> callback.onRetry(id));
            try (Response response = downloader.get(request.uri.toString())) {
                status = response.code();
                message = response.message();
                if (!response.isSuccessful())
                    continue;
                final long total = response.body().contentLength();
                main.post(() -> callback.onStart(id, total));
                File file = new File(request.destinationFilePath);
                file.getParentFile().mkdirs();
                long written = 0;
                long lastReport = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        written += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= request.progressIntervalMillis) {
                            lastReport = now;
                            final long bytes = written;
                            main.post(() -> callback.onProgress(id, bytes, total));
                        }
                    }
                }
                logger.log("downloaded " + request.uri + " to " + file);
                main.post(() -> callback.onSuccess(id, file.getAbsolutePath()));
                return;
            } catch (Exception e) {
                message = String.valueOf(e.getMessage());
            }
        }
        logger.log("download of " + request.uri + " failed: " + status + " " + message);
        final int code = status;
        final String error = message;
        main.post(() -> callback.onFailure(id, code, error));
    }

    public static class Builder {
        private int threadPoolSize = 3;
        private OkHttpDownloader downloader;
        private Logger logger;

        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DownloadManager build() {
            DownloadManager manager = new DownloadManager();
            manager.pool = Executors.newFixedThreadPool(threadPoolSize);
            manager.downloader = downloader != null ? downloader : OkHttpDownloader.create();
            manager.logger = logger != null ? logger : message -> { };
            return manager;
        }
    }
}
