/*
 * Drives the demo app through its list screens and checks four rules. A PIN typed into the PIN
 * list opens the one entry bound to it and rejects others. The adapter gives neighbouring titles
 * of different case their own sections, and a recycled row drops a snippet the new entry lacks.
 * The download dialog counts files already cached and closes after a set with a failing file. Each
 * test gets a freshly started app from setUp, and tearDown stops it, so no state carries from one
 * test to the next.
 */
package de.lorvenix.gba.component;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashSet;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.adapter.ListEntryAdapter;
import de.lorvenix.gba.cache.Cache;
import de.lorvenix.gba.cache.DownloadDialogUtil;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.ListEntry;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the list screens rest on: PIN lookup, the section index, recycled rows, and the
 * download dialog's count.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * The harness that starts the app with its test server and stops both again; main is the
     * activity it returns.
     */
    private AppRun app;
    private MainActivity4 main;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Builds an entry with only a title and a snippet; a null snippet lets a test check how a row
     * handles an entry without one.
     */
    private static ListEntry entry(String title, String snippet) {
        ListEntry entry = new ListEntry();
        entry.setTitle(title);
        entry.setSnippet(snippet);
        return entry;
    }

    @Test
    public void pinModeOpensTheEntryWithThatPinAndRejectsOthers() {
        AppRun.open(main, "gewinnspiel");
        // The PIN list places its input field as the first child of this placeholder layout, so
        // the test reaches it by position.
        EditText pin = (EditText) ((LinearLayout) main.findViewById(R.id.pinList_placeholder)).getChildAt(0);
        pin.setText("1234");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 1234 is bound to no entry, so no activity may start within 200 ms and the unknown-code
        // toast must show instead.
        assertNull(AppRun.nextStarted(main, 200));
        assertEquals(main.getString(R.string.code_unknown), AppRun.toastText());

        pin.setText("7777");
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 7777 belongs to entry p-1, and the detail screen receives the whole entry as the
        // serializable extra "listEntry".
        Intent detail = AppRun.nextStarted(main, 1000);
        assertEquals(ListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p-1", ((ListEntry) detail.getSerializableExtra("listEntry")).getId());
    }

    @Test
    public void sectionsFollowTheTitlesOwnCaseAndRecycledRowsLoseOldSnippets() {
        ListEntryAdapter adapter = new ListEntryAdapter(main, R.layout.listcomponent_row, R.layout.listcomponent_row2,
                Arrays.asList(entry("apfel", "rund"), entry("Birne", null)));
        // "apfel" at position 0 and "Birne" at position 1 must land in sections 0 and 1.
        assertEquals(0, adapter.getSectionForPosition(0));
        assertEquals(1, adapter.getSectionForPosition(1));

        // Row 0 shows the snippet "rund"; handing that row back as convertView for entry 1, whose
        // snippet is null, must leave the detail text empty rather than keep "rund".
        View row = adapter.getView(0, null, null);
        row = adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.listcomponent_row_detail)).getText().toString());
    }

    @Test
    public void downloadsCountCachedFilesCacheEachUnderItsOwnUriAndCloseAfterAFailure() {
        String cdn = "http://127.0.0.1:18089/cdn/demo-app/img/";
        DownloadDialogUtil downloads = new DownloadDialogUtil(main);
        // Fetching one file first means the two-file set below starts with one file already in the
        // cache.
        downloads.start(Uri.parse(cdn + "apfelfest.png"));
        assertTrue(waitFor(() -> Cache.isCached(Uri.parse(cdn + "apfelfest.png")), 5000));

        // The set keeps insertion order and holds one cached and one new file; the message must
        // read "2 / 2 Dateien", so the cached file counts toward the done total.
        downloads.start(new LinkedHashSet<>(Arrays.asList(Uri.parse(cdn + "apfelfest.png"), Uri.parse(cdn + "baustelle.png"))));
        assertTrue(waitFor(() -> Cache.isCached(Uri.parse(cdn + "baustelle.png")), 5000));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("2 / 2 Dateien", shadowOf(dialog).getMessage().toString());

        // The dialog from this set must stop showing within five seconds, while schritt1.png still
        // ends up cached.
        downloads.start(new LinkedHashSet<>(Arrays.asList(Uri.parse(cdn + "schritt1.png"), Uri.parse(cdn + "fehlt.png"))));
        assertTrue(waitFor(() -> Cache.isCached(Uri.parse(cdn + "schritt1.png")), 5000));
        assertTrue(waitFor(() -> !dialog.isShowing(), 5000));
    }
}
