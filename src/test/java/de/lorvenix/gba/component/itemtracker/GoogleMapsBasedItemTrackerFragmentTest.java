/*
 * Robolectric tests of the item tracker map screen. The screen opens with location permission and
 * a simulated GPS fix, and the map handed back by getMapAsync is kept for later checks. PINs are
 * entered through the options menu item with id 0 and a MaterialDialog, and a registration counts
 * as present once the "c-tracker" entry exists in the "itemTracker" Paper book. One test checks
 * the markers, a rejected and an accepted PIN, and a registration answered after the screen was
 * left. The other turns on the switch, moves the device, and runs the started LocationReceiver by
 * hand to see the new position on screen and on the server.
 */
package de.lorvenix.gba.component.itemtracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
import io.paperdb.Paper;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsBasedItemTrackerFragmentTest {

    private AppRun app;
    private MainActivity4 main;
    private GoogleMapsBasedItemTrackerFragment tracker;
    private GoogleMap googleMap;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A first fix is simulated before the tracker screen opens.
        moveTo(50.11, 8.68);
        tracker = AppRun.open(main, "tracker");
        ((MapFragment) tracker.getChildFragmentManager().findFragmentById(R.id.trackermap)).getMapAsync(m -> googleMap = m);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Simulates a GPS fix at the given coordinates, stamped with the current time.
     */
    private void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    private void enterPin(String pin) {
        // Triggers the options menu item whose id is 0, then fills and confirms the latest dialog,
        // which the tests expect to be the PIN prompt.
        shadowOf(main).getOptionsMenu().performIdentifierAction(shadowOf(main).getOptionsMenu().findItem(0).getItemId(), 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogInputExtKt.getInputField(dialog).setText(pin);
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }

    @Test
    public void itemsShowAsMarkersAndAPinAssignsThisDevice() {
        assertTrue(waitFor(() -> googleMap.getMarkers().size() == 2, 5000));

        // A wrong PIN shows the failure toast and stores nothing; the right PIN stores the
        // registration and shows the position card.
        enterPin("0000");
        assertTrue(waitFor(() -> "Registrierung fehlgeschlagen!".equals(AppRun.toastText()), 3000));
        assertNull(Paper.book("itemTracker").read("c-tracker"));

        enterPin("4711");
        assertTrue(waitFor(() -> Paper.book("itemTracker").read("c-tracker") != null, 3000));
        assertEquals(View.VISIBLE, tracker.getView().findViewById(R.id.tracker_position_card).getVisibility());

        // a registration answered after the screen was left (the server waits) is still stored
        Paper.book("itemTracker").delete("c-tracker");
        // Holding the server's monitor while the PIN is sent and the news screen opens means the
        // answer can only come back after the tracker screen is gone; the store is checked once
        // the lock is released.
        synchronized (app.server) {
            enterPin("4711");
            waitFor(() -> false, 0);
            AppRun.open(main, "neuigkeiten");
        }
        assertTrue(waitFor(() -> Paper.book("itemTracker").read("c-tracker") != null, 3000));
    }

    @Test
    public void switchSendsThisDevicesPositionOnEachUpdate() {
        enterPin("4711");
        assertTrue(waitFor(() -> Paper.book("itemTracker").read("c-tracker") != null, 3000));
        ((Switch) tracker.getView().findViewById(R.id.tracker_switch)).setChecked(true);
        waitFor(() -> false, 200);
        moveTo(50.12, 8.69);
        Intent[] started = new Intent[1];
        // Started services are polled until one targets LocationReceiver; others dequeued on the
        // way are skipped, and the one-element array carries the match out of the lambda.
        assertTrue(waitFor(() -> (started[0] = shadowOf(main.getApplication()).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(LocationReceiver.class.getName()), 3000));
        Intent update = started[0];
        // Robolectric only records the started service, so onHandleIntent is called with the
        // captured intent.
        Robolectric.buildIntentService(LocationReceiver.class, update).create().get().onHandleIntent(update);
        TextView position = tracker.getView().findViewById(R.id.tracker_position);
        assertTrue(waitFor(() -> position.getText().toString().startsWith("zuletzt am"), 3000));
        String deviceId = ((de.lorvenix.gba.GbaApplication) main.getApplication()).getDeviceUUID();
        // The server lists the position as longitude then latitude, so the fix at 50.12, 8.69
        // appears as [8.69,50.12].
        assertTrue(waitFor(() -> {
            try {
                return AppRun.get("itemtracker/trackedItems/c-tracker", deviceId).contains("[8.69,50.12]");
            } catch (java.io.IOException e) {
                return false;
            }
        }, 3000));
    }
}
