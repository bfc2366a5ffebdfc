/*
 * Robolectric tests of frame-wide jobs: the push token and incoming push messages, the crash
 * report sent from the default uncaught-exception handler, admin sign-in with the push composer,
 * and the app switcher. Each test starts the app through a fresh AppRun. The tests check what
 * reached the server through app.inState. signIn opens the admin dialog from the help screen and
 * confirms it.
 */
package de.lorvenix.gba.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.DeviceInfo;
import io.paperdb.Paper;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the app's frame: push, crash report, admin sign-in with the push composer, app switch.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameJobsTest {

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
    public void pushTokenIsSentAndAMessageNotifiesAndOpensItsComponent() throws Exception {
        MainActivity4 main = app.start();
        GbaMessagingService service = Robolectric.setupService(GbaMessagingService.class);
        service.onNewToken("token-123");
        // Moves the main looper 11 seconds ahead, so work the app schedules after a new token runs
        // before the token is looked for on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(waitFor(() -> app.inState("\"aosPushToken\":\"token-123\""), 3000));

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "Heute Apfelfest!").addData("componentId", "c-map").build());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1, 3000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The expected notification accent colour, as an ARGB int.
        assertEquals(0xFF008000, notification.color);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification opens the splash screen. Starting the app with that same intent then
        // selects karte, the item for component c-map.
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("karte", app.start(open).getSelectedItem().getName());

        // turned off in the help's notification settings, a message shows nothing
        AppRun.open(main, "hilfe");
        // With the toggle switched off, the next message must not notify, so the count stays at 1.
        main.findViewById(R.id.settings_toggle_notifications).performClick();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("message", "Morgen Kürbisfest!").build());
        waitFor(() -> false, 500);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void uncaughtExceptionIsReported() {
        app.start();
        // Calls the default handler directly instead of throwing, so the test thread survives; the
        // exception message must then reach the server's state.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Testabsturz"));
        assertTrue(waitFor(() -> app.inState("Testabsturz"), 3000));
    }

    @Test
    public void adminSignInShowsAdminModeAndThePushComposerSendsToTheHistory() throws Exception {
        MainActivity4 main = app.start();
        AppRun.open(main, "hilfe");
        DeviceInfo device = Paper.book().read("deviceInfo");
        // Waits until the help screen shows the PIN of the device info stored in Paper, so the
        // screen has loaded before signing in.
        assertTrue(waitFor(() -> device.getPin().equals(((TextView) main.findViewById(R.id.helpcomponent_pin)).getText().toString()), 3000));
        // a sign-in answered after the help screen was left (the server waits) changes nothing there
        synchronized (app.server) {
            signIn(main, "falsch");
            waitFor(() -> false, 0);
            AppRun.open(main, "neuigkeiten");
        }
        waitFor(() -> false, 500);
        AppRun.open(main, "hilfe");
        signIn(main, "falsch");
        // A wrong password must show the login-failed toast and leave no portal password stored.
        assertTrue(waitFor(() -> main.getString(R.string.helpfragment_login_failed).equals(AppRun.toastText()), 3000));
        assertNull(((GbaApplication) main.getApplication()).getPortalPassword());
        signIn(main, "admin-secret");
        assertTrue(waitFor(() -> main.getNavigationItems().stream().anyMatch(i -> i.getName().equals("pushcomposer")), 3000));
        assertTrue(((GbaApplication) main.getApplication()).isAdminMode());

        AppRun.open(main, "pushcomposer");
        Spinner components = main.findViewById(R.id.pushComponents_spinner);
        // The spinner must hold more than two entries before index 2 can be selected.
        assertTrue(waitFor(() -> components.getAdapter() != null && components.getAdapter().getCount() > 2, 3000));
        components.setSelection(2);
        ((EditText) main.findViewById(R.id.pushMessage)).setText("Neu in der Galerie");
        // The pick button starts a chooser. The test writes a 40 by 30 JPEG to the cache, returns
        // it as the chooser's result, and answers the crop activity that follows with AppRun.crop.
        main.findViewById(R.id.push_pick_iamge_button).performClick();
        Intent chooser = AppRun.nextStarted(main, 1000);
        File picture = new File(main.getCacheDir(), "apfelfest.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppRun.crop(main, AppRun.nextStarted(main, 1000));
        // The first send fails with a server error: an error toast shows and the text is kept for
        // a retry. After failing is cleared, the second send reaches the server with the title per
        // Push Nachricht and a resourceImageId, and the field is emptied.
        app.server.failing = "pushNotification";
        main.findViewById(R.id.sendPushButton).performClick();
        assertTrue(waitFor(() -> "Fehler beim Senden der Nachricht!".equals(AppRun.toastText()), 3000));
        assertEquals("Neu in der Galerie", ((EditText) main.findViewById(R.id.pushMessage)).getText().toString());
        app.server.failing = null;
        main.findViewById(R.id.sendPushButton).performClick();
        assertTrue(waitFor(() -> app.inState("Neu in der Galerie") && app.inState("\"title\":\"per Push Nachricht\""), 3000));
        assertTrue(waitFor(() -> ((EditText) main.findViewById(R.id.pushMessage)).getText().length() == 0, 3000));
        assertTrue(app.inState("\"resourceImageId\""));

        AppRun.open(main, "nachrichten");
        android.widget.ListView history = main.findViewById(android.R.id.list);
        // The push history is expected to list three entries once the new push is stored.
        assertTrue(waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3, 3000));

        // a send answered after the composer was left is still sent
        AppRun.open(main, "pushcomposer");
        ((EditText) main.findViewById(R.id.pushMessage)).setText("Noch eine Nachricht");
        // Holding the server's lock keeps the send unanswered until the switch to nachrichten is
        // done.
        synchronized (app.server) {
            main.findViewById(R.id.sendPushButton).performClick();
            AppRun.open(main, "nachrichten");
        }
        assertTrue(waitFor(() -> app.inState("Noch eine Nachricht"), 3000));
    }

    private static void signIn(MainActivity4 main, String password) {
        // The admin switch opens the sign-in dialog, taken here as the latest shown AlertDialog;
        // the user name is always admin.
        main.findViewById(R.id.helpcomponet_admin_switch).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) signIn.findViewById(R.id.admin_sign_in_dialog_username)).setText("admin");
        ((EditText) signIn.findViewById(R.id.admin_sign_in_dialog_password)).setText(password);
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void appSwitchRestartsWithTheOtherApp() {
        // Before start-up, the Paper config book enables the app switch and supplies admin
        // credentials. Switching must restart at the splash screen with app group demo-app-2.
        Paper.book("config").write("appSwitch", true);
        Paper.book("config").write("tellavio_user", "admin");
        Paper.book("config").write("tellavio_password", "admin-secret");
        MainActivity4 main = app.start();
        AppRun.open(main, "appswitcher");
        // The fixed 1 s wait lets the switcher screen load before its button is clicked.
        waitFor(() -> false, 1000);
        main.findViewById(R.id.switch_app_button).performClick();
        Intent restart = AppRun.nextStarted(main, 2000);
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals("demo-app-2", ((GbaApplication) main.getApplication()).getAppGroupId());
    }
}
