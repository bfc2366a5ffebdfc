package de.lorvenix.gba;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import de.lorvenix.R;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.loaders.AbstractComponentLoader;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.stub.StubServer;
import io.paperdb.Paper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its user starts it, under Robolectric: the stand-in servers on the manifest's
 * port with a fresh state, SplashScreen from the launcher, then the MainActivity4 it opens.
 */
public class AppRun {

    public static final int PORT = 18089;

    public StubServer server;
    private final File state;

    public AppRun() throws Exception {
        state = Files.createTempDirectory("stub-state").toFile();
        server = StubServer.start(PORT, new File("stubs/data"), state);
    }

    /**
     * Stops the servers, and ends what outlives the test's application: its subscriptions on the
     * default bus (the component loaders stay: they register once per class loader), and Paper's
     * books and FileProvider's paths, which keep the first test's folders.
     */
    public void stop() throws Exception {
        server.stop();
        for (Field cache : new Field[]{Paper.class.getDeclaredField("mBookMap"), FileProvider.class.getDeclaredField("sCache")}) {
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }
        EventBus bus = EventBus.getDefault();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
            if (!(subscriber instanceof AbstractComponentLoader))
                bus.unregister(subscriber);
        }
    }

    /**
     * What the stand-in portal answers to a GET (as the app user of the given device); a path
     * starting with / is one of the other servers.
     */
    public static String get(String path, String deviceId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + (path.startsWith("/") ? "" : "/rest-api/") + path).openConnection();
        connection.setRequestProperty("Authorization", okhttp3.Credentials.basic("app", "app-secret"));
        connection.setRequestProperty("X-Device-Id", deviceId);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Whether the stand-in servers' state, as they last wrote it, holds this text.
     */
    public boolean inState(String text) {
        try {
            return new String(Files.readAllBytes(new File(state, "state.json").toPath()), StandardCharsets.UTF_8).contains(text);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds (real
     * threads do the network meanwhile).
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Crops in the cropper the activity started (its screen: the picture above its buttons,
     * "Drehen" and "Zuschneiden") and hands the result back to the activity.
     */
    public static void crop(Activity activity, Intent crop) {
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * The text of the latest toast the app showed (its own toast layout), or "" if none.
     */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    /**
     * The user name that the page's web view client answers a host's HTTP sign-in request with,
     * or "abgelehnt" when it cancels it.
     */
    public static String signInAnswer(WebView page, String host) {
        String[] answer = new String[1];
        shadowOf(page).getWebViewClient().onReceivedHttpAuthRequest(page, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answer[0] = user;
            }

            @Override
            public void cancel() {
                answer[0] = "abgelehnt";
            }
        }, host, "Portal");
        return answer[0];
    }

    /**
     * The intent of the next activity the given one started, waiting for it.
     */
    public static Intent nextStarted(Activity activity, long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    public ActivityController<SplashScreen> splash(Intent launch) {
        return Robolectric.buildActivity(SplashScreen.class, launch).setup();
    }

    /**
     * From the launcher to the main activity, which is returned shown.
     */
    public MainActivity4 start(Intent launch) {
        SplashScreen splash = splash(launch).get();
        Intent main;
        do {
            // activities started before (a permission request, say) are passed over
            main = nextStarted(splash, 20000);
        } while (main != null && (main.getComponent() == null || !main.getComponent().getClassName().equals(MainActivity4.class.getName())));
        if (main == null)
            throw new AssertionError("SplashScreen did not open the main activity");
        MainActivity4 activity = Robolectric.buildActivity(MainActivity4.class, main).setup().get();
        waitFor(() -> false, 300);
        return activity;
    }

    /**
     * Taps the component's navigation item and returns its screen once it has loaded.
     */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F open(MainActivity4 main, String name) {
        for (int i = 0; i < main.getNavigationItems().size(); i++) {
            if (main.getNavigationItems().get(i).getName().equals(name))
                shadowOf((ListView) main.findViewById(R.id.main_navigation)).performItemClick(i);
        }
        waitFor(() -> false, 1000);
        return (F) main.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Taps the options menu item with this title (also inside submenus).
     */
    public static void tapMenu(Activity activity, String title) {
        MenuItem item = find(shadowOf(activity).getOptionsMenu(), title);
        try {
            item.getClass().getMethod("invoke").invoke(item);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> false, 100);
    }

    public static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle()))
                return item;
            if (item.hasSubMenu() && find(item.getSubMenu(), title) != null)
                return find(item.getSubMenu(), title);
        }
        return null;
    }

    /**
     * The scanner, which the app started for a result, answers with this text.
     */
    public static void scan(Activity activity, String text) {
        Intent scanner = nextStarted(activity, 2000);
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        waitFor(() -> false, 300);
    }

    public MainActivity4 start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }
}
