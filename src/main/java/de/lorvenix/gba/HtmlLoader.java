/*
 * Loads pages into a WebView, using the copy recorded in Cache when there is one and the network
 * URL otherwise. For CDN pages that are not cached, or that are force-reloaded while online, load
 * also queues a background download into the cache directory. MyDownLoadListener records the
 * finished file in Cache, so only a later load reads the page from disk. When offline with caching
 * disabled, a bundled connection-problem page is shown instead.
 */
package de.lorvenix.gba;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;

import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.event.DownloadHtmlRequest;
import de.lorvenix.gba.event.DownloadHtmlRespone;
import de.lorvenix.gba.utils.StringUtils;

import java.io.File;

public class HtmlLoader {


    private GbaApplication appContext;
    private DownloadManager downloadManager;

    HtmlLoader(GbaApplication appContext) {
        this.appContext = appContext;
        appContext.getEventBus().register(this);
        downloadManager = new DownloadManager.Builder().context(appContext).build();
    }


    /**
     * Answers each request by posting a response for the same URI; onEventMainThread then loads it
     * into the response's view, if it has one.
     */
    public void onEventAsync(DownloadHtmlRequest request) {
        DownloadHtmlRespone respone = new DownloadHtmlRespone(request.getHtmlUri());
        appContext.getEventBus().post(respone);
    }

    public void load(WebView view, String htmlUri, boolean forceReload) {
        if (StringUtils.isBlank(htmlUri))
            return;
        String urlToLoad = StringUtils.trim(htmlUri);
        Uri uri = Uri.parse(urlToLoad);
        String host = uri.getHost();
        // Offline with caching still enabled falls through: a cached page is used, and an uncached
        // one is still handed to the WebView.
        if (!appContext.weAreOnline() && appContext.isCachingDisabled()) {
            view.loadUrl("file:///android_asset/Verbindungsprobleme.html");
            return;
        }

        //Ist die Datei bereits im Cache?
        if (!Cache.isCached(uri) || (forceReload && appContext.weAreOnline())) {

            // The trailing slash keeps a URL whose host merely begins with the CDN root's host
            // from matching; pages on other hosts are never downloaded here.
            if (host != null && (host.endsWith("cdn.tellavio.de") || urlToLoad.startsWith(appContext.getCDNRootUrl() + "/"))) {
                //Datei im CDN, im CACHE anlegen
                String filename = uri.getLastPathSegment();
                // A segment without an extension gets one, so a last segment of start is stored as
                // start.html.
                if (!filename.contains(".")) {
                    filename = filename + ".html";
                }

                File destinationFile = new File(appContext.getCacheDir(), filename);

                DownloadRequest downloadRequest = new DownloadRequest.Builder()
                        .uri(uri)
                        .destinationFilePath(destinationFile.getAbsolutePath())
                        .downloadCallback(new MyDownLoadListener(view, uri))
                        .build();

                downloadManager.add(downloadRequest);

            }
        } else {
            urlToLoad = Uri.fromFile(Cache.getCachedFile(uri)).toString();
        }

        // Reached unless an early return was taken: the WebView gets either the network URL or the
        // file URI of the cached copy.
        view.loadUrl(urlToLoad);

    }


    public void onEventMainThread(DownloadHtmlRespone result) {
        if (result.getView() == null) {
            return;
        }
        result.getView().loadUrl(result.getHtmlUri().toString());

    }

    class MyDownLoadListener extends DownloadCallback {
        private WebView webView;
        private Uri uri;

        public MyDownLoadListener(WebView webView, Uri uri) {
            this.webView = webView;
            this.uri = uri;
        }

        @Override
        public void onStart(int downloadId, long totalBytes) {

        }

        @Override
        public void onRetry(int downloadId) {

        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {

        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            // cached under the page's own name, as isCached looks it up
            Cache.put(uri, filePath);

        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {

            // Only logged: Cache keeps no entry, so the next load of this page queues a new
            // download.
            Log.e("HTMLLoader", errMsg);

        }
    }
}
