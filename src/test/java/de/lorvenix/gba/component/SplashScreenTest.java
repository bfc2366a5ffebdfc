/*
 * Checks the splash screen's start against the test server in three cases. A normal start stores
 * device info with a connect token and shows the main activity titled by its first navigation
 * item. A second app group, whose spec asks for consent, stores the accepted privacy version and
 * push consent. A stopped server makes the first load show an error dialog. setUp only creates the
 * harness, so each test starts the app its own way.
 */
package de.lorvenix.gba.component;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
        // A connect token in the stored device info shows that the start registered the device
        // with the server.
        assertNotNull(device.getConnectToken());
        assertEquals("Willkommen", main.getNavigationItems().get(0).getTitle());
        assertEquals("Willkommen", main.getTitle().toString());
    }

    /**
     * The second app's spec asks for its privacy statement: accepting it and push messages stores
     * both, then the main activity opens.
     */
    @Test
    public void privacyStatementAndPushConsentAreAskedWhenTheSpecSaysSo() {
        // The group id has to be written before the splash is built, so the splash loads
        // demo-app-2's spec instead of the default one.
        Paper.book("config").write("appGroupId", "demo-app-2");
        SplashScreen splash = app.splash(new Intent(Intent.ACTION_MAIN)).get();
        clickPositive("Datenschutzerklärung");
        clickPositive("Berechtigungsanfrage");
        // The main activity starts only after both dialogs are answered, so this waits up to 20
        // seconds for it.
        assertNotNull(AppRun.nextStarted(splash, 20000));
        // The privacy version is stored in the group's own book, while push consent goes to the
        // default book.
        assertEquals("2", Paper.book("demo-app-2").read(SplashScreen.PRIVACY_STATEMENT_VERSION));
        assertEquals(true, Paper.book().read("push_messages_accepted"));
    }

    /**
     * Waits up to ten seconds for the latest dialog to be a MaterialDialog with the given title,
     * then presses its positive button. The wait's result is not checked, so the click follows
     * either way.
     */
    private static void clickPositive(String title) {
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_text_title)).getText().toString().equals(title), 10000);
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
    }

    @Test
    public void failedFirstLoadShowsTheErrorDialog() {
        // With the server down before the splash starts, its first spec load cannot succeed.
        app.server.stop();
        SplashScreen splash = app.splash(new Intent(Intent.ACTION_MAIN)).get();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(splash.getString(R.string.splashscreen_error_first_load),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
