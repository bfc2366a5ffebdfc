/*
 * Robolectric tests of the points-of-interest map opened as "karte", with location permission and
 * a simulated fix set before it opens. The GoogleMap from getMapAsync is kept, and markers are
 * looked up by title. The tests check the four markers, the camera target and zoom, and the list
 * sorted by distance. They also check that a legend submenu entry hides and shows its group after
 * the component is posted again on the event bus, and which intent each marker's info window click
 * starts.
 */
package de.lorvenix.gba.component.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.Poi;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapFragment2Test {

    private AppRun app;
    private MainActivity4 main;
    private MapFragment2 map;
    private GoogleMap googleMap;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.1071);
        here.setLongitude(8.6632);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        map = AppRun.open(main, "karte");
        MapFragment mapFragment = (MapFragment) map.getChildFragmentManager().findFragmentById(R.id.trackermap);
        mapFragment.getMapAsync(m -> googleMap = m);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Returns the first marker with that title; get() throws if none exists, which fails the test.
     */
    private Marker marker(String title) {
        return googleMap.getMarkers().stream().filter(m -> m.getTitle().equals(title)).findFirst().get();
    }

    @Test
    public void mapShowsThePoisAndTheListSortedByDistance() {
        assertEquals(4, googleMap.getMarkers().size());
        // The camera centre is checked against a fixed latitude that differs from the simulated
        // fix, and the zoom must be exactly 14.
        assertEquals(50.1109, googleMap.getCamera().target.latitude, 1e-6);
        assertEquals(14f, googleMap.getCamera().zoom, 0f);
        assertTrue(googleMap.isMyLocationEnabled());
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.poiList);
        // The list counts as ready once it holds all four entries and the first has a distance,
        // and the nearest entry is then expected first.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4
                && ((PoiListAdapter) list.getAdapter()).getCurrentList().get(0).getDistance() != null, 3000));
        Poi nearest = ((PoiListAdapter) list.getAdapter()).getCurrentList().get(0);
        assertEquals("Bahnhof", nearest.getTitle());
    }

    @Test
    public void legendHidesAndShowsItsGroup() throws Exception {
        // the component delivered again draws its pins anew, under the same groups
        java.lang.reflect.Field component = MapFragment2.class.getDeclaredField("mapComponent");
        component.setAccessible(true);
        ((de.lorvenix.gba.GbaApplication) main.getApplication()).getEventBus().post(component.get(map));
        waitFor(() -> false, 100);
        MenuItem gastronomy = null;
        // Searches every submenu of the options menu for the legend entry titled Gastronomie; if
        // none matches, the click below receives null.
        for (int i = 0; i < shadowOf(main).getOptionsMenu().size(); i++) {
            MenuItem item = shadowOf(main).getOptionsMenu().getItem(i);
            if (item.hasSubMenu())
                for (int j = 0; j < item.getSubMenu().size(); j++)
                    if ("Gastronomie".contentEquals(item.getSubMenu().getItem(j).getTitle()))
                        gastronomy = item.getSubMenu().getItem(j);
        }
        // The first click hides the gastronomy marker while another group stays visible; the
        // second click makes every marker visible again, with a 100 ms pause after each click.
        map.onMenuItemClick(gastronomy);
        waitFor(() -> false, 100);
        assertFalse(marker("Café am Markt").isVisible());
        assertTrue(marker("Museum").isVisible());
        map.onMenuItemClick(gastronomy);
        waitFor(() -> false, 100);
        assertTrue(googleMap.getMarkers().stream().allMatch(Marker::isVisible));
    }

    @Test
    public void poiActionsOpenPageMapsAppLinkOrListEntry() {
        // Each marker's info window click starts a different intent: an in-app link page, the maps
        // app package with a geo URI, a browser view, or a list detail.
        googleMap.getOnInfoWindowClickListener().onInfoWindowClick(marker("Café am Markt"));
        Intent page = AppRun.nextStarted(main, 1000);
        assertEquals(MapLinkActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("link").endsWith("cafe.html"));

        googleMap.getOnInfoWindowClickListener().onInfoWindowClick(marker("Bahnhof"));
        Intent mapsApp = AppRun.nextStarted(main, 1000);
        assertEquals("com.google.android.apps.maps", mapsApp.getPackage());
        assertTrue(mapsApp.getData().toString().startsWith("geo:"));

        googleMap.getOnInfoWindowClickListener().onInfoWindowClick(marker("Stadtpark"));
        Intent browser = AppRun.nextStarted(main, 1000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString().endsWith("stadtpark.html"));

        // The museum marker leads to the list detail, whose intent carries entry e-3 as a
        // serializable extra.
        googleMap.getOnInfoWindowClickListener().onInfoWindowClick(marker("Museum"));
        Intent entry = AppRun.nextStarted(main, 3000);
        assertEquals(ListDetailActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("e-3", ((ListEntry) entry.getSerializableExtra("listEntry")).getId());
    }
}
