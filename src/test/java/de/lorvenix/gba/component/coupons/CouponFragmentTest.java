/*
 * Robolectric test of the coupon list and detail screens against the AppRun server. It first opens
 * the list offline with no stored coupons and taps the filter, then reopens the list online and
 * opens its single coupon. Redeeming that coupon must update three places: the local Paper copy
 * becomes synced, the server marks it used, and the detail shows a six-character TAN. At the end
 * the default list is empty, and the filter shows two coupons.
 */
package de.lorvenix.gba.component.coupons;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.lorvenix.R;
import de.lorvenix.gba.AppRun;
import de.lorvenix.gba.activities.CouponDetailActivity;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.Coupon;
import de.lorvenix.portal.dto.CouponStatus;
import io.paperdb.Paper;

import static de.lorvenix.gba.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {

    private AppRun app;
    private MainActivity4 main;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        app = new AppRun();
        main = app.start();
        deviceId = ((de.lorvenix.gba.GbaApplication) main.getApplication()).getDeviceUUID();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Looks up one coupon in the server's JSON array for this device and returns null if no id
     * matches.
     */
    private Coupon serverCoupon(String id) throws Exception {
        for (Coupon coupon : new Gson().fromJson(AppRun.get("coupons/demo-app/" + deviceId, deviceId), Coupon[].class))
            if (coupon.getId().equals(id)) return coupon;
        return null;
    }

    @Test
    public void redeemedCouponIsUsedSyncedAndListedUnderAll() throws Exception {
        // the filter tapped before any coupons arrived (offline, none stored) waits for them
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device appear offline, and deleting the stored coupons
        // leaves nothing to show; the saved network is restored after the filter tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Paper.book().delete("coupons");
        AppRun.open(main, "gutscheine");
        AppRun.tapMenu(main, main.getString(R.string.couponfragment_filter_name));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        CouponFragment coupons = AppRun.open(main, "gutscheine");
        // Once online, exactly one coupon is expected in the default list.
        assertTrue(waitFor(() -> coupons.getListAdapter().getCount() == 1, 5000));
        shadowOf(coupons.getListView()).performItemClick(0);
        Intent detailIntent = AppRun.nextStarted(main, 1000);
        assertEquals(CouponDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, detailIntent).setup().get();
        // An always-false wait only spends 200 ms, so the detail can fill its views before the
        // visibility check.
        waitFor(() -> false, 200);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.coupondetail_current_time_container).getVisibility());

        detail.findViewById(R.id.coupon_redeem_button).performClick();
        String id = ((Coupon) detailIntent.getSerializableExtra("couponEntry")).getId();
        // The stored copy under the coupon's id is polled until its synced flag is true; only then
        // is the server's copy expected to be used.
        assertTrue(waitFor(() -> ((Coupon) Paper.book().read(id)).isSynced(), 5000));
        assertEquals(CouponStatus.used, serverCoupon(id).getStatus());
        assertTrue(waitFor(() -> detail.findViewById(R.id.coupondetail_cashed_container).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.coupondetail_tanCode)).getText().length() == 6, 3000));
        detail.finish();

        CouponFragment again = AppRun.open(main, "gutscheine");
        // The used coupon no longer counts in the default list, so the count drops to zero; the
        // filter then shows it plus one more.
        assertTrue(waitFor(() -> again.getListAdapter().getCount() == 0, 5000));
        AppRun.tapMenu(main, main.getString(R.string.couponfragment_filter_name));
        // the used coupon and the booklet's coupon, not yet active
        assertTrue(waitFor(() -> again.getListAdapter().getCount() == 2, 2000));
    }
}
