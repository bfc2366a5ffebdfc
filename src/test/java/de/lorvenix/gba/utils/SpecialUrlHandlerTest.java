package de.lorvenix.gba.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.WebViewJavascriptInterface;
import de.lorvenix.gba.activities.CameraOverlayPhotoActivity;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.component.TextFragment;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.ListEntry;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links in web content and the page bridge App.*, from the start page.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialUrlHandlerTest {

    private AppRun app;
    private MainActivity4 main;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        // Relies on the start component being a TextFragment; any other start screen makes this
        // cast throw ClassCastException.
        page = ((TextFragment) main.getFragmentManager().findFragmentById(R.id.main_content)).getWebView();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private Intent follow(String url) {
        SpecialUrlHandler.handle(url, "Seite", main, page);
        return AppRun.nextStarted(main, 1000);
    }

    private boolean hasSecret() {
        return main.getNavigationItems().stream().anyMatch(i -> i.getName().equals("geheimtipp"));
    }

    @Test
    public void pinActivationUnlocksAndOpensTheComponent() {
        // The PIN 0000 is tried first and must not unlock; 1234 must unlock. Each try waits 1.5 s
        // for the activation request.
        for (String pin : new String[]{"0000", "1234"}) {
            SpecialUrlHandler.handle("pinactivate://geheim", "Seite", main, page);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.activation_pin)).setText(pin);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> false, 1500);
            assertEquals(pin.equals("1234"), hasSecret());
        }
        assertEquals("geheimtipp", main.getSelectedItem().getName());
    }

    @Test
    public void qrActivationUnlocksAndOpensTheComponent() {
        SpecialUrlHandler.handle("qractivate://geheim", "Seite", main, page);
        // The QR payload is a JSON object, Base64-encoded without line wraps, carried in the data
        // query parameter of the scanned URL.
        String data = Base64.encodeToString("{\"id\":\"geheim-qr\"}".getBytes(), Base64.NO_WRAP);
        AppRun.scan(main, "http://example.org/aktivieren?data=" + data);
        assertTrue(waitFor(() -> hasSecret() && main.getSelectedItem().getName().equals("geheimtipp"), 3000));
    }

    @Test
    public void linksEndInTheirIntents() {
        assertEquals(Intent.ACTION_DIAL, follow("tel:+49691234567").getAction());
        Intent mail = follow("mailto:info@demo-app.invalid?subject=Frage");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Frage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent sms = follow("sms://0170123/Hallo");
        assertEquals("smsto:0170123", sms.getDataString());
        assertEquals("Hallo", sms.getStringExtra("sms_body"));
        assertEquals("smsto:0170123", follow("sms://0170123").getDataString());
        Intent geo = follow("geo://50.1,8.6");
        assertEquals("geo:50.1,8.6", geo.getDataString());
        assertEquals("com.google.android.apps.maps", geo.getPackage());
        assertEquals("http://example.org/plan.pdf", follow("pdf://http://example.org/plan.pdf").getDataString());
        assertEquals("http://www.youtube.com/watch?v=abc123", follow("youtube://abc123").getDataString());
        assertEquals("http://example.org/", follow("ext://http://example.org/").getDataString());
        // The event link carries Base64 JSON with title, snippet, address, start and end; an event
        // with only a title yields no description extra.
        String event = Base64.encodeToString(("{\"title\":\"Fest\",\"snippet\":\"Im Park\",\"address\":\"Park\","
                + "\"start\":\"24.12.2026 18:00\",\"end\":\"24.12.2026 20:00\"}").getBytes(), Base64.NO_WRAP);
        Intent calendar = follow("event://" + event);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Fest", calendar.getStringExtra(CalendarContract.Events.TITLE));
        calendar = follow("event://" + Base64.encodeToString("{\"title\":\"Fest\"}".getBytes(), Base64.NO_WRAP));
        assertEquals(null, calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));

        // links to other sites leave the app's web view; its own server's stay
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://fremd.example/seite"));
        assertEquals("https://fremd.example/seite", AppRun.nextStarted(main, 1000).getDataString());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:18089/cdn/demo-app/willkommen.html"));

        Intent other = follow("http://example.org/seite.html");
        assertEquals(ListDetailActivity.class.getName(), other.getComponent().getClassName());
        ListDetailActivity detail = Robolectric.buildActivity(ListDetailActivity.class, other).setup().get();
        SpecialUrlHandler.handle("nav://karte", "Seite", detail, null);
        assertEquals("karte", shadowOf(detail).getResultIntent().getStringExtra("componentId"));
        shadowOf(main).receiveResult(other, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(waitFor(() -> main.getSelectedItem().getName().equals("karte"), 2000));
    }

    @Test
    public void navAndPoiLinksSelectTheirComponentAndEntry() {
        SpecialUrlHandler.handle("nav://neuigkeiten", "Seite", main, page);
        assertTrue(waitFor(() -> main.getSelectedItem().getName().equals("neuigkeiten"), 2000));
        SpecialUrlHandler.handle("poi://neuigkeiten/chor", "Seite", main, page);
        Intent entry = AppRun.nextStarted(main, 3000);
        assertEquals(ListDetailActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("e-3", ((ListEntry) entry.getSerializableExtra("listEntry")).getId());
    }

    @Test
    public void pageBridgeHandsPictureScanAndAttachmentBack() throws Exception {
        // Camera and storage permissions are granted up front, so the bridge can start the camera
        // without a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewJavascriptInterface bridge = (WebViewJavascriptInterface) shadowOf(page).getJavascriptInterface("App");
        bridge.takePicture("bild7");
        Intent camera = AppRun.nextStarted(main, 1000);
        android.net.Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output URI path starts with /external/, and the rest is used as a path
        // under external storage. The test writes a 30 by 20 JPEG there as the captured photo.
        File picture = new File(android.os.Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // A camera picture comes back through evaluateJavascript as onImageResult, with the id
        // bild7 the bridge was given.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("onImageResult(\"bild7\", \""));

        // a crop cancelled for the page bridge leaves the next imgselect:// crop to its link
        Intent picked = new Intent().setData(android.net.Uri.fromFile(picture));
        bridge.openImagePicker("bild8");
        shadowOf(main).receiveResult(AppRun.nextStarted(main, 1000), Activity.RESULT_OK, picked);
        shadowOf(main).receiveResult(AppRun.nextStarted(main, 1000), Activity.RESULT_CANCELED, null);
        SpecialUrlHandler.handle("imgselect://bild9", "Seite", main, page);
        shadowOf(main).receiveResult(AppRun.nextStarted(main, 1000), Activity.RESULT_OK, picked);
        AppRun.crop(main, AppRun.nextStarted(main, 1000));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onImageResult('bild9', '"));
        assertFalse(shadowOf(page).getLastLoadedUrl().contains("\n"));

        // A bridge pick that is cropped comes back through evaluateJavascript, not loadUrl.
        bridge.openImagePicker("bild8");
        shadowOf(main).receiveResult(AppRun.nextStarted(main, 1000), Activity.RESULT_OK, picked);
        AppRun.crop(main, AppRun.nextStarted(main, 1000));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("onImageResult(\"bild8\", \""));

        bridge.openCodeScanner();
        AppRun.scan(main, "CODE-42");
        assertEquals("onScanResult(\"QR_CODE\", \"CODE-42\")", shadowOf(page).getLastEvaluatedJavascript());

        bridge.openAttachmentPicker();
        ShadowActivity.IntentForResult picker;
        // Skips started activities until the GET_CONTENT picker, whose request code must be
        // FILE_ATTACHMENT_PICKER_RESULT.
        do {
            picker = shadowOf(main).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(picker.intent.getAction()));
        assertEquals(WebViewJavascriptInterface.FILE_ATTACHMENT_PICKER_RESULT, picker.requestCode);

        assertEquals(CameraOverlayPhotoActivity.class.getName(), follow("cameraoverlay://").getComponent().getClassName());
        assertFalse(SpecialUrlHandler.handle("codescanner://", "Seite", main, page));
    }
}
