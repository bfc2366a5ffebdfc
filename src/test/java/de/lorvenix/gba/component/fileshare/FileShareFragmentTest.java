/*
 * Robolectric tests of the file-share screen opened as "dateien", with storage write permission
 * granted before it opens and its first page load awaited. One test passes a linked file to
 * handleLink and checks the started view intent and its content. It also checks the WebView's
 * sign-in answers per host, then reopens the screen with the server failing. The other test feeds
 * a picked file into onActivityResult and checks that the upload reached the page.
 */
package de.lorvenix.gba.component.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileShareFragmentTest {

    private AppRun app;
    private MainActivity4 main;
    private FileShareFragment share;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        deviceId = ((de.lorvenix.gba.GbaApplication) main.getApplication()).getDeviceUUID();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share = AppRun.open(main, "dateien");
        // Both tests need the WebView to have loaded a page first, waiting up to 3000 ms.
        assertTrue(waitFor(() -> shadowOf(share.webView).getLastLoadedUrl() != null, 3000));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void linkedFileIsDownloadedAndOpened() throws Exception {
        assertEquals("http://127.0.0.1:18089/fileshare/home/c-files", shadowOf(share.webView).getLastLoadedUrl());
        // The download is started directly; the resulting ACTION_VIEW intent must carry the MIME
        // type given here and a content URI that is read back through the content resolver.
        share.handleLink("e0a1", "satzung.txt", "text/plain", "http://127.0.0.1:18089/fileshare/dl/f-1/satzung.txt");
        Intent open = AppRun.nextStarted(main, 5000);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        try (java.io.InputStream in = main.getContentResolver().openInputStream(open.getData())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("Satzung des TV Demo"));
        }
        // Only the local host gets the device id as its sign-in answer; another host gets a
        // refusal.
        assertEquals("abgelehnt", AppRun.signInAnswer(share.webView, "fremd.example"));
        assertEquals(deviceId, AppRun.signInAnswer(share.webView, "127.0.0.1"));

        // on a server error the screen stays empty, and the screen it replaced listens no more
        int receivers = shadowOf(main.getApplication()).getRegisteredReceivers().size();
        app.server.failing = "fileshareComponent";
        FileShareFragment again = AppRun.open(main, "dateien");
        waitFor(() -> false, 500);
        assertEquals(receivers, shadowOf(main.getApplication()).getRegisteredReceivers().size());
        assertEquals(null, shadowOf(again.webView).getLastLoadedUrl());
    }

    @Test
    public void pickedFileIsUploadedAndShownOnThePage() throws Exception {
        File picked = new File(main.getFilesDir(), "protokoll.txt");
        Files.write(picked.toPath(), "Protokoll der Sitzung".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(main, "de.lorvenix.fileprovider", picked);
        // The request code and result are passed directly, as a picker would return them; success
        // shows as a page reload with an uploadedFileId query parameter.
        share.onActivityResult(2333, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(waitFor(() -> shadowOf(share.webView).getLastLoadedUrl().contains("?uploadedFileId="), 5000));
        String page = AppRun.get("/fileshare/home/c-files", deviceId);
        assertTrue(page.contains("protokoll.txt"));
    }
}
