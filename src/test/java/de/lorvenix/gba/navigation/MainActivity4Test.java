/*
 * Robolectric tests of the main activity's navigation: clicking a list item, choosing the start
 * component through the componentId launch extra, and which components get an item at all. Each
 * test starts the app through a fresh AppRun. position finds an item's index by name and fails the
 * test with an AssertionError when the name is absent.
 */
package de.lorvenix.gba.navigation;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.gallery.GalleryFragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {

    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static int position(MainActivity4 main, String name) {
        for (int i = 0; i < main.getNavigationItems().size(); i++) {
            if (main.getNavigationItems().get(i).getName().equals(name)) return i;
        }
        throw new AssertionError(name + " not in the navigation");
    }

    @Test
    public void selectingAnItemShowsItsFragmentWithItsArguments() {
        MainActivity4 main = app.start();
        ListView navigation = main.findViewById(R.id.main_navigation);
        // Clicks by a position looked up by name, so the test does not depend on the order of the
        // navigation; the 200 ms wait lets the fragment change run.
        shadowOf(navigation).performItemClick(position(main, "galerie"));
        AppRun.waitFor(() -> false, 200);

        Fragment shown = main.getFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(shown instanceof GalleryFragment2);
        assertEquals("c-gallery", shown.getArguments().getString(GbaFragment.COMPONENT_REF_PARAM));
        assertEquals("galerie", shown.getArguments().getString(GbaFragment.COMPONENT_NAME));
        assertEquals("Galerie", shown.getArguments().getString(GbaFragment.COMPONENT_TITLE));
        assertEquals("Galerie", main.getTitle().toString());
    }

    @Test
    public void launchExtraSelectsTheComponentByNameOrRef() {
        // componentId may match either an item name (karte) or a component ref (c-push, whose item
        // is nachrichten).
        assertEquals("karte", app.start(new Intent().putExtra("componentId", "karte")).getSelectedItem().getName());
        assertEquals("nachrichten", app.start(new Intent().putExtra("componentId", "c-push")).getSelectedItem().getName());
    }

    @Test
    public void componentsWithoutScreenOrClassAreLeftOut() {
        MainActivity4 main = app.start();
        for (NavigationItem item : main.getNavigationItems()) {
            // The item name is the assertion message, so a failure names the component whose
            // fragment class is null.
            assertTrue(item.getName(), item.getFragmentClazz() != null);
        }
        assertTrue(main.getNavigationItems().stream().noneMatch(i -> i.getName().equals("CustomScreen") || i.getName().equals("geheimtipp")));
    }
}
