package de.lorvenix.gba.component;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.DeviceInfo;
import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void startLoadsSpecConnectsAndShowsMainActivity() {
        MainActivity4 main = app.start();
        DeviceInfo device = Paper.book().read("deviceInfo");
        assertNotNull(device.getConnectToken());
        assertEquals("Willkommen", main.getNavigationItems().get(0).getTitle());
        assertEquals("Willkommen", main.getTitle().toString());
    }

    @Test
    public void failedFirstLoadShowsTheErrorDialog() {
        app.server.stop();
        SplashScreen splash = app.splash(new Intent(Intent.ACTION_MAIN)).get();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(splash.getString(R.string.splashscreen_error_first_load),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
