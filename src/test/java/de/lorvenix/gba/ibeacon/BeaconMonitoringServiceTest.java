/*
 * Robolectric tests of beacon handling, each on an app started through a fresh AppRun and stopped
 * after the test. The first test turns Bluetooth LE on and waits for the beacon configuration to
 * land in the Paper book "beacons". It then finds the BeaconMonitoringService intent among the
 * started services, builds that service and feeds it one ranging result. The second test makes the
 * beacon load fail and checks that the app still runs.
 */
package de.lorvenix.gba.ibeacon;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.Intent;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.Beacons;
import io.paperdb.Paper;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconMonitoringServiceTest {

    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Only the three identifiers differ between calls; the RSSI and TX power are the same for
     * every beacon built here.
     */
    private static Beacon beacon(String uuid, int major, int minor) {
        return new Beacon.Builder().setId1(uuid).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(-50).setTxPower(-59).build();
    }

    @Test
    public void nearConfiguredBeaconNotifiesAndActivatesItsComponent() {
        // the device has Bluetooth LE, switched on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity4 main = app.start();
        assertTrue(waitFor(() -> Paper.book("beacons").<Beacons>read("config") != null, 3000));
        Intent started;
        // Skips started services until the BeaconMonitoringService intent; when the queue runs
        // out, the loop ends at null, which the assertion below reports.
        do {
            started = shadowOf(main.getApplication()).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(BeaconMonitoringService.class.getName()));
        assertTrue(started != null);

        BeaconMonitoringService service = Robolectric.buildService(BeaconMonitoringService.class, started).create().get();
        // Two beacons are ranged but one notification is expected, so only one of them may match
        // the stored configuration; the expected beaconId b-1 names that beacon.
        service.didRangeBeaconsInRegion(Arrays.asList(beacon("11111111-2222-3333-4444-555555555555", 1, 1),
                beacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 1, 1)), new Region("currentApp", null, null, null));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("b-1", shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("beaconId"));
        // Ranging must make the hidden component geheimtipp appear in the navigation while
        // willkommen stays selected, so unlocking does not navigate.
        assertTrue(waitFor(() -> main.getNavigationItems().stream().anyMatch(i -> i.getName().equals("geheimtipp")), 3000));
        assertEquals("willkommen", main.getSelectedItem().getName());
    }

    @Test
    public void failedBeaconLoadKeepsTheAppRunning() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.server.failing = "beacons";
        MainActivity4 main = app.start();
        // The condition is always false, so this is a plain 1.5 s wait that lets the failing
        // beacon request finish before the checks.
        waitFor(() -> false, 1500);
        assertEquals(null, Paper.book("beacons").read("config"));
        assertEquals("willkommen", main.getSelectedItem().getName());
    }
}
