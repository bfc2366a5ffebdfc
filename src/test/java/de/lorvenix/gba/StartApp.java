/*
 * Launches the app once under Robolectric and reports what it shows. AppRun brings up the servers
 * and the main activity, and an optional component is selected by posting a SelectComponentEvent
 * on the application's bus. The navigation and the visible views under the content area are then
 * printed, and the window is rendered to a PNG. The finally block stops AppRun even when a step
 * throws.
 */
package de.lorvenix.gba;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.navigation.NavigationItem;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start example (not part of the test run): starts the stand-in servers and the app
 * from its launcher, opens the component named by -Dcomponent (name or ref), prints the navigation
 * and what the screen shows, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun app = new AppRun();
        try {
            MainActivity4 main = app.start();
            String component = System.getProperty("component");
            // Without -Dcomponent, the screen that main selected on start is the one reported.
            if (component != null) {
                ((GbaApplication) main.getApplication()).getEventBus().post(new SelectComponentEvent(component));
                // The condition never holds, so the looper runs the full 3 seconds while the
                // component loads.
                AppRun.waitFor(() -> false, 3000);
            }
            System.out.println("Navigation:");
            for (NavigationItem item : main.getNavigationItems()) {
                System.out.println((item == main.getSelectedItem() ? " > " : "   ") + item.getTitle() + " (" + item.getName() + ", " + item.getRef() + ")");
            }
            System.out.println("Screen \"" + main.getTitle() + "\":");
            View root = main.findViewById(de.lorvenix.R.id.main_content);
            print(root);
            // Draws the whole decor view, action bar included. NATIVE graphics mode is what puts
            // real pixels into the bitmap, and the target folder must already exist for the
            // FileOutputStream.
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
        } finally {
            app.stop();
        }
    }

    private static void print(View view) {
        // An invisible or gone view returns before its children are visited, so its whole subtree
        // is skipped. Web views print their last loaded URL, and text views, buttons among them,
        // print only non-empty text.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof WebView)
            System.out.println("   [Seite " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
