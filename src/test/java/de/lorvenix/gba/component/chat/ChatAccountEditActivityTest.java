/*
 * Checks the chat account editor, opened from the chat screen's account button. It takes a
 * nickname and, once camera and storage are granted, offers an avatar chooser. On save it stays
 * open with a toast when the profile request fails and finishes once it succeeds. Success leaves
 * the nickname and an avatar URL in the server's state.
 */
package de.lorvenix.gba.component.chat;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatAccountEditActivityTest {

    private AppRun app;
    private MainActivity4 main;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        // Each test starts on the chat screen, where the account button lives.
        AppRun.open(main, "chat");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void accountEditorSendsNicknameAndAvatar() {
        main.findViewById(R.id.chat_account_button).performClick();
        Intent edit = AppRun.nextStarted(main, 1000);
        ChatAccountEditActivity account = Robolectric.buildActivity(ChatAccountEditActivity.class, edit).setup().get();
        ((EditText) account.findViewById(R.id.account_nickname)).setText("Erika");

        // the avatar picker opens once the asked permissions are granted
        account.findViewById(R.id.chat_avatar_button).performClick();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(account.getApplication()).grantPermissions(asked);
        // Robolectric does not answer a permission request by itself, so the grant result is
        // handed to the activity directly.
        account.onRequestPermissionsResult(9765, asked, new int[]{0, 0});
        Intent picker;
        // Skips any other intents the activity started until a chooser turns up, or none arrives
        // within a second.
        do {
            picker = AppRun.nextStarted(account, 1000);
        } while (picker != null && !Intent.ACTION_CHOOSER.equals(picker.getAction()));
        assertNotNull(picker);

        // While failing names "profile", the test server fails those requests, so saving has to
        // show the error toast and keep the editor open.
        app.server.failing = "profile";
        account.findViewById(R.id.chat_profile_button).performClick();
        assertTrue(waitFor(() -> "Ihr Profil wurde nicht aktualisiert.".equals(AppRun.toastText()), 3000));
        assertFalse(account.isFinishing());
        app.server.failing = null;
        account.findViewById(R.id.chat_profile_button).performClick();
        assertTrue(waitFor(account::isFinishing, 5000));
        // After a successful save, the server state holds the nickname followed by an avatarUrl
        // field.
        assertTrue(app.inState("\"nickname\":\"Erika\",\"avatarUrl\""));
    }

}
