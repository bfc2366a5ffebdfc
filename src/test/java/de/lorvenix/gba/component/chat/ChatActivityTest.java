/*
 * Exercises the chat channel screen beyond its messages. It records and uploads a video, and hands
 * downloads to the system DownloadManager with the channel's credentials. It gives the device
 * sign-in only to the chat server and releases its receiver and event bus registration on destroy.
 * Its page bridge picks, stores and copies contacts and text. setUp opens the chat list, waits for
 * two channels, taps the first, and builds ChatActivity from the intent that tap started. It keeps
 * the controller so a test can drive the lifecycle. Contacts is registered under the contacts
 * authority, so a pick returns one known contact and vCard.
 */
package de.lorvenix.gba.component.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel page's own actions: video upload, downloads, contacts and the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private AppRun app;
    /**
     * Kept so a test can pause, stop and destroy the channel page and check what it releases.
     */
    private ActivityController<ChatActivity> screen;
    private ChatActivity chat;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        MainActivity4 main = app.start();
        AppRun.open(main, "chat");
        ListView channels = main.findViewById(R.id.chat_channel_list);
        // The chat list loads two channels; the first one, ch-allgemein, is the channel the tests
        // use.
        assertTrue(waitFor(() -> channels.getAdapter().getCount() == 2, 3000));
        shadowOf(channels).performItemClick(0);
        screen = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(main, 3000)).setup();
        chat = screen.get();
        page = chat.findViewById(R.id.chat_webview);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void recordedVideoIsUploadedAndShowsInTheChannel() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The bridge's image picker opens a dialog that offers video recording; 200 ms let it
        // show.
        new ChatWebViewJavascriptInterface(chat).openImagePicker();
        waitFor(() -> false, 200);
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_action_record_video).performClick();
        Intent camera = AppRun.nextStarted(chat, 1000);

        // the camera app records into the file it was given
        Files.write(chat.outputFile.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The screen reads the video from a copy in the cache dir named "raw_" plus the file name.
        // Metadata is registered for that path: 320×240 pixels, 4000 ms long, and a frame at
        // 2,000,000 µs, that is 2 s of the 4 s.
        String copy = new File(chat.getCacheDir(), "raw_" + chat.outputFile.getName()).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addFrame(copy, 2000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // A recorded video leads to ChatVideoUploadActivity, built here from the started intent.
        Intent upload = AppRun.nextStarted(chat, 1000);
        ChatVideoUploadActivity uploader = Robolectric.buildActivity(ChatVideoUploadActivity.class, upload).setup().get();
        // sent once the preview shows (showing it writes the thumbnail's file again)
        assertTrue(waitFor(() -> uploader.sendButton.getVisibility() == View.VISIBLE && uploader.previewImage.getDrawable() != null, 5000));
        ((EditText) uploader.findViewById(R.id.comment)).setText("Probe am Montag");
        // a failed upload brings the send button back
        app.server.failing = "uploadVideo";
        // The upload fails on the server, so the send button must come back and the screen must
        // stay open.
        uploader.sendButton.performClick();
        assertTrue(waitFor(() -> uploader.sendButton.getVisibility() == View.VISIBLE, 5000));
        assertFalse(uploader.isFinishing());
        app.server.failing = null;
        uploader.sendButton.performClick();
        assertTrue(waitFor(uploader::isFinishing, 10000));
        String render = AppRun.get("/chat/web/render/ch-allgemein", null);
        assertTrue(render.contains("Probe am Montag <a href=\"chatvideodownload://"));
    }

    @Test
    public void downloadsGoThroughTheDownloadManagerWithTheChannelsCredentials() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "chatimagedownload://img-1?filename=bild.jpg");
        // Without storage permission the image download waits and nothing is queued yet.
        assertEquals(0, downloads.getRequestCount());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the grant by hand lets the waiting download go to the DownloadManager as
        // request 0.
        chat.onRequestPermissionsResult(ChatActivity.EXT_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        DownloadManager.Request image = downloads.getRequest(0);
        String chatHome = "http://127.0.0.1:18089/chat/web/";
        // The request URL joins the chat home, the device UUID and the image id. It carries Basic
        // credentials with the channel id as user and the channel's password.
        assertEquals(Uri.parse(chatHome + "download/" + chat.application.getDeviceUUID() + "/img-1"), shadowOf(image).getUri());
        assertEquals("Authorization", shadowOf(image).getRequestHeaders().get(0).first);
        assertEquals(okhttp3.Credentials.basic("ch-allgemein", chat.chat.getPassword()), shadowOf(image).getRequestHeaders().get(0).second);
        // The file name comes from the link's filename parameter and lands in the Download folder.
        assertTrue(shadowOf(image).getDestination().getPath().endsWith("/Download/bild.jpg"));

        // a name from the page does not leave the downloads folder
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "chatattachmentdownload://att-2?filename=..%2F..%2Fplan.pdf");
        // The request is checked after a 100 ms pause.
        waitFor(() -> false, 100);
        DownloadManager.Request attachment = downloads.getRequest(1);
        assertEquals(Uri.parse(chatHome + "attachment/download/" + chat.application.getDeviceUUID() + "/att-2"), shadowOf(attachment).getUri());
        // The encoded name "../../plan.pdf" must end up as /Download/plan.pdf, with only its last
        // part kept.
        assertTrue(shadowOf(attachment).getDestination().getPath().endsWith("/Download/plan.pdf"));

        // only the chat's own server gets the device's sign-in
        assertEquals("abgelehnt", AppRun.signInAnswer(page, "fremd.example"));
        assertEquals(chat.application.getConnectToken(), AppRun.signInAnswer(page, "127.0.0.1"));

        // A finished download's broadcast makes the screen's receiver show a toast.
        chat.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> false, 100);
        assertEquals("Download abgeschlossen", AppRun.toastText());

        // a closed channel page listens no more
        int receivers = shadowOf(chat.getApplication()).getRegisteredReceivers().size();
        screen.pause().stop().destroy();
        // Destroying the page must unregister exactly one receiver and remove the activity from
        // the event bus.
        assertEquals(receivers - 1, shadowOf(chat.getApplication()).getRegisteredReceivers().size());
        assertFalse(chat.application.getEventBus().isRegistered(chat));
    }

    /** The contacts app's provider: one contact and its vCard. */
    public static class Contacts extends ContentProvider {
        /**
         * Set by the test before a pick; openFile opens this file read-only for any Uri.
         */
        static File vcard;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same single row for every query: a display name with an apostrophe and
            // the lookup key "anna". The apostrophe checks the escaping in the JavaScript call.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY});
            cursor.addRow(new Object[]{"Anna O'Neil", "anna"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(vcard, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The screen only queries and opens files here, so the other operations return
            // nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pageBridgeSendsAndStoresContactsAndCopiesText() throws Exception {
        ChatWebViewJavascriptInterface bridge = new ChatWebViewJavascriptInterface(chat);
        String card = "BEGIN:VCARD\nVERSION:3.0\nFN:Anna O'Neil\nEND:VCARD\n";
        Contacts.vcard = new File(chat.getCacheDir(), "anna.vcf");
        Files.write(Contacts.vcard.toPath(), card.getBytes(StandardCharsets.UTF_8));
        // Registering under ContactsContract.AUTHORITY routes the screen's contact queries and
        // file opens to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        grant(Manifest.permission.READ_CONTACTS);
        bridge.getContact();
        Intent picker = AppRun.nextStarted(chat, 1000);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
        // The pick returns contact 1, and the screen passes its name and vCard to the page. The
        // name's apostrophe is escaped as \' and the vCard is Base64 without line breaks.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        waitFor(() -> false, 100);
        String base64 = Base64.encodeToString(card.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals("javascript:onContactResult('Anna O\\'Neil', '" + base64 + "')", shadowOf(page).getLastLoadedUrl());

        // storeContact decodes the Base64 text and starts a view intent typed text/vcard. Its Uri
        // must read back the exact card.
        bridge.storeContact(base64);
        Intent open = AppRun.nextStarted(chat, 1000);
        assertEquals("text/vcard", open.getType());
        try (java.io.InputStream in = chat.getContentResolver().openInputStream(open.getData())) {
            assertEquals(card, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // The copied text must be the first item of the primary clip.
        bridge.copyToClipboard("Treffpunkt 18 Uhr");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("Treffpunkt 18 Uhr", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
