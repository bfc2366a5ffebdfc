/*
 * Queues URI downloads on a DownloadManager with three worker threads and reports them in one
 * progress dialog. start resets the shared counters and uris, counts cached URIs as done, and
 * queues the rest with downloadIds 0, 1, 2 and so on, which index into uris. The callbacks then
 * raise completed, and each success records its file in Cache. When completed reaches total, the
 * dialog is dismissed; if a success got it there, a DownloadComplete carrying that success's URI
 * is posted on the default EventBus. Failures count as completed but leave no cache entry.
 */
package de.lorvenix.gba.cache;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;

import de.greenrobot.event.EventBus;
import de.lorvenix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DownloadDialogUtil extends DownloadCallback {

    final String TAG = DownloadDialogUtil.class.getSimpleName();

    final ProgressDialog progressDialog;
    final Context context;
    final DownloadManager mDownloadManager;
    /**
     * Queued URIs in request order; each downloadId is the position of its URI here.
     */
    private List<Uri> uris = new ArrayList<>();
    /**
     * Shared by the callbacks: completed counts cached, succeeded and failed URIs, and total
     * counts all URIs of the last start call.
     */
    private int completed = 0, total = 0;

    /**
     * Ein neues Objekt zum Beobachten von Downloads
     */
    public DownloadDialogUtil(Context aContext) {
        context = aContext;

        mDownloadManager = new DownloadManager.Builder().context(context)
                .downloader(OkHttpDownloader.create())
                .threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                        Log.d(DownloadDialogUtil.class.getSimpleName(), message);
                    }
                })
                .build();

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.listcomponent_menu_download_label);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    /**
     * Wraps the single URI in a set so it takes the batch path.
     */
    public void start(Uri uri) {
        Set<Uri> set = new HashSet<>();
        set.add(uri);
        start(set);
    }

    /**
     * URIs already in Cache count as completed without being queued, and total counts them too.
     * If every URI is cached nothing is queued, so no callback fires, the dialog never shows and
     * no DownloadComplete is posted.
     */
    public void start(Set<Uri> list) {
        // Counters and uris reset on each call, and ids restart at 0, so ids stay aligned with
        // positions in uris.
        completed = 0;
        progressDialog.setProgress(0);
        uris.clear();

        int downloadId = 0;
        for (Uri uri : list) {
            // skip already cached ones
            if (Cache.isCached(uri)) {
                completed++;
                continue;
            }
            uris.add(uri);
            // Each file goes to the app's cache directory, with retryTime 3 and a progress report
            // every 2 seconds.
            DownloadRequest request = new DownloadRequest.Builder()
                    .downloadCallback(this)
                    .downloadId(downloadId++)
                    .retryTime(3)
                    .allowedNetworkTypes(1)
                    .progressInterval(2, TimeUnit.SECONDS)
                    .destinationDirectory(context.getCacheDir().getAbsolutePath())
                    .uri(uri)
                    .build();
            mDownloadManager.add(request);
        }
        // Example: three URIs with one already cached give two entries in uris, completed 1 and
        // total 3.
        total = uris.size() + completed;
    }

    @Override
    public void onStart(int downloadId, long totalBytes) {
        // A single file gets a byte-based bar, and several files get one step per file.
        if (total == 1) {
            progressDialog.setMax((int) totalBytes);
        } else {
            progressDialog.setMax(total);
        }
        progressDialog.setMessage(completed + " / " + total + " " + context.getString(R.string.downloadmanager_file_from_file_suffix));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        Log.d(TAG, "starting downloadId: " + downloadId);
    }

    @Override
    public void onRetry(int downloadId) {
        Log.d(TAG, "downloadId: " + downloadId);
    }

    @Override
    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
        // Byte progress shows only in single-file mode; otherwise the bar moves as each file
        // completes.
        if (total == 1) {
            progressDialog.setProgress((int) bytesWritten);
        }
    }

    @Override
    public void onSuccess(int downloadId, String filePath) {
        Log.d(TAG, "success: " + downloadId + " size: " + new File(filePath).length());
        completed++;
        progressDialog.setMessage(completed + " / " + total + " " + context.getString(R.string.downloadmanager_file_from_file_suffix));
        progressDialog.setProgress(completed);

        // Add to cache
        Uri uri = uris.get(downloadId);
        // downloadId indexes uris, so the cache key comes from the URI queued under that id.
        Cache.put(uri, filePath);

        // The event carries only the URI of the download that finished last.
        if (completed >= total) {
            progressDialog.dismiss();
            // Notify that all downloads are complete
            EventBus.getDefault().post(new DownloadComplete(uri));
        }
    }

    @Override
    public void onFailure(int downloadId, int statusCode, String errMsg) {
        // Failures count toward completion so the dialog can still close, but no cache entry or
        // event follows.
        completed++;
        progressDialog.setProgress(completed);
        if (completed >= total) {
            progressDialog.dismiss();
        }
        Log.d(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
    }

}
