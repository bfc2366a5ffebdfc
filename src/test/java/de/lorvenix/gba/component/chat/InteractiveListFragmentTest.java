/*
 * Robolectric test of the board screen opened as "pinnwand", run against the AppRun server with
 * this device's id. It checks that the WebView loads the renderer page with basic credentials. It
 * then toggles the push subscription through the options menu and confirms the change in the
 * server's list JSON. Finally it posts a message, which first asks for a nickname, and checks both
 * the rendered page and a WebView reload.
 */
package de.lorvenix.gba.component.chat;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InteractiveListFragmentTest {

    private AppRun app;
    private MainActivity4 main;
    private InteractiveListFragment board;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        deviceId = ((de.lorvenix.gba.GbaApplication) main.getApplication()).getDeviceUUID();
        board = AppRun.open(main, "pinnwand");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Fetches the board's list from the server as this device; the toggle must set its subscribed
     * flag to true.
     */
    private String list() throws Exception {
        return AppRun.get("interactiveList/c-board", deviceId);
    }

    @Test
    public void boardPageSubscribeToggleAndPostedEntry() throws Exception {
        assertTrue(shadowOf(board.getWebView()).getLastLoadedUrl().endsWith("/interactiveListRenderer/c-board"));
        assertTrue(shadowOf(board.getWebView()).getLastAdditionalHttpHeaders().get("Authorization").matches("Basic [A-Za-z0-9+/=]+"));
        // The tap waits up to 3000 ms for the push toggle item to become visible.
        assertTrue(waitFor(() -> AppRun.find(shadowOf(main).getOptionsMenu(), "Push an/aus").isVisible(), 3000));
        AppRun.tapMenu(main, "Push an/aus");
        assertTrue(waitFor(() -> {
            try {
                return list().contains("\"subscribed\":true");
            } catch (Exception e) {
                return false;
            }
        }, 3000));

        ((EditText) main.findViewById(R.id.chatMessage)).setText("Hallo Pinnwand");
        // The first send has no nickname yet, so it opens a dialog instead of posting; the second
        // click, after the name is confirmed, posts, and the rendered page must show the name in
        // bold before the message.
        main.findViewById(R.id.sendChatButton).performClick();
        AlertDialog nickname = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(nickname).getView();
        name.setText("Erika");
        nickname.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 100);
        main.findViewById(R.id.sendChatButton).performClick();
        assertTrue(waitFor(() -> {
            try {
                return AppRun.get("interactiveListRenderer/c-board", deviceId).contains("<b>Erika</b>: Hallo Pinnwand");
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        // After the post, the board's WebView must have been reloaded at least once.
        assertTrue(waitFor(() -> shadowOf(board.getWebView()).getReloadInvocations() > 0, 3000));
    }
}
