/*
 * Steps a bonus campaign through its stages and reads each stage from the server, not from the
 * screen. A wrong QR token leaves the position at 0. The right token moves it to 1 and shows the
 * upload item. A receipt photo from the camera moves it to 2 and opens the upload form. setUp
 * starts the app and opens the campaign screen for the single test.
 */
package de.lorvenix.gba.component.bonuscampaign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.component.BonusCampaign;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BonusCampaignFragment2Test {

    private AppRun app;
    private MainActivity4 main;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        // The device UUID selects this device's campaign record on the server and signs the
        // request.
        deviceId = ((de.lorvenix.gba.GbaApplication) main.getApplication()).getDeviceUUID();
        AppRun.open(main, "aktion");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private int position() throws Exception {
        // Reads the server's record for campaign c-campaign and returns how far the device has
        // got.
        return new Gson().fromJson(AppRun.get("bonuscampaign/c-campaign", deviceId), BonusCampaign.class).position;
    }

    @Test
    public void qrStepTakesTheCampaignTokenAndUploadStepTheReceipt() throws Exception {
        AppRun.tapMenu(main, "Scan");
        AppRun.scan(main, "http://example.org/campaign/qr/FALSCH");
        // A token the server rejects makes a "Code ungültig" dialog appear within three seconds,
        // and the position stays 0.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Code ungültig".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 3000));
        assertEquals(0, position());

        AppRun.tapMenu(main, "Scan");
        AppRun.scan(main, "http://example.org/campaign/qr/TOKEN-1");
        // The upload item becomes visible once the accepted token has moved the campaign on.
        assertTrue(waitFor(() -> AppRun.find(shadowOf(main).getOptionsMenu(), "Hochladen").isVisible(), 3000));
        assertEquals(1, position());

        AppRun.tapMenu(main, "Hochladen");
        Intent camera = AppRun.nextStarted(main, 2000);
        // Upload opens the system camera through ACTION_IMAGE_CAPTURE with an output Uri.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the picture where the app asked (its FileProvider root "external")
        android.net.Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Cutting "/external/" from the Uri path leaves the file's path below external storage,
        // where the test writes a 40×30 JPEG as the receipt.
        File picture = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK reports the picture as taken. The screen then starts UploadDetailFormActivity,
        // whose uploadFormUrl ends with the receipt form page, and the server position becomes 2.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent form = AppRun.nextStarted(main, 5000);
        assertEquals(UploadDetailFormActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getStringExtra("uploadFormUrl").endsWith("belegformular.html"));
        assertEquals(2, position());
    }
}
