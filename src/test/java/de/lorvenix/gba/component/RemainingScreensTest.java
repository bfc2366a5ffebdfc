/*
 * Walks the demo app through its remaining screens: the photo upload, the ID card list and card
 * view, the Wi-Fi page, the before and after pair committed to the gallery, the overlay camera,
 * and two screens the app loads by class name. Each test opens a screen by its key through
 * AppRun.open on a freshly started main activity. It then acts the way a user or an outside app
 * would: a camera result, a page link, a dialog button. Last it checks the views, the started
 * intents or the state the test server holds.
 */
package de.lorvenix.gba.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;
import java.io.FileOutputStream;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.activities.CameraOverlayPhotoActivity;
import de.lorvenix.gba.component.bluecode.BlueCodeFragment;
import de.lorvenix.gba.component.imageupload.MultiImageUploaderFragment;
import de.lorvenix.gba.component.sportausweis.DSAShowCardActivity;
import de.lorvenix.gba.component.twoshot.ImageCropperActivity;
import de.lorvenix.gba.component.wikitude.WikitudeARViewerPlaceHolder;
import de.lorvenix.gba.navigation.MainActivity4;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Resource upload, ID cards, and the screens loaded by class name.
 */
@RunWith(RobolectricTestRunner.class)
public class RemainingScreensTest {

    /**
     * The harness that owns the running app and its test server; main is the activity the screens
     * open in.
     */
    private AppRun app;
    private MainActivity4 main;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void resourceUploadSendsTheTakenPictureWithItsTexts() throws Exception {
        // The fragment counts as ready once its camera button carries its label.
        MultiImageUploaderFragment upload = AppRun.open(main, "fotos");
        assertTrue(waitFor(() -> "Kamera".contentEquals(((TextView) main.findViewById(R.id.upload_camera)).getText()), 3000));
        main.findViewById(R.id.upload_camera).performClick();
        // EXTRA_OUTPUT is a content Uri whose path starts with "/external/". Cutting those ten
        // characters gives the file's path below external storage, so "/external/x.jpg" becomes
        // "x.jpg". The test writes a 40×30 JPEG there in the camera's place.
        Intent camera = AppRun.nextStarted(main, 1000);
        android.net.Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with an empty intent tells the screen the picture now sits in the file it
        // named.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ((EditText) main.findViewById(R.id.upload_title)).setText("Schlagloch");
        main.findViewById(R.id.upload_send).performClick();
        TextView confirm = main.findViewById(R.id.upload_confirm);
        assertTrue(waitFor(() -> "Vielen Dank, Ihre Fotos sind angekommen.".contentEquals(confirm.getText()), 5000));
        // The stored upload must carry the typed title, empty lat and lng, and the component
        // reference c-upload.
        assertTrue(app.inState("\"title\":\"Schlagloch\",\"lat\":\"\",\"lng\":\"\",\"componentRef\":\"c-upload\""));
    }

    /**
     * Fills the add-card dialog's three fields in their order: card id, birthday and a fixed third
     * value. It presses OK, then lets a second pass so the server answer is handled before the
     * caller checks.
     */
    private void addCard(String id, String birthday) {
        main.findViewById(R.id.addAusweis).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(id);
        ((EditText) form.getChildAt(1)).setText(birthday);
        ((EditText) form.getChildAt(2)).setText("60311");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this only lets the full second pass.
        waitFor(() -> false, 1000);
    }

    @Test
    public void idCardIsAddedWithItsDataAndShown() {
        AppRun.open(main, "ausweis");
        ListView cards = main.findViewById(R.id.ausweisliste);
        // A new device starts with an empty card list.
        assertTrue(waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 0, 3000));
        // Rebuilding the options menu makes the fragment's info item available to tapMenu.
        main.invalidateOptionsMenu();
        AppRun.tapMenu(main, main.getString(R.string.resourceuploadfragment_menu_info));
        // The info item opens a web screen whose link ends with the card help page.
        assertTrue(AppRun.nextStarted(main, 1000).getStringExtra("link").endsWith("/html/ausweis-hilfe.html"));
        // The server refuses card 999999, so a toast explains why and the list stays empty.
        addCard("999999", "01.01.1990");
        assertEquals("Sie haben sich noch nicht auf www.sportausweis.de registriert.", AppRun.toastText());
        assertEquals(0, cards.getAdapter().getCount());

        // Card 123456 is accepted and becomes the list's only row.
        addCard("123456", "01.01.1990");
        assertTrue(waitFor(() -> cards.getAdapter().getCount() == 1, 3000));
        cards.getAdapter().getView(0, null, cards).performClick();
        Intent show = AppRun.nextStarted(main, 1000);
        assertEquals(DSAShowCardActivity.class.getName(), show.getComponent().getClassName());
        // The card screen is built from the intent the row click started. Its flip button moves
        // the pager from page 0 to page 1.
        DSAShowCardActivity shown = org.robolectric.Robolectric.buildActivity(DSAShowCardActivity.class, show).setup().get();
        shown.findViewById(R.id.flipAusweis).performClick();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) shown.findViewById(R.id.sportausweis_pager)).getCurrentItem());
        // a server error keeps the stored card
        app.server.failing = "dsaws/card/";
        // Reopening while card requests fail must still end with one card in the list, and the
        // open card screen must not finish.
        AppRun.open(main, "ausweis");
        ListView stored = main.findViewById(R.id.ausweisliste);
        assertTrue(waitFor(() -> stored.getAdapter() != null && stored.getAdapter().getCount() == 1, 3000));
        assertFalse(shown.isFinishing());
    }

    @Test
    public void wifiLinkJoinsTheNetworkAndTellsThePage() {
        // The Wi-Fi permissions are granted first, so joining the network does not stop at a
        // permission request.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun.open(main, "wlan");
        android.webkit.WebView page = main.findViewById(R.id.profile_webview);
        assertTrue(waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("wlan.html"), 3000));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wifi-connect://w-1");
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) main.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        assertEquals("\"Demo-Gast\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals("javascript:setConnectionStatus('WiFi')", shadowOf(page).getLastLoadedUrl());

        // the page opened again scans with its own receivers, the closed one's are gone
        int receivers = shadowOf(main.getApplication()).getRegisteredReceivers().size();
        AppRun.open(main, "wlan");
        android.webkit.WebView again = main.findViewById(R.id.profile_webview);
        assertTrue(waitFor(() -> String.valueOf(shadowOf(again).getLastLoadedUrl()).endsWith("wlan.html"), 3000));
        // An equal count after reopening means the closed page unregistered the receivers it had
        // added.
        assertEquals(receivers, shadowOf(main.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void twoShotPairIsCommittedToTheClientSideGallery() {
        AppRun.open(main, "vorhernachher");
        // Lets a second pass so the screen finishes loading before its button is pressed.
        waitFor(() -> false, 1000);
        main.findViewById(R.id.twoshot_before_edit).performClick();
        // The edit button starts ImageCropperActivity; the test builds it from that very intent.
        ImageCropperActivity cropper = org.robolectric.Robolectric.buildActivity(ImageCropperActivity.class, AppRun.nextStarted(main, 1000)).setup().get();
        cropper.findViewById(R.id.selectPhotoButton).performClick();
        // The test grants exactly the permissions the cropper asked for. It answers with two
        // results of 0, which is PERMISSION_GRANTED, and the cropper then opens the content
        // picker.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(cropper).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        cropper.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(cropper).getNextStartedActivity().getAction());

        // Committing asks for a comment in a dialog whose whole view is one EditText.
        AppRun.tapMenu(main, main.getString(R.string.twoshot_dialog_commit));
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(comment).getView()).setText("Vorher und nachher");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 300);
        // After the commit, the gallery's pager must hold exactly one page, the committed pair.
        de.lorvenix.gba.component.gallery.GalleryFragment2 gallery = AppRun.open(main, "meinebilder");
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) gallery.getView();
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1, 3000));
    }

    @Test
    public void overlayCameraKeepsThePictureTakenInThePublicPictures() throws Exception {
        // Camera and storage are granted up front, so the overlay screen can start and save.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        de.lorvenix.gba.utils.SpecialUrlHandler.handle("cameraoverlay://", "Seite", main, new android.webkit.WebView(main));
        Intent camera = AppRun.nextStarted(main, 1000);
        CameraOverlayPhotoActivity overlay = org.robolectric.Robolectric.buildActivity(CameraOverlayPhotoActivity.class, camera).setup().get();

        // the camera hands its JPEG to the screen's listener
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // PictureResult and its Stub have non-public constructors, so reflection builds a result
        // that carries the JPEG bytes and the JPEG format.
        java.lang.reflect.Constructor<PictureResult.Stub> stubs = PictureResult.Stub.class.getDeclaredConstructor();
        stubs.setAccessible(true);
        PictureResult.Stub stub = stubs.newInstance();
        stub.data = jpeg.toByteArray();
        stub.format = com.otaliastudios.cameraview.controls.PictureFormat.JPEG;
        java.lang.reflect.Constructor<PictureResult> results = PictureResult.class.getDeclaredConstructor(PictureResult.Stub.class);
        results.setAccessible(true);
        // mListeners is CameraView's private listener list. Each listener in it gets the result,
        // the same way the camera hands over a picture.
        java.lang.reflect.Field listeners = com.otaliastudios.cameraview.CameraView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (Object listener : (java.util.List<?>) listeners.get(overlay.cameraView))
            ((CameraListener) listener).onPictureTaken(results.newInstance(stub));

        // The screen finishes after saving. Exactly one overlay_ file must be in the public
        // pictures folder, with the JPEG's byte count, so it was stored unchanged.
        assertTrue(waitFor(overlay::isFinishing, 3000));
        File[] pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.startsWith("overlay_"));
        assertEquals(1, pictures.length);
        assertEquals(jpeg.size(), pictures[0].length());
    }

    @Test
    public void screensLoadedByClassNameShow() {
        // The checks cover only the type of the fragment these keys produce.
        assertTrue(AppRun.open(main, "bezahlen") instanceof BlueCodeFragment);
        assertTrue(AppRun.open(main, "ar") instanceof WikitudeARViewerPlaceHolder);
    }
}
