/*
 * Tests the bonus booklet screen end to end. Scans fed in as code URLs stamp the booklet stored in
 * Paper, and a synced booklet reaches the server. Repeated or unknown codes show dialogs without
 * stamping. A full booklet activates its coupon, can be flipped, and is replaced by a new one with
 * a new coupon. setUp opens the booklet and waits until one is stored. The helpers read the stored
 * booklet again on every call, so each check sees the latest state.
 */
package de.lorvenix.gba.component.bonusbooklet;

import android.app.AlertDialog;
import android.util.Base64;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.CouponStatus;
import de.lorvenix.portal.dto.component.BonusBooklet;
import de.lorvenix.portal.dto.component.Stamp;
import io.paperdb.Paper;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BonusBookletFragment2Test {

    private AppRun app;
    private MainActivity4 main;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        // The device UUID names the device's data on the server and serves as the credential for
        // reading it.
        deviceId = ((de.lorvenix.gba.GbaApplication) main.getApplication()).getDeviceUUID();
        AppRun.open(main, "bonusheft");
        // The booklet is fetched after the screen opens, so the tests wait until a booklet is
        // stored.
        assertTrue(waitFor(() -> booklet() != null, 5000));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private BonusBooklet booklet() {
        // The refs book maps the key "bonusheft" to the booklet's component id, with "c-booklet"
        // when no entry exists. The booklet is stored under that id.
        return Paper.book("bonusbooklet").read(Paper.book("refs").read("bonusheft", "c-booklet"));
    }

    /**
     * Counts the stamps set in the stored booklet, one per stamped entry.
     */
    private int stamped() {
        int n = 0;
        for (Stamp stamp : booklet().getStamps()) n += stamp.isStamped() ? 1 : 0;
        return n;
    }

    /**
     * Reads the device's coupon list from the server and returns the one with the given id, or
     * null. An IOException turns into an AssertionError, so the helper throws no checked exception
     * and fits the waitFor lambdas.
     */
    private Coupon serverCoupon(String id) {
        try {
            for (Coupon coupon : new Gson().fromJson(AppRun.get("coupons/demo-app/" + deviceId, deviceId), Coupon[].class))
                if (coupon.getId().equals(id)) return coupon;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * Builds the URL a printed code carries: JSON with the code id and the key "bonusheft", Base64
     * without line breaks, in the data parameter. For "bc-2" the JSON is
     * {"id":"bc-2","componentSpecificationId":"bonusheft"}.
     */
    private static String code(String id) {
        String json = "{\"id\":\"" + id + "\",\"componentSpecificationId\":\"bonusheft\"}";
        return "http://example.org/bonus?data=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /**
     * One scan, at a person's pace: the booklet is synced before the next.
     */
    private void scan(String id) {
        AppRun.tapMenu(main, "Scan");
        AppRun.scan(main, code(id));
        // The wait's result is not checked here; callers that depend on the sync check it again.
        waitFor(() -> booklet().isSynced(), 5000);
    }

    @Test
    public void validScansAddTheirScoreAndReachTheServer() throws Exception {
        scan("bc-2");
        assertEquals(2, stamped());
        assertTrue(waitFor(() -> booklet().isSynced(), 5000));
        // Splitting on "stamped":true gives one more piece than there are matches, so 3 pieces
        // minus 1 counts the 2 stamps on the server.
        assertEquals(2, AppRun.get("bonusbooklet/" + booklet().getId(), deviceId).split("\"stamped\":true").length - 1);
    }

    @Test
    public void singleUseAndUnknownCodesShowTheirDialogs() {
        scan("bc-2");
        // A second scan of bc-2 must show the already-scanned dialog and leave the two stamps
        // unchanged.
        scan("bc-2");
        assertEquals(main.getString(R.string.bonusbookletfragment_dialog_barcode_already_scanned),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, stamped());

        // An id the booklet does not know shows the wrong-code dialog and adds no stamp.
        scan("bc-unbekannt");
        MaterialDialog wrong = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.bonusbookletfragment_dialog_barcode_wrong_title),
                ((TextView) wrong.findViewById(R.id.md_text_title)).getText().toString());
        assertEquals(2, stamped());
    }

    @Test
    public void fullBookletActivatesItsCouponThenFlipsAndIsReplaced() throws Exception {
        String couponId = booklet().getCouponId();
        // Opening the coupons screen first stores the coupon under its id in Paper, so its local
        // status can be checked later.
        AppRun.open(main, "gutscheine");
        assertTrue(waitFor(() -> Paper.get(couponId) != null, 5000));
        AppRun.open(main, "bonusheft");
        scan("bc-2");
        // bc-2 followed by four bc-1 scans fills the booklet.
        for (int i = 0; i < 4; i++) scan("bc-1");
        assertTrue(booklet().isFull());
        MaterialDialog completed = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.bonusbookletfragment_dialog_booklet_completed_title),
                ((TextView) completed.findViewById(R.id.md_text_title)).getText().toString());
        // Completion must set the coupon active both on the server and in the local copy.
        assertTrue(waitFor(() -> serverCoupon(couponId).getStatus() == CouponStatus.active, 5000));
        assertTrue(waitFor(() -> Paper.<Coupon>get(couponId).getStatus() == CouponStatus.active, 5000));

        AppRun.tapMenu(main, "Flip");
        // Flip turns the ViewSwitcher to the back side; the second Flip turns it to the front
        // again.
        ViewSwitcher switcher = (ViewSwitcher) main.findViewById(R.id.bonusbookletfragment_back).getParent();
        assertEquals(R.id.bonusbookletfragment_back, switcher.getCurrentView().getId());
        AppRun.tapMenu(main, "Flip");

        String full = booklet().getId();
        // A new booklet needs confirming. Afterwards the stored booklet has a new id, no stamps
        // and a coupon id other than the old one.
        AppRun.tapMenu(main, main.getString(R.string.bonusbookletfragment_menuitem_new));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !booklet().getId().equals(full), 5000));
        assertEquals(0, stamped());
        assertNotEquals(couponId, booklet().getCouponId());
    }
}
