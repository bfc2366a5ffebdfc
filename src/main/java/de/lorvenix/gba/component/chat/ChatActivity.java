/*
 * Shows one chat channel's web page in a WebView and connects it to native features: the page asks
 * for actions through custom URL schemes, which ChatWebViewCLient turns into pickers, downloads or
 * a notification sound. Every page load goes through loadChatPage, which builds the URL from the
 * component's chat home URL, a path segment, the chat id, the device id and CHAT_VERSION, and
 * sends basic credentials made from the chat id and channel password. Picker results return in
 * onActivityResult: images pass through the cropper to the image upload screen, videos go to the
 * video upload screen, and other files are uploaded here before the page is rendered again.
 * Download targets live in the shared fields imageId, attachmentId, videoId and filename, which
 * the URL handler sets before startImageDownload reads them. The activity registers with the
 * application event bus in onCreate and receives download requests and contact results as
 * main-thread events.
 */
package de.lorvenix.gba.component.chat;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.WebViewJavascriptInterface;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.component.chat.ChatChannel;
import de.lorvenix.portal.dto.component.chat.ChatComponent;
import de.lorvenix.portal.dto.component.chat.ChatMessage;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends AppCompatActivity implements ChatActivityBottomSheetDialog.ChatActionSheetListener{

	/**
	 * Sent as the version query parameter of every URL built by loadChatPage, so with this value
	 * each URL ends in version=9.
	 */
	public final static int CHAT_VERSION = 9;
	public final static int EXT_STORAGE_PERMISSION = 9665;
	public static final int READ_CONTACT_PERMISSION = 9666;
	/**
	 * Activity request code for the contact picker; onActivityResult matches it and posts a
	 * ContactPickerResult on the event bus.
	 */
	static int  PICK_CONTACT = 5742;
    /**
     * Intent extra keys read in onCreate; both the serialized ChatComponent and the channel id
     * must be supplied, because onCreate dereferences the component and the channel without null
     * checks.
     */
    public static String PARA_CHAT_COMPONENT = "CHAT_COMPONENT";
    public static String PARA_CHAT_ID = "CHAT_ID";
	WebView webView;
    DownloadManager downloadManager;
    GbaApplication application;
	/**
	 * Channel resolved from component by chatId; its password authenticates page loads, uploads
	 * and downloads.
	 */
	ChatChannel chat;
	ChatComponent component;
	String chatId;
	/**
	 * Toolbar color chosen in onCreate, also returned to the bottom sheet through
	 * getBackgroundColor.
	 */
	int backgroundColor;

	/**
	 * Maps the custom URL schemes emitted by the chat page to actions on the owning activity;
	 * returning true stops the WebView from trying to navigate to them, and false lets ordinary
	 * links load.
	 */
	public static class ChatWebViewCLient extends WebViewClient{



		private ChatActivity owner;

        ChatWebViewCLient(ChatActivity owner) {
			this.owner = owner;
		}

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials are only handed to hosts that WebViewCofigurer accepts as the app's own;
            // an auth challenge from any other host is cancelled.
            if (!WebViewCofigurer.isOwnHost(owner.application, host)) {
                handler.cancel();
                return;
            }
            // Answers the challenge with the connect token as user name and the device UUID as
            // password.
            handler.proceed(owner.application.getConnectToken(),owner.application.getDeviceUUID());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Image picking needs camera and storage permission; if they are missing,
            // useExistingPhotoAction asks for them instead of opening the gallery.
            if (url.startsWith("chatimage://")) {
                owner.useExistingPhotoAction();
                return true;
            } else if (url.startsWith("chatattachment://")) {
                owner.openFileChooser();
                return true;
            } else if (url.startsWith("chat-subscribed://")) {
                String channelId = StringUtils.removeStart(url, "chat-subscribed://");
                Paper.book("chat").write("forwardChannel", channelId);
                owner.closeSelf();
                return true;
            } else if (url.startsWith("chatimagedownload://")) {
                // The other ids are cleared because startImageDownload picks the download URL by
                // checking imageId first, then videoId, and otherwise uses attachmentId.
                owner.attachmentId = null;
                owner.videoId = null;
                Uri uri = Uri.parse(url);
                owner.imageId = uri.getHost();
                owner.filename = uri.getQueryParameter("filename");
                if (owner.filename == null) {
                    owner.filename = owner.imageId + ".jpg";
                }
                // Image downloads start directly, while attachment and video downloads go through
                // the event bus, whose handler also shows a start toast before calling the same
                // method.
                owner.startImageDownload();
                return true;
            } else if (url.startsWith("chatattachmentdownload://")) {
                owner.imageId = null;
                owner.videoId = null;
                Uri uri = Uri.parse(url);
                // Unlike the image branch, no default name is filled in when the filename
                // parameter is absent.
                owner.filename = uri.getQueryParameter("filename");
                owner.attachmentId = uri.getHost();
                owner.application.getEventBus().post(new AttachmentDownloadRequest());
                return true;
            } else if (url.startsWith("chatvideodownload://")) {
                owner.imageId = null;
                // The video id is everything after the scheme, and startImageDownload also uses it
                // as the saved file name.
                owner.videoId = StringUtils.removeStart(url, "chatvideodownload://");
                owner.application.getEventBus().post(new AttachmentDownloadRequest());
                return true;
            } else if (url.startsWith("playaudio://")) {
                // Plays the device's default notification sound in response to the page's request.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(owner, notification);
                r.play();
                return true;
            } else if (url.startsWith("ext://") || url.startsWith("mailto:")) {
                // External links and mail links are passed to SpecialUrlHandler in "external" mode
                // rather than loaded in the chat WebView.
                SpecialUrlHandler.handle(url, "external", owner, owner.webView);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Strips a trailing "index" from chatHomeUrl, so ".../chat/index" with path "render/" and chat
     * id "7" gives ".../chat/render/7?deviceId=<device uuid>&version=9".
     */
    private void loadChatPage(String path) {
        Map<String, String> extraHeaders = new HashMap<>();
        String deviceId = application.getDeviceUUID();
        String chatHome = StringUtils.removeEnd(component.chatHomeUrl, "index");
        // Basic auth with the chat id as user and the channel password, sent as an extra header on
        // this load.
        extraHeaders.put("Authorization", Credentials.basic(chatId, chat.getPassword()));
        String url = chatHome + path + chatId + "?deviceId=" + deviceId + "&version=" + CHAT_VERSION;
        webView.loadUrl(url, extraHeaders);
    }

	/**
	 * Sets up the event bus, toolbar, channel lookup, WebView and download receiver; the chat page
	 * itself is loaded in onResume, which runs after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_layout);
		Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		application = (GbaApplication)getApplicationContext();

		// Registration is guarded so the bus does not receive this instance twice.
		if (!application.getEventBus().isRegistered(this)) {
			application.getEventBus().register(this);
		}

        // Uses the configured header color when one is set, otherwise the app's main color.
        if (StringUtils.isNotBlank(application.getAppColorDTO().getAos_headerBgColor())) {
        	backgroundColor = Color.parseColor(application.getAppColorDTO().getAos_headerBgColor());
        } else {
        	backgroundColor = application.getAppColor();
        }
        toolbar.setBackgroundColor(backgroundColor);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With inverted icons the title takes the configured header text color and the back arrow
        // switches to the black variant.
        if (application.isInvertedIcons()) {
            toolbar.setTitleTextColor(Color.parseColor(application.getAppColorDTO().getAos_headerTextColor()));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
		}

		component = (ChatComponent)getIntent().getSerializableExtra(PARA_CHAT_COMPONENT);
        chatId = getIntent().getStringExtra(PARA_CHAT_ID);
		// The channel's label becomes the screen title.
		chat = component.findById(chatId);
		setTitle(chat.getLabel());
		webView = findViewById(R.id.chat_webview);
		// JavaScript and DOM storage are needed for the chat page and for the "App" bridge added
		// below.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);

        // Clears the forward channel so that only a chat-subscribed link seen on this screen can
        // set it.
        Paper.book("chat").delete("forwardChannel");
		webView.setWebViewClient(new ChatWebViewCLient(this));
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// If fine location is already granted, the origin is allowed and the choice is
				// retained; otherwise the callback and origin are stored in MainActivity4's static
				// fields and the permission is requested under its LOCATION_PERMISSION code.
				if (EasyPermissions.hasPermissions(ChatActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					callback.invoke(origin, true, true);
				} else {
					MainActivity4.activeLocationPermissionsCallback = callback;
					MainActivity4.activeLocationOrigin = origin;
					EasyPermissions.requestPermissions(ChatActivity.this, "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt", MainActivity4.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen content from the page replaces the WebView and action bar inside the
                // fullscreen frame; onHideCustomView undoes each of these steps.
                getSupportActionBar().hide();
                webView.setVisibility(View.GONE);
                FrameLayout frame = findViewById(R.id.fullscreen_custom_content);
                frame.addView(view);
                frame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                getSupportActionBar().show();
                webView.setVisibility(View.VISIBLE);
                FrameLayout frame = findViewById(R.id.fullscreen_custom_content);
                // Removing the views leaves the frame empty for the next fullscreen request.
                frame.removeAllViews();
                frame.setVisibility(View.GONE);
            }
        });
		// Removing before adding leaves exactly one object bound to the name "App" for this
		// activity.
		webView.removeJavascriptInterface("App");
        webView.addJavascriptInterface(new ChatWebViewJavascriptInterface(this), "App");
        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered on the application context, so onDestroy must unregister it
        // through the application as well.
        application.registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single "User" item that opens the channel-users page in the same WebView.
		MenuItem item = menu.add("User");
        if (application.isInvertedIcons()) {
            item.setIcon(R.drawable.ic_group_black_24dp);
        } else {
            item.setIcon(R.drawable.ic_group_white_48dp);
        }
        item.setCheckable(false);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                loadChatPage("channel-users/");
                return true;
            }
        });
		return true;
	}


	@Override
	public int getBackgroundColor() {
		return backgroundColor;
	}

    @Override
    public void useExistingPhotoAction() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            application.setActivityStarted(true);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
            startActivityForResult(intent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.resourceuploadfragment_camera_rationale),
                    MainActivity4.CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void takePhotoAction() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            application.setActivityStarted(true);
            // A random-named jpg in the cache dir is shared through the FileProvider; outputFile
            // keeps it so onActivityResult can locate the photo under REQUEST_TAKE_PHOTO.
            outputFile = new File(application.getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            startActivityForResult(CropImage.getCameraIntent(this, FileProvider.getUriForFile(this, application.getPackageName() + ".fileprovider", outputFile)), REQUEST_TAKE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.resourceuploadfragment_camera_rationale),
                    MainActivity4.CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void useExistingVideoAction() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    @Override
    public void recordVideoAction() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            outputFile = new File(application.getCacheDir(), UUID.randomUUID().toString() + ".mp4");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, application.getPackageName() + ".fileprovider", outputFile));
            startActivityForResult(Intent.createChooser(intent, "Video wählen"), REQUEST_RECORD_VIDEO);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.resourceuploadfragment_camera_rationale),
                    MainActivity4.CAMERA_PERMISSION, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Target of the most recent photo or video capture; both actions share it, so a later capture
     * replaces the earlier target.
     */
    File outputFile;

    /**
     * Accepts any local file type; the result is handled under FILE_CHOOSER_RESULT by
     * uploadAttachment.
     */
    void openFileChooser() {
        application.setActivityStarted(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        intent.setType("*/*");
        startActivityForResult(intent, WebViewJavascriptInterface.FILE_CHOOSER_RESULT);
    }

    static int REQUEST_PICK_VIDEO = 5421;
    static int REQUEST_RECORD_VIDEO = 5521;
    static int REQUEST_TAKE_PHOTO = 5621;

    /**
     * Reads the display name from the content provider, copies the content to a cache file,
     * uploads it as the multipart "file" part, then renders the chat again; nothing happens when
     * the query gives no row.
     */
    private void uploadAttachment(Intent data) {
        Uri returnUri = data.getData();
        Cursor returnCursor =
                getContentResolver().query(returnUri, null, null, null, null,null);

        if (returnCursor != null && returnCursor.moveToFirst()) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

            String displayName = returnCursor.getString(nameIndex);

            String mimeType = getContentResolver().getType(returnUri);
            // Only the last path segment is kept, so "../x/report.pdf" becomes "report.pdf".
            File localFile = new File(application.getCacheDir(), baseName(displayName));
            try {
                // The copy's canonical parent must be exactly the canonical cache dir; a name like
                // ".." resolves elsewhere and is rejected with an IOException, which goes to fail.
                File cacheDir = application.getCacheDir().getCanonicalFile();
                File parentDir = localFile.getCanonicalFile().getParentFile();
                if (parentDir == null || !parentDir.equals(cacheDir)) {
                    throw new IOException("Ungültiger Dateiname: " + displayName);
                }
                InputStream inputStream = getContentResolver().openInputStream(returnUri);
                // The whole content is copied first because the request body is built from the
                // local file.
                IOUtils.copyLarge(inputStream, new FileOutputStream(localFile));

                RequestBody requestFile  = RequestBody.create(MediaType.parse(mimeType), localFile);
                MultipartBody.Part bodyPart  = MultipartBody.Part.createFormData("file", localFile.getName(), requestFile);
                String auth = Credentials.basic(chatId, chat.getPassword());

                // Retrofit calls onResponse for any HTTP reply, including error statuses, so the
                // page re-renders in those cases too; only transport failures reach fail.
                Tellavio.getChatServerAPI().uploadAttachment(auth, chatId, bodyPart, "", application.getDeviceUUID(), application.getAppId()).enqueue(new Callback<ChatMessage>() {
                    @Override
                    public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                        Log.d("Chat", response.toString());
                        loadChatPage("render/");
                    }

                    @Override
                    public void onFailure(Call<ChatMessage> call, Throwable t) {
                        fail(t);
                    }
                });
            } catch (Throwable e) {
                // Errors from the copy or from building the call are logged and shown as a toast.
                fail(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_VIDEO) {
            Uri uri = data.getData();
            // The DATA column supplies the file path, passed to the upload screen together with
            // the display name and the original URI.
            Cursor c = MediaStore.Video.query(getContentResolver(), uri, new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.MIME_TYPE});
            int name = c.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            c.moveToFirst();
            String title = c.getString(name);
            String path = c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
            c.close();
            openVideoUploadActivity(title, path, uri);
        } else if (requestCode == REQUEST_RECORD_VIDEO) {
            // A recorded video is read from outputFile, set by recordVideoAction before the
            // capture started.
            Uri uri = FileProvider.getUriForFile(this, application.getPackageName() + ".fileprovider", outputFile);
            openVideoUploadActivity(outputFile.getName(), outputFile.getAbsolutePath(), uri);
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            Uri uri = FileProvider.getUriForFile(this, application.getPackageName() + ".fileprovider", outputFile);
            // Captured and picked photos both go to the cropper at quality 95 with a requested
            // size of 1200 by 1200; the cropped result returns under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(uri).setOutputCompressQuality(95).setRequestedSize(1200, 1200).setActivityTitle("Bild anpassen").setAllowRotation(true).start(this);
		} else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            CropImage.activity(imageUri).setOutputCompressQuality(95).setRequestedSize(1200, 1200).setActivityTitle("Bild anpassen").setAllowRotation(true).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            openImageUploadActivity(result.getUri());
        } else if (requestCode == WebViewJavascriptInterface.FILE_CHOOSER_RESULT) {
            uploadAttachment(data);
        } else if (requestCode == PICK_CONTACT) {
            Uri uri = data.getData();
            // The contact URI is sent over the event bus and handled in
            // onEventMainThread(ContactPickerResult).
            application.getEventBus().post(new ContactPickerResult(uri));
        }
    }

    /**
     * Passes the component, chat credentials, display name and path; the URI is added as a string
     * only when it is not null.
     */
    private void openVideoUploadActivity(String displayName, String path, Uri result) {
        Intent intent = new Intent(this,ChatVideoUploadActivity.class);
        intent.putExtra(PARA_CHAT_COMPONENT, component);
        intent.putExtra(ChatVideoUploadActivity.PARA_CHAT_ID, chatId);
        intent.putExtra(ChatVideoUploadActivity.PARA_CHAT_PASSWD, chat.getPassword());
        intent.putExtra(ChatVideoUploadActivity.PARA_DISPLAYNAME, displayName);
        intent.putExtra(ChatVideoUploadActivity.PARA_FILE_PATH, path);
        if (result != null) {
            intent.putExtra(ChatVideoUploadActivity.PARA_FILE_URI, result.toString());
        }
        startActivity(intent);
    }

    /**
     * Hands the cropped image URI to the image upload screen along with the chat credentials.
     */
    private void openImageUploadActivity(Uri result) {
        Intent intent = new Intent(this,ChatImageUploadActivity.class);
        intent.putExtra(PARA_CHAT_COMPONENT, component);
        intent.putExtra(ChatImageUploadActivity.PARA_CHAT_ID, chatId);
        intent.putExtra(ChatImageUploadActivity.PARA_CHAT_PASSWD, chat.getPassword());
        intent.putExtra(ChatImageUploadActivity.PARA_RESULT, result);
        startActivity(intent);
    }

	/**
	 * Shows a completion toast for each download-complete broadcast it receives; the action is not
	 * checked beyond the intent filter.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
            application.showToast(ChatActivity.this, "Download abgeschlossen", Gravity.CENTER);
		}
	};

	/**
	 * Download target set by ChatWebViewCLient; startImageDownload uses the first non-null of
	 * imageId and videoId, and otherwise attachmentId.
	 */
	String imageId;
    String attachmentId;
    String videoId;
	String filename;

    /**
     * Event bus handler on the main thread for attachment and video requests: shows a start toast,
     * then downloads.
     */
    public void onEventMainThread(AttachmentDownloadRequest req) {
        application.showToast(this, "Download wurde gestartet", Gravity.CENTER);
        startImageDownload();
	}

	@AfterPermissionGranted(EXT_STORAGE_PERMISSION)
    public void startImageDownload() {
        if (EasyPermissions.hasPermissions(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String chatHome = StringUtils.removeEnd(component.chatHomeUrl, "index");
            Uri uri;
            if (imageId != null) {
                uri = Uri.parse(chatHome + "download/" + application.getDeviceUUID() + "/" + imageId);
            } else if (videoId != null) {
                uri = Uri.parse(chatHome + "download-video/" + application.getDeviceUUID() + "/" + videoId);
                // Videos are saved under their id as the file name.
                filename = videoId;
            } else {
                uri = Uri.parse(chatHome + "attachment/download/" + application.getDeviceUUID() + "/" + attachmentId);
            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDescription("Lade " + filename);
            request.setVisibleInDownloadsUi(true);
            request.addRequestHeader("Authorization", Credentials.basic(chatId, chat.getPassword()));
            // baseName keeps the file directly in Downloads, so a name like "a/b.pdf" is saved as
            // "b.pdf".
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, baseName(filename));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.chat_activity_download_ext_storage_rationale),
                    EXT_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarding lets EasyPermissions call the matching @AfterPermissionGranted methods after
		// a grant.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Returns the last path segment of name; null stays null.
	 */
	private static String baseName(String name) {
		return name == null ? null : new File(name).getName();
	}

	/**
	 * Logs the error and shows its message as a toast at the bottom.
	 */
	private void fail(Throwable throwable) {
		Log.e(ChatActivity.class.getSimpleName(), "Fehler", throwable);
        application.showToast(this, throwable.getMessage(), Gravity.BOTTOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow behaves like back: WebView history first, then closing the
		// screen.
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


	@AfterPermissionGranted(READ_CONTACT_PERMISSION)
	public void pickContactRequest() {
		if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactPickerIntent, PICK_CONTACT);
		} else {
			EasyPermissions.requestPermissions(this, "Um die Kontaktdaten zu senden", READ_CONTACT_PERMISSION, Manifest.permission.READ_CONTACTS);
		}
	}

	/**
	 * Looks up the contact's name and lookup key, reads its vCard, base64-encodes it without line
	 * wraps so it fits in one JavaScript string, and passes both to onContactResult in the page;
	 * errors are only logged.
	 */
	public void onEventMainThread(ContactPickerResult result) {
		try {
			Cursor cursor = getContentResolver().query(result.contactUri, null, null, null, null);
			if (cursor.moveToFirst()) {
				String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
				AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");
				FileInputStream fis = fd.createInputStream();
				byte[] bytes = IOUtils.toByteArray(fis);
				String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
				// escape the contact name so it stays inside the JavaScript string literal
				String safeName = displayName == null ? null : displayName.replace("\\", "\\\\").replace("'", "\\'");
				// A null display name ends up as the text 'null' inside the call.
				webView.loadUrl("javascript:onContactResult('" + safeName + "', '" + base64 + "')");
			}
		} catch (Throwable e) {
			Log.e(ChatActivity.class.getSimpleName(), "error sending vacrd", e);
		}

	}

	/**
	 * Blanks the page, leaves the event bus and finishes the activity.
	 */
	private void closeSelf() {
        webView.loadUrl("about:blank");
		application.getEventBus().unregister(this);
        finish();
	}

    @Override
    protected void onDestroy() {
        // Pairs with the bus registration and receiver registration in onCreate.
        application.getEventBus().unregister(this);
        application.unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadChatPage("render/");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.loadUrl("javascript:enterBackground()");
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeSelf();
        }
    }
}
