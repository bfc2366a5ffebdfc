package de.tellavio.component.member;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.utils.SpecialUrlHandler;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void profilePageAndActivationByCode() throws Exception {
        MainActivity4 main = app.start();
        String deviceId = ((de.lorvenix.gba.GbaApplication) main.getApplication()).getDeviceUUID();
        UserProfileFragment profile = AppRun.open(main, "profil");
        // The page loads asynchronously, so the test waits for any loaded URL before checking how
        // it ends.
        assertTrue(waitFor(() -> shadowOf(profile.getWebView()).getLastLoadedUrl() != null, 3000));
        assertTrue(shadowOf(profile.getWebView()).getLastLoadedUrl().endsWith("profil.html"));

        SpecialUrlHandler.handle("profile-activation://FALSCH", "Profil", main, profile.getWebView());
        assertTrue(waitFor(() -> AppRun.toastText().equals(main.getString(R.string.code_unknown)), 3000));

        SpecialUrlHandler.handle("profile-activation://PROFIL-42", "Profil", main, profile.getWebView());
        assertTrue(waitFor(() -> AppRun.toastText().equals(main.getString(R.string.userprofile_qr_code_direct_activation_success)), 3000));
        assertTrue(AppRun.get("profile/c-profile", deviceId).contains("\"activated\":true"));
    }
}
