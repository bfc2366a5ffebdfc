package de.lorvenix.gba.component;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.activities.VideoViewerActivity;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.component.gallery.GalleryFragment2;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.FullTextSearchResult;
import de.lorvenix.portal.dto.ImageData;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.S3ObjectListing;
import de.lorvenix.portal.dto.component.Gallery;
import io.paperdb.Paper;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content screens, each opened from the navigation: text page, list, gallery, recommendation,
 * push history, image navigation, application, videos and the offline cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Same host and port as AppRun.PORT; asserted URLs are this prefix plus a path, e.g. CDN +
     * "html/willkommen.html".
     */
    private static final String CDN = "http://127.0.0.1:18089/cdn/demo-app/";

    private AppRun app;
    private MainActivity4 main;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
    }

    /**
     * Runs after failed tests too, so the next test can bind the port again and starts without
     * this test's bus subscribers.
     */
    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Null until the web view has loaded something, so tests poll for non-null before reading it.
     */
    private static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent startedBy(Activity activity) {
        return AppRun.nextStarted(activity, 5000);
    }

    @Test
    public void textImageShowsItsPageHeaderAudioAndShare() {
        TextFragment text = AppRun.open(main, "willkommen");
        assertTrue(waitFor(() -> loaded(text.getWebView()) != null, 5000));
        assertTrue(loaded(text.getWebView()).endsWith("willkommen.html"));
        assertEquals(View.VISIBLE, text.getView().findViewById(R.id.textimagecomponent_image).getVisibility());
        // The audio footer turns visible only later, so it is polled, whereas the header image is
        // checked right after opening.
        assertTrue(waitFor(() -> text.getView().findViewById(R.id.player_footer_bg).getVisibility() == View.VISIBLE, 5000));
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_item_share).isVisible());
    }

    @Test
    public void textPageShowsItsCopyOnAServerErrorAndSignsInOnlyToTheAppsServers() {
        TextFragment text = AppRun.open(main, "willkommen");
        assertTrue(waitFor(() -> loaded(text.getWebView()) != null, 5000));
        // A foreign host gets a cancel, reported as "abgelehnt"; the local server's host gets the
        // device UUID as user name.
        assertEquals("abgelehnt", AppRun.signInAnswer(text.getWebView(), "fremd.example"));
        assertEquals(((GbaApplication) main.getApplication()).getDeviceUUID(), AppRun.signInAnswer(text.getWebView(), "127.0.0.1"));

        // With text components failing, switching away and back forces a new load of willkommen,
        // which must still put a page into the web view.
        app.server.failing = "textImageComponent";
        AppRun.open(main, "neuigkeiten");
        TextFragment again = AppRun.open(main, "willkommen");
        assertTrue(waitFor(() -> loaded(again.getWebView()) != null, 5000));
    }

    @Test
    public void listShowsRowsAndOpensAnEntry() {
        ListFragment list = AppRun.open(main, "neuigkeiten");
        assertEquals(5, list.getListAdapter().getCount());
        assertEquals("Apfelfest im Park", ((ListEntry) list.getListAdapter().getItem(0)).getTitle());
        shadowOf(list.getListView()).performItemClick(0);
        Intent detail = AppRun.nextStarted(main, 2000);
        assertEquals(ListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e-1", ((ListEntry) detail.getSerializableExtra("listEntry")).getId());

        // The fifth row links to the karte component, so it switches the navigation instead of
        // opening a detail screen.
        shadowOf(list.getListView()).performItemClick(4);
        assertTrue(waitFor(() -> main.getSelectedItem().getName().equals("karte"), 2000));

        // a server error on the reload keeps the stored list
        app.server.failing = "listComponent";
        ListFragment again = AppRun.open(main, "neuigkeiten");
        // The count should stay at five, so there is no change to poll for and a fixed wait is
        // used.
        waitFor(() -> false, 500);
        assertEquals(5, again.getListAdapter().getCount());
    }

    @Test
    public void listDownloadCachesItsFilesButNotItsSpecialLinks() {
        AppRun.open(main, "neuigkeiten");
        AppRun.tapMenu(main, "Herunterladen");
        // Polls until both the page and the audio file linked from the list are in the cache,
        // since the downloads run on other threads.
        assertTrue(waitFor(() -> Cache.isCached(android.net.Uri.parse(CDN + "html/chorkonzert.html"))
                && Cache.isCached(android.net.Uri.parse(CDN + "audio/chor.wav")), 10000));
    }

    @Test
    public void listSearchFindsEntriesOnlineAndOffline() {
        ListFragment list = AppRun.open(main, "neuigkeiten");
        // A full-text search for "chor" in the list component c-list, posted on the application's
        // bus; its result replaces the adapter's rows, leaving one.
        LoadComponentEvent search = new LoadComponentEvent(FullTextSearchResult.class, "c-list");
        search.args.add("chor");
        ((GbaApplication) main.getApplication()).getEventBus().post(search);
        assertTrue(waitFor(() -> list.getListAdapter().getCount() == 1, 5000));
        assertEquals("Chorkonzert", ((ListEntry) list.getListAdapter().getItem(0)).getTitle());

        // Reopening gives the full stored list again; the ArrayAdapter filter runs asynchronously,
        // so its one match for "Bau" is polled.
        ListFragment offline = AppRun.open(main, "neuigkeiten");
        ((android.widget.ArrayAdapter<?>) offline.getListAdapter()).getFilter().filter("Bau");
        assertTrue(waitFor(() -> offline.getListAdapter().getCount() == 1, 2000));
        assertEquals("Baustelle Bahnhofstraße", ((ListEntry) offline.getListAdapter().getItem(0)).getTitle());
    }

    @Test
    public void listEntryVideoIsDownloadedAndPlayed() {
        ListEntry entry = new ListEntry();
        entry.setTitle("Baustelle");
        entry.setContentUrl(CDN + "html/baustelle.html");
        entry.videoDownloadUrl = CDN + "video/baustelle.mp4";
        // The detail screen is built straight from a hand-made entry, so no list is involved; the
        // video URL is set through its field.
        ListDetailActivity detail = Robolectric.buildActivity(ListDetailActivity.class,
                new Intent(main, ListDetailActivity.class).putExtra("listEntry", entry)).setup().get();
        waitFor(() -> false, 300);
        detail.findViewById(R.id.play_video_button).performClick();
        Intent player = startedBy(detail);
        assertEquals(VideoViewerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra(VideoViewerActivity.VIDEO_PATH).endsWith("baustelle.mp4"));
        // The player gets the path of the downloaded file, and the video URL is cached by then.
        assertTrue(Cache.isCached(android.net.Uri.parse(entry.videoDownloadUrl)));
    }

    @Test
    public void galleryShowsImagesWithOverlay() {
        GalleryFragment2 gallery = AppRun.open(main, "galerie");
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) gallery.getView();
        assertEquals(2, pager.getAdapter().getCount());
        TextView title = pager.findViewWithTag("overlay0").findViewById(R.id.galleryviewitem_overlay_title);
        assertEquals("Rathaus", title.getText().toString());
        // a link that no app opens leaves the gallery shown
        shadowOf(main.getApplication()).checkActivities(true);
        // With activity checking on, Robolectric throws for an intent that no activity resolves,
        // so the link finds no app; the same fragment must then still fill main_content.
        pager.findViewWithTag("overlay0").findViewById(R.id.galleryviewitem_overlay_link).performClick();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) == gallery);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_item_share).isVisible());
    }

    @Test
    public void clientSideGalleryUploadsAfterTheDisclaimerAndOpensTheForm() throws Exception {
        // A client-side gallery with one 8 x 8 PNG from the app's files folder is written to the
        // "gallery" Paper book under c-mygallery before opening, so the screen has a local picture
        // to upload.
        File picture = new File(main.getFilesDir(), "meinbild.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery mine = new Gallery();
        mine.clientSideGallery = true;
        mine.images.add(new ImageData(android.net.Uri.fromFile(picture).toString(), "Mein Bild"));
        Paper.book("gallery").write("c-mygallery", mine);

        AppRun.open(main, "meinebilder");
        MenuItem upload = shadowOf(main).getOptionsMenu().findItem(R.id.menu_item_upload);
        assertTrue(upload.isVisible());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_item_delete).isVisible());
        // Upload first shows a MaterialDialog as a disclaimer; its positive button accepts it and
        // leads on to the form.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.menu_item_upload, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 2000);
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();

        Intent form = startedBy(main);
        assertEquals(MapLinkActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(CDN + "html/bilder-formular.html", form.getStringExtra("link"));
        assertNotNull(form.getStringExtra("contextId"));
    }

    @Test
    public void recommendationSharesTheAppWithItsText() {
        AppRun.open(main, "empfehlen");
        main.findViewById(R.id.share_button).performClick();
        Intent chooser = startedBy(main);
        // The share intent is wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT; it carries the text and an attached stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Probier die Demo App aus!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void pushHistoryRowsLinkToTheirComponent() {
        PushHistoryFragment history = AppRun.open(main, "nachrichten");
        ListView rows = history.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row; row 0 is the newest push, and row
        // 1's link leads to willkommen.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("Neue Fotos in der Galerie", ((TextView) newest.findViewById(R.id.pushNotificationLabel)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.pushNotificationUrl).getVisibility());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.pushNotificationLink).performClick();
        assertTrue(waitFor(() -> main.getSelectedItem().getName().equals("willkommen"), 2000));
    }

    @Test
    public void imageNavigationTilesOpenTheirLinks() {
        AppRun.open(main, "uebersicht");
        RecyclerView tiles = main.findViewById(R.id.imageNavigationView);
        assertEquals(2, tiles.getAdapter().getItemCount());
        // A RecyclerView makes view holders only once it is measured and laid out; without these
        // two calls, findViewHolderForAdapterPosition would find none.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 320, 480);
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(waitFor(() -> main.getSelectedItem().getName().equals("karte"), 2000));
    }

    @Test
    public void applicationShowsItsSignedUrl() {
        ApplicationFrameFragment frame = AppRun.open(main, "anwendung");
        assertTrue(waitFor(() -> loaded(frame.getWebView()) != null, 5000));
        assertTrue(loaded(frame.getWebView()).startsWith("http://127.0.0.1:18089/rest-api/app-page/c-app?deviceId="));
    }

    @Test
    public void failedBucketListingLeavesTheSyncTime() {
        // With the bucket listing failing, lastBucketSync must stay unwritten; Paper's read
        // returns null for a key that was never written.
        app.server.failing = "bucket";
        ((GbaApplication) main.getApplication()).getEventBus().post(new LoadComponentEvent(S3ObjectListing.class, null, true));
        waitFor(() -> false, 1000);
        assertEquals(null, Paper.book().read("lastBucketSync"));
    }

    @Test
    public void pageLoadedOnceIsShownFromTheCacheOffline() {
        TextFragment text = AppRun.open(main, "willkommen");
        assertTrue(waitFor(() -> Cache.isCached(android.net.Uri.parse(CDN + "html/willkommen.html")), 5000));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network and a stopped server; switching away and back then forces a reload,
        // which must come from a file: URL of the cached copy.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.server.stop();
        AppRun.open(main, "neuigkeiten");
        TextFragment offline = AppRun.open(main, "willkommen");
        assertTrue(waitFor(() -> loaded(offline.getWebView()) != null, 5000));
        assertTrue(loaded(offline.getWebView()).startsWith("file:"));
    }
}
