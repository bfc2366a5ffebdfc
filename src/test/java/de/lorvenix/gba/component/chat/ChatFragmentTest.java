/*
 * Robolectric tests for the chat screen, run through an AppRun harness that starts the main
 * activity and a local server in setUp and stops them in tearDown. setUp opens the "chat" screen
 * and waits for its two channels. The tests then click list items, capture the intents the main
 * activity starts, build those activities by hand, and check results by fetching the server's
 * rendered chat page over HTTP. One test follows a joined channel from page load through an image
 * upload that fails once, an attachment and the subscribe callback; the other checks a
 * PIN-protected channel.
 */
package de.lorvenix.gba.component.chat;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.component.chat.ChatComponent;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private AppRun app;
    private MainActivity4 main;
    private ListView channels;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        AppRun.open(main, "chat");
        channels = main.findViewById(R.id.chat_channel_list);
        // Both tests rely on exactly two entries, with index 0 opened directly and index 1 asking
        // for a PIN; the list gets up to 3000 ms to fill.
        assertTrue(waitFor(() -> channels.getAdapter().getCount() == 2, 3000));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Reads the whole body of a plain GET as UTF-8 text without an auth header; an error status
     * throws from getInputStream, which the polling caller below turns into false.
     */
    private static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void joinedChannelOpensItsPageAndAnUploadedImageShowsThere() throws Exception {
        shadowOf(channels).performItemClick(0);
        Intent chat = AppRun.nextStarted(main, 3000);
        // The main activity's start is only recorded, so the chat activity is built from the
        // captured intent to run its lifecycle.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        WebView page = activity.findViewById(R.id.chat_webview);
        // The render URL carries the device id as a query parameter and the load sends basic
        // credentials in a header; both are checked only by prefix.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18089/chat/web/render/ch-allgemein?deviceId="));
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Basic "));

        File image = new File(main.getCacheDir(), "foto-im-chat.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The channel password comes from the component the chat intent carried, so the upload
        // uses the same credentials the chat screen received.
        ChatComponent component = (ChatComponent) chat.getSerializableExtra(ChatActivity.PARA_CHAT_COMPONENT);
        Intent upload = new Intent(main, ChatImageUploadActivity.class)
                .putExtra(ChatImageUploadActivity.PARA_CHAT_ID, "ch-allgemein")
                .putExtra(ChatImageUploadActivity.PARA_CHAT_PASSWD, component.findById("ch-allgemein").getPassword())
                .putExtra(ChatImageUploadActivity.PARA_RESULT, Uri.fromFile(image));
        ChatImageUploadActivity uploader = Robolectric.buildActivity(ChatImageUploadActivity.class, upload).setup().get();
        // With the server told to fail the upload call, the first send must leave the uploader
        // open; an always-false condition only spends its timeout, giving the failed request time
        // to return.
        app.server.failing = "uploadImage";
        uploader.findViewById(R.id.chat_send_video_button).performClick();
        waitFor(() -> false, 1000);
        assertFalse(uploader.isFinishing());
        app.server.failing = null;
        // After the failure is cleared, a second send from the same screen must succeed and finish
        // the activity within 10000 ms.
        uploader.findViewById(R.id.chat_send_video_button).performClick();
        assertTrue(waitFor(uploader::isFinishing, 10000));
        assertTrue(page("http://127.0.0.1:18089/chat/web/render/ch-allgemein").contains("foto-im-chat.jpg"));

        // Passing the attachment scheme to the page's WebViewClient makes the chat activity start
        // a chooser, whose intent is captured so a result can be fed back.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "chatattachment://");
        Intent chooser = AppRun.nextStarted(activity, 1000);
        File attachment = new File(main.getFilesDir(), "anhang.txt");
        java.nio.file.Files.write(attachment.toPath(), "Tagesordnung".getBytes("UTF-8"));
        // The chooser result is a FileProvider content URI rather than a file path; the page is
        // then polled for up to 5000 ms until the attachment's name appears.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(androidx.core.content.FileProvider.getUriForFile(main, "de.lorvenix.fileprovider", attachment)));
        assertTrue(waitFor(() -> {
            try {
                return page("http://127.0.0.1:18089/chat/web/render/ch-allgemein").contains("anhang.txt");
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // the page subscribed to a channel: back in the list, that channel opens
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "chat-subscribed://ch-allgemein");
        // The subscribed callback finishes the chat activity, and resuming the chat list fragment
        // by hand makes it start the chat for that channel again.
        assertTrue(activity.isFinishing());
        main.getFragmentManager().findFragmentById(R.id.main_content).onResume();
        assertEquals("ch-allgemein", AppRun.nextStarted(main, 3000).getStringExtra(ChatActivity.PARA_CHAT_ID));
    }

    @Test
    public void protectedChannelNeedsItsPin() {
        // A wrong PIN must show the unknown-code toast and start nothing, which the short 200 ms
        // wait confirms.
        shadowOf(channels).performItemClick(1);
        enterPin("1111");
        assertTrue(waitFor(() -> main.getString(R.string.code_unknown).equals(AppRun.toastText()), 3000));
        assertNull(AppRun.nextStarted(main, 200));

        shadowOf(channels).performItemClick(1);
        // The same item with the right PIN starts the chat for the team channel.
        enterPin("2468");
        Intent chat = AppRun.nextStarted(main, 3000);
        assertEquals("ch-team", chat.getStringExtra(ChatActivity.PARA_CHAT_ID));
    }

    /**
     * Fills the input field of the most recent MaterialDialog and presses its positive button, so
     * it must run right after the click that shows the PIN dialog.
     */
    private static void enterPin(String pin) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText(pin);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }
}
