/*
 * Hosts a file-share web page in a WebView and connects it to downloading, viewing and uploading
 * files. When the view is created, it fetches the FileShareComponent asynchronously, loads its
 * home URL, reveals an upload menu item if uploads are enabled, and requests external storage
 * permission. The page calls handleLink through the "Android" JavaScript bridge. A cached file
 * opens at once. Otherwise a FileRef is stored under "activeDownload" in the "fileShare" Paper
 * book and a StartDownload event is posted; a later DownloadComplete for the same URL records the
 * load time under the etag and opens the file. Uploads copy the chosen document into the cache
 * directory and send it as multipart form data, then reload the page with the returned file id.
 */
package de.lorvenix.gba.component.fileshare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import de.tellavio.api.FileShare;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.WebViewJavascriptInterface;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.cache.DownloadComplete;
import de.lorvenix.gba.cache.DownloadDialogUtil;
import de.lorvenix.gba.cache.StartDownload;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.component.FileShareComponent;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileShareFragment extends GbaFragment {

    /**
     * Request code passed to the permission request below.
     */
    public static final int EXT_STORAGE_PERMISSION = 9665; //Nonsense unique value
    WebView webView;
    private MenuItem uploadItem;
    /**
     * Null until the component fetch succeeds. The menu, the HTTP auth handler and the upload
     * callback all read it.
     */
    private FileShareComponent component;
    private DownloadManager downloadManager;
    private DownloadDialogUtil downloadDialogUtil;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered on the application context here and unregistered in
        // onDestroyView. The two calls must stay paired, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        application.registerReceiver(downloadReceiver, downloadFilter);
    }

    @Override
    public void onDestroyView() {
        application.unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fileshare_fragment, container, false);
        return v;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The item is hidden at first, and only onPrepareOptionsMenu shows it once a loaded
        // component allows uploads.
        uploadItem = menu.add("Upload");
        uploadItem.setVisible(false);
        uploadItem.setIcon(R.drawable.ic_cloud_upload_white_48dp);
        uploadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        uploadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                openFileChooser();

                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The fetch callback calls invalidateOptionsMenu, which reruns this check after the
        // component has arrived.
        if (component != null && component.isUploadEnabled()) {
            uploadItem.setVisible(true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.fileshare_webview);

        WebSettings webViewSettings = webView.getSettings();
        // The page needs DOM storage and JavaScript, and media may start playing without a user
        // gesture.
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {



            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // Credentials go only to hosts the application counts as its own or to the host of
                // the component's home URL; any other host's request is cancelled. Component is
                // set here, because auth requests follow the loadUrl in the fetch callback.
                if (!WebViewCofigurer.isOwnHost(application, host) && !host.equals(Uri.parse(component.getFileShareHomeUrl()).getHost())) {
                    handler.cancel();
                    return;
                }
                // Answers with basic credentials: the device UUID and the connect token read from
                // the "deviceInfo" entry of the default Paper book.
                DeviceInfo di = Paper.book().read("deviceInfo");

                handler.proceed(application.getDeviceUUID(), di.getConnectToken());
            }
        });

        //Bind to the Java Interface for Javascript
        webView.addJavascriptInterface(this, "Android");

        // The JavaScript bridge is already attached, so the page can call handleLink as
        // window.Android once it loads. Retrofit delivers this callback on the main thread, where
        // the WebView and menu may be touched.
        Tellavio.getTellavioAPI().loadFileShareComponent(componentRef).enqueue(new Callback<FileShareComponent>() {
            @Override
            public void onResponse(Call<FileShareComponent> call, Response<FileShareComponent> response) {
                component = response.body();
                // error responses carry no body
                if (component == null)
                    return;

                if (component.isUploadEnabled()) {
                    // Rebuilds the menu so that onPrepareOptionsMenu can reveal the upload item.
                    getActivity().invalidateOptionsMenu();
                }

                webView.loadUrl(component.getFileShareHomeUrl());
            }

            @Override
            public void onFailure(Call<FileShareComponent> call, Throwable t) {

            }
        });

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request does not wait for an answer; the page loads whether or not the permission is
        // granted.
        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string.chat_activity_download_ext_storage_rationale), EXT_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Called by the page's JavaScript on a WebView background thread, not the UI thread. A cache
     * hit needs both the cached file for the URL and a FileRef stored under the etag. A cached
     * file with no record under its etag is downloaded again.
     */
    @JavascriptInterface
    public void handleLink(String etag, String fileName, String mimeType, String preSignedUrl) {
        //Page has requested the url
        Uri uri = Uri.parse(preSignedUrl);

        FileRef downloadInfo = Paper.book("fileShare").read(etag);
        //Is it cached?
        if (Cache.isCached(uri) && downloadInfo != null) {
            File local = Cache.getCachedFile(uri);
            showFile(local, mimeType);
        } else {
            FileRef toDownload = new FileRef();
            toDownload.setContentType(mimeType);
            toDownload.setEtag(etag);
            toDownload.setPreSignedURL(preSignedUrl);
            toDownload.setFileName(fileName);

            // There is only one "activeDownload" slot. A second link before completion overwrites
            // it, and the first download's completion then fails the URL match.
            Paper.book("fileShare").write("activeDownload", toDownload);

            StartDownload startDownload = new StartDownload(uri);
            // Posting lets onEventMainThread start the download dialog on the main thread, since
            // this method runs off it.
            application.getEventBus().post(startDownload);

        }
    }

    public void onEventMainThread(StartDownload startDownload) {
        // A fresh dialog helper for each download replaces the previous one in the field.
        downloadDialogUtil = new DownloadDialogUtil(getActivity());
        downloadDialogUtil.start(startDownload.uri);
    }

    public void onEventMainThread(DownloadComplete downloadComplete) {
        FileRef toDownload = Paper.book("fileShare").read("activeDownload");
        // only the download this screen started
        if (toDownload == null || !downloadComplete.uri.equals(Uri.parse(toDownload.preSignedURL))) {
            // The completed URI is compared with the stored pre-signed URL after both are parsed
            // as Uri.
            return;
        }
        application.showToast(getActivity(), "Download abgeschlossen", Gravity.BOTTOM);
        // The record stored under the etag, with its load time, is exactly what handleLink later
        // needs for a cache hit.
        toDownload.setLoaded(new Date());

        //Update Information
        Paper.book("fileShare").write(toDownload.etag, toDownload);
        // Clearing the slot means a repeated completion event for the same URI is ignored.
        Paper.book("fileShare").delete("activeDownload");

        File local = Cache.getCachedFile(downloadComplete.uri);

        showFile(local, toDownload.contentType);
    }

    void openFileChooser() {
        // Marks on the application that an external activity is being started before the chooser
        // opens.
        application.setActivityStarted(true);
        //Create ACTION_GET_CONTENT Intent
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Offers only openable content stored on the device, of any MIME type.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        intent.setType("*/*");

        // The choice returns through onActivityResult under the same request code.
        startActivityForResult(intent, WebViewJavascriptInterface.FILE_CHOOSER_RESULT);

    }

    /**
     * Needs File Provider
     *
     * @param local
     */
    private void showFile(File local, String mimeType) {
        // The authority is the package name plus ".fileprovider" and must match a FileProvider the
        // app declares. getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri path = FileProvider.getUriForFile(getActivity(), application.getPackageName() + ".fileprovider", local);

        Intent fileShareIntent = new Intent(Intent.ACTION_VIEW);
        fileShareIntent.setDataAndType(path, mimeType);
        // The read grant lets the viewing app open the content URI without needing storage access
        // itself.
        fileShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        application.setActivityStarted(true);
        getActivity().startActivity(fileShareIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled chooser or any other non-OK result does nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == WebViewJavascriptInterface.FILE_CHOOSER_RESULT) {
            //File upload
            uploadAttachment(intent);
        }
    }

    private void uploadAttachment(Intent fileChooserIntent) {
        Uri contentUri = fileChooserIntent.getData();

        String mimeType;
        String displayName;
        //Determine Media Store meta information
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null, null);

        // With no cursor or an empty cursor, the upload is silently skipped.
        if (cursor != null && cursor.moveToFirst()) {
            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            mimeType = getActivity().getContentResolver().getType(contentUri);

            File cacheDir = application.getCacheDir();
            // Only the last path segment of the display name is kept, so "docs/report.pdf" becomes
            // "report.pdf" in the cache directory. String.valueOf turns a null name into the file
            // name "null".
            File localFile = new File(cacheDir, new File(String.valueOf(displayName)).getName());

            // Any exception from here on, including a rejected name, is reported as a toast
            // showing its message.
            try {
                File parentDir = localFile.getCanonicalFile().getParentFile();
                // A name such as ".." resolves to a parent outside the cache directory and is
                // rejected.
                if (parentDir == null || !parentDir.equals(cacheDir.getCanonicalFile())) {
                    throw new IOException("Invalid file name: " + displayName);
                }
                //Copy to a local file
                try (InputStream in = getActivity().getContentResolver().openInputStream(contentUri);
                     FileOutputStream out = new FileOutputStream(localFile)) {
                    // Both streams close when the try block ends. A cached file with the same name
                    // is overwritten.
                    IOUtils.copyLarge(in, out);
                }
                RequestBody localFileBody = RequestBody.create(MediaType.parse(mimeType), localFile);

                // The server receives the file under the form field "file", using the local file
                // name.
                MultipartBody.Part localFileMulti = MultipartBody.Part.createFormData("file", localFile.getName(), localFileBody);

                // The upload uses the same device UUID and connect token as the web page's HTTP
                // auth, sent as a basic credential.
                String credential = Credentials.basic(application.getDeviceUUID(), application.getConnectToken());

                FileShare.Companion.getInstance(application).getAPI().uploadFile(credential, localFileMulti).enqueue(new Callback<FileRef>() {
                    @Override
                    public void onResponse(Call<FileRef> call, Response<FileRef> response) {

                        // Only status 200 counts as success. Any other code shows the raw error
                        // body as a toast, and a failure to read that body is ignored.
                        if (response.code() != 200) {
                            try {
                                application.showToast(getActivity(), response.errorBody().string(), Gravity.BOTTOM);
                            } catch (Throwable t) {

                            }
                            //ABORT
                            return;
                        }

                        // Reloading the home URL with the returned id in the "uploadedFileId"
                        // query parameter lets the page show the new file.
                        FileRef serverfile = response.body();
                        //Load fileShare Url with details
                        webView.loadUrl(component.getFileShareHomeUrl() + "?uploadedFileId=" + serverfile.getId());

                    }

                    @Override
                    public void onFailure(Call<FileRef> call, Throwable t) {

                    }
                });

            } catch (Throwable t) {
                //MOVE FAILED
                application.showToast(getActivity(),t.getMessage(), Gravity.BOTTOM);
            }
        }
    }


    /**
     * Reacts to the system download-complete broadcast. It continues only when "activeDownload"
     * holds a Long equal to the broadcast id. It then clears that entry, loads the FileRef whose
     * etag is stored under "activeId", records the local path reported by DownloadManager, and
     * opens the file.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the extra, the id is -1.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Abort if incoming id is not activeDownload
            // a download of this screen is kept as a FileRef, not as a system download id
            Object activeDownloadId = Paper.book("fileShare").read("activeDownload");
            if (!(activeDownloadId instanceof Long) || ((Long) activeDownloadId).longValue() != downloadId) {
                return;
            }
            Paper.book("fileShare").delete("activeDownload");
            String etag = Paper.book("fileShare").read("activeId");
            FileRef fileReferenceFromPaperDB = Paper.book("fileShare").read(etag);
            fileReferenceFromPaperDB.setLoaded(new Date());

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            // If the query finds no row, the record is neither saved nor shown, and its new load
            // time exists only in memory.
            if (c.moveToFirst()) {
                int returnedLocalUriColumnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                // COLUMN_LOCAL_URI holds a URI string, and getPath strips the scheme to leave a
                // file system path.
                String fileName = Uri.parse(c.getString(returnedLocalUriColumnIndex)).getPath();
                fileReferenceFromPaperDB.setLocalFile(fileName);
                Paper.book("fileShare").write(etag, fileReferenceFromPaperDB);

                File file = new File(fileReferenceFromPaperDB.getLocalFile());

                showFile(file, fileReferenceFromPaperDB.getContentType());
            }


        }
    };

}
